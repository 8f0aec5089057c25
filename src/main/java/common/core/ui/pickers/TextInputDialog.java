/*
 * Builds a plain Dialog in code: title, subtitle, a single-line field and a submit button stacked
 * vertically. The setters only change those views, so they can be called before or after show. The
 * dialog is its own click and cancel listener, and it turns button presses and cancels into the
 * two Listener callbacks.
 */
package common.core.ui.pickers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for one line of text under a title and a subtitle. Submit hands the trimmed text to the
 * listener when it is not empty; Back or a tap outside reports onCancel.
 */
public class TextInputDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * At most one of these is reported for each close: submit reports onSubmit, a cancel reports
     * onCancel, and dismissing from code reports neither.
     */
    public interface Listener {
        void onCancel();

        void onSubmit(String text);
    }

    private final Listener listener;
    private final TextView title;
    private final TextView subtitle;
    private final EditText field;
    private final Button submit;

    public TextInputDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        subtitle = new TextView(context);
        field = new EditText(context);
        field.setSingleLine();
        submit = new Button(context);
        // Shows the platform's OK label until setSubmitTitle replaces it.
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(this);
        column.addView(title);
        column.addView(subtitle);
        column.addView(field);
        column.addView(submit);
        setContentView(column);
        setOnCancelListener(this);
    }

    public void setTitles(int titleRes, int subtitleRes) {
        title.setText(titleRes);
        subtitle.setText(subtitleRes);
    }

    public void setHint(int hintRes) {
        field.setHint(hintRes);
    }

    public void setSubmitTitle(int titleRes) {
        submit.setText(titleRes);
    }

    public void setInputType(int inputType) {
        field.setInputType(inputType);
    }

    /**
     * Only these characters can be typed.
     */
    public void setAllowedChars(String chars) {
        // Call this after setInputType, which installs its own key listener and would replace this
        // filter.
        field.setKeyListener(DigitsKeyListener.getInstance(chars));
    }

    @Override
    public void onClick(View view) {
        String text = field.getText().toString().trim();
        // Blank or whitespace-only input keeps the dialog open and reports nothing; for example "
        // " trims to "" and is ignored.
        if (text.length() > 0) {
            // Dismissed before the callback, so the dialog is already closing when onSubmit runs.
            // dismiss does not fire onCancel.
            dismiss();
            listener.onSubmit(text);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onCancel();
    }
}
