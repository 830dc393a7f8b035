/*
 * Shows an about screen with the app version, two rows that open PrivacyPolicyAty, and two text
 * views that display the phone's local time and UTC time from ConfigSecret. The clock uses a
 * CountDownTimer that runs for 60 seconds and ticks once a second. Its onFinish calls setPhoneTime
 * again, which builds a fresh timer, so the display keeps updating in one-minute chains until
 * onDestroy cancels the current one. initParameter and the timer both use the views that initViews
 * looks up.
 */
package com.belbevik.phonetoken.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

    /**
     * Inflates the layout and looks up every widget the later steps use; initParameter and
     * setPhoneTime dereference these fields, so it must run first.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_about_secret);
        text_title = findViewById(R.id.common_title);
        text_version = findViewById(R.id.about_version);
        image_back = findViewById(R.id.common_back);
        text_phone = findViewById(R.id.text_time_phone);
        text_utc = findViewById(R.id.text_time_utc);
        layout_user = findViewById(R.id.about_yonghuxieyi);
        layout_pricate = findViewById(R.id.about_yinsixieyi);
    }

    @Override
    protected void initParameter() {
        text_title.setText(getResources().getString(R.string.about_token));
        // versionName comes from the PackageInfo that getPackageInfo returns for this app's own
        // package.
        text_version.setText("版本：" + getPackageInfo().versionName);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutSecret.this, PrivacyPolicyAty.class);
                // PrivacyPolicyAty gets the same "TAG" key from both rows, with "user" here and
                // "privacy" below, so it can tell which row was tapped.
                intent.putExtra("TAG", "user");
                context.startActivity(intent);
            }
        });
        layout_pricate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutSecret.this, PrivacyPolicyAty.class);
                intent.putExtra("TAG", "privacy");
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setPhoneTime();
    }

    private void setPhoneTime() {
        // Cancelling any earlier timer before creating a new one keeps at most one chain updating
        // the two text views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A total of 60000 ms with a 1000 ms interval gives roughly one onTick per second, about
        // 60 per chain, before onFinish starts the next chain.
        timer = new CountDownTimer(60000L, 1000L) {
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
        // The chain restarts itself, so it ends here with the screen.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Looks up this app's own package with GET_CONFIGURATIONS; on any exception it prints the
     * stack trace and returns null.
     */
    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
