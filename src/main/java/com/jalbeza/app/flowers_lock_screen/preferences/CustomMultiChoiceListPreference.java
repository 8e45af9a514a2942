package com.jalbeza.app.flowers_lock_screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of which the user picks several entries. The picked values are stored as one String
 * under the key, joined with commas, or "None" when nothing but "None" is picked.
 */
public class CustomMultiChoiceListPreference extends ListPreference {
    private static final String SEPARATOR = ",";
    private boolean[] checked;

    public CustomMultiChoiceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<String> pickedValues() {
        return getValue() == null ? new ArrayList<String>() : Arrays.asList(getValue().split(SEPARATOR));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        List<String> picked = pickedValues();
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = picked.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton(android.R.string.ok, this);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult || checked == null) return;
        ArrayList<String> values = new ArrayList<>();
        CharSequence[] entryValues = getEntryValues();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i] && !entryValues[i].toString().equals("None")) values.add(entryValues[i].toString());
        }
        storeValues(values);
    }

    /** Stores the values as the choice, "None" when there are none. */
    public void storeValues(ArrayList<String> values) {
        setValue(values.isEmpty() ? "None" : TextUtils.join(SEPARATOR, values));
    }

    /** The labels of the picked entries, for the summary. */
    public String getSummaryEntries() {
        if (getValue() == null) return null;
        List<String> labels = new ArrayList<>();
        for (String value : pickedValues()) {
            int index = findIndexOfValue(value.trim());
            if (index >= 0) labels.add(getEntries()[index].toString());
        }
        return TextUtils.join(", ", labels);
    }
}
