/*
 * Checks TemplateNavigator's walk over a parsed template: findNext visits matching elements
 * depth-first in document order, including those nested under other elements or under an "sc"
 * section, and returns null after the last. findFirst restarts the walk, and a flow reference such
 * as ".other.fC" splits into layer "other" and definition "fC".
 */
package engine.flow.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.core.model.template.MetricElement;
import app.core.model.template.TemplateDefinition;
import app.core.model.template.TemplateLayer;

public class TemplateNavigatorTest {

    @Test
    public void findNextWalksNestedElementsInDocumentOrderAndEndsWithNull() throws Exception {
        // Tree: A holds B, and a section holds C, so the walk order is A, B, C.
        TemplateLayer layer = new TemplateLayer("{\"layer\":\"def\",\"definitions\":[{\"id\":\"sTopReports\",\"elements\":["
                + "{\"tag\":\"mi\",\"label\":\"A\",\"flow\":\".def.fA\",\"elements\":[{\"tag\":\"mi\",\"label\":\"B\",\"flow\":\".def.fB\"}]},"
                + "{\"tag\":\"sc\",\"elements\":[{\"tag\":\"mi\",\"label\":\"C\",\"flow\":\".other.fC\"}]}]}]}");
        TemplateDefinition definition = layer.findDefinition("sTopReports");
        TemplateNavigator navigator = new TemplateNavigator(definition);

        assertEquals("A", navigator.findFirst("mi").getLabel());
        assertEquals("B", navigator.findNext("mi").getLabel());
        MetricElement last = (MetricElement) navigator.findNext("mi");
        assertEquals("other", last.toReport().getFlowId().getLayer());
        assertEquals("fC", last.toReport().getFlowId().getDefinition());
        assertNull(navigator.findNext("mi"));
        assertEquals("A", navigator.findFirst("mi").getLabel());
        // Looking up a definition id that the layer lacks returns null.
        assertNull(layer.findDefinition("sRoot"));
    }
}
