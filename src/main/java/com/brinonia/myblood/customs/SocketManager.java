/*
 * Wraps one Socket.IO client shared across the app. The service gets it through shared, builds the
 * socket with initializeSocket, opens it with connect and attaches handlers with listen. After
 * connecting, and again whenever the server sends "connected", it emits the current user's object
 * id so the server can link this socket to that user. The alert text of each incoming
 * "notification" event is passed to the single registered OnRecievedData listener. disconnect
 * removes the handlers and drops the socket so the cycle can start over.
 */
package com.brinonia.myblood.customs;

import android.content.Context;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.brinonia.myblood.R;
import com.brinonia.myblood.utils.Utils;
import com.parse.ParseUser;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {

    private static final String SOCKET_SERVER = "https://core.health-service.example:6969";

    private Socket mSocket;
    private Context mContext;
    private static SocketManager sharedInstance = null;
    private OnRecievedData mListener;
    private ParseUser mUser;
    /**
     * Event names shared with the server; renaming one here breaks that exchange.
     */
    private final String ON_RESULT_AVAILABLE = "notification";
    private final String ON_TEST_SOCKET = "onTestSocketAfterSave";
    private final String CONNECTED = "connected";
    private final String EMMIT_LOGIN_USER = "login user";

    private SocketManager(Context context, ParseUser user) {
        mContext = context;
        mUser = user;
    }

    /**
     * The first call builds the one manager that later calls return; each call hands it the user
     * it is given, so a START after a new login announces that user.
     */
    public static SocketManager shared(Context context, ParseUser user) {
        if (sharedInstance == null) sharedInstance = new SocketManager(context, user);
        sharedInstance.mUser = user;
        return sharedInstance;
    }

    protected void setOnRecievedDataListener(OnRecievedData listener) {
        mListener = listener;
    }

    public void initializeSocket() {
        if (mSocket == null) {
            try {
                // settings.xml may point the socket elsewhere; SOCKET_SERVER is the default.
                String server = mContext.getString(R.string.socket_server_url);
                // A null or empty resource value falls back to SOCKET_SERVER. A malformed address
                // leaves mSocket null, and connect and listen then do nothing.
                mSocket = IO.socket(Utils.isNullOrEmpty(server) ? SOCKET_SERVER : server);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    public void connect() {
        if (mSocket != null) {
            // Without a user, neither the connection nor the login emit happens.
            if (mUser != null) {
                mSocket.connect();
                mSocket.emit(EMMIT_LOGIN_USER, mUser.getObjectId());
            }
        }
    }

    /**
     * Clearing mSocket makes the next initializeSocket build a new client instead of reusing this
     * closed one.
     */
    public void disconnect() {
        if (mSocket != null) {
            mSocket.off(ON_RESULT_AVAILABLE);
            mSocket.off(ON_TEST_SOCKET);
            mSocket.disconnect();
            mSocket = null;
        }
    }

    public void listen() {
        if (mSocket != null) {
            mSocket.on(ON_RESULT_AVAILABLE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The first argument must be a JSON object with an "alert" string. A missing
                    // alert only prints a stack trace and delivers nothing, and an empty alert is
                    // dropped.
                    JSONObject data = (JSONObject) args[0];
                    try {
                        String msg = data.getString("alert");
                        if (mListener != null && !Utils.isNullOrEmpty(msg)) {
                            mListener.onResultAvailable(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            mSocket.on(CONNECTED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Announces the user again each time the server sends "connected", in addition
                    // to the emit made in connect.
                    if (mSocket != null) {
                        if (mUser != null) {
                            mSocket.emit(EMMIT_LOGIN_USER, mUser.getObjectId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented by ResultDataService; the "notification" handler in listen is its only caller.
     */
    public interface OnRecievedData {
        void onResultAvailable(String message);
    }

}
