/*
 * Runs a farmer sign-up screen. It downloads the country, state, district, taluka and education
 * lists, chains them into dependent spinners, validates and posts the form, then checks the
 * one-time code the server returns. onCreate sets up the views, starts the list download and puts
 * a placeholder row in each list; the download callback appends the server rows and selects the
 * first country, which rebuilds the lower spinners through their listeners. A successful
 * registration stores the code in OTP and opens the code card with a 30-second countdown. The code
 * is then checked by the next button or by digits taken from an incoming SMS; resending calls the
 * login request, which replaces OTP and restarts the countdown.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.interfaces.SmsListener;
import com.melsatra.smartkheti.starter.module.Country;
import com.melsatra.smartkheti.starter.module.District;
import com.melsatra.smartkheti.starter.module.Education;
import com.melsatra.smartkheti.starter.module.RegisterItems;
import com.melsatra.smartkheti.starter.module.State;
import com.melsatra.smartkheti.starter.module.Taluka;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.sweet_alert.OptAnimationLoader;
import com.melsatra.smartkheti.starter.util.Alerts_info;
import com.melsatra.smartkheti.starter.util.CheckNetwork;
import com.melsatra.smartkheti.starter.util.Const;
import com.melsatra.smartkheti.starter.util.MyLog;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Serves as the TextWatcher for every form field and for the code field, so any edit clears the
 * error messages that validation set.
 */
public class RegisterActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Reassigned by each successful registration or resend; onDestroy cancels whichever timer is
     * current at that moment.
     */
    CountDownTimer countDownTimer;
    /**
     * Created on the first request, then reused by all three network calls until onDestroy stops
     * it.
     */
    RequestQueue requestQueue;
    DataHelper dataHelper;
    LinearLayout line1;
    /**
     * Today's date, read again on each tap of the birth-date field and used as the date the picker
     * opens on.
     */
    int day, month, year;
    /**
     * Loop counter shared by every parsing loop in getRegisterData; each loop resets it to 0
     * before use.
     */
    int i;
    View otp_dialog;
    TextView txt_txtresend, txt_head;
    EditText et_otp;
    ImageButton btn_otp_next;
    Intent intent;

    private Spinner spin_country,spin_education;
    private SearchableSpinner spin_state, spin_district,spin_taluka;
    /**
     * Model lists holding id and parent data. Each gets a placeholder row with id 0 in onCreate,
     * so arr_countrylist positions match country spinner positions.
     */
    ArrayList<Country> arr_countrylist = new ArrayList<>();
    ArrayList<State> arr_statelist = new ArrayList<>();
    ArrayList<District> arr_districtlist = new ArrayList<>();
    ArrayList<Taluka> arr_talukalist = new ArrayList<>();
    ArrayList<Education> arr_educationlist = new ArrayList<>();
    /**
     * Display lists that back the spinners. The selection listeners clear and rebuild arr_state,
     * arr_district and arr_taluka, so after a selection they hold only the children of the current
     * parent plus a leading prompt.
     */
    ArrayList<String> arr_country = new ArrayList<>();
    ArrayList<String> arr_state = new ArrayList<>();
    ArrayList<String> arr_district = new ArrayList<>();
    ArrayList<String> arr_taluka = new ArrayList<>();
    ArrayList<String> arr_education = new ArrayList<>();
    /**
     * Taken from the "mobile" intent extra; it prefills the mobile field and is saved with the
     * login id after registration.
     */
    String mobile = "";
    /**
     * Code from the registration or login response. It stays empty until one arrives, and both
     * checks reject empty input, so nothing can match before then.
     */
    String OTP = "";

    /**
     * Name-to-id lookups filled while parsing; a repeated name keeps the id of its last row. The
     * district listener reads hashMap_district to filter talukas.
     */
    HashMap<String, String> hashMap_district = new HashMap<>();
    HashMap<String, String> hashMap_taluka = new HashMap<>();

    /**
     * Expects the "mobile" extra, because initViews calls length() on it and a missing extra
     * throws there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        SetFonts.setFontToActivity(context);
        mobile = getIntent().getStringExtra("mobile");
        dataHelper = new DataHelper(context);
        // Fill the OTP from an incoming SMS and verify it automatically
        SmsBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String mobile, String messageText) {
                Log.d("Text", messageText);
                // Every run of digits in the message is written to the code field in turn, and
                // each run schedules its own check 1.5 s later with that run's value. For "Code
                // 4821 valid 10 min" the runs are 4821 and 10, so the field ends up showing 10,
                // and two separate checks compare 4821 and 10 with OTP.
                Pattern p = Pattern.compile("\\d+");
                Matcher m = p.matcher(messageText);
                while (m.find()) {
                    et_otp.setText(m.group());
                    // Captured now because later digit runs overwrite the field before the delayed
                    // check fires.
                    final String str_otp = et_otp.getText().toString();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same rule as the next button: the code must be non-empty and equal
                            // to OTP, ignoring case.
                            if (!str_otp.equalsIgnoreCase("") && str_otp.equalsIgnoreCase(OTP)) {
                                SharePref.setIsLogin(context, "Yes");
                                intent = new Intent(context, PumpList.class);
                                // The new-task and clear-task flags start PumpList as the only
                                // screen on the stack, so back does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                otp_dialog.setVisibility(View.GONE);
                                Toast.makeText(context,getString(R.string.opt_verified_successfully),Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                input_layout_otp.setError(getString(R.string.enter_valid_otp));
                            }
                        }
                    }, 1500);

                }
            }
        });
        // Must run first because the list download, the placeholders and otpsetup all use the
        // views and spinners it looks up.
        initViews();
        // Volley delivers the response on the main thread, which cannot happen until onCreate
        // returns. So the placeholder rows added below always land at index 0, ahead of the server
        // rows.
        getRegisterData();
        arr_country.add(getString(R.string.select_country));
        arr_state.add(getString(R.string.select_state));
        arr_district.add(getString(R.string.select_district));
        arr_taluka.add(getString(R.string.select_taluka));
        arr_education.add(getString(R.string.select_education));

        // Position 0 of the country spinner maps to this id-0 entry, so
        // arr_countrylist.get(position) returns the country the user picked.
        Country country_item = new Country();
        country_item.setId(0);
        country_item.setName(getString(R.string.select_country));
        arr_countrylist.add(country_item);

        // Each lower-level placeholder records parent id "0". Child lists are only built for a
        // selected parent, and its id always comes from a server row.
        State state_item = new State();
        state_item.setId(0);
        state_item.setName(getString(R.string.select_state));
        state_item.setCountryfid("0");
        arr_statelist.add(state_item);

        District district_item = new District();
        district_item.setId(0);
        district_item.setName(getString(R.string.select_district));
        district_item.setStatefid("0");
        arr_districtlist.add(district_item);

        Taluka taluka_item = new Taluka();
        taluka_item.setId(0);
        taluka_item.setName(getString(R.string.select_taluka));
        taluka_item.setDistrictfid("0");
        arr_talukalist.add(taluka_item);

        // Hides the code card and binds input_layout_otp, which onTextChanged uses on every edit,
        // so it must run before the user can type.
        otpsetup();
    }


    /**
     * Looks up the form views and attaches all listeners; field values are only read later, when
     * the register button is pressed.
     */
    private void initViews() {

        line1 = (LinearLayout) findViewById(R.id.line1);

        bttn_ragister = (Button) findViewById(R.id.bttn_ragister);
        et_password = (EditText) findViewById(R.id.et_password);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_pincode = (EditText) findViewById(R.id.et_pincode);
        et_village = (EditText) findViewById(R.id.et_village);
        et_dob = (EditText) findViewById(R.id.et_dob);
        et_lname = (EditText) findViewById(R.id.et_lname);
        et_fname = (EditText) findViewById(R.id.et_fname);
        et_alt_mobile = (EditText) findViewById(R.id.et_alt_mobile);
        et_email = (EditText) findViewById(R.id.et_email);
        et_address = (EditText) findViewById(R.id.et_address);
        radio_male = (RadioButton) findViewById(R.id.radio_male);
        radio_female = (RadioButton) findViewById(R.id.radio_female);

        // Runs before the text watchers are attached below, so this prefill does not call
        // onTextChanged while input_layout_otp is still unassigned.
        et_mobile.setText(mobile);
        et_mobile.setSelection(mobile.length());

        input_layout_fname = (TextInputLayout) findViewById(R.id.input_layout_fname);
        input_layout_lname = (TextInputLayout) findViewById(R.id.input_layout_lname);
        input_layout_mobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);
        input_layout_dob = (TextInputLayout) findViewById(R.id.input_layout_dob);
        input_layout_village = (TextInputLayout) findViewById(R.id.input_layout_village);
        input_layout_pincode = (TextInputLayout) findViewById(R.id.input_layout_pincode);
        layout_alt_mobile = (TextInputLayout) findViewById(R.id.layout_alt_mobile);
        // These four hints go through Html.fromHtml, so markup in their string resources is
        // rendered.
        input_layout_fname.setHint(Html.fromHtml(getString(R.string.hint_fname)));
        input_layout_lname.setHint(Html.fromHtml(getString(R.string.hint_lname)));
        input_layout_mobile.setHint(Html.fromHtml(getString(R.string.hint_mobile)));
        input_layout_password.setHint(Html.fromHtml(getString(R.string.hint_passowrd)));

        spin_country = (Spinner) findViewById(R.id.spin_country);
        spin_state = (SearchableSpinner) findViewById(R.id.spin_state);
        spin_taluka = (SearchableSpinner) findViewById(R.id.spin_taluka);
        spin_education = (Spinner) findViewById(R.id.spin_education);
        spin_district = (SearchableSpinner) findViewById(R.id.spin_district);

        // Sets the heading of the search dialog these three searchable spinners open.
        spin_district.setTitle(getString(R.string.select_district));
        spin_state.setTitle(getString(R.string.select_state));
        spin_taluka.setTitle(getString(R.string.select_taluka));

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        et_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date every time; an earlier choice is not reused as
                // the start date.
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mdiDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. For example, 5 March 1990 is
                        // written as "3/5/1990" with no zero padding, and this text is sent as
                        // DOB.
                        et_dob.setText(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                    }
                }, year, month, day
                );
                mdiDialog.show();
            }
        });
        // Checks the fields in a fixed order and stops at the first failure, showing its error and
        // scrolling to the top. Only when every check passes are the taluka and education ids
        // resolved and doRegister called.
        bttn_ragister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Errors are cleared first so only the field that fails this time shows a
                    // message.
                    input_layout_fname.setErrorEnabled(false);
                    input_layout_lname.setErrorEnabled(false);
                    input_layout_mobile.setErrorEnabled(false);
                    input_layout_password.setErrorEnabled(false);
                    layout_alt_mobile.setErrorEnabled(false);
                    str_fname = et_fname.getText().toString().trim();
                    str_lname = et_lname.getText().toString().trim();
                    str_mobile = et_mobile.getText().toString().trim();
                    str_altmobile = et_alt_mobile.getText().toString().trim();
                    str_address = et_address.getText().toString().trim();
                    str_email = et_email.getText().toString().trim();
                    str_password = et_password.getText().toString().trim();
                    str_pincode = et_pincode.getText().toString().trim();
                    str_village = et_village.getText().toString().trim();
                    str_dob = et_dob.getText().toString().trim();


                    // Gender is sent as "true" for male and "false" otherwise, including when
                    // neither button is checked.
                    if (radio_male.isChecked()) {
                        str_gender = "true";
                    } else {
                        str_gender = "false";
                    }

                    if (!str_fname.equalsIgnoreCase("")) {
                        if (!str_lname.equalsIgnoreCase("")) {
                            // Only a minimum length of 10 characters is checked; longer numbers
                            // pass.
                            if (!str_mobile.equalsIgnoreCase("") && str_mobile.length() >= 10) {
                                // The alternate mobile is optional, but must be valid when given
                                if (!str_altmobile.equalsIgnoreCase("") && (str_altmobile.length() <= 0 || str_altmobile.length() < 10)) {
                                    layout_alt_mobile.setError(getString(R.string.enter_valid_alternate_mobile));
                                    et_alt_mobile.requestFocus();
                                    scrollView.scrollTo(0, 0);
                                } else if (!str_password.equalsIgnoreCase("") && str_password.length() >= 6) {
                                    // A spinner counts as unset while its selected text contains
                                    // the R.string.select text.
                                    if (!spin_country.getSelectedItem().toString().contains(getString(R.string.select))) {
                                        if (!spin_state.getSelectedItem().toString().contains(getString(R.string.select))) {
                                            if (!spin_district.getSelectedItem().toString().contains(getString(R.string.select))) {
                                                if (!spin_taluka.getSelectedItem().toString().contains(getString(R.string.select))) {
                                                    String tal = spin_taluka.getSelectedItem().toString();
                                                    // The id is found by name over the whole taluka
                                                    // list. If two talukas share a name, the last one's
                                                    // id is used; with no match, str_taluka keeps its
                                                    // previous value, which starts as "".
                                                    for (int i = 0; i < arr_talukalist.size(); i++) {
                                                        if (tal.equalsIgnoreCase(arr_talukalist.get(i).getName())) {
                                                            str_taluka = "" + arr_talukalist.get(i).getId();
                                                        }
                                                    }
                                                    MyLog.e("TalukaFId", str_taluka);

                                                    // The education spinner has a prompt at position 0
                                                    // but arr_educationlist has no placeholder, so the
                                                    // index is shifted down by one: position 3 reads
                                                    // arr_educationlist.get(2). At position 0,
                                                    // str_education keeps its previous value.
                                                    if (spin_education.getSelectedItemPosition() - 1 >= 0) {
                                                        str_education = "" + arr_educationlist.get(spin_education.getSelectedItemPosition() - 1).getId();
                                                    }
                                                    doRegister();

                                                } else {
                                                    Toast.makeText(context, R.string.please_select__taluka, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(context, R.string.please_select_dist, Toast.LENGTH_SHORT).show();

                                            }
                                        } else {
                                            Toast.makeText(context, R.string.please_select_state, Toast.LENGTH_SHORT).show();

                                        }
                                    } else {
                                        Toast.makeText(context, R.string.please_select_country, Toast.LENGTH_SHORT).show();

                                    }


                                } else {
                                    input_layout_password.setError(getString(R.string.enter_valid_password));
                                    et_password.requestFocus();
                                    scrollView.scrollTo(0, 0);
                                }
                            } else {
                                input_layout_mobile.setError(getString(R.string.enter_valid_mobile));
                                et_mobile.requestFocus();
                                scrollView.scrollTo(0, 0);
                            }
                        } else {
                            input_layout_lname.setError(getString(R.string.enter_lname));
                            et_lname.requestFocus();
                            scrollView.scrollTo(0, 0);
                        }
                    } else {
                        input_layout_fname.setError(getString(R.string.enter_fname));
                        et_fname.requestFocus();
                        scrollView.scrollTo(0, 0);
                    }
                } catch (Exception e) {
                    // Any exception during validation lands here; for example, getSelectedItem
                    // returning null on an empty spinner makes toString throw. The trace is
                    // printed and the click does nothing further.
                    e.printStackTrace();
                }
            }

        });


        // Rebuilds the state list for the chosen country. Position 0 leaves arr_state empty. Any
        // other position adds the prompt and every state whose CountryFId equals the country id as
        // text; country id 1 keeps states with CountryFId "1". arr_taluka is cleared here too.
        spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                arr_state.clear();
                arr_taluka.clear();

                if (position != 0) {
                    arr_state.add(getString(R.string.select_state));
                    String cid = "" + arr_countrylist.get(position).getId();
                    for (int i = 0; i < arr_statelist.size(); i++) {
                        if (cid.equalsIgnoreCase("" + arr_statelist.get(i).getCountryfid()))
                            arr_state.add(arr_statelist.get(i).getName());
                    }

                }


                // A new adapter is created on every selection, which resets the state spinner to
                // its first row.
                ArrayAdapter<String> adapterstate = new ArrayAdapter<String>(context, R.layout.spinner_items, arr_state);
                adapterstate.setDropDownViewResource(R.layout.spinner_items);
                spin_state.setAdapter(adapterstate);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Finds the chosen state's id by matching its shown name against arr_statelist, where the
        // last match wins. It then keeps the districts whose StateFId equals that id; position 0
        // leaves the district list empty.
        spin_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                arr_district.clear();
                if (position != 0) {
                    arr_district.add(getString(R.string.select_district));
                    String cid = "";
                    for (State state : arr_statelist) {
                        // arr_state.get(position) gives the shown name because the display list
                        // backs this spinner's adapter position for position.
                        if (state.getName().equalsIgnoreCase(arr_state.get(position))) cid = "" + state.getId();
                    }
                    for (int i = 0; i < arr_districtlist.size(); i++) {
                        if (cid.equalsIgnoreCase("" + arr_districtlist.get(i).getStatefid())) {
                            arr_district.add(arr_districtlist.get(i).getName());
                        }

                    }
                }

                ArrayAdapter<String> adapterdist = new ArrayAdapter<String>(context, R.layout.spinner_items, arr_district);
                adapterdist.setDropDownViewResource(R.layout.spinner_items);
                spin_district.setAdapter(adapterdist);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Gets the district id from hashMap_district by shown name instead of scanning
        // arr_districtlist, then keeps the talukas whose DistrictFId matches; position 0 leaves
        // arr_taluka empty.
        spin_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                arr_taluka.clear();
                if (position != 0) {
                    arr_taluka.add(getString(R.string.select_taluka));
                    // Every district name shown comes from the same parsed rows that filled
                    // hashMap_district, so the lookup finds an id for it.
                    String cid = hashMap_district.get(spin_district.getSelectedItem().toString());
                    MyLog.e("did", cid);
                    for (int i = 0; i < arr_talukalist.size(); i++) {


                        if (cid.equalsIgnoreCase("" + arr_talukalist.get(i).getDistrictfid())) {
                            MyLog.e("sdid", "" + arr_talukalist.get(i).getDistrictfid());
                            arr_taluka.add(arr_talukalist.get(i).getName());
                        }

                    }
                }

                ArrayAdapter<String> adaptertaluka = new ArrayAdapter<String>(context, R.layout.spinner_items, arr_taluka);
                adaptertaluka.setDropDownViewResource(R.layout.spinner_items);
                spin_taluka.setAdapter(adaptertaluka);

                // Scrolls down after the taluka list changes, bringing the lower part of the form
                // into view.
                scrollToBottom();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This activity watches every field, so typing in any of them clears all the error
        // messages at once.
        et_password.addTextChangedListener(this);
        et_mobile.addTextChangedListener(this);
        et_pincode.addTextChangedListener(this);
        et_village.addTextChangedListener(this);
        et_dob.addTextChangedListener(this);
        et_lname.addTextChangedListener(this);
        et_fname.addTextChangedListener(this);
        et_alt_mobile.addTextChangedListener(this);
        et_email.addTextChangedListener(this);
        et_address.addTextChangedListener(this);
        // Setting a click listener makes the layout clickable, so taps on it are taken by this
        // empty handler.
        line1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button only finishes this screen, while the back button below opens
        // LoginActivity first.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always starts LoginActivity and finishes this screen, rather than returning to
        // whatever was below it.
        intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches all lookup lists in one GET. The body is XML whose anyType element holds a JSON
     * string in its content text. A Status of "Success", in any case, leads to parsing; any other
     * status shows a not-found toast. When offline, only an alert is shown.
     */
    public void getRegisterData() {
        if (CheckNetwork.isNetworkAvailable(context)) {
            // The dialog cannot be cancelled; only the response or error callback dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.please_wait), false, false);
            progressDialog.setCancelable(false);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, Const.GETREGISTERDATA,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                MyLog.e(TAG, response);
                                // The dialog is dismissed before parsing, so a JSONException later
                                // still leaves it closed.
                                progressDialog.dismiss();
                                // XML.toJSONObject turns the wrapper into an object keyed by
                                // anyType, whose content value is then parsed a second time as
                                // JSON.
                                JSONObject object=XML.toJSONObject(response);
                                JSONObject jsonObject=object.getJSONObject("anyType");
                                String content=jsonObject.getString("content");
                                JSONObject object1=new JSONObject(content);

                                String status = object1.getString("Status");
                                if (status.equalsIgnoreCase("Success")) {

                                    // Server rows are appended after the onCreate placeholders.
                                    // Each row needs an int Id and a Name; states, districts and
                                    // talukas also need CountryFId, StateFId or DistrictFId.
                                    RegisterItems registerItems = new RegisterItems();
                                    JSONArray country = object1.getJSONArray("Country");
                                    JSONArray state = object1.getJSONArray("State");
                                    JSONArray district = object1.getJSONArray("District");
                                    JSONArray taluka = object1.getJSONArray("Taluka");
                                    JSONArray education = object1.getJSONArray("Education");

                                    // Each country goes into both the display list and the model
                                    // list, keeping spinner positions and model indexes aligned.
                                    for (i = 0; i < country.length(); i++) {
                                        Country country_item = new Country();
                                        JSONObject objectc = country.getJSONObject(i);
                                        country_item.setId(objectc.getInt("Id"));
                                        country_item.setName(objectc.getString("Name"));
                                        arr_country.add(objectc.getString("Name"));
                                        arr_countrylist.add(country_item);

                                    }
                                    for (i = 0; i < state.length(); i++) {
                                        State state_item = new State();
                                        JSONObject objectc = state.getJSONObject(i);
                                        state_item.setId(objectc.getInt("Id"));
                                        state_item.setName(objectc.getString("Name"));
                                        state_item.setCountryfid(objectc.getString("CountryFId"));
                                        arr_statelist.add(state_item);
                                        arr_state.add(objectc.getString("Name"));

                                    }
                                    for (i = 0; i < district.length(); i++) {
                                        District district_item = new District();
                                        JSONObject objectc = district.getJSONObject(i);
                                        district_item.setId(objectc.getInt("Id"));
                                        district_item.setName(objectc.getString("Name"));
                                        district_item.setStatefid(objectc.getString("StateFId"));
                                        // Name-to-id entries the district listener uses later to
                                        // find the taluka filter id.
                                        hashMap_district.put(objectc.getString("Name"), "" + objectc.getInt("Id"));
                                        arr_districtlist.add(district_item);
                                        arr_state.add(objectc.getString("Name"));

                                    }
                                    for (i = 0; i < taluka.length(); i++) {
                                        Taluka taluka_item = new Taluka();
                                        JSONObject objectc = taluka.getJSONObject(i);
                                        taluka_item.setId(objectc.getInt("Id"));
                                        taluka_item.setName(objectc.getString("Name"));
                                        taluka_item.setDistrictfid(objectc.getString("DistrictFId"));
                                        hashMap_taluka.put(objectc.getString("Name"), "" + objectc.getInt("Id"));
                                        arr_talukalist.add(taluka_item);
                                        arr_taluka.add(objectc.getString("Name"));

                                    }

                                    for (i = 0; i < education.length(); i++) {
                                        Education education_item = new Education();
                                        JSONObject objectc = education.getJSONObject(i);
                                        education_item.setId(objectc.getInt("Id"));
                                        education_item.setName(objectc.getString("Name"));
                                        arr_educationlist.add(education_item);
                                        arr_education.add(objectc.getString("Name"));

                                    }


                                    MyLog.e(TAG, arr_countrylist.size() + "c");
                                    MyLog.e(TAG, arr_statelist.size() + "s");
                                    MyLog.e(TAG, arr_districtlist.size() + "s");
                                    MyLog.e(TAG, arr_talukalist.size() + "t");
                                    MyLog.e(TAG, arr_educationlist.size() + "e");
                                    // Only country and education get adapters here; the state,
                                    // district and taluka spinners are filled through the
                                    // listeners.
                                    ArrayAdapter<String> adaptercountry = new ArrayAdapter<String>(context, R.layout.spinner_items, arr_country);
                                    adaptercountry.setDropDownViewResource(R.layout.spinner_items);
                                    ArrayAdapter<String> adaptereducation = new ArrayAdapter<String>(context, R.layout.spinner_items, arr_education);
                                    adaptereducation.setDropDownViewResource(R.layout.spinner_items);
                                    spin_country.setAdapter(adaptercountry);
                                    spin_education.setAdapter(adaptereducation);
                                    // Selecting position 1, the first server country, fires the
                                    // country listener, which builds that country's state list.
                                    spin_country.setSelection(1);
                                } else {
                                    Toast.makeText(context, R.string.data_not_found, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A malformed body or missing key stops parsing at the failing
                                // row; rows already appended stay, and no message is shown.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures dismiss the dialog and show a generic server error.
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.server_side_error, Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Puts MobileNumber from str_mobile, which is still "" at this point because
                    // only the register button sets it.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("MobileNumber", str_mobile);
                    return params;
                }
            };

            // Timeout value 0 and one retry, with Volley's default backoff multiplier; the other
            // two requests use the same policy.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The queue is created lazily, so whichever request runs first creates it and the
            // others reuse it.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);

        } else {
            Alerts_info.showAlert(getString(R.string.alert),
                    getString(R.string.check_internet_connection), context);
        }

    }


    /**
     * Posts the validated str_ fields to the registration endpoint. On success it resets local
     * data, stores the farmer's login id and opens the code card; any other status shows the
     * server's Message text.
     */
    public void doRegister() {
        if (CheckNetwork.isNetworkAvailable(context)) {
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.please_wait), false, false);
            progressDialog.setCancelable(false);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.REGISTRATION,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                MyLog.e(TAG, response);
                                progressDialog.dismiss();
                                JSONObject object=XML.toJSONObject(response);
                                JSONObject jsonObject=object.getJSONObject("anyType");
                                String content=jsonObject.getString("content");
                                JSONObject object1=new JSONObject(content);

                                String status = object1.getString("Status");
                                switch (status) {
                                    // Matched case-sensitively by the switch, unlike the
                                    // equalsIgnoreCase check in getRegisterData.
                                    case "Success":
                                        // Clears the stored picture path and the pump, schedule
                                        // and notification tables, so nothing stored locally
                                        // before this registration remains.
                                        SharePref.setPicturePath(context, "");
                                        dataHelper.deletePumpTable();
                                        dataHelper.deleteScheduleTable();
                                        dataHelper.deleteNotificationTable();
                                        Toast.makeText(context, R.string.registration_successfully, Toast.LENGTH_SHORT).show();
                                        // Saves FarmerId and FarmerName with the mobile from the
                                        // intent, not the field value in str_mobile. The login
                                        // flag is not set until the code is verified.
                                        SharePref.setLoginId(context, object1.getString("FarmerId"), mobile,object1.getString("FarmerName"));

                                        OTP = object1.getString("OTP");
                                        // The card is hidden, shown again, and then the modal_in
                                        // animation plays on card1.
                                        otp_dialog.setVisibility(View.GONE);
                                        otp_dialog.setVisibility(View.VISIBLE);
                                        mModalInAnim = OptAnimationLoader.loadAnimation(context, R.anim.modal_in);
                                        card1.startAnimation(mModalInAnim);
                                        txt_head.setText(getString(R.string.otp_sent_on) + " " + str_mobile);
                                        // Counts down 30000 ms, ticking every 1000 ms. Each tick
                                        // shows "00:" plus whole seconds left: 12500 ms shows
                                        // "00:12", and 5 s shows "00:5" with no padding. When it
                                        // finishes, the resend text appears, and only then do taps
                                        // on it send a new request.
                                        countDownTimer = new CountDownTimer(30000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                txt_txtresend.setText("00:" + millisUntilFinished / 1000);
                                            }

                                            public void onFinish() {
                                                countDownTimer.cancel();
                                                txt_txtresend.setText(Html.fromHtml(getString(R.string.resend_otp) + " "));

                                            }
                                        }.start();


                                        break;
                                    default:
                                        // Any status other than "Success" shows the server's
                                        // Message, and the form stays as it was.
                                        Toast.makeText(context, object1.getString("Message"), Toast.LENGTH_SHORT).show();

                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.server_side_error), Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Every value is a field that starts as "", so optional fields never filled
                    // are sent as empty strings.
                    Map<String, String> params = new HashMap<String, String>();
                    MyLog.e("TalukaFId", str_taluka);
                    params.put("MobileNumber", str_mobile);
                    params.put("FirstName", str_fname);
                    params.put("LastName", str_lname);
                    params.put("AlternateMobile", str_altmobile);
                    params.put("Email", str_email);
                    params.put("Password", str_password);
                    params.put("Address", str_address);
                    params.put("Village", str_village);
                    params.put("Pincode", str_pincode);
                    params.put("EducationFId", str_education);
                    params.put("TalukaFId", str_taluka);
                    params.put("Gender", str_gender);
                    params.put("DOB", str_dob);


                    return params;
                }
            };


            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);

        } else {
            Alerts_info.showAlert(getString(R.string.alert),
                    getString(R.string.check_internet_connection), context);
        }

    }

    /**
     * Does the same as the back button, so it also opens LoginActivity.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops ticks from writing to the views of a finished screen.
        // Stopping the queue halts further dispatch of its requests.
        if (countDownTimer != null) countDownTimer.cancel();
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Binds the code card views and hides the card until a registration or resend response shows
     * it.
     */
    public void otpsetup() {


        card1 = (CardView) findViewById(R.id.card1);
        otp_dialog = findViewById(R.id.otp_dialog);
        txt_txtresend = (TextView) findViewById(R.id.txt_txtresend);
        txt_head = (TextView) findViewById(R.id.txt_head);

        et_otp = (EditText) findViewById(R.id.et_otp);
        btn_otp_next = (ImageButton) findViewById(R.id.btn_otp_next);
        otp_dialog.setVisibility(View.GONE);
        et_otp.addTextChangedListener(this);
        input_layout_otp = (TextInputLayout) findViewById(R.id.input_layout_otp);

        btn_otp_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the mobile error, not the code error; onTextChanged clears the code error
                // when the code field changes.
                input_layout_mobile.setErrorEnabled(false);
                String str_otp = et_otp.getText().toString();
                // The code must be non-empty and equal to OTP, ignoring case. Unlike the SMS path,
                // this uses no task flags and shows no toast.
                if (!str_otp.equalsIgnoreCase("") && str_otp.equalsIgnoreCase(OTP)) {
                    SharePref.setIsLogin(context, "Yes");
                    startActivity(new Intent(context, PumpList.class));
                    otp_dialog.setVisibility(View.GONE);
                    finish();
                } else {
                    input_layout_otp.setError(getString(R.string.enter_valid_otp));
                }
            }
        });
        txt_txtresend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resend once the countdown has finished and the resend text is shown
                if (getString(R.string.resend_otp).contains(txt_txtresend.getText().toString().trim())) {
                    // Runs only when the trimmed label is a substring of the resend string. A
                    // countdown label such as "00:17" is not, so taps during the countdown do
                    // nothing.
                    doLogin();
                }
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any change to any watched field, including the code field, clears every error message.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        input_layout_fname.setErrorEnabled(false);
        input_layout_lname.setErrorEnabled(false);
        input_layout_mobile.setErrorEnabled(false);
        input_layout_password.setErrorEnabled(false);
        layout_alt_mobile.setErrorEnabled(false);
        input_layout_otp.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Log tag for the response and list-size logging.
     */
    private String TAG = RegisterActivity.class.getSimpleName();

    private Button bttn_ragister;
    private EditText et_fname, et_lname, et_mobile, et_email, et_password, et_alt_mobile, et_address, et_village, et_pincode, et_dob;
    RadioButton radio_male, radio_female;
    private TextInputLayout input_layout_fname, input_layout_lname,
            input_layout_mobile, input_layout_password, input_layout_dob, input_layout_village, input_layout_pincode, layout_alt_mobile;
    TextInputLayout input_layout_otp;

    /**
     * Set to this when the object is built and passed wherever a Context or Activity is needed.
     */
    private Activity context = this;
    /**
     * The "" defaults mean requests send empty strings for values never filled, for example
     * education when no education is chosen.
     */
    private String str_fname = "", str_lname = "", str_mobile = "", str_altmobile = "", str_address = "", str_email = "",
            str_password = "", str_pincode = "", str_village = "", str_dob = "", str_taluka = "", str_education = "", str_gender = "";

    CardView card1;
    private Animation mModalInAnim;
    ScrollView scrollView;

    /**
     * getBottom is the view's bottom edge within its parent and is used here as the scroll offset;
     * ScrollView clamps the offset to its content height.
     */
    public void scrollToBottom() {

        scrollView.scrollTo(0, scrollView.getBottom());
    }

    /**
     * Requests a new code for str_mobile from the login endpoint; here it is only used by the
     * resend tap. A status other than "Success" shows Message and returns before OTP is touched.
     */
    public void doLogin() {
        if (CheckNetwork.isNetworkAvailable(context)) {
            final ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.please_wait), false, false);
            progressDialog.setCancelable(false);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.LOGIN,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                MyLog.e(TAG, response);
                                progressDialog.dismiss();
                                JSONObject object=XML.toJSONObject(response);
                                JSONObject jsonObject=object.getJSONObject("anyType");
                                String content=jsonObject.getString("content");
                                JSONObject object1=new JSONObject(content);

                                String status = object1.getString("Status");
                                if (!status.equalsIgnoreCase("Success")) {
                                    Toast.makeText(context, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // FarmerId must be present as an int; otherwise the JSONException
                                // is caught before OTP is replaced and the countdown restarts.
                                int FarmerId = object1.getInt("FarmerId");
                                OTP = object1.getString("OTP");
                                otp_dialog.setVisibility(View.GONE);
                                otp_dialog.setVisibility(View.VISIBLE);
                                mModalInAnim = OptAnimationLoader.loadAnimation(context, R.anim.modal_in);
                                card1.startAnimation(mModalInAnim);
                                txt_head.setText(getString(R.string.otp_sent_on) + " " + str_mobile);
                                // Same 30-second countdown as after registration. It replaces
                                // countDownTimer, so onDestroy cancels the newest timer.
                                countDownTimer = new CountDownTimer(30000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        txt_txtresend.setText("00:" + millisUntilFinished / 1000);
                                    }

                                    public void onFinish() {
                                        countDownTimer.cancel();
                                        txt_txtresend.setText(Html.fromHtml(getString(R.string.resend_otp) + " "));

                                    }
                                }.start();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.server_side_error), Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("MobileNumber", str_mobile);

                    return params;
                }
            };


            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);

        } else {
            Alerts_info.showAlert(getString(R.string.alert),
                    getString(R.string.check_internet_connection), context);
        }
    }


}
