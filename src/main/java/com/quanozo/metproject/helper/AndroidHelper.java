package com.quanozo.metproject.helper;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanozo.metproject.ApplicationLoader;

/**
 * Cac ham tien ich ve thiet bi: mang, kich thuoc man hinh, ban phim.
 */
public class AndroidHelper {

    /*Kich thuoc man hinh (pixel), ApplicationLoader gan khi khoi dong*/
    public static Point displaySize = new Point();

    public static boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dpToPx(int dp) {
        float density = ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
