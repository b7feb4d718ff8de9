/*
 * Fetches the current Firebase token on the IntentService worker thread, saves it in SaveData and
 * clears the UpdateTokenServer flag. Only when the user is marked registered is the token handed
 * to UserController.updateToken. A null or empty token leaves stored state untouched.
 */
package com.quanozo.metproject.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.helper.SaveData;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();

        String token = instanceID.getToken();
        if (!TextUtils.isEmpty(token)) {
            SaveData.getInstance().setFCMToken(token);
            SaveData.getInstance().setUpdateTokenServer(false);
            if (SaveData.getInstance().isRegister())
                sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(String token) {
        UserController.getInstance().updateToken(token);
    }
}
