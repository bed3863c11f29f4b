/*
 * Shows laboratories as markers on a Google map and lets the user call one or get directions to
 * it. onActivityCreated requests the map only when online, otherwise it shows a no-network label
 * instead; init creates both lists before the asynchronous map callbacks can use them. Once the
 * map is ready and has loaded, a background Parse query fills mListLaboratories and populateMap
 * adds one tagged marker per laboratory, then fits the camera around them. Tapping an info window
 * maps the marker back to its laboratory through that tag and opens an action sheet for dialing or
 * navigation. onDestroyView cancels any pending query.
 */
package com.brinonia.myblood.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brinonia.myblood.R;
import com.brinonia.myblood.adapters.CustomInfoWindowAdapter;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Laboratories;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentLocation extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener  {
    /**
     * Last instance built by newInstance; getInstance returns it, and it stays null until
     * newInstance has been called.
     */
    private static FragmentLocation fragmentLocation = null;

    /**
     * Fixed point used only by setCurrentPosition, both for the camera target and for the
     * reverse-geocoded marker.
     */
    private static final double LOCATION_LAT = 14.557480;
    private static final double LOCATION_LON = 121.017348;
    /**
     * Package names checked with Utils.isAppExist before navigating, and passed to the store
     * fallback when the app is missing.
     */
    private static final String LOCATION_GOOGLE_MAPS = "com.google.android.apps.maps";
    private static final String LOCATION_WAZE = "com.waze";

    /**
     * Shown in place of the map when initMap finds the device offline.
     */
    @BindView(R.id.tvLocationNoNet)
    TextView tvLocationNoNet;

    /**
     * Assigned only in onMapReady; everything that touches it runs from the map-loaded callback or
     * later.
     */
    private GoogleMap gMap;

    /**
     * Kept so that a running fetch can be cancelled before a new one starts and when the view is
     * destroyed.
     */
    private ParseQuery<Laboratories> queryLaboratories;

    private List<Laboratories> mListLaboratories;
    /**
     * Markers added by populateMap, each tagged with its laboratory's object id so that
     * onInfoWindowClick can find the laboratory again.
     */
    private ArrayList<Marker> mListLabMarkers;

    // most recently added laboratory marker
    private Marker currentLabMarker;

    public FragmentLocation() {
    }

    /**
     * Builds the fragment with an empty argument bundle and remembers it in the static field.
     */
    public static FragmentLocation newInstance() {
        final Bundle args = new Bundle();
        fragmentLocation = new FragmentLocation();
        fragmentLocation.setArguments(args);

        return fragmentLocation;
    }

    public static FragmentLocation getInstance() {
        return fragmentLocation;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching to the fragment manager; the binding
        // fills tvLocationNoNet for later calls.
        View view = inflater.inflate(R.layout.location_layout, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLocationNoNet);

        // initMap only starts the asynchronous map request, so init still creates the lists before
        // onMapReady or the data callback can reach them.
        initMap();

        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The query is cancelled only while the hosting activity is still alive, for example when
        // this view is replaced.
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            cancelLaboratoriesQuery();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            gMap = googleMap;

            // Gestures stay disabled until the laboratory query returns, when the callback in
            // getAndLoadData turns them back on.
            gMap.getUiSettings().setAllGesturesEnabled(false);
            gMap.getUiSettings().setMapToolbarEnabled(false);

            // Show option menu for the location
            gMap.setOnInfoWindowClickListener(this);

            // Set custom adapter
            gMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));

            // The data fetch waits until the map has finished loading, so markers and the bounds
            // animation act on a ready map.
            gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    getAndLoadData();
                }
            });
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The outer loop finds the stored marker whose id equals the tapped one and reads its tag,
        // the laboratory object id. The inner loop then finds the laboratory with that id and
        // opens the menu with its phone numbers. For example, if the tapped marker matches a
        // stored marker tagged "abc", the laboratory whose objectId is "abc" supplies the mobile
        // and landline numbers. The break leaves only the inner loop.
        if (marker != null) {
            if (isHasMarkerList() && isLabListHasData()) {
                // check through all markers
                for (int i = 0; i < mListLabMarkers.size(); i++) {
                    String markerId = mListLabMarkers.get(i).getId();
                    String markerTag = mListLabMarkers.get(i).getTag().toString();

                    if (!Utils.isNullOrEmpty(markerId)) {
                        // get according marker
                        if (markerId.equalsIgnoreCase(marker.getId())) {
                            // search on the list until it found laboratory
                            for (int x=0; x<mListLaboratories.size(); x++) {
                                String objId = mListLaboratories.get(x).getObjectId();
                                String mobile = mListLaboratories.get(x).getMobile();
                                String landLine = mListLaboratories.get(x).getLandline();

                                if (!Utils.isNullOrEmpty(markerTag) && !Utils.isNullOrEmpty(objId)) {
                                    if (objId.equalsIgnoreCase(markerTag)) {
                                        showLocationOptionMenu(
                                                marker.getPosition().latitude,
                                                marker.getPosition().longitude,
                                                mobile,
                                                landLine);

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }  else {
                // Reached when either list is empty, so the tap cannot be matched to a laboratory.
                Utils.promptMessage(getView(), getResources().getString(R.string.error_tag_generic), true);
            }
        }
    }

    private void init() {
        // init the list for markers
        mListLabMarkers = new ArrayList<>();

        // init the list for the laboratories
        mListLaboratories = new ArrayList<>();
    }

    /**
     * The map is a child fragment of this layout. When offline it is hidden and never requested,
     * so no data is loaded either.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.mapView);

        if (mapFragment != null) {
            if (MyBloodApp.isOnline()) {
                mapFragment.getMapAsync(this);
            } else {
                mapFragment.getView().setVisibility(View.GONE);
                tvLocationNoNet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a marker only for laboratories with usable coordinates. The snippet is the full
     * address, followed by the email when present, and the title falls back to the coordinates.
     * For example, an unnamed laboratory at 14.5, 121.0 gets the title "14.5, 121.0".
     */
    private void populateMap() {
        // add the marker for each laboratory
        if (isLabListHasData()) {
            for (int i=0; i<mListLaboratories.size(); i++) {
                String id = mListLaboratories.get(i).getObjectId();
                double latitude = mListLaboratories.get(i).getLatitude();
                double longitude = mListLaboratories.get(i).getLongitude();
                String labName = mListLaboratories.get(i).getName();
                String email = mListLaboratories.get(i).getEmail();
                String fullAddress = mListLaboratories.get(i).getFullLabAddress();

                // A laboratory with either coordinate exactly 0.0 gets no marker, so it can never
                // be tapped or reached from the menu.
                if ((latitude != 0.0) && (longitude != 0.0)) {
                    String tempSnippet = fullAddress;

                    // append email
                    if (!Utils.isNullOrEmpty(email)) {
                        tempSnippet += "\n\n"+getResources().getString(R.string.location_email_tag)+" "+email;
                    }

                    String tempTitle = labName;

                    if (Utils.isNullOrEmpty(labName)) {
                        tempTitle = latitude+", "+longitude;
                    }

                    currentLabMarker = gMap.addMarker(new MarkerOptions()
                            .position(new LatLng(latitude,longitude))
                            .title(tempTitle)
                            .snippet(tempSnippet)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_location)));

                    if (currentLabMarker != null) {
                        // The object id tag is the only link from a marker back to its laboratory.
                        currentLabMarker.setTag(id);

                        mListLabMarkers.add(currentLabMarker);
                    }
                }
            }

            // Runs once after all markers are added, so the bounds cover every one of them.
            setZoomForMarkers();
        }
    }

    private void getAndLoadData() {
        // cancelLaboratoriesQuery runs first so that an older request cannot fire its callback
        // after this one.
        startProgressLoading();

        cancelLaboratoriesQuery();

        queryLaboratories = Laboratories.getQuery(false);

        queryLaboratories.findInBackground(new FindCallback<Laboratories>() {
            @Override
            public void done(List<Laboratories> objects, ParseException e) {
                // The callback can arrive after the fragment has been removed, and then
                // getResources and getView would no longer be usable.
                if (!checkFragmentIfExist()) return;

                stopProgressLoading();

                // enable map gesture after fetching the data
                gMap.getUiSettings().setAllGesturesEnabled(true);

                // On error the message is shown; an empty or null result keeps the previous lists
                // and adds no markers.
                if (e != null) {
                    Utils.promptMessage(getView(), e.getLocalizedMessage(), true);
                } else {
                    // ignore null or zero results
                    if ((objects != null) && (objects.size() != 0)) {
                        mListLaboratories.clear();
                        mListLaboratories.addAll(objects);

                        populateMap();
                    }
                }
            }
        });
    }

    private void cancelLaboratoriesQuery() {
        if (queryLaboratories != null) {
            queryLaboratories.cancel();
            queryLaboratories = null;
        }
    }

    /**
     * Removes the most recent laboratory marker from the map, although it stays in
     * mListLabMarkers. It then flies to the fixed point at zoom 15 and, when the animation
     * finishes, adds a marker whose snippet is the reverse-geocoded address and opens its info
     * window.
     */
    private void setCurrentPosition() {
        // remove the current laboratory marker
        if (currentLabMarker != null) {
            currentLabMarker.remove();
            currentLabMarker = null;
        }

        final LatLng latLng = new LatLng(LOCATION_LAT,LOCATION_LON);

        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15),
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Geocoding starts only after the camera animation finishes; a cancelled
                        // animation adds no marker.
                        String currentLocation = reverseGeocode(LOCATION_LAT, LOCATION_LON);
                        currentLabMarker = gMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(LOCATION_LAT+", "+LOCATION_LON)
                                .snippet(currentLocation)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_location)));

                        currentLabMarker.showInfoWindow();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
    }

    /**
     * Fits all markers into a box 70% of the screen size, leaving room for an info window. For
     * example, on a 1080x1920 screen zW is 324 and zH is 576, so the bounds fit 756x1344 pixels
     * with 15 pixels of padding.
     */
    private void setZoomForMarkers() {
        if (isHasMarkerList()) {
            // if there is an opened info window, close it first
            hideMarkersInfoWindow();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker marker : mListLabMarkers) {
                builder.include(marker.getPosition());
            }

            LatLngBounds bounds = builder.build();
            int padding = 15;

            // padding for the marker(info window)
            int zW = (int) Math.round(getResources().getDisplayMetrics().widthPixels * 0.30);
            int zH = (int) Math.round(getResources().getDisplayMetrics().heightPixels * 0.30);

            int width = getResources().getDisplayMetrics().widthPixels - zW;
            int height = getResources().getDisplayMetrics().heightPixels - zH;

            gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding),
                    new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // whenever there is a single marker, show its window
                    if (mListLabMarkers.size() == 1) {
                        mListLabMarkers.get(0).showInfoWindow();
                    }
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            });
        }
    }

    /**
     * Closes any open info window so that it does not stay on screen during the camera move.
     */
    private void hideMarkersInfoWindow() {
        if (isHasMarkerList()) {
            for (Marker marker : mListLabMarkers) {
                if (marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * Starts from the not-found string, which is also returned when the geocoder finds nothing or
     * throws IOException. The first result's address lines are joined with spaces, so lines "A"
     * and "B" give "A B " with a trailing space.
     */
    private String reverseGeocode(double latitude, double longitude) {
        String currLocation = getResources().getString(R.string.location_not_found);
        Geocoder gc = new Geocoder(getActivity(), Locale.getDefault());

        try {
            List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
            StringBuilder sb = new StringBuilder();
            if (addresses.size() > 0) {
                Address address = addresses.get(0);

                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    sb.append(address.getAddressLine(i)).append(" ");

                currLocation = sb.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return currLocation;
    }

    /**
     * Items are, in order, the mobile number if present, the landline if present, then Google Maps
     * and Waze. The last two positions therefore always mean navigation, whatever the list's
     * length.
     */
    private void showLocationOptionMenu(final double lat, final double lon,
                                        final String mobile, final String landLine) {

        final ArrayList<DialogMenuItem> temp = new ArrayList<>();

        if (!Utils.isNullOrEmpty(mobile)) {
            temp.add(new DialogMenuItem(mobile, 0));
        }

        if (!Utils.isNullOrEmpty(landLine)) {
            temp.add(new DialogMenuItem(landLine, 0));
        }

        temp.add(new DialogMenuItem(getResources().getString(R.string.location_view_maps),0));
        temp.add(new DialogMenuItem(getResources().getString(R.string.location_view_waze),0));

        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), temp, getView());
        dialog.cornerRadius(15);
        dialog.dividerHeight(1);
        dialog.dividerColor(Color.BLACK);
        dialog.isTitleShow(false);
        dialog.cancelText(getResources().getString(R.string.location_cancel));

        // The same red resource is read with ContextCompat on M and above, and with
        // Resources.getColor below that.
        dialog.itemTextColor((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? ContextCompat.getColor(getActivity(), R.color.red)
                : getResources().getColor(R.color.red));

        dialog.cancelText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? ContextCompat.getColor(getActivity(), R.color.red)
                : getResources().getColor(R.color.red));

        dialog.show();

        // Every choice dismisses the sheet after its action has been started.
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with only a landline, temp holds landline, Maps and Waze. Position 0
                // falls through to the phone branch and, since mobile is empty, dials the
                // landline. Position 1 is a phone item only when both numbers exist, so it is
                // always the landline.
                if (position == (temp.size()-2)) {
                    getDirectionsViaGoogle(lat, lon);
                } else if (position == (temp.size()-1)) {
                    getDirectionsViaWaze(lat, lon);
                } else {
                    String number = "";

                    if (position == 0) {
                        if (!Utils.isNullOrEmpty(mobile)) {
                            number = mobile;
                        } else if (!Utils.isNullOrEmpty(landLine)) {
                            number = landLine;
                        }
                    } else if (position == 1) {
                        number = landLine;
                    }

                    callLaboratory(number);
                }

                dialog.dismiss();
            }
        });
    }

    private void startProgressLoading() {
    }

    private void stopProgressLoading() {
    }

    /**
     * Opens the store app's page for the package; if no activity handles the market scheme, it
     * falls back to the web store page.
     */
    private void errorSharingInstallApp(final String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName+"&hl=en")));
        }
    }

    private void callLaboratory(final String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call; an empty number gives just "tel:".
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Needs the Maps app installed and the current position strings from MyBloodApp. It builds a
     * driving-directions URL from that position to the marker and targets the Maps activity by
     * class name.
     */
    private void getDirectionsViaGoogle(final double dLat, final double dLon) {
        boolean exist = Utils.isAppExist(getActivity(), LOCATION_GOOGLE_MAPS);

        if (exist) {
            if (!Utils.isNullOrEmpty(MyBloodApp.currentLatitude) &&
                    !Utils.isNullOrEmpty(MyBloodApp.currentLongitude)) {
                String url = "http://maps.google.com/maps?saddr="
                        +MyBloodApp.currentLatitude+","+MyBloodApp.currentLongitude+
                        "&daddr=" +dLat+","+dLon+ "&dirflg=d";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                intent.setClassName(LOCATION_GOOGLE_MAPS,
                        "com.google.android.maps.MapsActivity");

                startActivity(intent);
            } else {
                Utils.promptMessage(getView(), getResources().getString(R.string.location_current_not_found), true);
            }
        } else {
            errorSharingInstallApp(LOCATION_GOOGLE_MAPS);
        }
    }

    private void getDirectionsViaWaze(final double dLat, final double dLon) {
        boolean exist = Utils.isAppExist(getActivity(), LOCATION_WAZE);

        if (exist) {
            // navigate=yes asks Waze to start navigating to the given point rather than just show
            // it.
            String url = "waze://?ll="+dLat+","+dLon+"&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            errorSharingInstallApp(LOCATION_WAZE);
        }
    }

    /**
     * False when the list is null or empty; onInfoWindowClick and populateMap rely on this before
     * indexing into it.
     */
    private boolean isLabListHasData() {
        return ((mListLaboratories != null) && (mListLaboratories.size() != 0));
    }

    private boolean isHasMarkerList() {
        return ((mListLabMarkers != null) && (mListLabMarkers.size() != 0));
    }

    /**
     * False while the fragment is being removed or once it is no longer attached, so a late
     * callback stops before it touches the map, views or resources.
     */
    private boolean checkFragmentIfExist() {
        if (this.isRemoving() || !this.isAdded()) {
            return false;
        }
        return true;
    }
}
