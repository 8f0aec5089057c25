/*
 * Builds its view in code: a vertical LinearLayout with one tappable text row per screen, in the
 * order addRow is called. A tap starts that screen's activity with an explicit Intent.
 */
package com.welretix.tms.droid.tasker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welretix.droid.log.LogViewActivity;
import com.welretix.droid.nfc.NfcWriteActivity;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.ViewIds;

/**
 * The hidden advanced settings (three quick taps on the settings title, or the drawer's advanced
 * menu): the log viewer and the NFC tag writer.
 */
public class AdvancedSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(getContext());
        rows.setId(ViewIds.advancedMainLayout);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addRow(rows, StringIds.utils_errorLog_title, LogViewActivity.class);
        addRow(rows, StringIds.lbl_advanced_menu_barcodeToNfc, NfcWriteActivity.class);
        return rows;
    }

    /**
     * screen is final so the anonymous listener can capture it, and each row keeps its own target
     * class.
     */
    private void addRow(LinearLayout rows, int textRes, final Class<?> screen) {
        TextView row = new TextView(getContext());
        row.setText(textRes);
        // setTextSize(float) takes sp, but setPadding takes raw pixels, so the padding looks
        // smaller on denser screens.
        row.setTextSize(18);
        row.setPadding(32, 32, 32, 32);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), screen));
            }
        });
        rows.addView(row);
    }
}
