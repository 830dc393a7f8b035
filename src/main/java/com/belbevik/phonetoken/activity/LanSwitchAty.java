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

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void initViews() {
        setContentView(R.layout.activity_lan_switch_aty);
        this.text_title = (TextView) findViewById(R.id.common_title);
        this.image_back = (ImageView) findViewById(R.id.common_back);
        this.layout_jianti = (RelativeLayout) findViewById(R.id.switch_lan_jianti);
        this.layout_en = (RelativeLayout) findViewById(R.id.switch_lan_en);
        this.layout_fanti = (RelativeLayout) findViewById(R.id.switch_lan_fanti);
        this.image_jianti = (ImageView) findViewById(R.id.check_jianti);
        this.image_en = (ImageView) findViewById(R.id.check_en);
        this.image_fanti = (ImageView) findViewById(R.id.check_fanti);
    }

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void initParameter() {
        this.text_title.setText(getResources().getString(R.string.langu_switch));
        this.image_back.setOnClickListener(this);
        this.layout_jianti.setOnClickListener(this);
        this.layout_en.setOnClickListener(this);
        this.layout_fanti.setOnClickListener(this);
    }

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void loadData() {
        // Unknown or absent stored values match no case, so the checkmarks keep the layout's
        // default visibility.
        String spMessage = SpUtils.getSpMessage("langue");
        switch (spMessage) {
            case "SIMPLIFIED_CHINESE":
                // 0 is VISIBLE and 8 is GONE; exactly one checkmark is shown per language.
                this.image_jianti.setVisibility(0);
                this.image_en.setVisibility(8);
                this.image_fanti.setVisibility(8);
                break;
            case "ENGLISH":
                this.image_jianti.setVisibility(8);
                this.image_en.setVisibility(0);
                this.image_fanti.setVisibility(8);
                break;
            case "TRADITIONAL_CHINESE":
                this.image_jianti.setVisibility(8);
                this.image_en.setVisibility(8);
                this.image_fanti.setVisibility(0);
                break;
            default:
                break;
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.common_back) {
            finish();
        } else if (view.getId() == R.id.switch_lan_jianti) {
            // The checkmark changes before the restart so the choice shows at once.
            this.image_jianti.setVisibility(0);
            this.image_en.setVisibility(8);
            this.image_fanti.setVisibility(8);
            switchLangue("SIMPLIFIED_CHINESE");
        } else if (view.getId() == R.id.switch_lan_en) {
            this.image_jianti.setVisibility(8);
            this.image_en.setVisibility(0);
            this.image_fanti.setVisibility(8);
            switchLangue("ENGLISH");
        } else if (view.getId() == R.id.switch_lan_fanti) {
            this.image_jianti.setVisibility(8);
            this.image_en.setVisibility(8);
            this.image_fanti.setVisibility(0);
            switchLangue("TRADITIONAL_CHINESE");
        }
    }

    /**
     * The case labels must match the values read in loadData, since the same strings are saved
     * under "langue". An unmatched value keeps the current locale but still restarts.
     */
    private void switchLangue(String str) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();
        switch (str) {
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
            default:
                break;
        }
        // This changes only this Resources object; the restart below makes the other screens pick
        // it up.
        getResources().updateConfiguration(configuration, displayMetrics);
        // Restart the app from the start screen so the new locale is applied everywhere
        Intent intent = new Intent(this, StartActivity.class);
        // 268468224 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, so the existing
        // activities are cleared and StartActivity begins a new task.
        intent.setFlags(268468224);
        startActivity(intent);
        finish();
    }
}
