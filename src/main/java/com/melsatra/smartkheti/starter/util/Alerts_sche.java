/*
 * Shows a left-aligned SweetAlertDialog with title and message, like Alerts_info, but takes the
 * context as its first argument.
 */
package com.melsatra.smartkheti.starter.util;

import android.content.Context;

import com.melsatra.smartkheti.starter.sweet_alert.SweetAlertDialog;

public class Alerts_sche {



    public static void showAlert(final Context context, String title ,String msg) {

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
