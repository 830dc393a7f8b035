/*
 * Launcher screen with no views or parameters of its own: its loadData opens NewMainActivity and
 * then finishes, so the launcher does not stay in the back stack under the home screen.
 */
package com.belbevik.phonetoken.activity;

import android.content.Intent;

import com.belbevik.phonetoken.base.BaseActivity;

/**
 * The launcher: opens the home screen and finishes.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void initViews() {
    }

    @Override
    protected void initParameter() {
    }

    @Override
    protected void loadData() {
        startActivity(new Intent(this, NewMainActivity.class));
        finish();
    }
}
