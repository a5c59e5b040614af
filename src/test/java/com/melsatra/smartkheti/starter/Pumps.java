/*
 * Inserts one pump row straight into the app's pump table through SQLitHelper and returns its row
 * id. Tests use it to set up a current pump before opening screens or delivering SMS that read
 * that table.
 */
package com.melsatra.smartkheti.starter;

import android.content.ContentValues;

import com.melsatra.smartkheti.starter.datahelper.SQLitHelper;

import org.robolectric.RuntimeEnvironment;

/** Test setup: a pump row in the database, as the phone holds once a pump is registered. */
public class Pumps {

    public static int insert(String qrCode, String mobile, String farmName, String lps, String phase, String regType, String pumpStatus) {
        ContentValues values = new ContentValues();
        values.put("QrCode", qrCode);
        values.put("Mobile", mobile);
        values.put("FarmName", farmName);
        values.put("Lps", lps);
        values.put("Phase", phase);
        values.put("RegType", regType);
        values.put("PumpStatus", pumpStatus);
        // Every row starts unverified, so a verified pump is reached only through the reply flow
        // the settings tests drive.
        values.put("IsVerified", "No");
        SQLitHelper helper = new SQLitHelper(RuntimeEnvironment.getApplication());
        // insert returns -1 when the row is not written, and that value is passed back unchanged
        // after the cast to int.
        int id = (int) helper.getWritableDatabase().insert(SQLitHelper.TblPump, null, values);
        helper.close();
        return id;
    }
}
