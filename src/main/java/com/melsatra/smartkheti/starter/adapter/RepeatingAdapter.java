/*
 * Binds the day cells of the repeat picker. Each cell's color follows its Repeat_Items tag:
 * "green" gives primary background and white text, anything else white background and dark text.
 * Taps change the tag in the caller's list itself, so the caller reads the chosen days from that
 * list after the picker closes.
 */
package com.melsatra.smartkheti.starter.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.module.Repeat_Items;

import java.util.ArrayList;

/** The seven day cells of the repeat picker. A tap flips the day's tag between "green" and "white". */
public class RepeatingAdapter extends RecyclerView.Adapter<RepeatingAdapter.MyViewHolder> {
    Activity context;
    ArrayList<Repeat_Items> arr_daylist;

    public RepeatingAdapter(Activity context, ArrayList<Repeat_Items> arr_daylist) {
        this.context = context;
        // The caller's list is kept as is, so tag changes made by taps are visible to the caller.
        this.arr_daylist = arr_daylist;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_day;

        public MyViewHolder(View view) {
            super(view);
            txt_day = view.findViewById(R.id.txt_day);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.repeating_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return arr_daylist.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Repeat_Items items = arr_daylist.get(position);
        holder.txt_day.setText(items.day);
        // The color is set on every bind, because a recycled cell would otherwise keep the colors
        // of the day it showed before.
        setColour(holder.txt_day, items.tag);

        holder.txt_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than "green" (ignoring case), such as "white" or "", becomes
                // "green". A green tag becomes "white".
                if (items.tag.equalsIgnoreCase("green")) {
                    items.tag = "white";
                } else {
                    items.tag = "green";
                }
                // Only this cell is repainted. No adapter notify is needed because the text does
                // not change.
                setColour(holder.txt_day, items.tag);
            }
        });
    }

    /**
     * Sets both background and text color, so the colors that a recycled cell showed before never
     * carry over.
     */
    void setColour(TextView txt_day, String tag) {
        if (tag.equalsIgnoreCase("green")) {
            txt_day.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            txt_day.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            txt_day.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            txt_day.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        }
    }
}
