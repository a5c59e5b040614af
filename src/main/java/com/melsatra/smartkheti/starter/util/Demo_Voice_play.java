/*
 * Speaks a voice clip for pump-on, pump-off and electricity-available messages, in the language
 * stored in SharePref, repeated as many times as SharePref.getVoiceRepeat gives. setVoice drops
 * repeats of the last message, sendNotification records the message and looks for the three
 * phrases, and Voice starts the first play. Each clip's completion listener starts the next play
 * through the check methods, so playback runs as a chain that shares the static mPlayer and
 * repeatCount.
 */
package com.melsatra.smartkheti.starter.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.melsatra.smartkheti.starter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Demo_Voice_play {



    /**
     * The last accepted message and its minute stamp, which setVoice uses to drop repeats; they
     * are static, so they last across all callers for the life of the process.
     */
    private static String last_msg = "";
    private static String last_time = "";
    private static  String last_mobile="";


    public static void setVoice(Context context ,String msg) {


        // Plays unless the text matches the last one, ignoring case, and the minute stamp is also
        // the same: "Pump ON" at 10:05 followed by another at 10:05 is dropped, while a repeat at
        // 10:06 plays.
        if (!last_msg.equalsIgnoreCase(msg) || (last_msg.equalsIgnoreCase(msg) && !last_time.equalsIgnoreCase(getCurrentDateTime()))) {

            sendNotification(context, msg,getCurrentDateTime());

        }
    }

    private static void sendNotification(Context c, String msg, String time) {

        // These are recorded before the phrase check, so a message without one of the three
        // phrases still becomes the last message.
        last_msg = msg;
        last_time = time;


        try {

            if(msg.contains("Pump ON") || msg.contains("Pump OFF") || msg.contains("Electricity Available")) {
                MyLog.d("**enter in voice","yes");
                Voice(c,msg);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * How many plays of the current clip have finished. Voice sets it to 0, the check methods add
     * one after each play, and a play that finds it at the limit resets it to 0.
     */
    static  int repeatCount=0;



    private static String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        // The stamp has minute resolution only, so the duplicate check in setVoice works per
        // minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm a");
        return sdf.format(c.getTime());

    }


    private static void Voice(Context context,String msg){


        Log.d("**VoicePlay",msg);
        // The counter is reset here, so a new message gets its full run of repeats even if an
        // earlier chain was still playing.
        repeatCount=0;
        if(msg.contains("Pump ON")){
           playVoiceON(context);

        }else if(msg.contains("Pump OFF")){

             playVoiceOFF(context);

        }else if(msg.contains("Electricity Available")){

             playVoiceLight(context);

        }


    }



    /**
     * Called when an ON clip finishes: it counts that play and asks playVoiceON for another, and
     * playVoiceON stops once the count reaches the limit.
     */
    private static void checkION(Context context){


        repeatCount=repeatCount+1;

        playVoiceON(context);



    }


    private static void checkIOFF(Context context){

        repeatCount=repeatCount+1;

        playVoiceOFF(context);

    }

    private static void checkILight(Context context){

        repeatCount=repeatCount+1;
        playVoiceLight(context);

    }












   /**
    * Holds the player created most recently; the completion listeners compare against it to tell
    * whether their chain is still the current one.
    */
   static  MediaPlayer mPlayer;







    private static  void  playVoiceON(final Context context){



        // With a repeat setting of 2: the clip plays at count 0, the listener raises the count to
        // 1 and plays again, then raises it to 2, which fails this test and resets it, so the clip
        // is heard twice. A setting of 0 plays nothing.
        if(repeatCount< SharePref.getVoiceRepeat(context)) {
            MyLog.e("**ON", "playing " + repeatCount);
            if(SharePref.getLanguage(context).equalsIgnoreCase("en_US")){
                mPlayer = MediaPlayer.create(context, R.raw.on_eng);
            }else if(SharePref.getLanguage(context).equalsIgnoreCase("mr")){

                mPlayer = MediaPlayer.create(context, R.raw.on_marathi);

            }else if(SharePref.getLanguage(context).equalsIgnoreCase("hi")){
                mPlayer = MediaPlayer.create(context, R.raw.on_hindi);

            }

            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each MediaPlayer is released as soon as its clip ends, and every repeat
                    // creates a new one.
                    mp.stop();
                    mp.release();

                    // a newer clip has taken over: this one's repeats end here
                    if (mp == mPlayer) checkION(context);

                }
            });

        }else{
            repeatCount=0;
        }

    }

    private static  void playVoiceOFF(final Context context){

        MyLog.e("**OFF", "playing " + repeatCount);
        if(repeatCount< SharePref.getVoiceRepeat(context)) {
            if(SharePref.getLanguage(context).equalsIgnoreCase("en_US")){
                mPlayer = MediaPlayer.create(context, R.raw.off_eng);
            }else if(SharePref.getLanguage(context).equalsIgnoreCase("mr")){

                mPlayer = MediaPlayer.create(context, R.raw.off_marathi);

            }else if(SharePref.getLanguage(context).equalsIgnoreCase("hi")){
                mPlayer = MediaPlayer.create(context, R.raw.off_hindi);

            }
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();

                    // a newer clip has taken over: this one's repeats end here
                    if (mp == mPlayer) checkIOFF(context);

                }
            });

        }else{
            repeatCount=0;
        }

    }

    private static   void playVoiceLight(final Context context){
        MyLog.e("**Light", "playing " + repeatCount);
        if(repeatCount< SharePref.getVoiceRepeat(context)) {

            if(SharePref.getLanguage(context).equalsIgnoreCase("en_US")){
                mPlayer = MediaPlayer.create(context, R.raw.light_eng);
            }else if(SharePref.getLanguage(context).equalsIgnoreCase("mr")){

                mPlayer = MediaPlayer.create(context, R.raw.light_marathi);

            }else if(SharePref.getLanguage(context).equalsIgnoreCase("hi")){
                mPlayer = MediaPlayer.create(context, R.raw.lignt_hindi);

            }

            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();

                    // a newer clip has taken over: this one's repeats end here
                    if (mp == mPlayer) checkILight(context);

                }
            });

        }else{
            repeatCount=0;
        }
    }









}
