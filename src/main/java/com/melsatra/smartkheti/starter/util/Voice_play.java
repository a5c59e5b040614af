/*
 * Turns incoming status texts into spoken alerts. setVoice passes a message to sendNotification
 * unless it matches the previous message, ignoring case, within the same formatted minute.
 * sendNotification records it and plays sound only for pump-on, pump-off or power-available texts,
 * and only when the voice setting is 1. Each alert kind picks a clip by the stored language and
 * replays it from its completion listener. All three share the static player and repeat counter,
 * so a newer alert replaces the running series.
 */
package com.melsatra.smartkheti.starter.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.melsatra.smartkheti.starter.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Voice_play {
    /**
     * Newest player created; completion listeners compare against it so only the latest clip keeps
     * repeating.
     */
    static MediaPlayer mPlayer;
    /**
     * Plays finished in the current series; Voice resets it to 0 and each check method increments
     * it before replaying.
     */
    static int repeatCount = 0;
    private static String last_msg = "";
    private static String last_time = "";
    private static String last_mobile = "";

    /**
     * Example: two identical texts that both format to the same minute string play once; a third
     * in the next minute plays again.
     */
    public static void setVoice(Context context, String msg, String mobileNumber) {

        // Skip a message identical to the previous one within the same minute
        if (!last_msg.equalsIgnoreCase(msg))
            sendNotification(context,msg, getCurrentDateTime(),mobileNumber);

        else if (last_msg.equalsIgnoreCase(msg) && !last_time.equalsIgnoreCase(getCurrentDateTime()))
            sendNotification(context,msg, getCurrentDateTime(),mobileNumber);
    }

    private static void sendNotification(Context c,String msg, String time, String mobile) {
        // Stored before the keyword and setting checks, so a repeat is suppressed even when the
        // first copy played nothing.
        last_msg = msg;
        last_time = time;
        last_mobile = mobile;

        try {
            // The keyword match is case-sensitive, unlike the duplicate check.
            if (msg.contains("Pump ON") || msg.contains("Pump OFF") || msg.contains("Electricity Available"))
                if (SharePref.getVoiceNotification(c) == 1) {
                    MyLog.d("**enter in voice", "yes");
                    Voice(c, msg, mobile);
                }

        } catch (Exception e) {
            // Exceptions raised while reading settings or starting playback are printed and
            // swallowed; those later thrown inside completion listeners are outside this block.
            e.printStackTrace();
        }

    }


    private static String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        // Minute resolution is what makes the duplicate window one minute wide.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm a");
        return sdf.format(c.getTime());
    }


    private static void Voice(Context context, String msg, String mobil) {
        Log.d("**VoicePlay", msg);
        Log.d("**VoicePlay", mobil);
        repeatCount = 0;
        // The order decides ties: a text containing both "Pump ON" and "Pump OFF" plays the ON
        // clip.
        if (msg.contains("Pump ON")) {
            playVoiceON(context);
        } else if (msg.contains("Pump OFF")) {
            playVoiceOFF(context);
        } else if (msg.contains("Electricity Available")) {
            playVoiceLight(context);
        }
    }


    private static void checkION(final Context context) {

        // Incremented before replaying so playVoiceON sees the finished play counted.
        repeatCount++;
        playVoiceON(context);
    }

    private static void checkIOFF(final Context context) {

        repeatCount++;
        playVoiceOFF(context);
    }

    private static void checkILight(final Context context) {

        repeatCount++;
        playVoiceLight(context);
    }


    // Plays the clip and replays it on completion until the configured repeat count is reached
    private static void playVoiceON(final Context context) {

        // With a repeat setting of 2: play at count 0, complete to count 1 and play, complete to
        // count 2, fail the test and reset, giving two plays.
        if (repeatCount < SharePref.getVoiceRepeat(context)) {

            MyLog.e("**ON", "playing " + repeatCount);

            // The language code is compared ignoring case against three fixed values.
            if (SharePref.getLanguage(context).equalsIgnoreCase("en_US")) {
                mPlayer = MediaPlayer.create(context, R.raw.on_eng);
            } else if (SharePref.getLanguage(context).equalsIgnoreCase("mr")) {
                mPlayer = MediaPlayer.create(context, R.raw.on_marathi);
            } else if (SharePref.getLanguage(context).equalsIgnoreCase("hi")) {
                mPlayer = MediaPlayer.create(context, R.raw.on_hindi);
            }

            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // Each player is released after one play, so a replay always builds a new
                    // instance.
                    mp.stop();
                    mp.release();
                    // a newer clip has taken over: this one's repeats end here
                    if (mp == mPlayer) checkION(context);
                }

            });
        } else {
            // Resets the counter so the next series starts from zero.
            repeatCount = 0;
        }
    }

    private static void playVoiceOFF(final Context context) {
        MyLog.e("**OFF", "playing " + repeatCount);
        // Same repeat rule as playVoiceON, but the log line runs even when no play follows.
        if (repeatCount < SharePref.getVoiceRepeat(context)) {

            if (SharePref.getLanguage(context).equalsIgnoreCase("en_US")) {
                mPlayer = MediaPlayer.create(context, R.raw.off_eng);
            } else if (SharePref.getLanguage(context).equalsIgnoreCase("mr")) {
                mPlayer = MediaPlayer.create(context, R.raw.off_marathi);
            } else if (SharePref.getLanguage(context).equalsIgnoreCase("hi")) {
                mPlayer = MediaPlayer.create(context, R.raw.off_hindi);
            }

            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();
                    // a newer clip has taken over: this one's repeats end here
                    if (mp == mPlayer) checkIOFF(context);
                }

            });
        } else {
            repeatCount = 0;
        }
    }

    private static void playVoiceLight(final Context context) {

        MyLog.e("**Light", "playing " + repeatCount);

        // Uses the shared counter, so a new alert mid-series restarts counting for the new clip.
        if (repeatCount < SharePref.getVoiceRepeat(context)) {

            if (SharePref.getLanguage(context).equalsIgnoreCase("en_US")) {
                mPlayer = MediaPlayer.create(context, R.raw.light_eng);
            } else if (SharePref.getLanguage(context).equalsIgnoreCase("mr")) {
                mPlayer = MediaPlayer.create(context, R.raw.light_marathi);
            } else if (SharePref.getLanguage(context).equalsIgnoreCase("hi")) {
                mPlayer = MediaPlayer.create(context, R.raw.lignt_hindi);
            }

            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();
                    // a newer clip has taken over: this one's repeats end here
                    if (mp == mPlayer) checkILight(context);
                }

            });


        } else {
            repeatCount = 0;
        }
    }

}
