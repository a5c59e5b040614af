/*
 * Defines the local SQLite database holding pump, schedule, sub-schedule and notification tables.
 * Android's SQLiteOpenHelper calls onCreate the first time the database is opened, and onUpgrade
 * when the stored version is lower than Version; onUpgrade here drops every table and rebuilds it.
 */
package com.melsatra.smartkheti.starter.datahelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsatra.smartkheti.starter.util.MyLog;

public class SQLitHelper extends SQLiteOpenHelper
{
    final String TAG = "SQLitHelper";

    public static final String DataBase_Name = "DRIP";
    /**
     * Raising this number makes existing installs run onUpgrade, which discards all stored rows in
     * the four tables.
     */
    public static final int Version = 1;

    public static final String TblPump = "pump";
    public static final String TblSchedule = "schedule";
    public static final String TblSubSchedule = "subschedule";
    public static final String TblNotification = "notification";

    public SQLitHelper(Context context) {

        // A null factory selects the default cursor factory; the database file is only opened on
        // the first getReadableDatabase or getWritableDatabase call.
        super(context, DataBase_Name, null, Version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table " + TblPump + "(id INTEGER PRIMARY KEY,QrCode TEXT,Mobile TEXT,PumpHP TEXT,ImagePath TEXT,IsVerified TEXT,Fault TEXT,PumpStatus TEXT,Lps TEXT,SerialNo TEXT,FarmName TEXT,RegType TEXT,Phase TEXT)");
        // Duration has no declared type, so SQLite gives it no type affinity and keeps values in
        // the type they are inserted with.
        db.execSQL("Create table " + TblSchedule + "(id INTEGER PRIMARY KEY,PumpId INTEGER,StartTime TEXT,EndTime TEXT,RepeatDays TEXT,GivenId TEXT,Duration,IsVerified TEXT)");

        db.execSQL("Create table " + TblSubSchedule + "(id INTEGER PRIMARY KEY,PumpId INTEGER,StartTime TEXT,EndTime TEXT,RepeatDays TEXT,GivenId TEXT,Duration TEXT)");

        db.execSQL("Create table " + TblNotification + "(id INTEGER PRIMARY KEY,Message INTEGER,Time TEXT,Status TEXT,Mobile TEXT)");

        MyLog.e(TAG,"Tables Created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS "+TblPump);
        db.execSQL("DROP TABLE IF EXISTS "+TblSchedule);
        db.execSQL("DROP TABLE IF EXISTS "+TblSubSchedule);
        db.execSQL("DROP TABLE IF EXISTS "+TblNotification);
        // Rebuilding after the drops leaves the same empty schema a fresh install gets.
        onCreate(db);
    }
}
