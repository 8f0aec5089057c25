/*
 * Looks up the resource a theme attribute points to.
 */
package core.common.app.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeResolver {

	/**
	 * The resource id a theme attribute refers to, or 0 when the theme does not set it.
	 */
	public static int resolveResId(int attr, Resources.Theme theme) {
		TypedValue value = new TypedValue();
		// Resolving references follows attribute chains to the final resource. An attribute that
		// holds an inline value rather than a resource also gives 0.
		return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}
}
