/*
 * A started, unbound service that sends one text to every number of a string-array extra, one SMS
 * per number in array order, and then stops itself at once.
 */
package com.melsatra.smartkheti.starter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.melsatra.smartkheti.starter.util.MyLog;

/** Sends extra.message to each number of extra.receivers, then stops. */
public class SMSSender extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers start it with startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent.getStringExtra("extra.message");
        String[] receivers = intent.getStringArrayExtra("extra.receivers");
        SmsManager smsManager = SmsManager.getDefault();
        for (String receiver : receivers) {
            MyLog.e("SMSSender", receiver + " : " + message);
            // No sent or delivery intents are passed, so no result of the send comes back.
            smsManager.sendTextMessage(receiver, null, message, null, null);
        }
        stopSelf();
        // If the process is killed, the command is not redelivered.
        return START_NOT_STICKY;
    }
}
