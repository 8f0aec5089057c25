/*
 * Tells whether an intent's action equals the package name plus ".REFRESH"; a null intent gives
 * false.
 */
package app.intents;

import android.content.Context;
import android.content.Intent;

public class IntentUtils
{
    /**
     * A refresh intent carries the action "<package>.REFRESH"; it asks the app to sync again.
     */
    public static boolean isRefreshIntent(Context context, Intent intent)
    {
        return intent != null && (context.getPackageName() + ".REFRESH").equals(intent.getAction());
    }
}
