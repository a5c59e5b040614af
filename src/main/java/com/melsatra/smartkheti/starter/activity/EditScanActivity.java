/*
 * Lets the user type a serial number in place of a scan. On done, the trimmed text is put in the
 * static SettingActivity.scanned_number and the screen closes.
 */
package com.melsatra.smartkheti.starter.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.util.SetFonts;

/** Takes the pump's serial number typed in place of a camera scan and hands it to SettingActivity. */
public class EditScanActivity extends AppCompatActivity {
    EditText et_scan_serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scan);
        SetFonts.setFontToActivity(this);
        et_scan_serial = (EditText) findViewById(R.id.et_scan_serial);
        findViewById(R.id.btn_scan_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value goes back through a static field, not a result intent, so
                // SettingActivity must read the field after this screen finishes. An empty box
                // stores "".
                SettingActivity.scanned_number = et_scan_serial.getText().toString().trim();
                // Closing returns to the screen that opened this one.
                finish();
            }
        });
    }

    public void goBack(View v) {
        onBackPressed();
    }
}
