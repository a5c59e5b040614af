/*
 * Binds notifications to rows showing message and time, and paints a row's background by its Check
 * flag. A long press flips that flag, shows the select-all and delete buttons on
 * NotificationsActivity, and rebinds the row so its color changes. Selection lives in the
 * NotificationItems objects, so whoever holds the list can read which rows are checked.
 */
package com.melsatra.smartkheti.starter.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.activity.NotificationsActivity;
import com.melsatra.smartkheti.starter.module.NotificationItems;
import com.melsatra.smartkheti.starter.util.SetFonts;

import java.util.ArrayList;

/** Message and time per row; a long press selects or unselects a row and shows the delete controls. */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {
    Activity context;
    ArrayList<NotificationItems> arr_notification;

    public NotificationListAdapter(Activity context, ArrayList<NotificationItems> arr_notification) {
        this.context = context;
        // The list is stored, not copied, so Check flips made here are seen by the caller's list.
        this.arr_notification = arr_notification;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_list_item, parent, false);
        SetFonts.setFontToAdapter(context, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NotificationItems item = arr_notification.get(position);
        holder.txt_message.setText(item.Message);
        holder.txt_time.setText(item.Time);
        // Check 1 paints the selected color. Any other value paints white.
        holder.itemView.setBackgroundColor(context.getResources().getColor(item.Check == 1 ? R.color.notification_selected : R.color.white));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Flips 0 to 1 and 1 to 0.
                item.Check = 1 - item.Check;
                // These static buttons must already be set by NotificationsActivity before any
                // long press.
                NotificationsActivity.btn_select_all.setVisibility(View.VISIBLE);
                NotificationsActivity.btn_delete_notification.setVisibility(View.VISIBLE);
                // The holder's current position is used rather than the position captured at bind
                // time, because rows may have moved since the bind.
                notifyItemChanged(holder.getAdapterPosition());
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arr_notification.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_message, txt_time;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_message = (TextView) itemView.findViewById(R.id.txt_message);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }
}
