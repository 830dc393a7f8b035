/*
 * Shows a fixed screen titled "用户使用许可协议" (user licence agreement) with a back arrow that closes
 * it. All setup happens in initViews, and the other two hooks do nothing.
 */
package com.belbevik.phonetoken.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;

public class UserAgreeAty extends BaseActivity {
    private ImageView image_left;
    private TextView title;
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_agree_aty);
        title = findViewById(R.id.common_title);
        title.setText("用户使用许可协议");
        // setTextSize with a bare float uses scaled pixels, so this is 30sp.
        title.setTextSize(30);
        image_left = findViewById(R.id.common_back);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initParameter() {

    }

    @Override
    protected void loadData() {

    }
}
