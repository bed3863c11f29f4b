/*
 * Supplies Google Maps with a full replacement info window for a tapped marker: getInfoWindow
 * inflates custom_info_window, copies the marker's title and snippet into its two text views and
 * passes each view to MyBloodApp.changeFont, while getInfoContents returns null. The constructor's
 * context is used only to get the LayoutInflater.
 */
package com.brinonia.myblood.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context mContext;

    public CustomInfoWindowAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Starts null so a null marker yields null, which the maps API treats as no custom frame
        // and then falls back to getInfoContents.
        View view = null;

        if (marker != null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.custom_info_window, null);

            if (view != null) {
                TextView tvInfoWindowName = (TextView) view.findViewById(R.id.tvInfoWindowName);
                TextView tvInfoWindowAddress = (TextView) view.findViewById(R.id.tvInfoWindowAddress);

                tvInfoWindowName.setText(marker.getTitle());
                tvInfoWindowAddress.setText(marker.getSnippet());

                MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, tvInfoWindowName);
                MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvInfoWindowAddress);
            }
        }

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
