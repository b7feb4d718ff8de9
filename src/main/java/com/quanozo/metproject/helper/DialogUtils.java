/*
 * Static helpers that build and show AlertDialogs: a plain message with a close button, a
 * non-cancelable confirm dialog with an optional custom view, a view-only dialog returned to the
 * caller, and a tappable list. Results reach callers through the two small listener interfaces.
 * Each dialog is shown before the method returns, so callers must pass a Context that can host a
 * window, such as an Activity.
 */
package com.quanozo.metproject.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

public class DialogUtils {

    public static void showAlertDialog(Context pContext, String pTitle, String pContent) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);

        // 2. Chain together various setter methods to set the dialog characteristics
        dialog.setMessage(pContent)
                .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
        // An empty title is skipped so the dialog shows the message alone. show() on the builder
        // creates the dialog from whatever has been set by then.
        if (!TextUtils.isEmpty(pTitle))
            dialog.setTitle(pTitle);

        // 3. Build and show the dialog
        dialog.show();
    }

    public static void showConfirmDialog(Context pContext, String pTitle, String pContent, String pOK, String pCancel, View pView, final onClickYesListener mListener) {
        // Default button labels, replaced by pOK and pCancel only when those are non-empty.
        String iOK = "Đồng ý", iCancel = "Đóng";
        if (!TextUtils.isEmpty(pOK))
            iOK = pOK;
        if (!TextUtils.isEmpty(pCancel))
            iCancel = pCancel;

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);

        // 2. Chain together various setter methods to set the dialog characteristics
        if (!TextUtils.isEmpty(pContent))
            dialog.setMessage(pContent);
        // A custom view is inset by AndroidHelper.dpToPx(16) on the left and right with no top or
        // bottom spacing; a null view keeps the plain message layout.
        if (pView != null)
            dialog.setView(pView, AndroidHelper.dpToPx(16), 0, AndroidHelper.dpToPx(16), 0);
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons dismiss
        // it. Only the positive one reaches mListener, which may be null.
        dialog.setCancelable(false)
                .setPositiveButton(iOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null)
                            mListener.OnClickYes();
                    }
                })
                .setNegativeButton(iCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
        if (!TextUtils.isEmpty(pTitle))
            dialog.setTitle(pTitle);

        // 3. Get the AlertDialog from create()
        AlertDialog alert = dialog.create();
        alert.show();
    }

    public interface onClickYesListener {
        void OnClickYes();
    }

    /**
     * Returns the already shown dialog so the caller can dismiss it, since it has no buttons of
     * its own.
     */
    public static AlertDialog showViewDialog(Context pContext, String pTitle, View pView) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);

        // 2. Chain together various setter methods to set the dialog characteristics
        if (pView != null)
            dialog.setView(pView, AndroidHelper.dpToPx(16), 0, AndroidHelper.dpToPx(16), 0);
        if (!TextUtils.isEmpty(pTitle))
            dialog.setTitle(pTitle);

        // 3. Get the AlertDialog from create()
        AlertDialog alert = dialog.create();
        alert.show();

        return alert;
    }

    public interface onItemClickListener {
        void OnItemClick(int position);
    }

    public static void showDialogList(Context pContext, String pTitle, List<String> iList, final onItemClickListener mListener) {
        // iList must be non-null; the index passed to OnItemClick is the item's position in iList.
        CharSequence[] items = iList.toArray(new CharSequence[iList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        builder.setTitle(pTitle);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (mListener != null)
                    mListener.OnItemClick(item);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
