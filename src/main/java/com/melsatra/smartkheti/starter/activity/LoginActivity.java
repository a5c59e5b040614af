/*
 * Signs a user in by phone number. A ten-digit number is posted to the server with the device id,
 * and a successful reply carries the OTP the user must then match, either by typing it or through
 * an incoming SMS that a broadcast receiver passes in. The reply's OTP is kept in a field, and
 * both entry paths compare against it locally before storing a login flag and opening FirstScreen.
 * A failed reply opens RegisterActivity with the number, while the skip link stores fixed login
 * values and opens PumpList. A 30-second countdown gates resending, and onDestroy releases the
 * timer and request queue.
 */
package com.melsatra.smartkheti.starter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.melsatra.smartkheti.starter.Demo.FirstScreen;
import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.interfaces.SmsListener;
import com.melsatra.smartkheti.starter.receiver.SmsBroadcastReceiver;
import com.melsatra.smartkheti.starter.sweet_alert.OptAnimationLoader;
import com.melsatra.smartkheti.starter.util.Alerts_info;
import com.melsatra.smartkheti.starter.util.CheckNetwork;
import com.melsatra.smartkheti.starter.util.Const;
import com.melsatra.smartkheti.starter.util.MyLog;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Acts as its own TextWatcher for both input fields, so any edit clears the error shown under
 * either field.
 */
public class LoginActivity extends AppCompatActivity implements TextWatcher {

    TextView txt_skip, txt_head, txt_txtresend;
    Intent intent;

    private EditText et_mobile;
    ImageButton bttn_next;
    TextInputLayout input_layout_mobile, input_layout_otp;

    View otp_dialog;

    CardView card1;
    private Animation mModalInAnim;

    ImageButton btn_otp_next;
    EditText et_otp;

    ProgressDialog progressDialog;
    private Activity context = LoginActivity.this;
    private String TAG = LoginActivity.class.getSimpleName();
    /**
     * str_mobile is set on each Next tap and read again by the request parameters and the OTP
     * header text. OTP stays empty until a successful reply, and because both checks require a
     * non-empty entry, nothing can match before then.
     */
    private String str_mobile = "", OTP = "";

    /**
     * Sent as ImeiNumber, and stays empty unless READ_PHONE_STATE was granted when onCreate ran.
     */
    String deviceId = "";

    /**
     * Both are reused across resends: the timer is cancelled before a new one starts, and the
     * queue is created on the first send.
     */
    CountDownTimer timer;
    RequestQueue requestQueue;

    DataHelper dataHelper;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dataHelper = new DataHelper(LoginActivity.this);

        SetFonts.setFontToActivity(context);
        // Skips login when there is no network or a login flag is already stored; finish only
        // schedules teardown, so the rest of onCreate still runs and wires up the views.
        if (!CheckNetwork.isNetworkAvailable(context) || !SharePref.getIsLogin(context).equalsIgnoreCase("")) {
            Intent intent = new Intent(LoginActivity.this, FirstScreen.class);
            startActivity(intent);
            finish();
        }

        // The listener is registered statically on the receiver, and it reads et_otp and the OTP
        // field only when a message arrives.
        SmsBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String mobile, String messageText) {
                Log.d("mobile", mobile);
                // each number in the SMS is taken as the OTP and checked after a short delay
                Pattern p = Pattern.compile("\\d+");
                Matcher m = p.matcher(messageText);
                while (m.find()) {
                    // For a message such as "Code 4821, valid 10 min" this runs twice. The field
                    // ends up showing 10, and two checks are posted, one holding 4821 and one
                    // holding 10, each captured in its own str_otp.
                    et_otp.setText(m.group());
                    et_otp.setSelection(et_otp.getText().toString().length());
                    final String str_otp = et_otp.getText().toString();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // OTP is read when the delayed check runs, not when it was posted. If
                            // 4821 matches, login completes, and the later check for 10 only sets
                            // the error text on the finishing screen.
                            if (!str_otp.equalsIgnoreCase("") && str_otp.equalsIgnoreCase(OTP)) {
                                SharePref.setIsLogin(context, "Yes");

                                intent = new Intent(context, FirstScreen.class);
                                // Clearing the task means back from FirstScreen cannot return to
                                // this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                otp_dialog.setVisibility(View.GONE);
                                Toast.makeText(context, R.string.opt_verified_successfully, Toast.LENGTH_SHORT).show();
                                finish();

                            } else {
                                input_layout_otp.setError(getString(R.string.enter_valid_otp));
                            }

                        }
                    }, 1500);

                }
            }
        });

        txt_skip = (TextView) findViewById(R.id.txt_skip);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        bttn_next = (ImageButton) findViewById(R.id.bttn_next);
        input_layout_mobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);


        bttn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                input_layout_mobile.setErrorEnabled(false);
                str_mobile = et_mobile.getText().toString();
                // Only the length is checked here, and it must be exactly 10 characters: 98765 is
                // rejected with an error, while 9876543210 is sent.
                if (!str_mobile.equalsIgnoreCase("") && str_mobile.length() == 10) {
                    sendMobile();
                } else {
                    input_layout_mobile.setError(getString(R.string.enter_valid_mobile));
                }
            }
        });
        txt_skip.setText(Html.fromHtml(getString(R.string.skip)));
        txt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip writes fixed values in place of a server login and opens PumpList in a
                // cleared task.
                SharePref.setIsLogin(context, "Yes1");
                SharePref.setLoginId(context,"10","","--");

                intent = new Intent(context, PumpList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        otp_dialog = findViewById(R.id.otp_dialog);
        card1 = (CardView) findViewById(R.id.card1);
        txt_txtresend = (TextView) findViewById(R.id.txt_txtresend);
        txt_head = (TextView) findViewById(R.id.txt_head);
        et_otp = (EditText) findViewById(R.id.et_otp);
        btn_otp_next = (ImageButton) findViewById(R.id.btn_otp_next);

        // The OTP panel starts hidden and is shown only by a successful reply in sendMobile.
        otp_dialog.setVisibility(View.GONE);


        input_layout_otp = (TextInputLayout) findViewById(R.id.input_layout_otp);

        btn_otp_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_layout_mobile.setErrorEnabled(false);
                final String str_otp = et_otp.getText().toString();
                // Uses the same match as the SMS path, but FirstScreen is started without the
                // clear-task flags.
                if (!str_otp.equalsIgnoreCase("") && str_otp.equalsIgnoreCase(OTP)) {
                    SharePref.setIsLogin(context, "Yes");

                    startActivity(new Intent(context, FirstScreen.class));
                    otp_dialog.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    input_layout_otp.setError(getString(R.string.enter_valid_otp));
                }
            }
        });
        txt_txtresend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During the countdown the text reads like 00:25, which is not part of the resend
                // string, so taps are ignored until onFinish puts the resend text back.
                if (getString(R.string.resend_otp).contains(txt_txtresend.getText().toString().trim())) {
                    sendMobile();
                }
            }
        });

        et_mobile.addTextChangedListener(this);
        et_otp.addTextChangedListener(this);


        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Without READ_PHONE_STATE the id is never read, and deviceId keeps its empty initial
        // value.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deviceId = telephonyManager.getDeviceId();
            // a device without telephony has no id; the server is sent an empty one
            if (deviceId == null) deviceId = "";
            Log.e("deviceId", deviceId);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in either field hides both error messages, since the shared watcher does not
        // tell which field changed.
        input_layout_mobile.setErrorEnabled(false);
        input_layout_otp.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }



    /**
     * Posts the mobile number and device id as form parameters. The reply is XML whose anyType
     * element holds a JSON string in its content, and that JSON's Status decides between showing
     * the OTP panel and opening RegisterActivity. Without network it only shows an alert.
     */
    public void sendMobile() {
        if (CheckNetwork.isNetworkAvailable(context)) {
            // The non-cancelable dialog blocks input until one of the two listeners hides it.
            progressDialog = ProgressDialog.show(context, null, getString(R.string.please_wait), false, false);
            progressDialog.setCancelable(false);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Const.UpdateFarmerContactForImei,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                progressDialog.hide();

                                // Unwraps two layers: the XML is converted to JSON, then the text
                                // under anyType.content is parsed again as JSON. A missing key or
                                // malformed content lands in the catch below.
                                JSONObject jsonObj = XML.toJSONObject(response);
                                String content = jsonObj.getJSONObject("anyType").getString("content");

                                JSONObject json = new JSONObject(content);

                                if (json.getString("Status").equalsIgnoreCase("Success")) {

                                    // Kept for the local comparisons in the SMS listener and the
                                    // OTP button.
                                    OTP = json.getString("OTPPhone");
                                    otp_dialog.setVisibility(View.GONE);
                                    otp_dialog.setVisibility(View.VISIBLE);
                                    mModalInAnim = OptAnimationLoader.loadAnimation(context,
                                            R.anim.modal_in);
                                    card1.startAnimation(mModalInAnim);
                                    txt_head.setText(getString(R.string.otp_sent_on) + " " + str_mobile);

                                    // Cancelling the previous timer on a resend stops two
                                    // countdowns writing to the same text view.
                                    if (timer != null) timer.cancel();
                                    timer = new CountDownTimer(30000, 1000) {



                                        public void onTick(long millisUntilFinished) {
                                            // Shows whole seconds left, so with 29500 ms remaining
                                            // this reads 00:29.
                                            txt_txtresend.setText("00:" + millisUntilFinished / 1000);
                                        }

                                        public void onFinish() {
                                            timer.cancel();
                                            txt_txtresend.setText(Html.fromHtml(getString(R.string.resend_otp) + " "));
                                        }

                                    }.start();
                                } else {
                                    Toast.makeText(context, "Failed...", Toast.LENGTH_SHORT).show();
                                    // Any status other than Success opens registration, passing
                                    // the number as the mobile extra.
                                    startActivity(new Intent(context, RegisterActivity.class).putExtra("mobile", str_mobile));
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, R.string.server_side_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley error, including timeouts and server error codes, shows the
                    // same connectivity message.
                    progressDialog.hide();
                    Toast.makeText(context, getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Volley calls getParams when it builds the request body, so the values are
                    // read from the fields at send time.
                    params.put("MobileNumber", str_mobile);
                    params.put("ImeiNumber", deviceId);
                    return params;
                }


            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    1.0f));

            // Created once and reused for resends; onDestroy stops it.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);


        } else {
            Alerts_info.showAlert(getString(R.string.alert), getString(R.string.check_internet_connection), context);
        }


    }

    @Override
    public void onBackPressed() {
        // The first back closes an open OTP panel and leaves the entered number in place; a second
        // back finishes the activity.
        if (otp_dialog.getVisibility() == View.VISIBLE) {
            otp_dialog.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On API 23 and above, a denied SEND_SMS leads to a toast and a new request for all four
        // SMS and phone permissions with code 0. That result comes back here, so each denial asks
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.SEND_SMS)
                    == PackageManager.PERMISSION_GRANTED) {
                MyLog.e("login", "allowed");

            } else {

                Toast.makeText(context, "Please Allow Permissions", Toast.LENGTH_SHORT).show();
                requestPermissions(new String[]{Manifest.permission.SEND_SMS,
                                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE},
                        0);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog is not left attached to a window that is going away.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops countdown ticks and pending requests from reaching views after the activity is
        // destroyed.
        if (timer != null) timer.cancel();
        if (requestQueue != null) requestQueue.stop();
    }


}
