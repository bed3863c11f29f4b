/*
 * Backs a notifications list. Rows come from item_notification, and onBindViewHolder fills in the
 * message and elapsed time of the Notifications object at that position. Each ViewHolder sets its
 * fonts once when it is created.
 */
package com.brinonia.myblood.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Notifications;
import com.brinonia.myblood.utils.DateUtils;

import java.util.List;

/**
 * Lists Notifications: each row shows the message and how long ago it was created, e.g.
 * "2 Hours Ago". The list is held as passed in, so changes to it need a notify call.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private List<Notifications> notifications;

    public NotificationAdapter(List<Notifications> notifications) {
        this.notifications = notifications;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.ViewHolder holder, int position) {
        Notifications notification = notifications.get(position);
        holder.tvNotifMessage.setText(notification.getMessage());
        // The age is computed at bind time, so it does not advance while the row stays on screen.
        holder.tvNotifTime.setText(DateUtils.getElapsedTime(notification.getCreatedAt()));
    }

    @Override
    public int getItemCount() {
        // Reads the list's size on every call, so added items appear after a notify call.
        return notifications.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvNotifMessage)
        TextView tvNotifMessage;
        @BindView(R.id.tvNotifTime)
        TextView tvNotifTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Regular for the message and light for the time. Set in the holder, so recycled rows
            // keep them.
            MyBloodApp.changeFont(MyBloodApp.fontRobotoRegular, tvNotifMessage);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvNotifTime);
        }
    }
}
