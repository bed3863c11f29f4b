/*
 * Shows a list of Events as parallax image cards in a RecyclerView. onCreateViewHolder inflates
 * item_events, and ViewHolder binds its views and sets fonts. onBindViewHolder then fills in the
 * picture, title and a published line for the event at the position, and ends by calling reUse on
 * the holder's background image. The context is used for Picasso and string resources.
 */
package com.brinonia.myblood.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Events;
import com.brinonia.myblood.parallaxrecyclerview.ParallaxImageView;
import com.brinonia.myblood.parallaxrecyclerview.ParallaxViewHolder;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {
    private Context mContext;
    private List<Events> eventsList;

    public EventsAdapter(Context context, List<Events> eventsList) {
        this.mContext = context;
        this.eventsList = eventsList;
    }

    @Override
    public EventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_events, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventsAdapter.ViewHolder holder, int position) {
        // If any of these checks fails, the recycled row keeps showing whatever it held before.
        if (holder != null && eventsList != null && eventsList.size() != 0) {
            final Events eventsItem = eventsList.get(position);

            if (eventsItem != null) {
                String photo = eventsItem.getPhotoUrl();
                String title = eventsItem.getTitle();
                String datePublished = DateUtils.dateToString("dd MMMM yyyy", eventsItem.getCreatedAt());

                // Picasso shows img_placeholder while loading. RGB_565 stores two bytes per pixel
                // instead of four, fit sizes the request to the view's measured bounds, centerCrop
                // fills them and noFade drops the fade-in. A null or empty URL sets the
                // placeholder directly, so a recycled row does not keep the previous event's
                // image.
                if (!Utils.isNullOrEmpty(photo))
                    Picasso.with(mContext)
                        .load(photo)
                        .placeholder(R.drawable.img_placeholder)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .centerCrop()
                        .noFade()
                        .into(holder.imgEventsPic);
                else
                    holder.imgEventsPic.setImageResource(R.drawable.img_placeholder);

                holder.tvEventsName.setText(title);

                // When the date formats to text, the line reads the events_published_tag string, a
                // space, then the date in dd MMMM yyyy form. With no date the view is GONE and
                // takes no space.
                if (!Utils.isNullOrEmpty(datePublished)) {
                    holder.tvEventsSubDetail.setVisibility(View.VISIBLE);
                    holder.tvEventsSubDetail.setText(mContext.getResources().getString(R.string.events_published_tag) + " " + datePublished);
                }
                else
                    holder.tvEventsSubDetail.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                holder.getBackgroundImage().reUse();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list must be non-null here even though
        // onBindViewHolder tolerates a null list.
        return eventsList.size();
    }

    public class ViewHolder extends ParallaxViewHolder {
        @BindView(R.id.imgEventsPic)
        ParallaxImageView imgEventsPic;
        @BindView(R.id.tvEventsName)
        TextView tvEventsName;
        @BindView(R.id.tvEventsSubName)
        TextView tvEventsSubDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvEventsName);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvEventsSubDetail);
        }

        /**
         * Tells the parallax base class which child holds the image; it must match the id bound to
         * imgEventsPic.
         */
        @Override
        public int getParallaxImageId() {
            return R.id.imgEventsPic;
        }
    }
}
