/*
 * Shows a farm pump's irrigation schedules as RecyclerView rows hosted by ScheduleActivity. Each
 * bind turns a Schedule_Items record's 24-hour times into 12-hour text, lists its repeat days and
 * sets click handlers. Tapping a row opens or closes its edit/delete panel. The delete button
 * stores the row's ids in static fields and SharePref, then hands control to the activity's
 * sureToDelete for confirmation, so those values must be read after that call.
 */
package com.melsatra.smartkheti.starter.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.activity.ScheduleActivity;
import com.melsatra.smartkheti.starter.activity.ScheduleInfoActivity;
import com.melsatra.smartkheti.starter.module.Schedule_Items;
import com.melsatra.smartkheti.starter.util.Alerts_sche;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.MyViewHolder> {
    ScheduleActivity context;
    ArrayList<Schedule_Items> arr_schedule_list;
    /**
     * Static, so these hold the last row whose delete button was pressed even after the adapter is
     * gone. They are written only by that click.
     */
    public static String givenid = "0";
    public static int schedule_id = 0;
    public static int pump_id = 0;


    public ScheduleListAdapter(ScheduleActivity context, ArrayList<Schedule_Items> arr_schedule_list) {
        this.arr_schedule_list = arr_schedule_list;
        this.context = context;
    }

    @Override
    public ScheduleListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedulelist_item, parent, false);
        SetFonts.setFontToAdapter(context, itemView);
        MyViewHolder holder = new MyViewHolder(itemView);
        // Holders are never reused across rows. That matters because bind shows the verified
        // background only for "Yes" and never clears it, and a reused holder could carry that
        // background or an open panel onto another row.
        holder.setIsRecyclable(false);
        return holder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView et_start_time, et_stop_time, et_start_timeapmp, et_stop_timeapmp, txt_repeating, txt_sch_name;
        ImageButton img_sch_info, img_isverified;
        RelativeLayout rele_main;
        View edit_delete_schedule;
        ImageView img_edit_sch, img_delete_sch;

        public MyViewHolder(View view) {
            super(view);
            et_start_time = view.findViewById(R.id.et_start_time);
            et_stop_time = view.findViewById(R.id.et_stop_time);
            et_start_timeapmp = view.findViewById(R.id.et_start_timeapmp);
            et_stop_timeapmp = view.findViewById(R.id.et_stop_timeapmp);
            txt_repeating = view.findViewById(R.id.txt_repeating);
            txt_sch_name = view.findViewById(R.id.txt_sch_name);
            img_sch_info = view.findViewById(R.id.img_sch_info);
            img_isverified = view.findViewById(R.id.img_isverified);
            rele_main = view.findViewById(R.id.rele_main);
            edit_delete_schedule = view.findViewById(R.id.edit_delete_schedule);
            img_edit_sch = view.findViewById(R.id.img_edit_sch);
            img_delete_sch = view.findViewById(R.id.img_delete_sch);

        }
    }

    @Override
    public int getItemCount() {
        return arr_schedule_list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Schedule_Items schedule_items = arr_schedule_list.get(position);

        // convertto12hour yields text like "02:30 PM", and splitting on the space gives the digits
        // and the AM/PM marker. For example, "14:30" becomes ["02:30", "PM"].
        String[] arr_stop_time = convertto12hour(schedule_items.EndTime).split(" ");

        holder.et_stop_time.setText(arr_stop_time[0]);
        holder.et_stop_timeapmp.setText(arr_stop_time[1]);

        // A stored start of "00:01" is shown as midnight. It becomes "12:00 AM", which appears as
        // "12:00" and "AM  -  ".
        String[] arr_start_time = convertto12hour(schedule_items.StartTime.replace("00:01", "00:00")).split(" ");

        holder.et_start_time.setText(arr_start_time[0]);
        holder.et_start_timeapmp.setText(arr_start_time[1] + "  -  ");

        // Each digit from 1 to 7 found anywhere in RepeatDays adds one day string, always in
        // Sunday-to-Saturday order. So "531" and "135" both give Sunday, Tuesday, Thursday, and a
        // repeated digit adds nothing more.
        String days = "";
        if (schedule_items.RepeatDays.contains("1")) {
            days = days + context.getString(R.string.sunday);
        }
        if (schedule_items.RepeatDays.contains("2")) {
            days = days + context.getString(R.string.monday);
        }
        if (schedule_items.RepeatDays.contains("3")) {
            days = days + context.getString(R.string.tuesday);
        }
        if (schedule_items.RepeatDays.contains("4")) {
            days = days + context.getString(R.string.wednesday);
        }
        if (schedule_items.RepeatDays.contains("5")) {
            days = days + context.getString(R.string.thursday);
        }
        if (schedule_items.RepeatDays.contains("6")) {
            days = days + context.getString(R.string.friday);
        }
        if (schedule_items.RepeatDays.contains("7")) {
            days = days + context.getString(R.string.saterday);
        }

        // Drops one trailing comma, then puts a space after each remaining comma so the joined day
        // strings read as a list.
        holder.txt_repeating.setText(days.replaceAll(",$", "").replace(",", ", "));

        holder.txt_sch_name.setText(context.getString(R.string.schedule_no) + schedule_items.GivenId + "      " + context.getString(R.string.duration)
                + " " + schedule_items.Duration + " " + context.getString(R.string.min));

        // Every row starts with its edit/delete panel hidden. The row click below toggles it.
        holder.edit_delete_schedule.setVisibility(View.GONE);

        holder.img_sch_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ScheduleInfoActivity.class);
                intent.putExtra("schedule_items", schedule_items);
                context.startActivity(intent);
            }
        });

        holder.rele_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.edit_delete_schedule.getVisibility() == View.GONE) {
                    holder.edit_delete_schedule.setVisibility(View.VISIBLE);
                    // When the last row expands, the list scrolls to it so the revealed panel is
                    // not cut off at the bottom.
                    if (position == arr_schedule_list.size() - 1) {
                        ScheduleActivity.recycler_schedule_list.scrollToPosition(arr_schedule_list.size() - 1);
                    }
                    // Opening the panel of an unverified schedule also warns that it has not been
                    // verified. The check ignores case.
                    if (schedule_items.IsVerified.equalsIgnoreCase("No")) {
                        Alerts_sche.showAlert(context, context.getString(R.string.alert), context.getString(R.string.schedule_not_verified));
                    }
                } else {
                    holder.edit_delete_schedule.setVisibility(View.GONE);
                }
            }
        });

        holder.img_edit_sch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.img_delete_sch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the ids into the shared static fields before persisting the pump id and
                // given id. sureToDelete then runs in the activity with these values already in
                // place.
                givenid = schedule_items.GivenId;
                pump_id = schedule_items.PumpId;
                schedule_id = schedule_items.ScheduleId;
                SharePref.setPumpidSchidDelete(context, pump_id + "", givenid + "");
                context.sureToDelete();
            }
        });

        holder.img_isverified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any IsVerified value other than "Yes" (case ignored) shows the not-verified
                // message.
                if (schedule_items.IsVerified.equalsIgnoreCase("Yes")) {
                    Alerts_sche.showAlert(context, context.getString(R.string.alert), context.getString(R.string.schedule_verified));
                } else {
                    Alerts_sche.showAlert(context, context.getString(R.string.alert), context.getString(R.string.schedule_not_verified));
                }
            }
        });

        if (schedule_items.IsVerified.equalsIgnoreCase("Yes")) {
            holder.img_isverified.setBackgroundResource(R.drawable.sch_verified);
        }
    }


    // Returns null when the time cannot be parsed or formatted.
    public String convertto12hour(String date) {
        String convertedTime;
        try {
            // A new pair of formatters is built on each call. The AM/PM text follows the device's
            // default locale.
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            Date _24HourDt = _24HourSDF.parse(date);
            convertedTime = _12HourSDF.format(_24HourDt);
        } catch (Exception e) {
            e.printStackTrace();
            convertedTime = null;
        }
        return convertedTime;
    }
}
