/*
 * Shows a one-off custom alert built from layout_alert. The given message goes into txt_msg, and
 * both text views get a typeface loaded from the app's assets. Tapping txt_cancel, pressing back
 * or touching outside the dialog closes it. Each call creates and shows a new Dialog, so nothing
 * carries over between calls.
 */
package com.melsatra.smartkheti.starter.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.R;

public class Alerts_Message {


    public static void showAlert(Context context, String message) {


        final Dialog builder = new Dialog(context);
        // Android requires the no-title feature to be requested before setContentView, and throws
        // if it comes later.
        builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.layout_alert);
        TextView txt_msg = (TextView) builder.findViewById(R.id.txt_msg);
        TextView txt_cancel = (TextView) builder.findViewById(R.id.txt_cancel);

        Typeface face = Typeface.createFromAsset(context.getAssets(),"font/helvetkanewproltd.ttf");

        txt_msg.setTypeface(face);
        txt_cancel.setTypeface(face);

        // Text set krvykay yethe...................
        txt_msg.setText(message);

        builder.setCancelable(true);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder.dismiss();
            }
        });


        builder.show();



    }
}
