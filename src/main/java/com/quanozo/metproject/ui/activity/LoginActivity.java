/*
 * Collects an account and password, keeps the login button enabled only while both fields hold
 * non-blank text, and hands the credentials to UserController. The result comes back through
 * NotificationCenter's login channel. The activity registers as an observer in onCreate and
 * unregisters in onDestroy. didReceivedNotification moves onto the UI thread, dismisses the
 * progress dialog, then either starts HomeActivity in a fresh task or shows an error. The progress
 * field is shared: onClick creates the dialog, and both the notification path and onDestroy
 * dismiss it.
 */
package com.quanozo.metproject.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.base.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher, NotificationCenter.NotificationCenterDelegate {
    private TextView mAccountTv, mPasswordTv;
    private Button mLoginBtn;
    private ProgressDialog progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy, so the center stops calling this activity once
        // it is gone.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.login);
        setContentView(R.layout.login_screen_lay);
        initView();
    }

    private void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.login_title));
        mAccountTv = (TextView) findViewById(R.id.login_account_id);
        mPasswordTv = (TextView) findViewById(R.id.login_pass_id);
        mLoginBtn = (Button) findViewById(R.id.login_button_id);
        mLoginBtn.setOnClickListener(this);
        // The activity itself watches both fields, so any edit to either one reruns checkInput
        // through afterTextChanged.
        mAccountTv.addTextChangedListener(this);
        mPasswordTv.addTextChangedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated here so the button matches the text the fields hold whenever the screen
        // returns to the foreground.
        if(checkInput()){
            mLoginBtn.setEnabled(true);
        }else{
            mLoginBtn.setEnabled(false);
        }
    }

    private boolean checkInput() {
        String account = mAccountTv.getText().toString();
        String password = mPasswordTv.getText().toString();
        // Whitespace-only input counts as empty: "  " trims to length 0 and the result is false.
        // At login, though, the untrimmed text is what gets sent.
        if (account.trim().length() > 0 && password.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button_id:
                // When offline, no request is sent and no progress dialog appears; only the alert
                // is shown.
                if (!SaveData.getInstance().isInternetConnecting()) {
                    DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
                    break;
                }
                String account = mAccountTv.getText().toString();
                String password = mPasswordTv.getText().toString();
                // The outcome is delivered through the login notification and handled in
                // didReceivedNotification, which also dismisses the dialog shown next.
                UserController.getInstance().login(account, password);
                // The final true makes the dialog indeterminate, a spinner without a percentage.
                progress = ProgressDialog.show(this, getString(R.string.alert_title), getString(R.string.sign_in_process), true);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if(checkInput()){
            mLoginBtn.setEnabled(true);
        }else{
            mLoginBtn.setEnabled(false);
        }
    }

    @Override
    public void didReceivedNotification(int id, final Object... args) {
        // The notification can arrive off the main thread, so all dialog and navigation work is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A screen rebuilt while the request ran has no dialog of its own.
                if (progress != null) {
                    progress.dismiss();
                }
                // Payload contract: args[0] is the success flag. On failure args[1] is an error
                // String, and TextUtils.isEmpty treats null and "" alike, falling back to the
                // generic failure text.
                boolean isSuccess = (boolean) args[0];
                if(isSuccess){
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back
                    // on the home screen does not return to login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else{
                    String messageError = (String) args[1];
                    if(!TextUtils.isEmpty(messageError)){
                        DialogUtils.showAlertDialog(LoginActivity.this, getString(R.string.alert_title), messageError);
                    }else{
                        DialogUtils.showAlertDialog(LoginActivity.this, getString(R.string.alert_title), getString(R.string.login_fail_str));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.login);
        // Dismissing here keeps a still-open dialog from outliving its activity's window.
        if (progress != null) {
            progress.dismiss();
        }
    }
}
