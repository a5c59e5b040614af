/*
 * Shows a SweetAlertDialog with the given title and message, text aligned left, built and shown
 * fresh on every call.
 */
package com.melsatra.smartkheti.starter.util;

import android.content.Context;

import com.melsatra.smartkheti.starter.sweet_alert.SweetAlertDialog;

public class Alerts_info {

    public static void showAlert(String title, String msg, Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context);
        sweetAlertDialog.onCreate(null);
        sweetAlertDialog.setTextGravityLeft();
        SweetAlertDialog pDialog = new SweetAlertDialog(context)
                .setTitleText(title)
                .setContentText(msg)
                .setTextGravityLeft();
        pDialog.show();

    }



}
