package com.quanozo.metproject.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quanozo.metproject.R;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.base.BaseActivity;

/**
 * Man hinh khoi dong: nguoi dung da dang nhap vao thang Home, nguoi moi chon dang nhap hoac dang ky.
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SaveData.getInstance().isRegister()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.start_lay);
        findViewById(R.id.start_login_button_id).setOnClickListener(this);
        findViewById(R.id.start_register_button_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_login_button_id:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.start_register_button_id:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }
}
