/*
 * Scans a lab barcode with the camera, registers the scanned lab ID for the signed-in user through
 * a Parse cloud function, and reports the outcome to whoever started this screen. Each resume
 * checks the camera permission and starts the scanner. handleResult rejects codes longer than 13
 * characters or starting with "http", and otherwise calls checkLabIdIfExist, which runs the cloud
 * call and then a MemberData lookup before showing DialogBarCode. When that dialog closes,
 * onActivityResult either routes through ActivityMyStory when the user's profile is incomplete or
 * returns the lab ID and data flag at once. The fields labId, hasData and queryMemberData carry
 * state between these asynchronous steps.
 */
package com.brinonia.myblood;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.progressindicator.LoadingIndicatorView;
import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.Utils;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ActivityScanBarcode extends AppCompatActivity implements ZBarScannerView.ResultHandler {

    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult tell apart the camera
     * prompt, the lookup dialog, the profile screen and the invalid-barcode dialog.
     */
    private static final int REQUEST_CODE_CAMERA = 0x00;
    private static final int REQUEST_CODE_SUCCESS_SCAN = 0x01;
    private static final int REQUEST_CODE_VIEW_DATA = 0x02;
    private static final int REQUEST_CODE_VALIDATE_BARCODE = 0x03;

    @BindView(R.id.flScanBarcode)
    FrameLayout flScanBarcode;
    @BindView(R.id.scannerView)
    ZBarScannerView scannerView;
    @BindView(R.id.flDimBg)
    FrameLayout flDimBg;
    @BindView(R.id.loading)
    LoadingIndicatorView loading;
    
    /**
     * Trimmed contents of the last accepted scan; the lookup callbacks and onActivityResult read
     * it later, so it must stay set until this screen finishes.
     */
    private String labId;
    /**
     * Pending MemberData lookup, kept so that back navigation or a newer lookup can cancel it.
     */
    private ParseQuery<MemberData> queryMemberData;
    /**
     * Set when the cloud response held lab studies or a lab result; returned to the caller as
     * EXTRAS_LAB_RESULT_EXISTS.
     */
    private boolean hasData = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_barcode);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning dialog or screen clears the dim layer, after the same 400 ms delay used
        // to show it.
        hideDimBg();
        // Lookup dialog closed: an incomplete profile sends the user to ActivityMyStory first,
        // passing whether the dialog was confirmed; a complete profile ends here with the lab ID,
        // or with a bare cancel result.
        if(requestCode==REQUEST_CODE_SUCCESS_SCAN){
            if(!checkDataIfComplete()) {
                Intent intent = new Intent(ActivityScanBarcode.this, ActivityMyStory.class);
                intent.putExtra("EXTRAS_LAB_ID", labId);
                if(resultCode == RESULT_OK){
                    intent.putExtra("EXTRAS_LAB_ID_EXIST", true);
                }else{
                    intent.putExtra("EXTRAS_LAB_ID_EXIST", false);
                }
                startActivityForResult(intent, REQUEST_CODE_VIEW_DATA);
            }else {
                if(resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRAS_LAB_ID", labId);
                    intent.putExtra("EXTRAS_LAB_RESULT_EXISTS", hasData);
                    setResult(RESULT_OK, intent);
                }else{
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }else if(requestCode == REQUEST_CODE_VIEW_DATA){
            Intent intent = new Intent();
            intent.putExtra("EXTRAS_LAB_ID", labId);
            if(resultCode == RESULT_OK) {
                intent.putExtra("EXTRAS_LAB_RESULT_EXISTS", hasData);
                setResult(RESULT_OK, intent);
            }else{
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }else if(requestCode == REQUEST_CODE_VALIDATE_BARCODE){
            startCameraScanner();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty grantResults array comes from an interrupted request and is handled as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraScanner();
            } else {
                Utils.promptMessage(flScanBarcode, getResources().getString(R.string.crop_camera_permission), true);
                // True means the user denied without blocking further prompts, so close; the next
                // scan asks again. Otherwise the prompt can no longer appear, so open this app's
                // settings page and close.
                boolean showPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                if(showPermissionRationale){
                    Toast.makeText(this, getResources().getString(R.string.crop_camera_permission), Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.crop_camera_permission), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the screen is in the background; onResume starts it again
        // through the permission check.
        if(scannerView != null){
            scannerView.stopCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, including from the settings page or a dialog, so
        // a permission granted elsewhere is picked up here.
        checkCameraPermission();
    }

    @Override
    public void handleResult(Result result) {
        // A null result or empty contents only restart the scanner so the user can try again.
        if(result != null){
            labId = "";
            labId = result.getContents();
            if(!Utils.isNullOrEmpty(labId)){
                labId = labId.trim();
                // Accepted lab IDs are at most 13 characters; a 14-character code or any URL is
                // rejected, and closing that dialog reopens the camera through
                // REQUEST_CODE_VALIDATE_BARCODE.
                if(labId.length() > 13 || labId.startsWith("http") || labId.startsWith("https")){
                    showDimBg();
                    Intent intent = new Intent(ActivityScanBarcode.this, DialogBarCode.class);
                    intent.putExtra("EXTRAS_EXISTS", false);
                    intent.putExtra("EXTRAS_MESSAGE", getResources().getString(R.string.error_invalid_barcode));
                    startActivityForResult(intent, REQUEST_CODE_VALIDATE_BARCODE);
                    overridePendingTransition(R.anim.slide_up, 0);
                }else{
                    checkLabIdIfExist();
                }
            }else{
                Utils.promptMessage(flScanBarcode, getResources().getString(R.string.no_data), true);
                startCameraScanner();
            }
        }else{
            startCameraScanner();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops a pending MemberData lookup before leaving; the cloud call itself is not tracked,
        // so its callback relies on the isFinishing checks instead.
        cancelMemberDataQuery();
        super.onBackPressed();
    }

    @OnClick(R.id.mrlBack)
    void back(){
        // Same cleanup as onBackPressed, then closes without setting a result, so the caller
        // receives a cancel.
        cancelMemberDataQuery();
        finish();
    }

    private void init(){
        MyBloodApp.changeFont(MyBloodApp.fontRobotoBold, findViewById(R.id.tvPageTitle));
    }

    private void checkCameraPermission(){
        // Below Android 6.0 the camera permission is granted at install, so the scanner starts
        // directly; otherwise a missing grant is requested and onRequestPermissionsResult
        // continues.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
                startCameraScanner();
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        }else{
            startCameraScanner();
        }
    }

    /**
     * Re-registers this activity as the result handler and starts the camera; it is called again
     * after each rejected or empty scan to scan anew. The start is posted to the view's queue so
     * it runs after the current UI work, and nothing happens while the view is unbound.
     */
    private void startCameraScanner(){
        if(scannerView != null){
            scannerView.setResultHandler(this);
            scannerView.setAutoFocus(true);
            scannerView.post(new Runnable() {
                @Override
                public void run() {
                    scannerView.startCamera();
                }
            });
        }
    }

    /**
     * Two chained background calls: the saveMemberData cloud function with the user and lab IDs,
     * then, whatever that returned, a MemberData query by ref_id. The query's outcome picks the
     * message first and the cloud response second, and the dialog's result reaches
     * onActivityResult under REQUEST_CODE_SUCCESS_SCAN.
     */
    private void checkLabIdIfExist(){
        startProgressLoading();
        HashMap<String, String> hm = new HashMap<>();
        hm.put("user_id", ParseUser.getCurrentUser().getObjectId());
        hm.put("lab_id", labId.trim());
        ParseCloud.callFunctionInBackground("saveMemberData", hm, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(final HashMap<String, Object> object, final ParseException e) {
                // Both callbacks return early once the activity is finishing, so no dialog opens
                // after the user has left.
                if(isFinishing()) return;
                // Only one lookup is kept pending; an earlier one is cancelled before the new
                // query replaces it.
                cancelMemberDataQuery();
                queryMemberData = MemberData.getQuery(true);
                queryMemberData.whereEqualTo("ref_id", labId.trim());
                queryMemberData.getFirstInBackground(new GetCallback<MemberData>() {
                    @Override
                    public void done(MemberData item, ParseException memberException) {
                        if(isFinishing()) return;
                        stopProgressLoading();
                        boolean exist = false;
                        // A MemberData row with this ref_id means the lab ID is already on record;
                        // any query error, including no match, counts as not found.
                        if(memberException == null && item != null){
                            exist = true;
                        }
                        showDimBg();
                        Intent intent = new Intent(ActivityScanBarcode.this, DialogBarCode.class);
                        // Already-recorded case: logged as available but shown with EXTRAS_EXISTS
                        // false and the already-exists text.
                        if(exist) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Results", "Available");
                            Date date = new Date();
                            map.put("Date", DateUtils.dateToString("MM/dd/yyyy", date));
                            FlurryAgent.logEvent("Add_Barcode", map);
                            intent.putExtra("EXTRAS_EXISTS", false);
                            intent.putExtra("EXTRAS_MESSAGE", getResources().getString(R.string.lab_id_do_exist1) + " "
                                    + labId + " "
                                    + getResources().getString(R.string.lab_id_do_exist3));
                        }else if(e == null && object != null && !object.isEmpty()){
                            // Reached only when the cloud call succeeded and returned a non-empty
                            // map.
                            String dateCollected = "";
                            String placeCollected = "";
                            // Keys are matched ignoring case, and each list or object found is
                            // pinned to the local store in the background. Only LabStudies or
                            // LabResults set hasData, so a response holding just MemberData falls
                            // to the not-available message.
                            for(String key : object.keySet()){
                                if(key.equalsIgnoreCase("MemberData")) {
                                    List<MemberData> memberDatasList = (List<MemberData>) object.get(key);
                                    if(memberDatasList != null && memberDatasList.size() != 0){
                                        MemberData.pinAllInBackground(memberDatasList);
                                    }
                                }else if(key.equalsIgnoreCase("LabStudies")){
                                    List<LabStudies> mListLabStudies = (List<LabStudies>) object.get(key);
                                    if(mListLabStudies != null && mListLabStudies.size() != 0){
                                        hasData = true;
                                        LabStudies.pinAllInBackground(mListLabStudies);
                                    }
                                }else if(key.equalsIgnoreCase("LabResults")){
                                    LabResults itemLabResults = (LabResults) object.get(key);
                                    if(itemLabResults != null){
                                        itemLabResults.pinInBackground();
                                        hasData = true;
                                        // The collection date and place feed the success message
                                        // below.
                                        dateCollected = DateUtils.dateToString("MMMM dd, yyyy", itemLabResults.getDateCollected());
                                        placeCollected = itemLabResults.getPlaceCollected();
                                    }
                                }
                            }

                            if(hasData){
                                HashMap<String, String> map = new HashMap<>();
                                map.put("Results", "Available");
                                Date date = new Date();
                                map.put("Date", DateUtils.dateToString("MM/dd/yyyy", date));
                                FlurryAgent.logEvent("Add_Barcode", map);
                                // The message is exist1, the lab ID and exist2, then " at_tag
                                // place" and " processed_tag on_tag date" each only when
                                // non-empty, ending with a period; an empty place, for example,
                                // drops just the at_tag part.
                                String existTxt = getResources().getString(R.string.lab_id_do_exist1) + " "
                                        + labId + " " + getResources().getString(R.string.lab_id_do_exist2);
                                if(!Utils.isNullOrEmpty(placeCollected)){
                                    existTxt += (" " + getResources().getString(R.string.at_tag) + " " + placeCollected);
                                }
                                if(!Utils.isNullOrEmpty(dateCollected)){
                                    existTxt += (" " + getResources().getString(R.string.processed_tag) + " "
                                            + getResources().getString(R.string.on_tag) + " " + dateCollected);
                                }
                                intent.putExtra("EXTRAS_EXISTS", true);
                                intent.putExtra("EXTRAS_MESSAGE", existTxt + ".");
                            }else{
                                // No lab data in the response: logged as not available and shown
                                // with the not-exist text.
                                hasData = false;
                                HashMap<String, String> map = new HashMap<>();
                                map.put("Results", "Not Available");
                                Date date = new Date();
                                map.put("Date", DateUtils.dateToString("MM/dd/yyyy", date));
                                FlurryAgent.logEvent("Add_Barcode", map);
                                String errorMsg = getResources().getString(R.string.lab_id_do_not_exist1) + " "
                                        + labId + " "
                                        + getResources().getString(R.string.lab_id_do_not_exist2);

                                if(e != null) {
                                    if(e.getCode() == ParseException.CONNECTION_FAILED || e.getCode() == ParseException.TIMEOUT) {
                                        errorMsg = getResources().getString(R.string.error_internet_connection);
                                    }
                                }
                                intent.putExtra("EXTRAS_EXISTS", false);
                                intent.putExtra("EXTRAS_MESSAGE", errorMsg);
                            }
                        }else{
                            // The cloud call failed or returned nothing: the connection message is
                            // the default, any other error shows its own text, and any error also
                            // sets EXTRAS_ALREADY_USED.
                            hasData = false;
                            String errorMsg = getResources().getString(R.string.error_internet_connection);
                            if(e != null) {
                                if(e.getCode() == ParseException.CONNECTION_FAILED) {
                                    errorMsg = getResources().getString(R.string.error_internet_connection);
                                }else{
                                    errorMsg = e.getLocalizedMessage();
                                }
                                intent.putExtra("EXTRAS_ALREADY_USED", true);
                            }
                            intent.putExtra("EXTRAS_EXISTS", false);
                            intent.putExtra("EXTRAS_MESSAGE", errorMsg);
                        }
                        startActivityForResult(intent, REQUEST_CODE_SUCCESS_SCAN);
                        overridePendingTransition(R.anim.slide_up, 0);
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no query is pending; clearing the field lets the next lookup start fresh.
     */
    private void cancelMemberDataQuery(){
        if(queryMemberData != null){
            queryMemberData.cancel();
            queryMemberData = null;
        }
    }

    private void showDimBg(){
        flDimBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                flDimBg.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    /**
     * Hides after the same 400 ms delay as showDimBg; both are delayed posts, so a show and a hide
     * queued close together run in posting order.
     */
    private void hideDimBg(){
        flDimBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                flDimBg.setVisibility(View.GONE);
            }
        }, 400);
    }

    /**
     * Disables the scanner view while the lookup runs; the dim layer and indicator change only
     * when both views are bound.
     */
    private void startProgressLoading(){
        scannerView.setEnabled(false);
        if(flDimBg != null && loading != null){
            flDimBg.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    /**
     * Re-enables scanning and hides the indicator but keeps the dim layer shown, since the result
     * dialog opens next and hideDimBg clears it on return.
     */
    private void stopProgressLoading(){
        scannerView.setEnabled(true);
        if(flDimBg != null && loading != null){
            flDimBg.setVisibility(View.VISIBLE);
            loading.hide();
        }
    }

    /**
     * The profile is complete when the user exists and has a birth date, a gender and positive
     * systolic, diastolic, height-in-feet and weight values; a height of 0 feet, for example,
     * makes it incomplete and routes through ActivityMyStory.
     */
    private boolean checkDataIfComplete(){
        User user = (User) ParseUser.getCurrentUser();
        if(user != null && user.getBirthDate() != null && !Utils.isNullOrEmpty(user.getGender()) && user.getBpSystolic() > 0
                && user.getBpDiastolic() > 0 && user.getHeightFeet() > 0 && user.getWeightPounds() > 0){
            return true;
        }else{
            return false;
        }
    }

}
