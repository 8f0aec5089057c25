/*
 * Shows an AlertDialog with OK and Cancel and reports the choice by casting the activity to
 * DialogCallback. The caller's activity must therefore implement it, or the answer throws
 * ClassCastException. Both buttons share one listener; a cancel by Back or an outside tap goes
 * through the cancel listener.
 */
package app.helpers;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.resource.StringResources;

/**
 * OK/Cancel dialogs whose answer goes back to the activity, which implements DialogCallback, under
 * the id it was shown with.
 */
public class DialogHelper
{
    public interface DialogCallback
    {
        /**
         * resultCode is Activity.RESULT_OK for OK and Activity.RESULT_CANCELED otherwise.
         */
        void onDialogResult(int dialogId, int resultCode);
    }

    /**
     * With cancelable false, Back and a tap outside leave the dialog open, so only its buttons
     * answer.
     */
    public static void showDialog(final Activity activity, final int dialogId, int titleRes, int messageRes, boolean cancelable)
    {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Any button other than BUTTON_POSITIVE, here the negative one, maps to
                // RESULT_CANCELED.
                int result = which == DialogInterface.BUTTON_POSITIVE ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                ((DialogCallback) activity).onDialogResult(dialogId, result);
            }
        };

        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(cancelable)
                .setPositiveButton(StringResources.utils_button_ok_text, answer)
                .setNegativeButton(StringResources.utils_button_cancel_text, answer)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    // Runs when the dialog is cancelled rather than answered, which Back and
                    // outside taps do only when cancelable is true. It reports RESULT_CANCELED,
                    // the same as the Cancel button.
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        ((DialogCallback) activity).onDialogResult(dialogId, Activity.RESULT_CANCELED);
                    }
                })
                .show();
    }
}
