/*
 * Shows the stored notifications for the current pump's number and lets the user select all of
 * them and delete them. On opening, it deletes from storage every entry whose Message and Time
 * both equal the previous entry's. It then reloads the list, reverses it and passes each remaining
 * id to updateNotification. Selection lives in each item's Check field (1 selected, 0 not), and
 * select-all, delete and back all change that field or storage and then rebuild the adapter from
 * the current list.
 */
package com.melsatra.smartkheti.starter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melsatra.smartkheti.starter.R;
import com.melsatra.smartkheti.starter.adapter.NotificationListAdapter;
import com.melsatra.smartkheti.starter.datahelper.DataHelper;
import com.melsatra.smartkheti.starter.module.NotificationItems;
import com.melsatra.smartkheti.starter.util.MyLog;
import com.melsatra.smartkheti.starter.util.SetFonts;
import com.melsatra.smartkheti.starter.util.SharePref;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationsActivity extends AppCompatActivity {

    Activity context = NotificationsActivity.this;

    RecyclerView recycler_notification;
    RecyclerView.LayoutManager layoutManager;

    ArrayList<NotificationItems> arr_notification_list = new ArrayList<>();
    ArrayList<NotificationItems> arr_notification_list_temp = new ArrayList<>();

    DataHelper dataHelper;

    /**
     * Static, so they can be reached without an instance; each onCreate overwrites them with the
     * buttons of the screen being created.
     */
    public static ImageButton btn_select_all, btn_delete_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);


        SetFonts.setFontToActivity(context);

        dataHelper = new DataHelper(context);

        recycler_notification = (RecyclerView) findViewById(R.id.recycler_notification);
        layoutManager = new LinearLayoutManager(this);

        arr_notification_list = dataHelper.getNotificationList(SharePref.getPumpMobile(context));
        // Assigns the same list object, not a copy, so both names see the same items during the
        // duplicate scan.
        arr_notification_list_temp = arr_notification_list;
        MyLog.e("***", "" + arr_notification_list.size());

        for (int i = 0; i < arr_notification_list_temp.size(); i++) {
            // Compares each entry with the one before it, ignoring case: for rows x at 10:00, x at
            // 10:00 and x at 10:05, only the second is deleted. Deletions touch storage only, so
            // the list and its indices stay unchanged during the loop.
            if (i != 0 && arr_notification_list_temp.get(i).Message.equalsIgnoreCase(arr_notification_list.get(i - 1).Message) && arr_notification_list_temp.get(i).Time.equalsIgnoreCase(arr_notification_list.get(i - 1).Time)) {
                dataHelper.deleteOneNotification("" + arr_notification_list.get(i).Id, SharePref.getPumpMobile(context));
            }
        }
        arr_notification_list.clear();
        // Reloading picks up the deletions made above.
        arr_notification_list = dataHelper.getNotificationList(SharePref.getPumpMobile(context));

        // Reverses the stored order; the delete handler reverses again after reloading, so both
        // displays use the same order.
        Collections.reverse(arr_notification_list);
        recycler_notification.setHasFixedSize(true);
        recycler_notification.setLayoutManager(layoutManager);
        recycler_notification.setAdapter(new NotificationListAdapter(context, arr_notification_list));


        btn_select_all = (ImageButton) findViewById(R.id.btn_select_all);
        btn_delete_notification = (ImageButton) findViewById(R.id.btn_delete_notification);


        // Every displayed id is passed to updateNotification each time the screen opens.
        for (int i = 0; i < arr_notification_list.size(); i++) {
            dataHelper.updateNotification("" + arr_notification_list.get(i).Id);
        }


        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupButtonClick(v);

            }
        });
        btn_delete_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts as it deletes, so three checked rows give a toast of 3 followed by the
                // deleted message, and it still shows 0 when nothing is checked.
                int count = 0;
                for (int i = 0; i < arr_notification_list.size(); i++) {
                    MyLog.e("id =", "" + arr_notification_list.get(i).Check);
                    if (arr_notification_list.get(i).Check == 1) {
                        dataHelper.deleteOneNotification("" + arr_notification_list.get(i).Id, SharePref.getPumpMobile(context));
                        count++;
                    }
                }
                Toast.makeText(context, count + " " + getString(R.string.notifica_deleted), Toast.LENGTH_SHORT).show();

                arr_notification_list.clear();
                // The reload replaces the in-memory items, so the shown list matches storage after
                // deletion.
                arr_notification_list = dataHelper.getNotificationList(SharePref.getPumpMobile(context));

                Collections.reverse(arr_notification_list);
                recycler_notification.setAdapter(new NotificationListAdapter(context, arr_notification_list));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selectall, menu);
        return true;
    }

    /**
     * Routes through onBackPressed, so a back triggered from a view also clears the selection
     * first.
     */
    public void goBack(View v) {
        onBackPressed();
    }

    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.menu_selectall, popup.getMenu());

        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.select_all:
                                // Because the menu callback already runs on the UI thread,
                                // runOnUiThread runs this at once, so the flags are set before the
                                // adapter is rebuilt.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < arr_notification_list.size(); i++) {
                                            arr_notification_list.get(i).Check = 1;
                                        }
                                    }
                                });
                                recycler_notification.setAdapter(new NotificationListAdapter(context, arr_notification_list));
                                break;
                        }
                        return true;
                    }
                });

        // The menu is shown through MenuPopupHelper rather than the PopupMenu itself, so its icons
        // can be forced visible and the menu aligned to the end edge.
        MenuPopupHelper menuHelper = new MenuPopupHelper(context, (MenuBuilder) popup.getMenu(), button);
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();


    }


    @Override
    public void onBackPressed() {
        // Back first clears any selection, rebuilds the list and hides both buttons, and it
        // finishes only when nothing was checked. With two rows checked, the first back unchecks
        // them and the second closes the screen.
        boolean isenter = false;
        for (int i = 0; i < arr_notification_list.size(); i++) {
            if (arr_notification_list.get(i).Check == 1) {
                arr_notification_list.get(i).Check = 0;
                isenter = true;
            }

        }
        if (isenter == true) {
            recycler_notification.setAdapter(new NotificationListAdapter(context, arr_notification_list));
            btn_delete_notification.setVisibility(View.GONE);
            btn_select_all.setVisibility(View.GONE);
        }
        if (isenter == false) {
            finish();
        }

    }


}
