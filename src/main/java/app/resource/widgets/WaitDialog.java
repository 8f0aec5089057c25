/*
 * Wraps ProgressDialog so that a message from a string resource can be set and shown in one call,
 * and registers the dialog as its own cancel listener.
 */
package app.resource.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A "please wait" dialog with a message. It calls its own onCancel when it is cancelled, by the
 * user or by cancel() once the wait is over.
 */
public class WaitDialog extends ProgressDialog implements DialogInterface.OnCancelListener {

    public WaitDialog(Context context) {
        super(context);
        setOnCancelListener(this);
    }

    public void show(int messageRes) {
        setMessage(getContext().getString(messageRes));
        show();
    }

    /**
     * This is empty here; a subclass can override it to act on cancellation.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
