/*
 * Reads and writes the app's settings as key/value pairs in the private "drip" preferences file;
 * only the mobile-sent flag lives in the separate "setmobile" file. Every method fetches the
 * preferences again from the given context and keeps the handle and any editor in the shared
 * static fields. Setters save with commit, which writes synchronously and whose result is ignored,
 * while setLanguage uses apply. Getters return a fixed default for any key that has never been
 * written.
 */
package com.melsatra.smartkheti.starter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePref {
    /**
     * Both fields are public and overwritten by every method here, so they only ever hold whatever
     * the most recent call left in them.
     */
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;



    // set whole login data....
    public static void setLoginId(Context context, String id, String mobile,String name) {

        // The three login values go into one editor and are committed together, so they are saved
        // in a single write.
        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("id", id);
        editor.putString("mobile", mobile);
        editor.putString("name", name);
        editor.commit();

    }



//    set language
    public static void setLanguage(Context context, String lang) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        // Unlike the other setters here, apply returns before the disk write finishes, but a
        // getLanguage call right after still sees the new value from memory.
        editor.apply();

    }

    // get language
    public static String getLanguage(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Demo_Voice_play compares this value with en_US, mr and hi to choose which clip language
        // to play.
        return sharedPreferences.getString("lang","");

    }


    // get login id
    public static String getLoginId(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Returns "0" when no id has been stored; getMobile uses the same default.
        return sharedPreferences.getString("id", "0");

    }
    // get login mobile
    public static String getMobile(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("mobile", "0");

    }
    // get farmer name
    public static String getFarmerName(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Falls back to the literal "Farmer Name" when no name has been saved.
        return sharedPreferences.getString("name", "Farmer Name");

    }

    // set Pump id
    public static void setPumpId(Context context, int id) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The pump id is stored as an int, unlike the string ids elsewhere here, and must be read
        // with getInt; reading this key with getString throws a ClassCastException.
        editor.putInt("pumpid", id);
        editor.commit();

    }

    //    get id
    public static int getPumpId(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Returns 0 until setPumpId has stored a value.
        return sharedPreferences.getInt("pumpid", 0);

    }

    // set RegisterType id
    public static void setRegisterType(Context context, String id) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("regtype", id);
        editor.commit();

    }

    //    get RegisterType
    public static String getRegisterType(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("regtype", "");

    }

    // set Pump Mobile
    public static void setPumpMobile(Context context, String id,String phase,String farmname,String plotdischarge) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // All four pump values are committed in one write. "phase" is the same key
        // setUpdateSettingItems writes, so whichever of the two ran last decides what getPhase
        // returns.
        editor.putString("pumpmobile", id);
        editor.putString("phase", phase);
        editor.putString("farmname", farmname);
        editor.putString("plotdischarge", plotdischarge);
        editor.commit();


    }

    //    get Pump Mobile
    public static String getPumpMobile(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("pumpmobile", "");

    }

    public static String getPhase(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("phase", "");

    }
    public static String getFarmname(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("farmname", "");

    }

    public static String getPlotDischarge(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Defaults to "20" when setPumpMobile has never stored a discharge value.
        return sharedPreferences.getString("plotdischarge", "20");

    }


    // set Pump id and schdule id for delete
    public static void setPumpidSchidDelete(Context context, String id, String id1) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Both delete ids are written in one commit, so the two getters below return a pair that
        // came from the same call.
        editor.putString("pumpiddelete", id);
        editor.putString("schiddelete", id1);
        editor.commit();


    }

    //    get id
    public static String getPumpidDelete(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Both delete ids default to "0" when nothing has been stored.
        return sharedPreferences.getString("pumpiddelete", "0");

    }
    public static String getSchidDelete(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("schiddelete", "0");

    }
    // set HW And SW Version
    public static void setSWHW_Versions(Context context, String Hw, String Sw) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Key swv always gets the software argument and hwv the hardware one, even though the
        // parameters arrive hardware first.
        editor.putString("swv", Sw);
        editor.putString("hwv", Hw);

        editor.commit();


    }

    // set Delay
    public static void setDelay(Context context, int delay) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("delay", delay);
        editor.commit();


    }
    //    get Delay
    public static int getDelay(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Returns 0 when no delay has been saved.
        return  sharedPreferences.getInt("delay", 0);

    }

//set is login true/false............................................

    public static void setIsLogin(Context context, String is) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The login state is stored as text rather than a boolean, so callers must compare
        // strings.
        editor.putString("islogin", is);

        editor.commit();
    }
  //    get is login
    public static String getIsLogin(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("islogin", "");

    }

    //    set  Image PAth...
    public static void setPicturePath(Context context, String path) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Only the path string is stored, not the picture itself.
        editor.putString("path", path);
        editor.commit();


    }
    //    get  Image PAth...
    public static String getPicturePath(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("path","");
    }



    //    set   update settings item..................
    public static void setUpdateSettingItems(Context context, String Pump_id, String QrCode, String send_Mobile,String send_farm,String send_final_lps,String phase) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The six update values are committed together under their own keys, except phase, which
        // is shared with setPumpMobile.
        editor.putString("Pump_id", Pump_id);
        editor.putString("QrCode", QrCode);
        editor.putString("send_Mobile", send_Mobile);
        editor.putString("send_farm", send_farm);
        editor.putString("send_final_lps", send_final_lps);
        editor.putString("phase", phase);
        editor.commit();


    }


//    set for which method call......
    public static void setActionwhich(Context context,String path){

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("actionwhich",path);
        editor.commit();

    }
    //    get for which method call......
    public static String getActionwhich(Context context){
        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("actionwhich","");
    }

//    set IMEI NO.................

    public static void setIMEI(Context context, String path) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("imei",path);
        editor.commit();


    }

//    get IMEI No..............
    public static String getIMEI(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("imei","");
    }

//    set sim slot
    public static void setSim(Context context, int path) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("sim",path);
        editor.commit();


    }
    //get which sim ..............
    public static int getSim(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // getSim and getSimNumber both return 100 when nothing has been stored.
        return sharedPreferences.getInt("sim",100);
    }

    public static void setSimNumber(Context context, int simno) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("simno",simno);
        editor.commit();


    }

    public static int getSimNumber(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("simno",100);
    }

    public static void setDualSim(Context context, String isdual) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The dual-sim setting is stored as text, and getDualSim returns "false" until something
        // is saved.
        editor.putString("isdual",isdual);
        editor.commit();


    }
    //get is dual sim ..............
    public static String getDualSim(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getString("isdual","false");
    }

    // set first time app started
    public static void setFirstTime(Context context) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // This only ever writes "yes", and nothing in this class clears it, so once it is set,
        // getFirsttime keeps returning "yes".
        editor.putString("frst","yes");
        editor.commit();


    }

    // get first time app started
    public static String getFirsttime(Context context){
        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Returns "no" until setFirstTime has run.
        return sharedPreferences.getString("frst","no");
    }





    // set last time udpated.....

    public static void setLastTime(Context context, String date) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("lasttime",date);
        editor.commit();


    }

    // get last time udpated....
    public static String getLastTime(Context context){
        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Returns "-" when no last-update time has been stored.
        return sharedPreferences.getString("lasttime","-");
    }




    // set on/off in sharepref
    public static void setVoiceNotification(Context context, int onoff) {

        sharedPreferences = context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Stored under the key onoff; getVoiceNotification returns 0 until it is set.
        editor.putInt("onoff",onoff);
        editor.commit();


    }

    // set repeat count
    public static void setVoiceRepeat(Context context,int repeat){

        sharedPreferences= context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Demo_Voice_play plays each voice clip this many times, and a value of 0 plays none.
        editor.putInt("repeat",repeat);
        editor.commit();
    }
    // get voice notification on/off
    public static int getVoiceNotification(Context context){
        sharedPreferences =context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("onoff",0);
    }


    // get repeat count
    public static int getVoiceRepeat(Context context){
        sharedPreferences =context.getSharedPreferences("drip", Context.MODE_PRIVATE);
        // Defaults to 1, so each voice alert plays once until another count is saved.
        return sharedPreferences.getInt("repeat",1);
    }





    // set flag that the mobile number was sent
    public static void setdemoIsSendMobile(Context context) {
        // Uses the separate preferences file setmobile, so this flag is kept apart from the drip
        // settings.
        sharedPreferences = context.getSharedPreferences("setmobile", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putInt("stmbl", 1);
        editor.commit();
    }
    public static int getdemoIsSendMobile(Context context) {
        sharedPreferences = context.getSharedPreferences("setmobile", Context.MODE_PRIVATE);
        // Returns 0 until setdemoIsSendMobile stores 1; no method here sets it back.
        return sharedPreferences.getInt("stmbl",0);
    }







}
