/*
 * Shows one of two bundled HTML pages in a WebView, picked by the launching intent's "TAG" extra,
 * under a shared title bar whose back arrow closes the screen. initViews binds the views, then
 * initParameter picks the page and its title.
 */
package com.belbevik.phonetoken.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;

public class PrivacyPolicyAty extends BaseActivity {

    private ImageView image_left;
    private TextView title;
    private WebView webView;

    private String TAG = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_privacy_policy_aty);
        image_left = findViewById(R.id.common_back);
        title = findViewById(R.id.common_title);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.pricacy_webview);
    }

    @Override
    protected void initParameter() {
        // Only the exact value "user" opens the user agreement page. A null, empty or any other
        // tag falls through to the privacy policy page.
        TAG =getIntent().getStringExtra("TAG");
        if("user".equals(TAG)){
            title.setText("用户协议");
            webView.loadUrl("file:///android_asset/web/user.html");
        }else {
            title.setText("隐私政策");
            webView.loadUrl("file:///android_asset/web/pricacy.html");
        }


    }

    @Override
    protected void loadData() {

    }
}
