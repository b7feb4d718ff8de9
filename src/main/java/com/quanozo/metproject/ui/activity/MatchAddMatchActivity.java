/*
 * A form for creating a match. The date and time are picked through dialogs that write formatted
 * text into their fields, and the place is typed in. The Done menu action validates all three and
 * sends them to MatchController.addMatch. The text fields are the only store of the chosen values:
 * the date is parsed back from its "dd/MM/yyyy" text before sending, while time and place are sent
 * as strings. The reply arrives on NotificationCenter's addMatch channel, registered in onCreate
 * and removed in onDestroy. The handler dismisses the progress dialog, then either closes the
 * screen with a toast or shows the returned error or a default message.
 */
package com.quanozo.metproject.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quanozo.metproject.R;
import com.quanozo.metproject.controller.MatchController;
import com.quanozo.metproject.helper.DialogUtils;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MatchAddMatchActivity extends BaseActivity implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate {
    private TextView mDateMatch, mTimeMatch, mPlace;
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mTimePickerDialog;
    /**
     * Non-null only while a request is waiting; the reply handler dismisses it and sets it back to
     * null.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.addMatch);
        setContentView(R.layout.match_add_match_lay);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Tạo trận đấu");
        mDateMatch = (TextView) findViewById(R.id.date);
        mTimeMatch = (TextView) findViewById(R.id.time);
        mPlace = (TextView)findViewById(R.id.address);
        mDateMatch.setOnClickListener(this);
        mTimeMatch.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This inflated menu supplies the action_done item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_done_lay, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                // When offline, nothing is validated or sent; only the alert is shown.
                if (SaveData.getInstance().isInternetConnecting()) {
                    if(checkInput()){
                       // Shown before the request goes out so the reply handler has a dialog to
                       // dismiss.
                       mProgressDialog = ProgressDialog.show(this, getString(R.string.alert_title), getString(R.string.add_match_progress));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                        try {
                            // The field text was written by onDateSet with this same pattern, so
                            // it parses back to the start of the chosen day in the default time
                            // zone.
                            Date date = simpleDateFormat.parse(mDateMatch.getText().toString());
                            MatchController.getInstance().addMatch(date, mTimeMatch.getText().toString(), mPlace.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.notification_not_connect_internet));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in order (date, time, place) and alerts only for the first empty one, so
     * at most one dialog appears. Whitespace-only text counts as empty.
     */
    private boolean checkInput() {
        boolean isValid = false;
        if(mDateMatch.getText().toString().trim().length() == 0){
            DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.add_match_date_error));
        }else if(mTimeMatch.getText().toString().trim().length() == 0){
            DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.add_match_time_error));
        }else if(mPlace.getText().toString().trim().length() == 0){
            DialogUtils.showAlertDialog(this, getString(R.string.alert_title), getString(R.string.add_match_place_error));
        }else{
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date:
                showDatePickerDialog();
                break;
            case R.id.time:
                showTimePickerDialog();
                break;
        }
    }


    @Override
    public void didReceivedNotification(int id, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only addMatch notifications are acted on; any other id is ignored.
                if (id == NotificationCenter.addMatch) {
                    if(mProgressDialog != null){
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // Same contract as the login reply: args[0] is the success flag, and on
                    // failure args[1] is an optional error String.
                    boolean success = (boolean) args[0];
                    if (success) {
                        finish();
                        Toast.makeText(MatchAddMatchActivity.this, getString(R.string.add_match_success), Toast.LENGTH_SHORT).show();
                    } else {
                        String error = (String) args[1];
                        if (!TextUtils.isEmpty(error)) {
                            DialogUtils.showAlertDialog(MatchAddMatchActivity.this, getString(R.string.alert_title), error);
                        } else {
                            DialogUtils.showAlertDialog(MatchAddMatchActivity.this, getString(R.string.alert_title), getString(R.string.add_match_error));
                        }
                    }
                }
            }
        });
    }

    private void showDatePickerDialog(){
        // The dialog is created once and reused, so it reopens on the last picked date; on first
        // creation it starts at today.
        if(mDatePickerDialog == null) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int yearSelected, int monthOfYear, int dayOfMonth) {
                    Calendar mCalendar = Calendar.getInstance();
                    // The month is zero-based in both DatePicker and Calendar, so it passes
                    // straight through. The time-of-day fields keep their current values but are
                    // dropped by the date-only format.
                    mCalendar.set(yearSelected, monthOfYear, dayOfMonth);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String strDate = simpleDateFormat.format(mCalendar.getTime());
                    mDateMatch.setText(strDate);
                }
            }, year, month, day);
        }
        // Recomputed on every open as now plus one day, so today and earlier days cannot be
        // selected.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        mDatePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        mDatePickerDialog.show();
    }

    private void showTimePickerDialog(){
        // Reused like the date dialog. The false argument shows a 12-hour picker, while the stored
        // text is 24-hour "HH:mm", so 2:05 PM becomes "14:05".
        if(mTimePickerDialog == null) {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            mTimePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                    mCalendar.set(Calendar.MINUTE, minute);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    String strTime = simpleDateFormat.format(mCalendar.getTime());
                    mTimeMatch.setText(strTime);
                }
            }, hour, minute, false);
        }
        mTimePickerDialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops addMatch replies from being delivered to this activity after it is
        // destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.addMatch);
    }
}
