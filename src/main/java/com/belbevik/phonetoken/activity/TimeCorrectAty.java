/*
 * Shows the phone's local time and the UTC time, both taken from ConfigSecret, refreshed about
 * once a second while the screen is open. loadData starts a self-renewing countdown timer that
 * drives the refresh, and onDestroy stops it.
 */
package com.belbevik.phonetoken.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.base.ConfigSecret;

public class TimeCorrectAty extends BaseActivity {

    private ImageView image_back;
    private TextView text_title;
    private TextView text_phone, text_utc;
    private CountDownTimer timer;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_time_correct_aty);
        image_back = findViewById(R.id.common_back);
        text_title = findViewById(R.id.common_title);
        text_phone = findViewById(R.id.text_time_phone);
        text_utc = findViewById(R.id.text_time_utc);
    }

    @Override
    protected void initParameter() {
        text_title.setText(getResources().getString(R.string.time_cal));
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void loadData() {
        setPhoneTime();

    }

    private void setPhoneTime() {
        // Any running timer is cancelled first, so only one timer updates the labels.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Runs 60000 ms with a 1000 ms interval, so each round gives about sixty ticks. onFinish
        // calls this method again, which keeps the clocks updating past the first minute.
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                text_phone.setText(ConfigSecret.getTimeNow());
                text_utc.setText(ConfigSecret.getUtcTimeNow());
            }

            @Override
            public void onFinish() {
                setPhoneTime();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The timer restarts itself, so it ends here with the screen.
        timer.cancel();
        super.onDestroy();
    }
}
