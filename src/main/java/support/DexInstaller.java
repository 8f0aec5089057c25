/*
 * install accepts a context and does nothing, so calling it has no effect.
 */
package support;

import android.content.Context;

/**
 * Multidex installer. The app's minimum SDK (24) runs ART, which loads every dex file of the APK
 * by itself, so there is nothing to install.
 */
public class DexInstaller
{
    public static void install(Context context)
    {
    }
}
