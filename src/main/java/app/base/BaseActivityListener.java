/*
 * Listener base that keeps the created activity as a ThemedActivity and leaves the new-intent and
 * menu-change callbacks empty.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract  class BaseActivityListener implements ActivityListener
{
    protected ThemedActivity themedActivity;

    @Override
    public  void onActivityCreate(android.app.Activity activity, Bundle savedInstanceState)
    {
        // The cast throws if the activity is not a ThemedActivity subclass.
        themedActivity = (ThemedActivity) activity;
    }

    @Override
    public  void onActivityNewIntent(android.app.Activity activity, Intent intent)
    {

    }

    @Override
    public void onOptionsMenuChanged()
    {

    }
}
