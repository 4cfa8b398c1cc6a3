/*
 * Handles Firebase instance ID token refreshes: reads the new token, logs that one arrived without
 * printing its value, and passes it to sendTokenToServer.
 */
package com.valvador.maskapp;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token received");
        sendTokenToServer(refreshedToken);
    }


    private void sendTokenToServer(String refreshedToken) {
    }


}
