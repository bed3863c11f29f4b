/*
 * Shows a list of lab-result recommendations, each as an image and a line of text, in a
 * RecyclerView. onCreateViewHolder inflates item_lab_result_recommendation, and ViewHolder binds
 * the two views and sets the description font. onBindViewHolder copies the item's image resource
 * and recommendation text into them.
 */
package com.brinonia.myblood.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.LabResultRecommendations;
import com.brinonia.myblood.utils.Utils;

import java.util.ArrayList;

public class LabResultRecommendationsAdapter extends RecyclerView.Adapter<LabResultRecommendationsAdapter.ViewHolder> {
    private ArrayList<LabResultRecommendations> listRecommendations;

    public LabResultRecommendationsAdapter(ArrayList<LabResultRecommendations> listRecommendations) {
        this.listRecommendations = listRecommendations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lab_result_recommendation, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null or empty list leaves the row untouched. Otherwise the item at position supplies
        // an int that goes straight to setImageResource, so getImage must return a drawable
        // resource id.
        if (holder != null && listRecommendations != null && listRecommendations.size() != 0) {
            String text = listRecommendations.get(position).getRecommendation();
            int imageSrc = listRecommendations.get(position).getImage();

            holder.imgLRItemPic.setImageResource(imageSrc);

            // Null or empty text is cleared so a reused row drops the previous recommendation.
            if (!Utils.isNullOrEmpty(text))
                holder.tvLRItemDescription.setText(text);
            else
                holder.tvLRItemDescription.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here; a size of zero gives an empty list.
        return listRecommendations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imgLRItemPic)
        ImageView imgLRItemPic;
        @BindView(R.id.tvLRItemDescription)
        TextView tvLRItemDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLRItemDescription);
        }
    }
}
