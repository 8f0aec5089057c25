/*
 * Checks the flow store directly: counting flows by state, moving flows from one state to another,
 * and the template cache that holds a read, even a miss, until it is cleared.
 */
package com.welretix.tms.droid.tasker.flow.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowStoreTest {

    /**
     * Each test gets a new store on the Robolectric application, whose data is fresh for every
     * test.
     */
    private final FlowStore store = new FlowStore(RuntimeEnvironment.getApplication());

    @Test
    public void flowsAreCountedByStateAndMovedFromOneStateToAnother() {
        // saveFlow returns the id of the new row, which mark then uses to change that flow's
        // state.
        long sending = store.saveFlow("a", "{}");
        long sent = store.saveFlow("b", "{}");
        // A flow that is never marked counts as not sent.
        store.saveFlow("c", "{}");
        store.mark(FlowStore.FLOWS, sending, FlowState.SENDING);
        store.mark(FlowStore.FLOWS, sent, FlowState.SENT);

        // A null array of states counts flows in every state.
        assertEquals(3, store.countFlows((FlowState[]) null));
        assertEquals(1, store.countFlows(FlowState.NOT_SENT));
        // Several states count together: one sent and one sending makes 2.
        assertEquals(2, store.countFlows(FlowState.SENT, FlowState.SENDING));

        // Moves every flow in the second state into the first and returns how many changed. Here
        // only the one sending flow moves, so the sent count becomes 2.
        assertEquals(1, store.markFlows(FlowState.SENT, FlowState.SENDING));
        assertEquals(2, store.countFlows(FlowState.SENT));
        assertEquals(1, store.countFlows(FlowState.NOT_SENT));
    }

    @Test
    public void aTemplateReadIsKeptUntilTheCacheIsCleared() {
        // This miss is cached, which is why the next read still finds nothing after the save.
        assertNull(store.getTemplate("def"));
        store.saveTemplate("def", "{\"layer\":\"def\"}");
        assertNull(store.getTemplate("def"));
        store.clearCache();
        // After clearing, the read goes back to the stored row and returns the saved text
        // unchanged.
        assertEquals("{\"layer\":\"def\"}", store.getTemplate("def"));
    }
}
