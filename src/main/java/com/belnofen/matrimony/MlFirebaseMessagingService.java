package com.belnofen.matrimony;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

public class MlFirebaseMessagingService extends FirebaseMessagingService {

    // A new push token: kept until MlWebView has sent it to the portal's server.
    @Override
    public void onNewToken(String token) {
        HashMap<String, String> fcmData = new HashMap<String, String>();
        fcmData.put("refreshToken", token);
        fcmData.put("isUpdateSent", "false");
        new MlUtils().writeTosharedPref(this, "AppFcmSharedPref", fcmData);
    }
}
