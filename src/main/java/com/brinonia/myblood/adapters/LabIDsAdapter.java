/*
 * Lists a member's lab reference ids in a RecyclerView owned by ActivityLabIDList. Each row shows
 * the reference id, an elapsed-time phrase for when the entry was added, and either the collection
 * date of its lab results or a waiting label. Tapping a row passes its id back to the activity
 * through setCurrentLabId. The activity also serves as the context for colours and strings.
 */
package com.brinonia.myblood.adapters;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.ActivityLabIDList;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.Utils;

import java.util.List;

public class LabIDsAdapter extends RecyclerView.Adapter<LabIDsAdapter.ViewHolder> {
    /**
     * Acts both as the Context for resource lookups and as the receiver of row taps.
     */
    private ActivityLabIDList activityLabIDList;
    private List<MemberData> labIDs;

    public LabIDsAdapter(ActivityLabIDList activityLabIDList, List<MemberData> labIDs) {
        this.activityLabIDList = activityLabIDList;
        this.labIDs = labIDs;
    }

    @Override
    public LabIDsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lab_id, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LabIDsAdapter.ViewHolder holder, int position) {
        if (holder != null) {
            // position is below getItemCount, which is the list size, so get stays in range.
            final MemberData labIdItem = labIDs.get(position);

            if (labIdItem != null) {
                final String labId = labIdItem.getReferenceId();
                final LabResults labResults = labIdItem.getLabResults();
                String lapseTime = DateUtils.getElapsedTime(labIdItem.getCreatedAt());

                // Every row first gets the same base colours, so a recycled holder starts from a
                // known state before the test-date branch below sets that view's colour.
                holder.llItemLabId.setBackgroundColor(Color.TRANSPARENT);
                holder.tvLabIdItemTag.setTextColor(ContextCompat.getColor(activityLabIDList, R.color.gray));
                holder.tvLabIdItemDateTag.setTextColor(ContextCompat.getColor(activityLabIDList, R.color.gray));
                holder.tvLabIdLapseTime.setTextColor(ContextCompat.getColor(activityLabIDList, R.color.gray));
                holder.tvLabIdItemLabId.setTextColor(Color.BLACK);
                holder.tvLabIdItemTestDate.setTextColor(Color.BLACK);

                // Two cases show the waiting label in gray: no LabResults at all, or a collection
                // date that formats to null or empty text. Otherwise the date appears in MMMM dd,
                // yyyy form in black.
                if (labResults != null) {
                    String labTaken = DateUtils.dateToString("MMMM dd, yyyy", labResults.getDateCollected());

                    if (!Utils.isNullOrEmpty(labTaken)) {
                        holder.tvLabIdItemTestDate.setText(labTaken);
                        holder.tvLabIdItemTestDate.setTextColor(Color.BLACK);
                    }
                    else {
                        holder.tvLabIdItemTestDate.setText(activityLabIDList.getResources().getString(R.string.lab_id_waiting_tag));
                        holder.tvLabIdItemTestDate.setTextColor(ContextCompat.getColor(activityLabIDList, R.color.gray));
                    }
                }
                else {
                    holder.tvLabIdItemTestDate.setText(activityLabIDList.getResources().getString(R.string.lab_id_waiting_tag));
                    holder.tvLabIdItemTestDate.setTextColor(ContextCompat.getColor(activityLabIDList, R.color.gray));
                }

                // Empty text is set explicitly so a recycled row does not keep the previous
                // entry's id or lapse phrase.
                if (!Utils.isNullOrEmpty(labId))
                    holder.tvLabIdItemLabId.setText(labId);
                else
                    holder.tvLabIdItemLabId.setText("");

                // The elapsed text is lower-cased and prefixed, so a value such as "2 Days Ago"
                // shows as "Added 2 days ago".
                if (!Utils.isNullOrEmpty(lapseTime))
                    holder.tvLabIdLapseTime.setText("Added " + lapseTime.toLowerCase());
                else
                    holder.tvLabIdLapseTime.setText("");

                // labId is final so the listener captures this row's own id. Each bind replaces
                // the listener, so a reused holder reports the entry it currently shows.
                holder.mrlItemLabId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activityLabIDList.setCurrentLabId(labId);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return labIDs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvLabIdItemTag)
        TextView tvLabIdItemTag;
        @BindView(R.id.tvLabIdItemDateTag)
        TextView tvLabIdItemDateTag;
        @BindView(R.id.mrlItemLabId)
        MaterialRippleLayout mrlItemLabId;
        @BindView(R.id.llItemLabId)
        LinearLayout llItemLabId;
        @BindView(R.id.tvLabIdLapseTime)
        TextView tvLabIdLapseTime;
        @BindView(R.id.tvLabIdItemLabId)
        TextView tvLabIdItemLabId;
        @BindView(R.id.tvLabIdItemTestDate)
        TextView tvLabIdItemTestDate;

        /**
         * Fonts are applied once per holder at creation rather than at each bind, since the views
         * persist across reuse; only the lab id is set bold.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdItemTag);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdItemDateTag);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdLapseTime);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvLabIdItemLabId);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLabIdItemTestDate);
        }
    }
}
