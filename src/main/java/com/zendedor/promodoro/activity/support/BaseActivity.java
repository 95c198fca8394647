package com.zendedor.promodoro.activity.support;

import android.support.v7.app.AppCompatActivity;

import com.zendedor.promodoro.Common.Constant;

/**
 * Base of the app's screens. Keeps the day number of Interface.CurrentDate for the homes: 0..6,
 * where 6 is today.
 */
public class BaseActivity extends AppCompatActivity {

    private int currentDateNumber = Constant.NUM_OF_DAYS_TO_SHOW;

    public int getCurrentDateNumber() {
        return currentDateNumber;
    }

    public void setCurrentDateNumber(int currentDateNumber) {
        this.currentDateNumber = currentDateNumber;
    }
}
