/*
 * Lets the user pick one of three app languages and saves the choice through SpUtils under
 * "langue" as "SIMPLIFIED_CHINESE", "ENGLISH" or "TRADITIONAL_CHINESE". loadData reads the saved
 * value and shows the matching checkmark. A click on a row shows that row's checkmark, and then
 * switchLangue sets the configuration locale, saves the value, applies it with updateConfiguration
 * and restarts the app at StartActivity. The strings used in loadData, onClick and switchLangue
 * must stay identical, because they are matched with switch statements.
 */
package com.belbevik.phonetoken.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.utils.SpUtils;

import java.util.Locale;

public class LanSwitchAty extends BaseActivity implements View.OnClickListener {
    private ImageView image_back;
    private ImageView image_en;
    private ImageView image_fanti;
    private ImageView image_jianti;
    private RelativeLayout layout_en;
    private RelativeLayout layout_fanti;
    private RelativeLayout layout_jianti;
    private TextView text_title;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_lan_switch_aty);
        text_title = findViewById(R.id.common_title);
        image_back = findViewById(R.id.common_back);
        layout_jianti = findViewById(R.id.switch_lan_jianti);
        layout_en = findViewById(R.id.switch_lan_en);
        layout_fanti = findViewById(R.id.switch_lan_fanti);
        image_jianti = findViewById(R.id.check_jianti);
        image_en = findViewById(R.id.check_en);
        image_fanti = findViewById(R.id.check_fanti);
    }

    @Override
    protected void initParameter() {
        text_title.setText(getResources().getString(R.string.langu_switch));
        image_back.setOnClickListener(this);
        layout_jianti.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_fanti.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Any value other than the three known strings falls to default and leaves the checkmarks
        // as the layout defines them.
        String spMessage = SpUtils.getSpMessage("langue");
        switch (spMessage) {
            case "SIMPLIFIED_CHINESE":
                // Exactly one checkmark is shown per language.
                image_jianti.setVisibility(View.VISIBLE);
                image_en.setVisibility(View.GONE);
                image_fanti.setVisibility(View.GONE);
                break;
            case "ENGLISH":
                image_jianti.setVisibility(View.GONE);
                image_en.setVisibility(View.VISIBLE);
                image_fanti.setVisibility(View.GONE);
                break;
            case "TRADITIONAL_CHINESE":
                image_jianti.setVisibility(View.GONE);
                image_en.setVisibility(View.GONE);
                image_fanti.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves the back icon and all three rows, so the view id decides the action;
        // an id not listed here does nothing.
        if (view.getId() == R.id.common_back) {
            finish();
        } else if (view.getId() == R.id.switch_lan_jianti) {
            // Visibility is set the same way as in loadData, just before switchLangue restarts the
            // app.
            image_jianti.setVisibility(View.VISIBLE);
            image_en.setVisibility(View.GONE);
            image_fanti.setVisibility(View.GONE);
            switchLangue("SIMPLIFIED_CHINESE");
        } else if (view.getId() == R.id.switch_lan_en) {
            image_jianti.setVisibility(View.GONE);
            image_en.setVisibility(View.VISIBLE);
            image_fanti.setVisibility(View.GONE);
            switchLangue("ENGLISH");
        } else if (view.getId() == R.id.switch_lan_fanti) {
            image_jianti.setVisibility(View.GONE);
            image_en.setVisibility(View.GONE);
            image_fanti.setVisibility(View.VISIBLE);
            switchLangue("TRADITIONAL_CHINESE");
        }
    }

    private void switchLangue(String langue) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The object returned by getConfiguration is modified and then passed back to
        // updateConfiguration together with the current display metrics.
        Configuration configuration = getResources().getConfiguration();
        switch (langue) {
            case "SIMPLIFIED_CHINESE":
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
                SpUtils.SaveSpMessage("langue", "SIMPLIFIED_CHINESE");
                break;
            case "ENGLISH":
                configuration.locale = Locale.ENGLISH;
                SpUtils.SaveSpMessage("langue", "ENGLISH");
                break;
            case "TRADITIONAL_CHINESE":
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                SpUtils.SaveSpMessage("langue", "TRADITIONAL_CHINESE");
                break;
            // For any other value, neither the locale nor the saved setting changes, but the code
            // after the switch still applies the configuration and restarts the app.
            default:
                break;
        }
        getResources().updateConfiguration(configuration, displayMetrics);
        // Restart the app from the start screen so the new locale is applied everywhere
        Intent intent = new Intent(this, StartActivity.class);
        // The existing activities are cleared and StartActivity begins a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
