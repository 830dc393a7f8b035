package com.belbevik.phonetoken.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.base.ConfigSecret;

public class AboutSecret extends BaseActivity {
    private ImageView image_back;
    private LinearLayout layout_pricate;
    private LinearLayout layout_user;
    private TextView text_phone;
    private TextView text_title;
    private TextView text_utc;
    private TextView text_version;
    private CountDownTimer timer;

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void initViews() {
        // Only views are looked up here; the listeners are attached in initParameter.
        setContentView(R.layout.activity_about_secret);
        this.text_title = (TextView) findViewById(R.id.common_title);
        this.text_version = (TextView) findViewById(R.id.about_version);
        this.image_back = (ImageView) findViewById(R.id.common_back);
        this.text_phone = (TextView) findViewById(R.id.text_time_phone);
        this.text_utc = (TextView) findViewById(R.id.text_time_utc);
        this.layout_user = (LinearLayout) findViewById(R.id.about_yonghuxieyi);
        this.layout_pricate = (LinearLayout) findViewById(R.id.about_yinsixieyi);
    }

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void initParameter() {
        this.text_title.setText(getResources().getString(R.string.about_token));
        // The version label depends on the package lookup below, which returns null if it fails.
        this.text_version.setText("版本：" + getPackageInfo().versionName);
        this.image_back.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                AboutSecret.this.finish();
            }
        });
        this.layout_user.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Intent intent = new Intent(AboutSecret.this, PrivacyPolicyAty.class);
                intent.putExtra("TAG", "user");
                AboutSecret.this.context.startActivity(intent);
            }
        });
        this.layout_pricate.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Intent intent = new Intent(AboutSecret.this, PrivacyPolicyAty.class);
                intent.putExtra("TAG", "privacy");
                AboutSecret.this.context.startActivity(intent);
            }
        });
    }

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void loadData() {
        setPhoneTime();
    }

    /**
     * Runs a 60-second CountDownTimer with 1-second ticks and restarts it from onFinish, so both
     * clock labels refresh about once a second for as long as the chain keeps going.
     */
    private void setPhoneTime() {
        // Cancel any earlier timer first so only one chain ever writes to the labels.
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.timer = null;
        }
        this.timer = new CountDownTimer(60000L, 1000L) {
            @Override // android.os.CountDownTimer
            public void onTick(long j) {
                // The timer's remaining-time value is ignored; each tick just shows the current
                // local and UTC time.
                AboutSecret.this.text_phone.setText(ConfigSecret.getTimeNow());
                AboutSecret.this.text_utc.setText(ConfigSecret.getUtcTimeNow());
            }

            @Override // android.os.CountDownTimer
            public void onFinish() {
                // Calling this again starts a fresh 60-second timer, which continues the chain.
                AboutSecret.this.setPhoneTime();
            }
        }.start();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // The chain restarts itself, so it ends here with the screen.
        this.timer.cancel();
        super.onDestroy();
    }

    private PackageInfo getPackageInfo() {
        try {
            return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 16384);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
