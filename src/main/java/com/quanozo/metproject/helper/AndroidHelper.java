package com.quanozo.metproject.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quanozo.metproject.ApplicationLoader;
import com.quanozo.metproject.R;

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

    /*Android 6+ phai duoc cap quyen doc bo nho thi moi doc duoc file anh chon tu thu vien*/
    public static void requestReadImages(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    /*Mo thu vien anh; ket qua ve onActivityResult voi requestCode*/
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /*Duong dan file cua anh vua chon, hoac null (bao loi khi khong doc duoc)*/
    public static String pickedImagePath(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        String path = Utils.getPathFileFromUri(data.getData());
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(activity, activity.getString(R.string.screens_pick_image_failed), Toast.LENGTH_SHORT).show();
        }
        return path;
    }
}
