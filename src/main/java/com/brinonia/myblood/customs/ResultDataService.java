/*
 * Runs as a started background service that keeps a Socket.IO connection open for the logged-in
 * Parse user. When the server pushes a result notification, it refreshes that user's lab data into
 * the local Parse store. onCreate registers the Parse model subclasses and copies the
 * installation's device token onto the current user. onStartCommand then opens or closes the
 * socket through the shared SocketManager, according to the COMMAND extra. SocketManager passes
 * the alert text to onResultAvailable, and redownloadData chains member-data and lab-study queries
 * before showing the message and asking the lab list screen to reload.
 */
package com.brinonia.myblood.customs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brinonia.myblood.DialogSimpleMessages;
import com.brinonia.myblood.models.Answers;
import com.brinonia.myblood.models.Events;
import com.brinonia.myblood.models.FeedBacks;
import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.models.LabTestTypes;
import com.brinonia.myblood.models.Laboratories;
import com.brinonia.myblood.models.MemberData;
import com.brinonia.myblood.models.Notices;
import com.brinonia.myblood.models.Notifications;
import com.brinonia.myblood.models.Pathologists;
import com.brinonia.myblood.models.Questions;
import com.brinonia.myblood.models.Recommendations;
import com.brinonia.myblood.models.RefRange;
import com.brinonia.myblood.models.Scientists;
import com.brinonia.myblood.models.User;
import com.brinonia.myblood.utils.Utils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class ResultDataService extends Service implements SocketManager.OnRecievedData {

    /**
     * Intent extra key read by onStartCommand. Its int value should be START or STOP; a missing
     * extra reads as -1 and is ignored.
     */
    public final static String COMMAND = "resultDataServiceCommand";
    public final static int START = 0;
    public final static int STOP = 1;

    private Context mContext;
    private SocketManager mManager;
    /**
     * Unique, trimmed lab ids from the latest member-data fetch. The list is rebuilt on every
     * notification and used as the filter for the lab-study query.
     */
    private ArrayList<String> mListLabIds = new ArrayList<>();
    /**
     * Member-data query currently in flight, kept so that a later notification can cancel it
     * before starting its own.
     */
    private ParseQuery<MemberData> queryMemberData;
    private ParseQuery<Questions> queryQuestions;
    private ParseQuery<Answers> queryAnswers;
    private ParseQuery<Notices> queryNotices;
    private ParseQuery<Recommendations> queryRecommendations;

    public ResultDataService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.log("Result Data Service - onCreate");
        // SocketManager keeps the first context it is given for as long as its shared instance
        // lives, so it is handed the application context rather than the service.
        mContext = getApplicationContext();

        // -- Registering of classes
        try {
            // -- User
            ParseUser.registerSubclass(User.class);
            // -- Others
            ParseObject.registerSubclass(Questions.class);
            ParseObject.registerSubclass(Answers.class);
            ParseObject.registerSubclass(Events.class);
            ParseObject.registerSubclass(Laboratories.class);
            ParseObject.registerSubclass(Notifications.class);
            ParseObject.registerSubclass(LabResults.class);
            ParseObject.registerSubclass(LabStudies.class);
            ParseObject.registerSubclass(LabTestTypes.class);
            ParseObject.registerSubclass(RefRange.class);
            ParseObject.registerSubclass(Scientists.class);
            ParseObject.registerSubclass(Pathologists.class);
            ParseObject.registerSubclass(Recommendations.class);
            ParseObject.registerSubclass(FeedBacks.class);
            ParseObject.registerSubclass(Notices.class);
            ParseObject.registerSubclass(MemberData.class);

            // The installation is saved first so that its deviceToken is read only after a
            // successful save; a failed save leaves the user record untouched. An
            // IllegalStateException from any registration above skips this save as well.
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        String deviceToken = ParseInstallation.getCurrentInstallation().getString("deviceToken");
                        // Null and empty tokens are logged separately, and neither is written to
                        // the user.
                        if (deviceToken == null) {
                            Utils.log("device token is null");
                        } else if (TextUtils.isEmpty(deviceToken)) {
                            Utils.log("device token is empty");
                        } else {
                            Utils.log(String.format("deviceToken = %s", deviceToken));
                            // -- save deviceToken value on class User to user that is currently login.
                            ParseUser user = ParseUser.getCurrentUser();
                            // With no one logged in, the token stays only on the installation.
                            if (user != null) {
                                user.put("deviceToken", deviceToken);
                                user.saveInBackground();
                            }
                        }
                    } else {
                        Utils.log("Failed to save installation");
                    }
                }
            });

        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service after killing it and call here with
        // a null intent. That call is skipped, so the socket stays closed until a new START
        // arrives.
        if (intent != null) {
            // The -1 default means an intent without COMMAND does nothing; values other than 0 and
            // 1 are ignored too.
            int command = intent.getIntExtra(COMMAND, -1);
            Utils.log("command: " + command);
            if (command > -1) {
                if (command == START) {
                    startSocket();
                } else if (command == STOP) {
                    stopSocket();
                }
            }
        }
        return START_STICKY;
    }

    private void startSocket() {
        // -- disconnect existing socket connection
        if (mManager != null) {
            // SocketManager.shared returns the same instance every time, and initializeSocket only
            // builds a socket when none is held. Disconnecting first drops the old socket, so a
            // fresh one is created for the user passed now.
            mManager.disconnect();
        }

        mManager = SocketManager.shared(mContext, ParseUser.getCurrentUser());
        mManager.setOnRecievedDataListener(this);
        // The order matters: initializeSocket must run first, because connect and listen do
        // nothing while the socket is null. connect also does nothing when no user is logged in.
        mManager.initializeSocket();
        mManager.connect();
        mManager.listen();
    }

    /**
     * Only closes the socket; the manager and this service stay alive.
     */
    private void stopSocket() {
        if (mManager != null) {
            mManager.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.log("Result Data Service - onDestroy");
        if (mManager != null) {
            mManager.disconnect();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started with intents, never bound.
        return null;
    }

    @Override
    public void onResultAvailable(String message) {
        // Each non-empty alert from the socket triggers a full refresh. The alert text is kept so
        // it can be shown once the refresh ends.
        redownloadData(message);
    }

    private void redownloadData(final String message) {
        // Nothing is fetched while logged out. The first query only checks that the user has at
        // least one member-data row. Only then does a second query fetch those rows with user_id
        // and LabResults included, oldest first.
        if (ParseUser.getCurrentUser() != null) {
            cancelMemberDataQuery();
            queryMemberData = MemberData.getQuery(false);
            queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
            queryMemberData.include("LabResults");
            queryMemberData.findInBackground(new FindCallback<MemberData>() {
                @Override
                public void done(List<MemberData> list, ParseException e) {
                    // An error or an empty result ends the chain without showing the message to
                    // the user.
                    if (e == null && list != null && list.size() != 0) {
                        if (ParseUser.getCurrentUser() != null) {
                            // The finished first query is replaced by the second, so that a later
                            // notification cancels this one instead.
                            cancelMemberDataQuery();
                            queryMemberData = MemberData.getQuery(false);
                            queryMemberData.whereEqualTo("user_id", ParseUser.getCurrentUser());
                            queryMemberData.include("user_id").include("LabResults");
                            queryMemberData.orderByAscending("createdAt");
                            queryMemberData.findInBackground(new FindCallback<MemberData>() {
                                @Override
                                public void done(List<MemberData> list, ParseException e) {
                                    if (e == null && list != null && list.size() != 0) {
                                        // Pinned rows go to the local datastore, where later reads
                                        // can find them without the network.
                                        MemberData.pinAllInBackground(list);
                                        mListLabIds.clear();
                                        // Example: lab ids " L1", "L1" and "L2 " trim and dedupe
                                        // to [L1, L2], so each lab is queried once.
                                        for (int i = 0; i < list.size(); i++) {
                                            String labId = list.get(i).getLabId().trim();
                                            if (!mListLabIds.contains(labId)) {
                                                mListLabIds.add(labId);
                                            }
                                        }

                                        if (mListLabIds.size() != 0) {
                                            ParseQuery<LabStudies> queryLabStudies = LabStudies.getQuery(false);
                                            // A study's lab_id must match one of the collected
                                            // ids, and its ref_range and type are fetched along
                                            // with it.
                                            queryLabStudies.whereContainedIn("lab_id", mListLabIds);
                                            queryLabStudies.include("ref_range").include("type");
                                            queryLabStudies.findInBackground(new FindCallback<LabStudies>() {
                                                @Override
                                                public void done(List<LabStudies> list, ParseException e) {
                                                    if (e == null && list != null && list.size() != 0) {
                                                        LabStudies.pinAllInBackground(list);
                                                    }
                                                    // The message dialog and the reload sit outside the
                                                    // success check, so they run even when the lab-study
                                                    // query fails or returns nothing.
                                                    DialogSimpleMessages.startFromService(ResultDataService.this, message, false);

                                                    // The lab list screen reloads only if MyBloodApp
                                                    // currently holds a reference to it.
                                                    if (MyBloodApp.activityLabIDList != null) {
                                                        MyBloodApp.activityLabIDList.getAndLoadData(true, false);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void cancelMemberDataQuery() {
        // Does nothing when no query is held. Nulling the field afterwards keeps a cancelled query
        // from being cancelled again or reused.
        if (queryMemberData != null) {
            queryMemberData.cancel();
            queryMemberData = null;
        }
    }
}
