/*
 * Backs the navigation drawer list. Each row is inflated from item_nav_drawer and bound to a
 * ViewHolder, then filled from the map at its position with title text and an icon resource. A tap
 * on the row hands that position to MainActivity.displayFragment, so the list order decides which
 * page each row opens.
 */
package com.brinonia.myblood.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.MainActivity;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer menu rows: each item holds a "title" string and an "icon" drawable id. A tap shows
 * the page at that row's position in MainActivity.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {
    /**
     * Cast to MainActivity on click, so the adapter must be created with that activity as its
     * context.
     */
    private Context mContext;
    /**
     * Held as passed in, and its size drives getItemCount.
     */
    private List<HashMap<String, Object>> menuItems;

    public NavigationDrawerAdapter(Context context, List<HashMap<String, Object>> menuItems) {
        this.mContext = context;
        this.menuItems = menuItems;
    }

    @Override
    public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nav_drawer, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.ViewHolder holder, final int position) {
        HashMap<String, Object> item = menuItems.get(position);
        // The casts throw ClassCastException if "title" is not a String or "icon" is not an
        // Integer. A missing "icon" unboxes null and throws NullPointerException.
        holder.tvNavDrawerTitle.setText((String) item.get("title"));
        holder.imgNavDrawerIcon.setImageResource((Integer) item.get("icon"));
        // Each bind sets a new listener that captures this bind's position, replacing the one from
        // the holder's previous row.
        holder.mrlNavDrawerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).displayFragment(position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mrlNavDrawerItem)
        MaterialRippleLayout mrlNavDrawerItem;
        @BindView(R.id.imgNavDrawerIcon)
        ImageView imgNavDrawerIcon;
        @BindView(R.id.tvNavDrawerTitle)
        TextView tvNavDrawerTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The font is set once per holder, not per bind, since recycled holders keep it.
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvNavDrawerTitle);
        }
    }
}
