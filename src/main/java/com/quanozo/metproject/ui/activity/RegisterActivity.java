/*
 * Shows a sign-up form of four text fields and a button that is enabled only while every field
 * holds non-blank text. Tapping the button checks connectivity and that both passwords match, then
 * passes the values to UserController and shows a progress dialog. The activity observes the
 * register notification from onCreate until onDestroy. When that notification arrives, the dialog
 * is dismissed, and the home screen either replaces the whole task or the error message is shown.
 */
package com.quanozo.metproject.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.base.BaseActivity;

public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener, NotificationCenter.NotificationCenterDelegate {
    private EditText mUserNameTv;
    private EditText mPasswordTv;
    private EditText mPasswordAgainTv;
    private EditText mEmailTv;
    private Button mRegisterBtn;
    /**
     * Created in onClick right after the register request is sent, and dismissed when the register
     * result notification arrives.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy; without that pairing a finished activity would
        // still receive register results.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.register);
        setContentView(R.layout.register_screen_lay);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.register_title));

        mUserNameTv = (EditText) findViewById(R.id.user_name);
        mPasswordTv = (EditText) findViewById(R.id.password);
        mPasswordAgainTv = (EditText) findViewById(R.id.password_again);
        mEmailTv = (EditText) findViewById(R.id.email);
        mRegisterBtn = (Button) findViewById(R.id.register_button_id);

        // All four fields share this one watcher, so an edit in any of them re-runs checkInput
        // through afterTextChanged.
        mUserNameTv.addTextChangedListener(this);
        mPasswordTv.addTextChangedListener(this);
        mPasswordAgainTv.addTextChangedListener(this);
        mEmailTv.addTextChangedListener(this);

        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow just closes this screen and returns to whatever started it; the item is
            // still passed on to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the button state on first display too, before any text change has fired; with four
        // empty fields it starts disabled.
        if (checkInput()) {
            mRegisterBtn.setEnabled(true);
        } else {
            mRegisterBtn.setEnabled(false);
        }
    }

    private boolean checkInput() {
        String userName = mUserNameTv.getText().toString();
        String password = mPasswordTv.getText().toString();
        String passwordAgain = mPasswordAgainTv.getText().toString();
        String email = mEmailTv.getText().toString();
        // Trimming makes a field of only spaces count as empty, so "   " gives length 0 and the
        // result is false.
        if (userName.trim().length() > 0 && password.trim().length() > 0 && passwordAgain.trim().length() > 0 && email.trim().length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (checkInput()) {
            mRegisterBtn.setEnabled(true);
        } else {
            mRegisterBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_button_id:
                // Connectivity is checked before the fields are read; break leaves the switch
                // without sending anything.
                if (!SaveData.getInstance().isInternetConnecting()) {
                    DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
                    break;
                }

                String userName = mUserNameTv.getText().toString();
                String password = mPasswordTv.getText().toString();
                String passwordAgain = mPasswordAgainTv.getText().toString();
                String email = mEmailTv.getText().toString();
                // The passwords are compared exactly and without trimming, so "abc" and "abc "
                // count as a mismatch and stop the request.
                if (!password.equals(passwordAgain)) {
                    DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.register_password_not_map));
                    break;
                }
                UserController.getInstance().register(userName, password, email);
                // The indeterminate dialog stays until didReceivedNotification dismisses it.
                progress = ProgressDialog.show(this, getString(R.string.alert_title),
                        getString(R.string.register_process), true);
                break;
        }
    }

    @Override
    public void didReceivedNotification(int id, final Object... args) {
        // The handler touches the dialog and starts activities, so the work is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
                // args[0] is the success flag; args[1] holds the error text and is read only on
                // failure.
                boolean isSuccess = (boolean) args[0];
                if (isSuccess) {
                    Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                    // CLEAR_TASK together with NEW_TASK makes HomeActivity the only activity in a
                    // fresh task, so Back cannot return to this form.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    String messageError = (String) args[1];
                    DialogUtils.showAlertDialog(RegisterActivity.this, getString(R.string.alert_title), messageError);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.register);
    }
}
