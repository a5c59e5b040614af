/*
 * Reads and writes the app's SQLite tables for pumps, schedules, sub-schedules and notifications
 * through one SQLitHelper shared by every DataHelper. Each reader runs a query, copies each row
 * into an item object and closes the cursor before returning. An empty result gives an empty list.
 * Writers build ContentValues and pass "?"-bound arguments, so values are never spliced into the
 * SQL. Schedules and sub-schedules share their column set and are deleted together by the same
 * keys.
 */
package com.melsatra.smartkheti.starter.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;

import com.melsatra.smartkheti.starter.module.NotificationItems;
import com.melsatra.smartkheti.starter.module.PumpList_Items;
import com.melsatra.smartkheti.starter.module.Schedule_Items;

import java.util.ArrayList;

public class DataHelper {

    /**
     * Always points at the static appHelper that the constructor chose.
     */
    SQLitHelper sqLitHelper;

    // One helper, and so one open database, for the whole app: a helper made for each DataHelper would leave
    // its database open when it is dropped.
    private static Context appContext;
    private static SQLitHelper appHelper;

    /**
     * A new helper is made only on the first call, or when the application context differs from
     * the saved one. Every later instance reuses the same helper.
     */
    public DataHelper(Context context) {
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            appHelper = new SQLitHelper(appContext);
        }
        sqLitHelper = appHelper;
    }

    /*Pump*/

    public ArrayList<PumpList_Items> getPumpList() {
        // With a null selection and null arguments, every pump row is returned, ordered by id.
        return getPumps(null, null);
    }

    public ArrayList<PumpList_Items> getPumpListWithId(int id) {
        // The id is bound as text, for example 5 becomes "5". A missing id gives an empty list.
        return getPumps("id=?", new String[]{"" + id});
    }

    private ArrayList<PumpList_Items> getPumps(String where, String[] args) {
        ArrayList<PumpList_Items> list = new ArrayList<>();
        SQLiteDatabase db = sqLitHelper.getReadableDatabase();
        // Null columns select every column, so each getColumnIndex below finds its name.
        Cursor c = db.query(SQLitHelper.TblPump, null, where, args, null, null, "id");
        while (c.moveToNext()) {
            PumpList_Items items = new PumpList_Items();
            items.Id = c.getInt(c.getColumnIndex("id"));
            items.QrCode = c.getString(c.getColumnIndex("QrCode"));
            items.Mobile = c.getString(c.getColumnIndex("Mobile"));
            items.PumpHP = c.getString(c.getColumnIndex("PumpHP"));
            items.ImagePath = c.getString(c.getColumnIndex("ImagePath"));
            items.IsVerified = c.getString(c.getColumnIndex("IsVerified"));
            items.Fault = c.getString(c.getColumnIndex("Fault"));
            items.PumpStatus = c.getString(c.getColumnIndex("PumpStatus"));
            items.Lps = c.getString(c.getColumnIndex("Lps"));
            items.SerialNo = c.getString(c.getColumnIndex("SerialNo"));
            items.FarmName = c.getString(c.getColumnIndex("FarmName"));
            items.RegType = c.getString(c.getColumnIndex("RegType"));
            items.Phase = c.getString(c.getColumnIndex("Phase"));
            list.add(items);
        }
        // The cursor is closed once every row has been read.
        c.close();
        return list;
    }

    /**
     * Only these five columns change. A pumpId with no row changes nothing.
     */
    public void updatePumpRegistration(int pumpId, String qrCode, String mobile, String farmName, String lps, String phase) {
        SQLiteDatabase db = sqLitHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("QrCode", qrCode);
        values.put("Mobile", mobile);
        values.put("FarmName", farmName);
        values.put("Lps", lps);
        values.put("Phase", phase);
        db.update(SQLitHelper.TblPump, values, "id=?", new String[]{"" + pumpId});
    }

    /**
     * Matches the stored Mobile exactly, unlike the notification reader, and updates every pump
     * row with that number.
     */
    public void updateVerified(String mobile, String isVerified) {
        SQLiteDatabase db = sqLitHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("IsVerified", isVerified);
        db.update(SQLitHelper.TblPump, values, "Mobile=?", new String[]{mobile});
    }

    /**
     * Writes only PumpStatus on the row with this id.
     */
    public void updatePumpStatus(int pumpId, String pumpStatus) {
        ContentValues values = new ContentValues();
        values.put("PumpStatus", pumpStatus);
        sqLitHelper.getWritableDatabase().update(SQLitHelper.TblPump, values, "id=?", new String[]{"" + pumpId});
    }

    public void deletePumpTable() {
        // Removes every pump row but keeps the table. Schedules and notifications are left as they
        // are.
        sqLitHelper.getWritableDatabase().delete(SQLitHelper.TblPump, null, null);
    }

    /*Schedule*/

    public void insertSchedule(int pumpId, String start, String stop, String repeatDays, String givenId, String duration) {
        // New schedules always start as "No". updateVerifiedSchedule changes that value later, by
        // PumpId and GivenId.
        ContentValues values = scheduleValues(pumpId, start, stop, repeatDays, givenId, duration);
        values.put("IsVerified", "No");
        sqLitHelper.getWritableDatabase().insert(SQLitHelper.TblSchedule, null, values);
    }

    public void insertSubSchedule(int pumpId, String start, String stop, String repeatDays, String givenId, String duration) {
        // Sub-schedules get no IsVerified value.
        ContentValues values = scheduleValues(pumpId, start, stop, repeatDays, givenId, duration);
        sqLitHelper.getWritableDatabase().insert(SQLitHelper.TblSubSchedule, null, values);
    }

    /**
     * Holds the six columns that both schedule tables share.
     */
    private ContentValues scheduleValues(int pumpId, String start, String stop, String repeatDays, String givenId, String duration) {
        ContentValues values = new ContentValues();
        values.put("PumpId", pumpId);
        values.put("StartTime", start);
        values.put("EndTime", stop);
        values.put("RepeatDays", repeatDays);
        values.put("GivenId", givenId);
        values.put("Duration", duration);
        return values;
    }

    public ArrayList<Schedule_Items> getScheduleList(int pumpId) {
        return getSchedules(SQLitHelper.TblSchedule, pumpId);
    }

    public ArrayList<Schedule_Items> getSubScheduleList(int pumpId) {
        return getSchedules(SQLitHelper.TblSubSchedule, pumpId);
    }

    /**
     * One reader serves both tables. A row without an IsVerified column leaves that field unset.
     */
    private ArrayList<Schedule_Items> getSchedules(String table, int pumpId) {
        ArrayList<Schedule_Items> list = new ArrayList<>();
        SQLiteDatabase db = sqLitHelper.getReadableDatabase();
        // PumpId is bound as text, for example 3 becomes "3", and rows come back in id order.
        Cursor c = db.query(table, null, "PumpId=?", new String[]{"" + pumpId}, null, null, "id");
        // getColumnIndex gives -1 for a column the table lacks. The index is looked up once,
        // outside the loop.
        int verified = c.getColumnIndex("IsVerified");
        while (c.moveToNext()) {
            Schedule_Items items = new Schedule_Items();
            items.ScheduleId = c.getInt(c.getColumnIndex("id"));
            items.PumpId = c.getInt(c.getColumnIndex("PumpId"));
            items.StartTime = c.getString(c.getColumnIndex("StartTime"));
            items.EndTime = c.getString(c.getColumnIndex("EndTime"));
            items.RepeatDays = c.getString(c.getColumnIndex("RepeatDays"));
            items.GivenId = c.getString(c.getColumnIndex("GivenId"));
            items.Duration = c.getString(c.getColumnIndex("Duration"));
            if (verified != -1) {
                items.IsVerified = c.getString(verified);
            }
            list.add(items);
        }
        c.close();
        return list;
    }

    public void updateVerifiedSchedule(String pumpId, String givenId, String isVerified) {
        ContentValues values = new ContentValues();
        values.put("IsVerified", isVerified);
        // Every schedule row with this pump and GivenId is updated. No match updates nothing.
        sqLitHelper.getWritableDatabase().update(SQLitHelper.TblSchedule, values, "PumpId=? AND GivenId=?", new String[]{pumpId, givenId});
    }

    public void deleteSchedule(String pumpId, String givenId) {
        SQLiteDatabase db = sqLitHelper.getWritableDatabase();
        // The same pump and GivenId pair is removed from both tables, so a schedule's
        // sub-schedules go with it.
        db.delete(SQLitHelper.TblSchedule, "PumpId=? AND GivenId=?", new String[]{pumpId, givenId});
        db.delete(SQLitHelper.TblSubSchedule, "PumpId=? AND GivenId=?", new String[]{pumpId, givenId});
    }

    public void deletePumpSchedules(String pumpId) {
        SQLiteDatabase db = sqLitHelper.getWritableDatabase();
        // Clears every schedule and sub-schedule of one pump. Other pumps keep theirs.
        db.delete(SQLitHelper.TblSchedule, "PumpId=?", new String[]{pumpId});
        db.delete(SQLitHelper.TblSubSchedule, "PumpId=?", new String[]{pumpId});
    }

    public void deleteScheduleTable() {
        SQLiteDatabase db = sqLitHelper.getWritableDatabase();
        // Empties both schedule tables for every pump.
        db.delete(SQLitHelper.TblSchedule, null, null);
        db.delete(SQLitHelper.TblSubSchedule, null, null);
    }

    /*Notification*/

    public void insertNotification(String message, String time, String mobile) {
        ContentValues values = new ContentValues();
        values.put("Message", message);
        values.put("Time", time);
        // Every new notification starts as "unread". updateNotification sets it to "read".
        values.put("Status", "unread");
        values.put("Mobile", mobile);
        sqLitHelper.getWritableDatabase().insert(SQLitHelper.TblNotification, null, values);
    }

    /**
     * The pump's notifications, oldest first. A sender's number may come with a country code that
     * the stored pump number lacks, so numbers are matched with PhoneNumberUtils.compare.
     */
    public ArrayList<NotificationItems> getNotificationList(String mobile) {
        ArrayList<NotificationItems> list = new ArrayList<>();
        SQLiteDatabase db = sqLitHelper.getReadableDatabase();
        // Every row is read and the number match is done here in Java, so the cost grows with the
        // whole table, not just one pump's rows.
        Cursor c = db.query(SQLitHelper.TblNotification, null, null, null, null, null, "id");
        while (c.moveToNext()) {
            NotificationItems items = new NotificationItems();
            items.Id = c.getInt(c.getColumnIndex("id"));
            items.Message = c.getString(c.getColumnIndex("Message"));
            items.Time = c.getString(c.getColumnIndex("Time"));
            items.Status = c.getString(c.getColumnIndex("Status"));
            items.Mobile = c.getString(c.getColumnIndex("Mobile"));
            if (PhoneNumberUtils.compare(mobile, items.Mobile)) {
                list.add(items);
            }
        }
        c.close();
        return list;
    }

    public void updateNotification(String id) {
        ContentValues values = new ContentValues();
        values.put("Status", "read");
        // Sets Status to "read" on the single row with this id.
        sqLitHelper.getWritableDatabase().update(SQLitHelper.TblNotification, values, "id=?", new String[]{id});
    }

    public void deleteOneNotification(String id, String mobile) {
        sqLitHelper.getWritableDatabase().delete(SQLitHelper.TblNotification, "id=?", new String[]{id});
    }

    public void deleteOneNotificationMobile(String mobile) {
        // Uses the same loose number match as the reader and deletes the matching rows one by one
        // by id.
        for (NotificationItems items : getNotificationList(mobile)) {
            sqLitHelper.getWritableDatabase().delete(SQLitHelper.TblNotification, "id=?", new String[]{"" + items.Id});
        }
    }

    public void deleteNotificationTable() {
        // Removes every notification for every pump.
        sqLitHelper.getWritableDatabase().delete(SQLitHelper.TblNotification, null, null);
    }
}
