/*
 * Handles an incoming SMS broadcast: the message parts are read from the intent extras and joined,
 * the text is logged and handed to whichever listener is bound, and then the sender is matched
 * against the pumps stored on the phone. Only for a matching pump does the message change that
 * pump's stored status, get spoken by Voice_play and raise a notification through
 * Notification_Create; messages from other numbers reach only the listener.
 */
package com.melsatra.smartkheti.starter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.interfaces.SmsListener;
import com.melsatra.smartkheti.starter.module.PumpList_Items;
import com.melsatra.smartkheti.starter.util.MyLog;
import com.melsatra.smartkheti.starter.util.Notification_Create;
import com.melsatra.smartkheti.starter.util.Voice_play;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static because Android creates a new receiver object for each broadcast, so a listener bound
     * once must outlive the instance; there is one listener at a time and the last one bound wins.
     */
    private static SmsListener mListener;

    /**
     * Passing null unbinds, after which messages are no longer forwarded to any screen.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // The standard SMS-received extras: an array of raw PDUs and the format string needed to
        // decode them.
        Object[] pdus = (Object[]) data.get("pdus");
        String format = data.getString("format");

        // The parts of one long message come together; they are joined into one text.
        String sender = "";
        String body = "";
        for (Object pdu : pdus) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
            // Each part overwrites the sender; the parts of one message share it, so the last
            // part's address is the one used.
            sender = smsMessage.getDisplayOriginatingAddress();
            body = body + smsMessage.getMessageBody();
        }
        MyLog.e("SmsBroadcastReceiver", sender + " : " + body);

        // The listener hears every SMS, from a pump or not, and before any stored pump is looked
        // up.
        if (mListener != null) {
            mListener.messageReceived(sender, body);
        }

        DataHelper dataHelper = new DataHelper(context);
        for (PumpList_Items pump : dataHelper.getPumpList()) {
            // Loose phone-number comparison, so "+919876543210" matches a pump stored as
            // "9876543210"; because of the break only the first matching pump is handled.
            if (PhoneNumberUtils.compare(sender, pump.Mobile)) {
                // The same words that Voice_play speaks set the status that the pump screens show.
                if (body.contains("Pump ON")) dataHelper.updatePumpStatus(pump.Id, "ON");
                else if (body.contains("Pump OFF")) dataHelper.updatePumpStatus(pump.Id, "OFF");
                // Runs after the status update for every message from a pump, whatever its text.
                Voice_play.setVoice(context, body, sender);
                Notification_Create.setNotificationAlarmsec(context, context.getString(R.string.smart_kheti), body, sender);
                break;
            }
        }
    }
}
