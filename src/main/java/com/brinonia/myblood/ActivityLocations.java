/*
 * Shows laboratory locations as map markers and offers directions or a phone call for a tapped
 * lab. When online, the map fragment's async callback sets up the map, and once the map has loaded
 * a background lab query runs. Its results fill mListLaboratories, and populateMap turns each lab
 * with coordinates into a marker tagged with the lab's object id, then fits the camera to all
 * markers. Tapping an info window maps the marker back to its lab through that tag and opens an
 * action sheet whose choices launch the dialer, a maps app or an app store page. The back actions
 * cancel any pending query before the screen closes.
 */
package com.brinonia.myblood;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.brinonia.myblood.adapters.CustomInfoWindowAdapter;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.Laboratories;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityLocations extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    // Default location if could not get location
    private static final double LOCATION_LAT = 14.55748;
    /**
     * Both constants feed setCurrentPosition, which uses them as the camera target, the marker
     * title and the reverse-geocoding input.
     */
    private static final double LOCATION_LON = 121.017348;

    // Checker for map apps
    private static final String LOCATION_GOOGLE_MAPS = "com.google.android.apps.maps";
    /**
     * These package names are passed to Utils.isAppExist and to the store-page fallback, and the
     * Google Maps one also targets the explicit activity of the directions intent.
     */
    private static final String LOCATION_WAZE = "com.waze";

    // Views
    @BindView(R.id.flLocationMain)
    FrameLayout flLocationMain;

    /**
     * Shown in place of the map fragment when the device is offline at startup.
     */
    @BindView(R.id.tvLocationNoNet)
    TextView tvLocationNoNet;

    // Progress
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;
    /**
     * flDimBg and loading are toggled together by startProgressLoading and stopProgressLoading,
     * which check both for null.
     */
    @BindView(R.id.loading)
    LoadingIndicatorView loading;

    // Vars
    private GoogleMap gMap;

    /**
     * Labs from the last successful query; cleared and refilled on each success, then read by
     * populateMap and onInfoWindowClick.
     */
    private List<Laboratories> mListLaboratories;
    /**
     * Markers added by populateMap, each tagged with its lab's object id; this tag is the only
     * link from a tapped marker back to its lab's phone numbers.
     */
    private ArrayList<Marker> mListLabMarkers;
    /**
     * Kept so the query can be cancelled; null when no query is pending or after cancellation.
     */
    private ParseQuery<Laboratories> queryLaboratories;

    /**
     * Holds the last marker added by populateMap, or the default-location marker from
     * setCurrentPosition, which removes the previous one before adding its own.
     */
    private Marker currentLabMarker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_layout);
        ButterKnife.bind(this);

        // initMap runs before init, but the lists that init creates are first read in the query
        // callback, which starts only after the map has loaded.
        initMap();
        init();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // When the callback gets no map, gMap stays unset and no data is loaded.
        if(googleMap != null) {
            gMap = googleMap;

            // Set settings of map
            gMap.getUiSettings().setAllGesturesEnabled(false);
            gMap.getUiSettings().setMapToolbarEnabled(false);
            gMap.setOnInfoWindowClickListener(this);
            gMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
            // Loading waits until the map has finished rendering, so the markers and the bounds
            // animation in setZoomForMarkers act on a drawn map.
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
        if(marker != null) {
            // Two-step lookup: find the stored marker whose id equals the tapped one, then the lab
            // whose object id equals that marker's tag, both compared case-insensitively. The
            // first matching lab opens the menu with the marker's position and the lab's numbers.
            // If no lab matches, nothing happens.
            if(isHasMarkerList() && isLabListHasData()) {
                for(int i=0; i<mListLabMarkers.size(); i++) {
                    String markerId = mListLabMarkers.get(i).getId();
                    String markerTag = mListLabMarkers.get(i).getTag().toString();

                    if(!Utils.isNullOrEmpty(markerId) && markerId.equalsIgnoreCase(marker.getId())) {
                        for(int x=0; x<mListLaboratories.size(); x++) {
                            String objId = mListLaboratories.get(x).getObjectId();
                            String mobile = mListLaboratories.get(x).getMobile();
                            String landLine = mListLaboratories.get(x).getLandline();
                            if(Utils.isNullOrEmpty(markerTag) || Utils.isNullOrEmpty(objId)
                                    || !objId.equalsIgnoreCase(markerTag)) {
                                continue;
                            } else {
                                showLocationOptionMenu(marker.getPosition().latitude,
                                        marker.getPosition().longitude,
                                        mobile, landLine);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Reached when no labs or no lab markers are held, so the tap can't be mapped to a
                // lab.
                Utils.promptMessage(flLocationMain, getResources().getString(R.string.error_tag_generic), true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any pending lab query before the activity closes.
        cancelLaboratoriesQuery();
        super.onBackPressed();
    }

    @OnClick(R.id.mrlBack)
    void back() {
        // Same cancellation as onBackPressed, for the on-screen back control, which then finishes
        // the activity directly.
        cancelLaboratoriesQuery();
        finish();
    }

    /**
     * Initialize variables
     */
    private void init() {
        mListLabMarkers = new ArrayList<>();
        mListLaboratories = new ArrayList<>();
    }

    /**
     * Initialize map fragment
     */
    private void initMap() {
        // Fonts are set even when offline, because the no-connection text may then be shown.
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvPageTitle));
        MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvLocationNoNet);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().
                                    findFragmentById(R.id.mapView);

        // Offline, getMapAsync is never called, so onMapReady and the data load never run; the map
        // view is hidden and only the no-connection text shows.
        if(mapFragment != null) {
            if(MyBloodApp.isOnline())
                mapFragment.getMapAsync(this);
            else {
                mapFragment.getView().setVisibility(View.GONE);
                tvLocationNoNet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Populate map with data from server
     */
    private void populateMap() {
        if(isLabListHasData()) {
            for(int i=0; i<mListLaboratories.size(); i++) {
                final String id = mListLaboratories.get(i).getObjectId();
                final double latitude = mListLaboratories.get(i).getLatitude();
                final double longitude = mListLaboratories.get(i).getLongitude();
                final String labName = mListLaboratories.get(i).getName();
                final String email = mListLaboratories.get(i).getEmail();
                final String fullAddress = mListLaboratories.get(i).getFullLabAddress();

                // A lab is skipped when either coordinate is exactly 0.0, so a lab at 0.0, 121.0
                // gets no marker and can't be tapped.
                if(latitude != 0.0 && longitude != 0.0) {
                    // The snippet is the full address, followed by a blank line, the email label
                    // and the email when an email exists.
                    String tempSnippet = fullAddress;
                    if(!Utils.isNullOrEmpty(email)) {
                        tempSnippet += "\n\n" + getResources().getString(R.string.location_email_tag) + " " + email;
                    }

                    String tempTitle = labName;
                    // An unnamed lab is titled with its coordinates, e.g. "10.5, 120.25".
                    if(Utils.isNullOrEmpty(labName)) {
                        tempTitle = latitude + ", " + longitude;
                    }

                    // After the loop, currentLabMarker refers to the last lab marker added.
                    currentLabMarker = gMap.addMarker(new MarkerOptions()
                            .position(new LatLng(latitude, longitude))
                            .title(tempTitle)
                            .snippet(tempSnippet)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_location)));
                    if(currentLabMarker != null) {
                        // The tag holds the lab's object id, which onInfoWindowClick matches to
                        // find the lab.
                        currentLabMarker.setTag(id);
                        mListLabMarkers.add(currentLabMarker);
                    }
                }
            }

            // Runs once after all markers are added; if no lab had usable coordinates, the marker
            // list stays empty and the camera does not move.
            setZoomForMarkers();
        }
    }

    /**
     * Get available location based on server
     */
    private void getAndLoadData() {
        // Progress stays visible until a query finishes. On first-query success it stops at once;
        // otherwise it stops only when the second query returns.
        startProgressLoading();

        // Any earlier pending query is cancelled, so only one callback chain fills the lists.
        cancelLaboratoriesQuery();
        queryLaboratories = Laboratories.getQuery(true);
        queryLaboratories.findInBackground(new FindCallback<Laboratories>() {
            @Override
            public void done(final List<Laboratories> objects, ParseException e) {
                // Results arriving after the activity has begun finishing are dropped.
                if(!isFinishing()) {
                    // Success needs no error and at least one lab; an empty result counts as
                    // failure and triggers the second query.
                    if (e == null && objects != null && objects.size() != 0) {
                        stopProgressLoading();
                        gMap.getUiSettings().setAllGesturesEnabled(true);
                        mListLaboratories.clear();
                        mListLaboratories.addAll(objects);
                        populateMap();
                    } else {
                        // The finished first query is released and a second one, built with
                        // getQuery(false), runs; its outcome is final.
                        cancelLaboratoriesQuery();
                        queryLaboratories = Laboratories.getQuery(false);
                        queryLaboratories.findInBackground(new FindCallback<Laboratories>() {
                            @Override
                            public void done(List<Laboratories> objects, ParseException e) {
                                if(!isFinishing()) {
                                    // Progress and gestures are restored whether or not this query
                                    // succeeds.
                                    stopProgressLoading();
                                    gMap.getUiSettings().setAllGesturesEnabled(true);

                                    // On failure the error's message is shown, or the generic
                                    // error text when the query gave no error but also no labs.
                                    if (e == null && objects != null && objects.size() != 0) {
                                        mListLaboratories.clear();
                                        mListLaboratories.addAll(objects);
                                        populateMap();
                                    } else
                                        Utils.promptMessage(flLocationMain, e != null ? e.getLocalizedMessage()
                                                : getResources().getString(R.string.error_tag_generic), true);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Cancel querying of laboratories
     */
    private void cancelLaboratoriesQuery() {
        // Nulling the field makes repeated calls no-ops.
        if(queryLaboratories != null) {
            queryLaboratories.cancel();
            queryLaboratories = null;
        }
    }

    /**
     * Set current position as center point of map create marker if existing.
     */
    private void setCurrentPosition() {
        // The previous current marker is removed first, so only one such marker is on the map at a
        // time.
        if(currentLabMarker != null) {
            currentLabMarker.remove();
            currentLabMarker = null;
        }

        final LatLng latLng = new LatLng(LOCATION_LAT, LOCATION_LON);
        // Zooms to level 15 on the default coordinates. The marker is added only when the
        // animation finishes, and nothing is added if it is cancelled.
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The snippet is the reverse-geocoded address, or the not-found text when the
                // lookup fails.
                String location = reverseGeocode(LOCATION_LAT, LOCATION_LON);
                currentLabMarker = gMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(LOCATION_LAT + ", " + LOCATION_LON)
                        .snippet(location)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_location)));

                currentLabMarker.showInfoWindow();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Set zoom and position for markers
     */
    private void setZoomForMarkers() {
        if(isHasMarkerList()) {
            // Open info windows are closed first, so after the move only the single-marker case
            // reopens one.
            hideMarkersInfoWindow();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(Marker marker : mListLabMarkers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            // The bounds are fitted into a box of 70% of the screen in each direction, with 15 px
            // padding. On a 1080 × 1920 screen, zW = 324 and zH = 576, giving 756 × 1344.
            int padding = 15;
            int zW = (int) Math.round(getResources().getDisplayMetrics().widthPixels * 0.3);
            int zH = (int) Math.round(getResources().getDisplayMetrics().heightPixels * 0.3);
            int width = getResources().getDisplayMetrics().widthPixels - zW;
            int height = getResources().getDisplayMetrics().heightPixels - zH;

            gMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // With exactly one lab marker, its info window opens once the camera
                            // arrives; with several markers, none opens.
                            if(mListLabMarkers.size() == 1) {
                                mListLabMarkers.get(0).showInfoWindow();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Hide all markers info window
     */
    private void hideMarkersInfoWindow() {
        if(isHasMarkerList()) {
            for(Marker marker : mListLabMarkers) {
                if(marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * Return human-readable address based on coordinates
     */
    private String reverseGeocode(double latitude, double longitude) {
        // Default result, kept when the lookup returns no address or throws IOException.
        String currLocation = getResources().getString(R.string.location_not_found);
        Geocoder gc = new Geocoder(this, Locale.getDefault());
        try {
            // At most one address is requested.
            List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
            StringBuilder sb = new StringBuilder();
            if(addresses.size() > 0) {
                Address address = addresses.get(0);

                for(int i=0; i<=address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append(" ");
                }

                currLocation = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return currLocation;
    }

    /**
     * Show location menu e.g. get directions, call, etc.
     */
    private void showLocationOptionMenu(final double lat, final double lon, final String mobile, final String landLine) {
        // Menu order is mobile (if set), landline (if set), then Google Maps and Waze, so the two
        // map items are always the last two.
        final ArrayList<DialogMenuItem> temp = new ArrayList<>();
        if(!Utils.isNullOrEmpty(mobile)) {
            temp.add(new DialogMenuItem(mobile, 0));
        }
        if(!Utils.isNullOrEmpty(landLine)) {
            temp.add(new DialogMenuItem(landLine, 0));
        }

        temp.add(new DialogMenuItem(getResources().getString(R.string.location_view_maps), 0));
        temp.add(new DialogMenuItem(getResources().getString(R.string.location_view_waze), 0));

        final ActionSheetDialog dialog = new ActionSheetDialog(ActivityLocations.this, temp, flLocationMain);
        dialog.cornerRadius(15);
        dialog.dividerHeight(1);
        dialog.dividerColor(Color.BLACK);
        dialog.isTitleShow(false);
        dialog.cancelText(getResources().getString(R.string.location_cancel));
        // On API 23 and up, colours are resolved through ContextCompat; below that, through the
        // older Resources getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.itemTextColor(ContextCompat.getColor(ActivityLocations.this, R.color.red));
            dialog.cancelText(ContextCompat.getColor(ActivityLocations.this, R.color.red));
        } else {
            dialog.itemTextColor(getResources().getColor(R.color.red));
            dialog.cancelText(getResources().getColor(R.color.red));
        }
        dialog.show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are read back by that order. With both numbers the items are [mobile,
                // landline, Maps, Waze], so 0 dials the mobile, 1 the landline, 2 opens Maps and 3
                // opens Waze. With only a landline they are [landline, Maps, Waze], so 0 falls
                // through to the landline branch.
                if(position == (temp.size() - 2)) {
                    getDirectionsViaGoogle(lat, lon);
                } else if(position == (temp.size() - 1)) {
                    getDirectionsViaWaze(lat, lon);
                } else {
                    String number = "";
                    if(position == 0) {
                        if(!Utils.isNullOrEmpty(mobile))
                            number = mobile;
                        else if(!Utils.isNullOrEmpty(landLine))
                            number = landLine;
                    } else if(position == 1) {
                        number = landLine;
                    }

                    callLaboratory(number);
                }

                // The sheet closes after any choice.
                dialog.dismiss();
            }
        });
    }

    /**
     * Install app if user don't have said application
     */
    private void errorSharingInstallApp(String appPackageName) {
        try {
            // Opens the app's store page through the market scheme; if no app handles that scheme,
            // the web store page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en")));
        }
    }

    /**
     * Call the laboratory via phone or mobile number
     */
    private void callLaboratory(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call. An empty number gives a bare "tel:" URI.
        final Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        startActivity(intent);
    }

    /**
     * Get directions via Google Maps
     */
    private void getDirectionsViaGoogle(double dLat, double dLon) {
        // When Google Maps is missing, its store page opens instead.
        boolean exist = Utils.isAppExist(this, LOCATION_GOOGLE_MAPS);
        if(exist) {
            // Directions need the app-wide current coordinates as non-empty strings; without them
            // a message is shown and nothing launches.
            if(!Utils.isNullOrEmpty(MyBloodApp.currentLatitude)
                    && !Utils.isNullOrEmpty(MyBloodApp.currentLongitude)) {
                // The start point is the current position and the destination is the lab marker's
                // position.
                String url = "http://maps.google.com/maps?saddr="
                        + MyBloodApp.currentLatitude+ ","
                        + MyBloodApp.currentLongitude + "&daddr=" + dLat + "," + dLon + "&dirflg=d";
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The explicit class name sends the intent to the Maps app instead of letting the
                // system choose a handler.
                intent.setClassName(LOCATION_GOOGLE_MAPS, "com.google.android.maps.MapsActivity");
                startActivity(intent);
            } else
                Utils.promptMessage(flLocationMain, getResources().getString(R.string.location_current_not_found), true);
        } else
            errorSharingInstallApp(LOCATION_GOOGLE_MAPS);
    }

    /**
     * Get directions via Waze
     */
    private void getDirectionsViaWaze(double dLat, double dLon) {
        boolean exist = Utils.isAppExist(this, LOCATION_WAZE);
        if(exist) {
            // This deep link asks Waze to navigate straight to the lab's coordinates.
            String url = "waze://?ll=" + dLat + "," + dLon + "&navigate=yes";
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else
            errorSharingInstallApp(LOCATION_WAZE);
    }

    /**
     * Check if list of laboratories has data
     */
    private boolean isLabListHasData() {
        // Shared guard for onInfoWindowClick and populateMap; false for a null or empty list.
        return mListLaboratories != null && mListLaboratories.size() != 0;
    }

    /**
     * Check if marker list has data
     */
    private boolean isHasMarkerList() {
        // Guards the marker loops in onInfoWindowClick, setZoomForMarkers and
        // hideMarkersInfoWindow.
        return mListLabMarkers != null && mListLabMarkers.size() != 0;
    }

    /**
     * Start progress loading
     */
    private void startProgressLoading() {
        // Both views are checked, so these calls do nothing when the bindings are absent.
        if(flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    /**
     * stop progress loading
     */
    private void stopProgressLoading() {
        if(flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.hide();
        }
    }
}
