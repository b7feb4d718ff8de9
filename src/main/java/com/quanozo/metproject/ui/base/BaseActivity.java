/*
 * Shared base activity that extends AppCompatActivity and adds nothing.
 */
package com.quanozo.metproject.ui.base;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
