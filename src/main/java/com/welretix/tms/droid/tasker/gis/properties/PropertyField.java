/*
 * One configurable property on a location form: its metadata, optional list of choices, the
 * Android view built for it and its current value. A caller constructs the field, then addProperty
 * or createView inflates a layout chosen by the type code and keeps it in the field, after which
 * getValue reads the user's input back from that view; before any view exists getValue returns the
 * stored value field. writeTo writes the property id and value as a pair, readProperty reads such
 * a pair back by looking the property up through the app's database helper, and toModel copies the
 * field into a PropertyModel, turning date millis into a yyyy-MM-dd string.
 */
package com.welretix.tms.droid.tasker.gis.properties;

import android.app.Activity;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welretix.droid.views.EditTextTypeFaced;
import com.welretix.droid.views.TextInputLayoutTypeFaced;
import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.popups.HelpDialog;
import core.shared.model.dto.PropertyModel;
import app.resource.util.BitmapUtils;
import core.shared.ui.util.KeyListenerTextWatcher;
import common.core.ui.pickers.FormFieldBinder;
import app.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PropertyField implements OnClickListener {
    final public long propertyId;

    final public String title;
    final public String hint;
    final public int position;

    /**
     * Whether field value can be changed.
     */
    private boolean editable;

    final public int type;

    public String value;

    final public String format;

    /**
     * One ListOption per line of optionsText; null when there are no options.
     */
    final public ListOption[] options;
    final public boolean hasOptions;

    final public String helpText;

    final public boolean numeric;

    /**
     * The location type codes the property belongs to (a code that contains it), its key in the
     * dynamic_props_keys extra, and whether the form needs a value for it.
     */
    public String typeCode;
    public String key;
    public boolean required;

    private OnKeyListener keyListener;

    private View view;

    /**
     * Read from app resources when the class is first loaded, so the TaskerApp instance must
     * already exist by then.
     */
    private static final int grayTextColor = TaskerApp.getInstance().getResources().getColor(R.color.light_gray_text2);

    /**
     * optionsValueArray is not used here, and editable is always passed as false.
     */
    public PropertyField(long propertyId, String title, String hint, int position, int type, boolean numeric, String format, String helpText, String optionsText, String optionsValueArray) {
        this(propertyId, title, hint, position, type, numeric, format, helpText, optionsText, false);
    }

    public PropertyField(long propertyId, String title, String hint, int position, int type, boolean numeric, String format, String helpText, String optionsText, boolean editable) {
        this.propertyId = propertyId;

        this.title = title;
        this.hint = hint;

        this.helpText = helpText;

        this.numeric = numeric;

        this.format = format;

        this.position = position;

        this.type = type;

        this.editable = editable;

        // Null or empty text gives no options. Splitting is only on CRLF: "A\r\nB" gives two
        // options, while "A\nB" stays one.
        hasOptions = optionsText != null && optionsText.length() > 0;

        if (hasOptions) {
            String[] split = optionsText.split("\r\n");
            options = new ListOption[split.length];

            for (int i = 0; i < split.length; i++) {
                options[i] = new ListOption(split[i]);
            }
        } else
            options = null;
    }

    public static void addProperty(Activity activity, PropertyField p, String value, ViewGroup container, ViewGroup parent, LayoutInflater inflater) {
        addPropertyWithHint(activity, p, value, container, parent, inflater, null);
    }

    /**
     * Keeps the built view in p.view, which getValue, requestFocus and the help click all read
     * later; a null hint falls back to p.hint inside createView.
     */
    public static void addPropertyWithHint(Activity activity, PropertyField p, String value, ViewGroup container, ViewGroup parent, LayoutInflater inflater, String hint) {
        p.view = createView(activity, p, value, parent, inflater, hint);

        container.addView(p.view);
    }

    /**
     * Reads the id, then the UTF value, in the same order writeTo writes them; the field itself
     * comes from the database by id, and only its value is restored.
     */
    public static PropertyField readProperty(DataInputStream in) throws IOException {
        PropertyDbHelper dbHelper = TaskerApp.getInstance().getDatabaseHelper();
        PropertyField p = dbHelper.getProperty(in.readLong());

        p.setValue(in.readUTF());

        return p;
    }

    /**
     * Layout by type code: 5 is a check box, 6, 7, 8 and 20 are option lists, 25 is a date, and
     * every other code is a text field. This changes p itself: editable can be switched on, and a
     * list type stores a passed value into p.value.
     */
    public static View createView(final Activity activity, final PropertyField p, final String value, final ViewGroup parent, final LayoutInflater inflater, String hint) {
        View view;

        // A field shown without a preset value can always be edited
        p.editable |= value == null;

        if (hint == null)
            hint = p.hint;

        switch (p.type) {
        default:
            final FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.add_location_property_text_layout, null);

            final TextInputLayoutTypeFaced propertyLayout = layout
                    .findViewById(R.id.text_field_main);

            final EditText editText = propertyLayout.findViewById(R.id.text_field);

            final boolean isRTL = isRTL();

            if (isRTL) {
                editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            propertyLayout.setHint(hint);

            // Both may run; the passed value is set last, so it wins over the stored one.
            if (p.value != null)
                editText.setText(p.value);

            if (value != null)
                editText.setText(value);

            if (!p.editable) {
                editText.setEnabled(false);
                editText.setClickable(false);
                editText.setFocusableInTouchMode(false);
                editText.setTextColor(grayTextColor);
            }

            configureInput(editText, p.type, p.keyListener);

            view = layout;
            break;

        case 6:
        case 7:
        case 8:
        case 20:
            final FrameLayout listLayout = (FrameLayout) inflater.inflate(R.layout.add_location_property_list_layout, null);

            final TextInputLayoutTypeFaced listPropertyLayout = listLayout.findViewById(R.id.text_field_main);

            final EditTextTypeFaced listText = listPropertyLayout.findViewById(R.id.text_field);

            final boolean listIsRTL = isRTL();

            if (listIsRTL) {
                listText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            if (listIsRTL) {
                listText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                listText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            // Choice of the shown option: a passed value is matched against option values and also
            // stored as p.value; without one the stored value is matched; failing that the passed
            // value is tried as a label; otherwise the first option is used. p.options must be
            // non-null and non-empty for these list types.
            int index = -1;
            if (value != null) {
                index = ListOption.indexOfValue(value, p.options);
                p.value = value;
            } else {
                if (p.value != null)
                    index = ListOption.indexOfValue(p.value, p.options);
            }

            if (index == -1)
                index = ListOption.indexOfLabel(value, p.options);

            if (index == -1)
                index = 0;

            listText.setText(p.options[index].text);
            // The selected ListOption is kept as the tag, and getValue returns its value from
            // there.
            listText.setTag(p.options[index]);

            if (hint != null)
                listPropertyLayout.setHint(hint);

            if (p.editable) {
                if (listIsRTL)
                    ((LinearLayout) listLayout.findViewById(R.id.button)).setGravity(Gravity.LEFT
                            | Gravity.CENTER_VERTICAL);

                listLayout.findViewById(R.id.button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FormFieldBinder listDialog = new FormFieldBinder(activity, parent,
                                p.options, listPropertyLayout, listText, inflater, R.string.select, null);
                        listDialog.prepare();
                        listDialog.show();
                    }
                });
            } else {
                listLayout.findViewById(R.id.button).setVisibility(View.GONE);
                listText.setTextColor(grayTextColor);
            }

            view = listLayout;
            break;

        case 25:
            final FrameLayout dateLayout = (FrameLayout) inflater.inflate(R.layout.add_location_property_date_layout, null);

            final TextInputLayoutTypeFaced datePropertyLayout = dateLayout
                    .findViewById(R.id.date_layout);

            datePropertyLayout.setHint(hint);

            // A read-only date shows the passed value as text and hides the picker icon, leaving
            // no click handler.
            if (!p.editable) {
                final EditTextTypeFaced dateText = datePropertyLayout
                        .findViewById(R.id.date);
                dateText.setText(value);

                dateLayout.findViewById(R.id.date_button).findViewById(R.id.date_icon)
                        .setVisibility(View.INVISIBLE);
            } else {
                dateLayout.findViewById(R.id.date_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGroup dateMain = dateLayout.findViewById(R.id.date_main);
                        BitmapUtils.showDatePicker(activity,
                                parent, dateMain, (TextInputLayoutTypeFaced) dateMain.findViewById(R.id.date_layout),
                                (EditText) dateMain.findViewById(R.id.date),
                                inflater, R.string.set_date);
                    }
                });
            }

            view = dateLayout;
            break;

        case 5:
            final FrameLayout checkBoxLayout = (FrameLayout) inflater.inflate(R.layout.add_location_property_checkbox_layout, null);

            final CheckBox cb = checkBoxLayout.findViewById(R.id.check_box);
            cb.setText(hint);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cb.setButtonTintList(BitmapUtils.buttonTintList);
            }
            cb.setTypeface(BitmapUtils.getTypeface());

            // The stored value checks the box when it is "true" or "1" (what getValue gives). A
            // passed value then overrides it the same way; anything else unchecks.
            if (p.value != null) {
                if (p.value.equals("true") || p.value.equals("1"))
                    cb.setChecked(true);
            }

            if (value != null) {

                cb.setChecked(Boolean.parseBoolean(value) || value.equals("1"));
            }

            if (!p.editable) {
                cb.setEnabled(false);
                cb.setClickable(false);
                cb.setFocusableInTouchMode(false);
                cb.setTextColor(grayTextColor);
            }

            view = checkBoxLayout;
            break;
        }

        // Every layout used above must contain a help view: it opens the help dialog through this
        // field's onClick when there is help text, and is hidden otherwise.
        if ((view != null) && (p.helpText != null) && (p.helpText.length() > 0)) {
            view.findViewById(R.id.help).setOnClickListener(p);
        } else {
            if (view != null)
                view.findViewById(R.id.help).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Type 2 accepts digits only and type 3 also allows a decimal point; neither allows a sign.
     * Other types keep the layout's input settings. A key listener, if set, is attached through a
     * text watcher.
     */
    public static void configureInput(EditText editText, int propertyType, OnKeyListener keyListener) {
        switch (propertyType) {
        case 2:
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setKeyListener(new NumericKeyListener(false, false));
            break;

        case 3:
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setKeyListener(new NumericKeyListener(false, true));
            break;

        default:
            break;
        }

        if (keyListener != null)
            editText.addTextChangedListener(new KeyListenerTextWatcher(editText, keyListener));
    }

    public static class NumericKeyListener extends DigitsKeyListener {
        public NumericKeyListener(boolean sign, boolean decimal) {
            super(sign, decimal);
        }
    }

    /**
     * Always false below API 17, where layout direction cannot be read from the locale.
     */
    private static boolean isRTL() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }
        return result;
    }

    /**
     * Checks run in a fixed order: a field with options returns the tagged option's value before
     * the text is looked at, a text field returns trimmed text, a check box returns "1" or "0",
     * and a date returns its Long tag in decimal. Any other case gives "".
     */
    public String getValue() {
        if (view == null)
            return value;

        EditText editText = view.findViewById(R.id.text_field);

        if (hasOptions) {
            return ((ListOption) editText.getTag()).value;
        }

        if (editText != null) {
            return editText.getText().toString().trim();
        }

        CheckBox checkBox = view.findViewById(R.id.check_box);
        if (checkBox != null) {
            return checkBox.isChecked() ? "1" : "0";

        }

        final EditText text = view.findViewById(R.id.date);

        if (text != null) {
            if (text.getTag() != null) {
                return ((Long) text.getTag()) + "";
            }
        }

        return "";
    }

    /**
     * getValue must not return null here, because writeUTF rejects null; readProperty relies on
     * this exact order.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeLong(propertyId);
        out.writeUTF(getValue());
    }

    /**
     * Only valid after a view has been created for this field.
     */
    public void requestFocus() {
        view.requestFocusFromTouch();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setKeyListener(OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Prefers the stored value over the view. For type 25 the value must be decimal epoch
     * milliseconds, formatted in the default time zone; for example "0" becomes "1970-01-01" when
     * that zone is UTC, and non-numeric text throws NumberFormatException. A null value leaves the
     * model value unset.
     */
    public static PropertyModel toModel(PropertyField p) {
        PropertyModel model = new PropertyModel();

        model.setPropertyId(p.propertyId);

        model.setTitle(p.title);
        model.setHint(p.hint);

        model.setPosition(p.position);
        model.setType(p.type);

        String v = p.value == null ? p.getValue() : p.value;

        // Date values are stored as epoch milliseconds
        if (!StringUtils.isEmpty(v) && p.type == 25) {
            long millis =      Long.parseLong(v);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            v = sdf.format(new Date(millis));
        }

        if (v != null)
            model.setValue(v);

        return model;
    }

    /**
     * Uses the field's hint as the help dialog title.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.help) {
            if (helpText != null)
                HelpDialog.showWithTitle(this.view.getContext(), hint, helpText);
        }
    }
}
