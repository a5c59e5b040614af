/*
 * Lets the user edit a stored pump's farm name, serial code, phone number, phase and discharge
 * value, send the change to the pump board by SMS, and wait for its reply. onCreate binds the
 * views and loads the pump row for the saved pump id. onResume refills the form from that row and
 * binds the SMS listener again. An optional card turns pump power, depth, pipe diameter and pipe
 * length into an estimated discharge and writes it into the discharge field. Confirming an update
 * deletes the pump's schedules and notifications, stores the pending values, sends the command and
 * shows a 30 s wait. A matching A, B or C reply then saves the new values and closes the screen.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.interfaces.SmsListener;
import com.melsatra.smartkheti.starter.module.PumpList_Items;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.service.SMSSender;
import com.melsatra.smartkheti.starter.sweet_alert.SweetAlertDialog;
import com.melsatra.smartkheti.starter.util.Alerts_Message;
import com.melsatra.smartkheti.starter.util.MyLog;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.util.ArrayList;

/**
 * The activity listens to its own widgets: as TextWatcher it serves all five calculator fields,
 * and as OnClickListener it serves the calculator's done button.
 */
public class SettingActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {
    Activity context = this;

    TextView txt_farmname, txt_status;
    DataHelper dataHelper;
    CardView card1, card2, card3;
    EditText et_plotdischarge, et_depth, et_pumphp, et_diameter, et_sourcedest;
    TextInputLayout input_layout_sourcdest, input_layout_pumphp, input_layout_plotdischarge, input_layout_diameter, input_layout_depth;
    Spinner spin_source, spin_length_diameter, spin_length_boar, spin_length_source;
    Button btn_done;
    TextView btn_no;
    /**
     * Raw calculator inputs, still in whatever unit each spinner selects; Calculation converts
     * them to metres.
     */
    double cal_depth_of_well = 0.0, cal_pump_hp = 0.0, cal_source_to_dest = 0.0, cal_plot_discharge = 0.0, cal_diameterof_pipe = 0.0;
    /**
     * Static, so the list outlives this instance. Each reload clears the old list and then
     * replaces the reference with a fresh query result.
     */
    static ArrayList<PumpList_Items> arr_pumplist = new ArrayList<>();
    LinearLayout line_if_bore_well;
    /**
     * Public and static so other classes can set it. onResume copies whatever it holds into the
     * serial field, so a value set while another screen was on top shows up on return.
     */
    public static String scanned_number = "";
    /**
     * Intermediate results of Calculation. They are kept as fields, so Qavg keeps its previous
     * value if a later run throws before reassigning it.
     */
    double P = 0.0, H = 0.0, D = 0.0, L = 0.0, Q = 0.0, V = 0.0, Re = 0.0, F = 0, ZP = 0.0, Hl = 0.0, Qavg = 0.0, Final_Discharge = 0.0;
    Button btn_update_register;
    /**
     * Values of the update in progress. setUpforLps and Calculation fill them, and the SMS reply
     * filter and getResponseFromStarter read them.
     */
    String send_QrCode = "", send_Mobile = "", send_PumpHP = "", send_final_lps = "", send_phase = "", send_farm = "";
    /**
     * phase holds "single" or "three"; the radio listeners and the stored pump row both set it.
     */
    String Farm_name = "", QrCode = "", Saved_Mobile = "", phase = "";
    RadioButton radio_1phase, radio_3phase;
    EditText et_serial_number, et_pump_phonenumber, et_farmname;
    ProgressDialog progressDialog;
    CountDownTimer countDownTimer;
    SweetAlertDialog sweetAlertDialog;
    ImageButton et_scan_number;
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SetFonts.setFontToActivity(context);
        // Keeps the keyboard closed on open, although onResume fills and selects several edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//hides keyboard
        txt_farmname = (TextView) findViewById(R.id.txt_farmname);
        txt_status = (TextView) findViewById(R.id.txt_status);
        btn_update_register = (Button) findViewById(R.id.btn_update_register);
        et_serial_number = (EditText) findViewById(R.id.et_serial_number);
        et_pump_phonenumber = (EditText) findViewById(R.id.et_pump_phonenumber);
        et_scan_number = (ImageButton) findViewById(R.id.et_scan_number);
        et_farmname = (EditText) findViewById(R.id.et_farmname);
        dataHelper = new DataHelper(context);
        btn_update_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: farm name, then serial code, then a phone number of at
                // least 10 trimmed characters. Only the first failure is shown as a toast.
                if (!et_farmname.getText().toString().trim().equalsIgnoreCase("")) {
                    if (!et_serial_number.getText().toString().trim().equalsIgnoreCase("")) {
                        if (!et_pump_phonenumber.getText().toString().trim().equalsIgnoreCase("") && et_pump_phonenumber.getText().toString().trim().length() >= 10) {
                            Saved_Mobile = et_pump_phonenumber.getText().toString().trim();
                            QrCode = et_serial_number.getText().toString().trim();
                            Farm_name = et_farmname.getText().toString().trim();
                            // setUpforLps takes its mobile, serial and farm values from the edit
                            // fields, not from these arguments.
                            setUpforLps(send_Mobile, QrCode, Farm_name);
                        } else {
                            Toast.makeText(context, R.string.valide_phone_number, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.enter_or_scan_number, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.enter_farm_name, Toast.LENGTH_SHORT).show();
                }
            }
        });
        et_scan_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate screen to enter or scan the serial code. That code comes back
                // through scanned_number on the next onResume.
                Intent intent = new Intent(context, EditScanActivity.class);
                startActivity(intent);
            }
        });
        // Loads only the rows for the pump id kept in SharePref. Entry databse_position (0) must
        // exist, or get throws.
        arr_pumplist.clear();
        arr_pumplist = dataHelper.getPumpListWithId(SharePref.getPumpId(context));
        scanned_number = arr_pumplist.get(databse_position).QrCode;//initial load from database
        // Both setup calls must run before onResume, which the framework calls after onCreate.
        // onResume uses the discharge field and radio buttons that these calls look up.
        setUPCards();
        confirmUpdate();
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A bright-screen wake lock keeps the display on while the user waits, possibly for a long
        // time, for the board's SMS reply.
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        arr_pumplist.clear();
        // The list is reloaded on every resume, so changes made by getResponseFromStarter or by
        // another screen show up here.
        arr_pumplist = dataHelper.getPumpListWithId(SharePref.getPumpId(context));
        phase = arr_pumplist.get(databse_position).Phase;
        // Any stored phase other than "single" checks the three-phase button. Checking a button
        // also fires its listener from confirmUpdate, which sets phase to the same value.
        if (phase.equalsIgnoreCase("single")) {
            radio_1phase.setChecked(true);
        } else {
            radio_3phase.setChecked(true);
        }
        txt_farmname.setText("Farm Name : " + arr_pumplist.get(databse_position).FarmName);
        // The status colour is red only for "OFF" (any letter case); every other status uses the
        // primary dark colour.
        if (arr_pumplist.get(databse_position).PumpStatus.equalsIgnoreCase("OFF")) {
            txt_status.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            txt_status.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        txt_status.setText(" " + arr_pumplist.get(databse_position).PumpStatus);
        et_pump_phonenumber.setText(arr_pumplist.get(databse_position).Mobile);
        et_pump_phonenumber.setSelection(et_pump_phonenumber.getText().length());
        // The serial field shows scanned_number, not the row's QrCode. onCreate seeds it from the
        // row, so the two differ only after a new scan.
        et_serial_number.setText(scanned_number);
        et_serial_number.setSelection(et_serial_number.getText().length());
        et_farmname.setText(arr_pumplist.get(databse_position).FarmName);
        et_farmname.setSelection(et_farmname.getText().length());
        et_plotdischarge.setText(arr_pumplist.get(databse_position).Lps);
        et_plotdischarge.setSelection(et_plotdischarge.getText().length());
        // Binds the SMS listener again on every resume.
        setUpReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the screen is let go when the form closes
        mWakeLock.release();
    }

    /**
     * Index into arr_pumplist for every lookup here. Nothing in this class changes it, so the
     * first row is always used.
     */
    private int databse_position = 0;

    /**
     * Click handler for a back button in the layout; it clears the scanned code the same way the
     * system back key does.
     */
    public void goBack(View v) {
        onBackPressed();
    }

    /**
     * Hands the text and a one-element receiver array to the SMSSender service by intent. The
     * extra keys must match the names that service reads.
     */
    private void startMessageServiceIntent(String smstext, String mobile, Context context) {
        MyLog.e("Message text", smstext);
        MyLog.e("Message mobile", mobile);
        Intent i = new Intent(context, SMSSender.class);
        i.putExtra("extra.message", smstext);
        i.putExtra("extra.receivers", new String[]{mobile});
        context.startService(i);
    }

    /**
     * Runs once a successful reply arrives. It writes the pending send_ values into the database
     * and SharePref, then marks the replying number verified and posts a notification. Last, it
     * clears the pending SharePref entries and refreshes the form.
     */
    public void getResponseFromStarter(String pump_id, String pumpmobile) {
             /*Action after getting the response from Pump*/
        dataHelper.updatePumpRegistration(SharePref.getPumpId(context), QrCode, send_Mobile, send_farm, send_final_lps, phase);
        SharePref.setPumpMobile(context, send_Mobile, phase, send_farm, send_final_lps);
        dataHelper.updateVerified(pumpmobile, "Yes");
        Toast.makeText(context, R.string.pump_update_success, Toast.LENGTH_SHORT).show();
        Notification_Create.setNotificationAlarmsec(context, getString(R.string.smart_kheti), getString(R.string.pump_update_success), pumpmobile);
        // finish() only schedules the close, so the lines after it still run on this instance
        // before it is destroyed.
        finish();
        arr_pumplist.clear();
        // This reload uses the unfiltered pump list, so scanned_number takes the QrCode of that
        // list's first row. onResume then reloads the filtered list.
        arr_pumplist = dataHelper.getPumpList();
        scanned_number = arr_pumplist.get(databse_position).QrCode;
        // Empties the pending update that sureToUpdate stored, because the board has now confirmed
        // it.
        SharePref.setUpdateSettingItems(context, "", "", "", "", "", "");
        onResume();
    }

    @Override
    public void onBackPressed() {
        // Clears the static code so a stale scan does not carry over to the next screen that reads
        // it.
        scanned_number = "";
        finish();
    }

    /**
     * Looks up the calculator views and fills the spinners. card2 holds the calculator and starts
     * hidden; btn_no swaps card1 for card2.
     */
    public void setUPCards() {
        card1 = (CardView) findViewById(R.id.card1);
        card2 = (CardView) findViewById(R.id.card2);
        card3 = (CardView) findViewById(R.id.card3);
        btn_no = (TextView) findViewById(R.id.btn_no);
        card2.setVisibility(View.GONE);
        /*btn no click*/
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card1.setVisibility(View.GONE);
                btn_no.setVisibility(View.GONE);
                card2.setVisibility(View.VISIBLE);
            }
        });
        et_plotdischarge = (EditText) findViewById(R.id.et_plotdischarge);
        et_pumphp = (EditText) findViewById(R.id.et_pumphp);
        et_diameter = (EditText) findViewById(R.id.et_diameter);
        et_depth = (EditText) findViewById(R.id.et_depth);
        et_sourcedest = (EditText) findViewById(R.id.et_sourcedest);
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        et_pumphp.addTextChangedListener(this);
        et_diameter.addTextChangedListener(this);
        et_plotdischarge.addTextChangedListener(this);
        et_depth.addTextChangedListener(this);
        et_sourcedest.addTextChangedListener(this);
        input_layout_plotdischarge = (TextInputLayout) findViewById(R.id.input_layout_plotdischarge);
        input_layout_pumphp = (TextInputLayout) findViewById(R.id.input_layout_pumphp);
        input_layout_diameter = (TextInputLayout) findViewById(R.id.input_layout_diameter);
        input_layout_depth = (TextInputLayout) findViewById(R.id.input_layout_depth);
        input_layout_sourcdest = (TextInputLayout) findViewById(R.id.input_layout_sourcdest);
        spin_source = (Spinner) findViewById(R.id.spin_source);
        spin_length_diameter = (Spinner) findViewById(R.id.spin_length_diameter);
        spin_length_boar = (Spinner) findViewById(R.id.spin_length_boar);
        spin_length_source = (Spinner) findViewById(R.id.spin_length_source);
        line_if_bore_well = (LinearLayout) findViewById(R.id.line_if_bore_well);
        // The depth row starts hidden, but the first spinner selection fires onItemSelected with
        // position 0, which shows it.
        line_if_bore_well.setVisibility(View.GONE);
        ArrayList<String> arr_source = new ArrayList<>();
        arr_source.add(getString(R.string.well));
        arr_source.add(getString(R.string.bore_well));
        arr_source.add(getString(R.string.river));
        arr_source.add(getString(R.string.dam));
        arr_source.add(getString(R.string.other));
        ArrayAdapter<String> adapter_source = new ArrayAdapter<String>(context, R.layout.spinner_items_addpump, arr_source);
        adapter_source.setDropDownViewResource(R.layout.spinner_items_addpump);
        spin_source.setAdapter(adapter_source);
        ArrayList<String> arr_lenght = new ArrayList<>();
        // Unit order sets the spinner positions that Calculation relies on: 0 is metres, 1 is feet
        // and 2 is inches.
        arr_lenght.add(getString(R.string.meter));
        arr_lenght.add(getString(R.string.feet));
        arr_lenght.add(getString(R.string.inch));
        ArrayAdapter<String> adapter_lenght = new ArrayAdapter<String>(context, R.layout.spinner_items_addpump, arr_lenght);
        adapter_lenght.setDropDownViewResource(R.layout.spinner_items_addpump);
        spin_length_diameter.setAdapter(adapter_lenght);
        spin_length_boar.setAdapter(adapter_lenght);
        spin_length_source.setAdapter(adapter_lenght);
       /*Set selection to this position*/
        spin_length_boar.setSelection(1);//bore well into feet
        spin_length_diameter.setSelection(2);//dia inches
        spin_source.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only source position 0 needs a depth. Any other choice hides the row and empties
                // the field, which lets the depth check in onClick pass.
                if (position == 0) {
                    line_if_bore_well.setVisibility(View.VISIBLE);
                } else {
                    line_if_bore_well.setVisibility(View.GONE);
                    et_depth.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Gathers the update from the form: the discharge text becomes send_final_lps, the phase is
     * mapped to the digit the board expects ("single" to "1", anything else to "3"), and a
     * confirmation dialog follows.
     */
    public void setUpforLps(String Mobile, String QrCode, String Farmname) {
        send_final_lps = et_plotdischarge.getText().toString().trim();
        QrCode = et_serial_number.getText().toString().trim();
        Mobile = et_pump_phonenumber.getText().toString().trim();
        send_QrCode = QrCode;
        send_Mobile = Mobile;
        // No power value is collected on this path, so a fixed marker is stored instead.
        send_PumpHP = "Not Added";
        send_farm = et_farmname.getText().toString().trim();
        if (phase.equalsIgnoreCase("single")) {
            send_phase = "1";
        } else {
            send_phase = "3";
        }
        sureToUpdate();

    }

    /**
     * Estimates discharge from pump power and pipe geometry. Each length is converted to metres,
     * then the constants are chained from a first flow guess Q, through velocity V, Re, F, ZP and
     * the head term Hl, to Qavg. The result is written as whole litres per second into the
     * discharge field, and the screen returns to card1.
     */
    public void Calculation(String QrCode, String Mobile, String PumpHP) {
        try {
            if (spin_length_diameter.getSelectedItemPosition() == 1) {
                // Position 1 is feet, so dividing by 3.2808 gives metres. Position 2 is inches, so
                // multiplying by 0.0254 gives metres. Example: 4 in of pipe gives 0.1016 m.
                D = cal_diameterof_pipe / 3.2808;
            } else if (spin_length_diameter.getSelectedItemPosition() == 2) {
                D = cal_diameterof_pipe * 0.0254;
            } else {
                D = cal_diameterof_pipe;
            }
            MyLog.e("D", "" + D);/*Diameter*/
            if (spin_length_source.getSelectedItemPosition() == 1) {
                L = cal_source_to_dest / 3.2808;
            } else if (spin_length_source.getSelectedItemPosition() == 2) {
                L = cal_source_to_dest * 0.0254;
            } else {
                L = cal_source_to_dest;
            }
            MyLog.e("L", "" + L);
            //Lenght
            if (spin_length_boar.getSelectedItemPosition() == 1) {
                H = cal_depth_of_well / 3.2808;
            } else if (spin_length_boar.getSelectedItemPosition() == 2) {
                H = cal_depth_of_well * 0.0254;
            } else {
                H = cal_depth_of_well;
            }
            MyLog.e("H", "" + H);/*DEpth*/
            P = cal_pump_hp * 0.746;/*HP to kW*/
            MyLog.e("P", "" + P);
            // Example: 5 hp gives P = 3.73, and a depth of 100 ft gives H = 30.48 m. So Q =
            // 0.06114 × 3.73 / 30.48 ≈ 0.00748.
            Q = (0.06114 * P) / H;
            MyLog.e("Q", "" + Q);
            V = (1.27 * Q / Math.pow(D, 2.0));
            MyLog.e("V", "" + V);
            Re = ((1.108 * V) * D) * Math.pow(10.0, 6.0);
            MyLog.e("Re", "" + Re);
            F = 1.325 / Math.pow(Math.log(5.74 / Math.pow((Re), 0.9)), 2.0);
            MyLog.e("F", "" + F);
            ZP = ((500.0 * F) * L * Math.pow(V, 2.0)) / D;
            MyLog.e("ZP", "" + ZP);
            Hl = (1.019 * Math.pow(10.0, -4.0)) * ZP;
            MyLog.e("Hl", "" + Hl);
            Qavg = -0.579 * Math.pow(((9.81 * Math.pow(D, 5.0)) * Hl) / L, 0.5) * Math.log(Math.pow((2.62 * Math.pow(10.0, -13.0) * L) / (Math.pow(D, 3.0) * Hl), 0.5));
            MyLog.e("Qavg", "" + Qavg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Turns m³/s into litres per second: a Qavg of 0.01287 gives 12.87.
        Double calps = Qavg * 1000;
        String calsec = String.valueOf(calps);
        String final_lps;
        // Keeps the integer part only when the value lies strictly between 0 and 99, so 12.87
        // becomes "12". Zero, negatives, 99 and up fall back to "20", and so do "NaN" and
        // "Infinity", which have no dot.
        if (calsec.contains(".")) {
            if (calps < 99 && calps > 0) {
                final_lps = calsec.split("\\.")[0];
            } else {
                final_lps = "20";
            }
        } else {
            final_lps = "20";
        }
        send_QrCode = QrCode;
        send_Mobile = Mobile;
        send_PumpHP = PumpHP;
        send_final_lps = final_lps;
        et_plotdischarge.setText(send_final_lps);/*Set here in LPS*/
        et_plotdischarge.setSelection(et_plotdischarge.getText().toString().trim().length());
        card1.setVisibility(View.VISIBLE);
        card2.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * One watcher serves five fields and cannot tell which one changed, so any keystroke clears
     * the error on all five layouts.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        input_layout_depth.setErrorEnabled(false);
        input_layout_pumphp.setErrorEnabled(false);
        input_layout_diameter.setErrorEnabled(false);
        input_layout_sourcdest.setErrorEnabled(false);
        input_layout_plotdischarge.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Binds the two phase radio buttons so that checking one sets phase. Unchecking does nothing,
     * so phase keeps the last checked value.
     */
    public void confirmUpdate() {
        radio_1phase = (RadioButton) findViewById(R.id.radio_1phase);
        radio_3phase = (RadioButton) findViewById(R.id.radio_3phase);
        radio_1phase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phase = "single";
                }
            }
        });

        radio_3phase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    phase = "three";
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Validates the calculator inputs in the order depth, power, diameter, distance. The first
        // missing value gets its error message and the rest are not checked.
        switch (v.getId()) {
            case R.id.btn_done:
                /*Call here the calculation*/
                input_layout_depth.setErrorEnabled(false);
                input_layout_pumphp.setErrorEnabled(false);
                input_layout_diameter.setErrorEnabled(false);
                input_layout_sourcdest.setErrorEnabled(false);
                input_layout_plotdischarge.setErrorEnabled(false);
                /*set error of etx*/
                et_plotdischarge.setText("");
                // Depth passes when its row is visible and filled, or hidden and empty. Spinner
                // positions other than 0 hide and empty the row.
                if ((line_if_bore_well.getVisibility() == View.VISIBLE && !et_depth.getText().toString().equalsIgnoreCase("")) || (line_if_bore_well.getVisibility() == View.GONE && et_depth.getText().toString().equalsIgnoreCase("")) || !et_plotdischarge.getText().toString().trim().equalsIgnoreCase("")) {
                    if (!et_pumphp.getText().toString().trim().equalsIgnoreCase("") || !et_plotdischarge.getText().toString().trim().equalsIgnoreCase("")) {
                        if (!et_diameter.getText().toString().trim().equalsIgnoreCase("") || !et_plotdischarge.getText().toString().trim().equalsIgnoreCase("")) {
                            if (!et_sourcedest.getText().toString().trim().equalsIgnoreCase("") || !et_plotdischarge.getText().toString().trim().equalsIgnoreCase("")) {
                                arr_pumplist.clear();
                                arr_pumplist = dataHelper.getPumpList();
                                try {
                                    if (!et_depth.getText().toString().equalsIgnoreCase("")) {
                                        cal_depth_of_well = Double.parseDouble(et_depth.getText().toString());
                                    } else {
                                        // With no depth entered, H becomes 1.0 in the depth
                                        // spinner's unit: 0.3048 m at its default of feet.
                                        cal_depth_of_well = 1.0;
                                    }
                                    // The fields must hold numbers; parseDouble throws
                                    // NumberFormatException otherwise, and the user is told.
                                    cal_pump_hp = Double.parseDouble(et_pumphp.getText().toString());
                                    cal_diameterof_pipe = Double.parseDouble(et_diameter.getText().toString());
                                    cal_source_to_dest = Double.parseDouble(et_sourcedest.getText().toString());
                                } catch (NumberFormatException e) {
                                    Toast.makeText(context, R.string.enter_numbers_only, Toast.LENGTH_SHORT).show();
                                    // break leaves the switch, so no calculation runs when any
                                    // value fails to parse.
                                    break;
                                }
                                String PumpHP = et_pumphp.getText().toString().trim();
                                // Uses the QrCode and Saved_Mobile fields; both stay empty until
                                // the update button has passed its checks once.
                                Calculation(QrCode, Saved_Mobile, PumpHP);
                            } else {
                                input_layout_sourcdest.setError(getString(R.string.enter_distance));
                            }
                        } else {
                            input_layout_diameter.setError(getString(R.string.enter_diameter));
                        }
                    } else {
                        input_layout_pumphp.setError(getString(R.string.enter_pump_hp));
                    }
                } else {
                    input_layout_depth.setError(getString(R.string.enter_depth));
                }

                break;
        }
    }

    /**
     * Asks for confirmation, because confirming wipes data. Cancel only closes the dialog, and
     * nothing is deleted or sent.
     */
    public void sureToUpdate() {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.alert)).setContentText(getString(R.string.all_data_erase_when_update_pump)).setConfirmText(getString(R.string.yes_update)).setCancelText(getString(R.string.no_cancel)).showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                // Deletes schedules for the current pump id, and notifications under the mobile
                // still stored in SharePref. That is the old number, because SharePref's pump
                // mobile is only changed after a success reply.
                dataHelper.deletePumpSchedules(""+SharePref.getPumpId(context));
                dataHelper.deleteOneNotificationMobile(SharePref.getPumpMobile(context));
                // Saves the pending update in SharePref before sending. getResponseFromStarter
                // later empties it.
                SharePref.setUpdateSettingItems(context, "" + SharePref.getPumpId(context), QrCode, send_Mobile, send_farm, send_final_lps, phase);
                MyLog.e("Pump_id", "" + SharePref.getPumpId(context));
                MyLog.e("QrCode", QrCode);
                MyLog.e("send_Mobile", send_Mobile);
                MyLog.e("send_farm", send_farm);
                MyLog.e("send_final_lps", send_final_lps);
                MyLog.e("phase", phase);
                /*Databack to Pump board*/
                String query = (SharePref.getRegisterType(context)) + "=" + QrCode + "*" + "0" + "*" + send_phase + "#";
                MyLog.e("query", query);
                // The wait dialog starts before the send, so a quick reply can still find and
                // dismiss it.
                showDialog();
                startMessageServiceIntent(query, send_Mobile, context);
            }
        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.cancel();
            }
        }).show();
    }

    /**
     * Binds a listener to SmsBroadcastReceiver for board replies. Only messages from send_Mobile
     * are handled, so nothing is accepted before an update has been sent.
     */
    public void setUpReceiver() {
        SmsBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String receivermobile, String messageText) {
                Log.d("message", messageText);
                Log.d("mobile", receivermobile);
                // PhoneNumberUtils.compare tolerates formatting differences, so "+91 98xxx" can
                // match "98xxx".
                if (receivermobile == null || send_Mobile.equalsIgnoreCase("") || !PhoneNumberUtils.compare(receivermobile, send_Mobile)) {
                    return;
                }
                try {
                    hideAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replies have the form "<letter>=<payload>". A success payload reads
                // "<mobile>|<value1>|<value2>", and the two values are stored as software and
                // hardware versions.
                String arr_register[] = messageText.split("=");
                if (arr_register[0].equalsIgnoreCase("A")) {
                    if (arr_register[1].contains("ERROR")) {/*Listen for error cases here too*/
                        /*Receives A=ERROR */
                        Alerts_Message.showAlert(context, getString(R.string.entered_barcode_wroong));
                    } else {
                        String mobimei[] = arr_register[1].split("\\|");
                        String mobile = mobimei[0];
                        SharePref.setSWHW_Versions(context, mobimei[1], mobimei[2]);
                        MyLog.e("Received Mobile", mobile);
                        getResponseFromStarter(mobile, receivermobile);
                    }
                }
                if (arr_register[0].equalsIgnoreCase("B")) {/*Pump board receiving response*/
                    // The B and C replies map error digits 1, 2 and 3 to wrong barcode, must
                    // register as primary first, and mobile already registered. An A reply has
                    // only the barcode error.
                    if (arr_register[1].contains("ERROR") && arr_register[1].contains("1")) {
                        Alerts_Message.showAlert(context, getString(R.string.entered_barcode_wroong));
                    } else if (arr_register[1].contains("ERROR") && arr_register[1].contains("2")) {
                        Alerts_Message.showAlert(context, getString(R.string.register_first_as_primary));
                    } else if (arr_register[1].contains("ERROR") && arr_register[1].contains("3")) {
                        Alerts_Message.showAlert(context, getString(R.string.mobile_registerd_already));
                    } else {
                        String mobimei[] = arr_register[1].split("\\|");
                        String mobile = mobimei[0];
                        SharePref.setSWHW_Versions(context, mobimei[1], mobimei[2]);
                        MyLog.e("Received Mobile", mobile);
                        getResponseFromStarter(mobile, receivermobile);
                    }
                }
                if (arr_register[0].equalsIgnoreCase("C")) {/*Primary starter  receiving response*/
                    if (arr_register[1].contains("ERROR") && arr_register[1].contains("1")) {
                        Alerts_Message.showAlert(context, getString(R.string.entered_barcode_wroong));
                    } else if (arr_register[1].contains("ERROR") && arr_register[1].contains("2")) {
                        Alerts_Message.showAlert(context, getString(R.string.register_first_as_primary));
                    } else if (arr_register[1].contains("ERROR") && arr_register[1].contains("3")) {
                        Alerts_Message.showAlert(context, getString(R.string.mobile_registerd_already));
                    } else {
                        String mobimei[] = arr_register[1].split("\\|");
                        String mobile = mobimei[0];
                        SharePref.setSWHW_Versions(context, mobimei[1], mobimei[2]);
                        MyLog.e("Received Mobile", mobile);
                        getResponseFromStarter(mobile, receivermobile);
                    }
                }

            }
        });

    }

    /**
     * Stops the countdown first, so its tick cannot open the no-response alert after the progress
     * dialog is gone.
     */
    public void hideDialog() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }/*hide if showing*/
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideAll() {
        try {
            hideDialog();
            if (countDownTimer != null) {
                // onFinish is called directly here; its body is empty, so this only has an effect
                // if that body gains code.
                countDownTimer.onFinish();
            }
            // Also closes the no-response alert if the reply comes after that alert has appeared.
            if (sweetAlertDialog != null) {
                sweetAlertDialog.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, and a 30 s countdown ticking each second.
     * A new call replaces both fields, so hideDialog always acts on the latest pair.
     */
    public void showDialog() {
        progressDialog = ProgressDialog.show(context, null, getString(R.string.waiting_for_response), false, false);
        progressDialog.setCancelable(false);
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                MyLog.e("millisUntilFinished", "" + millisUntilFinished);
                // The tick with 1 to 2 s left (about 28 s in) closes the progress dialog and asks
                // the user to wait again or close.
                if (millisUntilFinished >= 1000 && millisUntilFinished <= 2000) {
                    hideDialog();
                    waitorcloseDialog();
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Kept in a field so hideAll can close it when a reply arrives. Wait restarts the full 30 s
     * wait; Close only dismisses it, and the SMS listener stays bound.
     */
    public void waitorcloseDialog() {
        try {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText(getString(R.string.no_response)).setContentText(getString(R.string.no_response_from_device)).setConfirmText(getString(R.string.wait)).setCancelText(getString(R.string.close_dialog)).showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                    showDialog();/*again show dialog*/

                }
            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen but, unlike onBackPressed, leaves
        // scanned_number as it is.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
