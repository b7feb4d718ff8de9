/*
 * Shows one notification, passed in as the "notification" extra, as its date and content text in a
 * dialog-style layout, with an exit control that closes the screen.
 */
package com.quanozo.metproject.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quanozo.metproject.R;
import com.quanozo.metproject.entity.NotificationObject;
import com.quanozo.metproject.ui.base.BaseActivity;

public class NotificationAdminDialogActivity extends BaseActivity implements View.OnClickListener{

    private TextView mContentNoti;
    private TextView mDateNoti;
    private NotificationObject mNotification = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because initView dereferences mNotification to fill both text
        // views.
        mNotification = (NotificationObject) getIntent().getSerializableExtra("notification");
        setContentView(R.layout.noti_admin_dialog_lay);
        initView();
    }

    private void initView() {
        mDateNoti = findViewById(R.id.noti_admin_time_id);
        mContentNoti = findViewById(R.id.noti_admin_content_id);

        mDateNoti.setText(mNotification.getmDateStr());
        mContentNoti.setText(mNotification.getmContentNoti());

        findViewById(R.id.noti_exit_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The exit control is the only view given this listener, and clicking it finishes the
        // activity.
        switch (v.getId()) {
            case R.id.noti_exit_id:
                finish();
                break;
        }
    }
}
