/*
 * Base for the app's activities: onCreate sets window flags, applies the saved language, then runs
 * the subclass hooks initViews, initParameter and loadData in that order. Pressing the back key
 * calls goBack, which finishes the activity unless a subclass overrides it. Subclasses share the
 * toast helpers and a single loading dialog. ConfigSecret and MD5Utils read the static name field
 * when they build their character string, so changing it changes every code they derive.
 */
package com.belbevik.phonetoken.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.belbevik.phonetoken.utils.SpUtils;
import com.belbevik.phonetoken.view.LoadingDialog;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set to this in onCreate, and the toast helpers pass it to Toast, so they should only be
     * called after onCreate has run.
     */
    protected Context context;
    /**
     * Appended after BaseApp.name to form the string whose characters name the asset files used to
     * derive codes, so any edit changes every derived code.
     */
    public static String name = "xianwei";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A subclass can turn off the translucent status and navigation bars by overriding
        // enableTranslucentStatus. The flags are only set on API 19 or later.
        if (enableTranslucentStatus()) {
            // 使状态栏透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        // Applied on API 21 and later even when enableTranslucentStatus returned false: content is
        // laid out behind the status and navigation bars and the status bar uses dark icons.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.setAttributes(params);
        }
        // The locale must be set before initViews, so that views inflated there get strings in the
        // chosen language.
        switchLangue();
        initViews();
        initParameter();
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here means the default back handling never runs, and goBack
        // decides what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void goBack() {
        finish();
    }

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 初始化相关参数
     */
    protected abstract void initParameter();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    public void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public void toast(int msgId) {
        toast(msgId, Toast.LENGTH_SHORT);
    }

    public void toast(String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public void toast(int msgId, int duration) {
        Toast.makeText(context, msgId, duration).show();
    }

    /**
     * 设置语言设置
     */
    private void switchLangue() {
        String localstring = SpUtils.getSpMessage("langue");
        //获取当前页面的资源
        Resources resources = getResources();
        //获取当前页面对应的屏幕参数
        DisplayMetrics metrics = resources.getDisplayMetrics();
        //获取当前页面的属性配置对象
        Configuration configuration = resources.getConfiguration();
        // The stored value must be non-null, since a switch on a null String throws
        // NullPointerException. Any value other than the three names leaves the locale as it is.
        switch (localstring) {
            case "ENGLISH":
                configuration.locale = Locale.ENGLISH;
                // Each case writes back the same name it read, so the stored value does not
                // change.
                SpUtils.SaveSpMessage("langue", "ENGLISH");
                break;
            case "TRADITIONAL_CHINESE":
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                SpUtils.SaveSpMessage("langue", "TRADITIONAL_CHINESE");
                break;
            case "SIMPLIFIED_CHINESE":
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                SpUtils.SaveSpMessage("langue", "SIMPLIFIED_CHINESE");
                break;
            default:
                break;
        }
        // This runs for every value, including unmatched ones, and reapplies the current
        // configuration.
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * 加载动画组件
     */
    private Dialog loadingDialog;

    /**
     * Only the first call creates and shows a dialog. Later calls, and their message, are ignored
     * until closeDialog clears the field.
     */
    protected void showDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, message);
            loadingDialog.show();
        }
    }

    /**
     * Nulling the field lets the next showDialog build a fresh dialog. With no dialog open this
     * does nothing.
     */
    protected void closeDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected boolean enableTranslucentStatus() {
        return true;
    }
}
