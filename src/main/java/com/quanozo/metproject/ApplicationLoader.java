package com.quanozo.metproject;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.quanozo.metproject.gcm.RegistrationIntentService;
import com.quanozo.metproject.helper.AndroidHelper;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;

/**
 * Application cua app: giu context chung, theo doi ket noi mang va lay token thiet bi.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AndroidHelper.displaySize.set(dm.widthPixels, dm.heightPixels);

        /*Cap nhat trang thai mang cho SaveData va cac man hinh dang lang nghe*/
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = AndroidHelper.isConnectingToInternet();
                SaveData.getInstance().setInternetConnecting(connected);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.connectivityChange, connected);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        startService(new Intent(this, RegistrationIntentService.class));
    }
}
