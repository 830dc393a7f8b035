/*
 * Alternative main screen that shows stored tokens as pages of a Banner with a rectangle
 * indicator, plus buttons for my tokens, scanning, security settings, language and about. On every
 * resume it first reloads the tokens and chooses a scan or security prompt, then asks for the user
 * agreement until "agree" is saved under "Agree". Declining opens a second dialog whose negative
 * choice ends the process with System.exit(0). The scanner is the only screen started for a
 * result, and its RESULT_OK reply triggers the same reload and prompt choice.
 */
package com.belbevik.phonetoken.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.adapter.MyBannerAdapter;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.bean.DataUtils;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.utils.SpUtils;
import com.belbevik.phonetoken.view.CommonDialog;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * btn_tokencativa opens the scanner; the other three open the screens routed in onClick.
     */
    private TextView text_title, btn_mytoken, btn_tokencativa, btn_secset, btn_languswitch;
    private ImageView image_right;
    private Banner banner;
    private MyBannerAdapter bannerAdapter;
    private QrCodeBean newBean;
    /**
     * Kept so repeated resumes can see whether the agreement dialog is already up and not open
     * another.
     */
    private CommonDialog userAgreeDialog;
    /**
     * Entry used whenever storage returns nothing, so the banner always has at least one page.
     */
    private QrCodeBean fakeBean;
    private List<QrCodeBean> mList = new ArrayList<>();
    /**
     * Request codes; onActivityResult acts only on zxingCode with RESULT_OK, and a secCode result
     * is ignored.
     */
    private int secCode = 101;
    private int zxingCode = 102;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_new_main);
        banner = findViewById(R.id.newmain_banner);
        text_title = findViewById(R.id.common_title);
        findViewById(R.id.common_back).setVisibility(View.GONE);
        image_right = findViewById(R.id.common_right);
        btn_mytoken = findViewById(R.id.newmain_mytoken);
        btn_tokencativa = findViewById(R.id.newmain_tokencativa);
        btn_secset = findViewById(R.id.newmain_secset);
        btn_languswitch = findViewById(R.id.newmain_languageswitch);

        btn_mytoken.setOnClickListener(this);
        btn_tokencativa.setOnClickListener(this);
        btn_secset.setOnClickListener(this);
        btn_languswitch.setOnClickListener(this);
    }

    @Override
    protected void initParameter() {
        fakeBean = new QrCodeBean();
        fakeBean.setTokenKey("000000000");
        fakeBean.setTokenId("555555");

        // The banner starts with this single entry; stored tokens arrive on the first onResume
        // through showNullDialog.
        mList.add(fakeBean);

        text_title.setText(getResources().getString(R.string.token_sys));

        image_right.setVisibility(View.VISIBLE);
        image_right.setImageResource(R.drawable.main_about);
        image_right.setOnClickListener(this);

        // The banner is wired here, so showNullDialog, which calls banner.setDatas, depends on
        // initParameter having run.
        bannerAdapter = new MyBannerAdapter(mList,this);
        banner.setAdapter(bannerAdapter);
        banner.setIndicator(new RectangleIndicator(context));
        banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);
        banner.setIndicatorNormalColor(getResources().getColor(R.color.banner_blue,null));
        banner.setIndicatorSelectedColor(getResources().getColor(R.color.banner_whiteblue,null));
        // Automatic page turning is switched off, so pages change only when the user swipes.
        banner.isAutoLoop(false);
    }

    @Override
    protected void loadData() {
        // Reads "secSet" with a capital S, a different spelling from the "secset" key that
        // showNullDialog checks and showSecDialog writes.
        if (!TextUtils.isEmpty(SpUtils.getSpMessage("secSet"))) {
            Intent intent = new Intent(this, SecSetAty.class);
            intent.putExtra("TAG","main");
            startActivityForResult(intent, secCode);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.newmain_mytoken) {
            startActivity(new Intent(this, MyTokenAty.class));
        } else if (view.getId() == R.id.newmain_tokencativa) {
            // Only the scanner is started for a result; changes made on the other screens are
            // picked up by the reload in onResume.
            startActivityForResult(new Intent(this, ZxingAty.class), zxingCode);
        } else if (view.getId() == R.id.newmain_secset) {
            startActivity(new Intent(this, SecSetAty.class));
        } else if (view.getId() == R.id.newmain_languageswitch) {
            startActivity(new Intent(this, LanSwitchAty.class));
        } else if (view.getId() == R.id.common_right) {
            startActivity(new Intent(this, AboutSecret.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload and the scan or security prompt happen inside showUserAgreeDialog, ahead of
        // the agreement check.
        showUserAgreeDialog();
    }

    private void showNullDialog() {
        List<QrCodeBean> allQrBean = DataUtils.getAllQrBean();

        mList.clear();

        // Null and empty results are treated alike: the banner then holds fakeBean alone.
        if (allQrBean != null && allQrBean.size() > 0) {
            mList.addAll(allQrBean);
        } else {
            mList.add(fakeBean);
        }

        // Also turns the banner back to its first real page, past the looping copy of the last.
        banner.setDatas(mList);

        // The placeholder does not count: with nothing stored, the scan prompt shows instead.
        if (allQrBean != null && allQrBean.size() > 0) {
            if (TextUtils.isEmpty(SpUtils.getSpMessage("secset"))) {
                // Shown at most once, because showSecDialog saves "true" under "secset" before
                // displaying.
                showSecDialog();
            }
        } else {
            // Repeats on each resume while storage is empty.
            showZxingDialog();
        }
    }

    private void showSecDialog() {
        // Saved first, so dismissing the dialog without pressing confirm still keeps it from
        // showing again.
        SpUtils.SaveSpMessage("secset", "true");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_secset, null);
        Dialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 35 px of horizontal padding on the decor view, sized to content, with the window
        // background removed so only the inflated layout draws.
        window.getDecorView().setPadding(35, 0, 35, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawable(null);
        window.setAttributes(attributes);

        ImageView closeView = view.findViewById(R.id.secset_close);
        Button quedingView = view.findViewById(R.id.secset_queding);
        quedingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewMainActivity.this, SecSetAty.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void showZxingDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_zxing, null);
        Dialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(35, 0, 35, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawable(null);
        window.setAttributes(attributes);

        ImageView closeView = view.findViewById(R.id.dialog_zxing_close);
        Button quedingView = view.findViewById(R.id.dialog_zxing_queding);
        quedingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain launch followed by finish, so this activity gets no result from the
                // scanner on this path.
                dialog.dismiss();
                Intent intent = new Intent(NewMainActivity.this, ZxingAty.class);
                startActivity(intent);
                NewMainActivity.this.finish();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed scans leave the banner untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == zxingCode) {
                // With no "BEAN" extra and tokens in storage, the list refreshes through
                // bannerAdapter; showNullDialog then reloads through banner.setDatas either way.
                newBean = intent.getParcelableExtra("BEAN");
                if (newBean == null) {
                    List<QrCodeBean> allQrBean = DataUtils.getAllQrBean();
                    if (allQrBean != null && allQrBean.size() > 0) {
                        mList.clear();
                        mList.addAll(allQrBean);
                        bannerAdapter.notifyDataSetChanged();
                    }
                }
                showNullDialog();
            }
        }
    }

    private void showUserAgreeDialog() {
        // Runs first, so any scan or security dialog is created before the agreement dialog.
        showNullDialog();
        String spMessage = SpUtils.getSpMessage("Agree");
        // Any stored value other than "agree" counts as not accepted. While one agreement dialog
        // shows, no second one opens over it.
        if ((TextUtils.isEmpty(spMessage) || !"agree".equals(spMessage))
                && (userAgreeDialog == null || !userAgreeDialog.isShowing())) {
            userAgreeDialog = new CommonDialog(this);
            userAgreeDialog
                    .setMessage(R.string.user_agreement_notice_dialg)
                    .setTitleInt(R.string.user_agreement_notice_dialg_title)
                    .setCancle(false)
                    .setNegtive(context.getResources().getString(R.string.butongyi))
                    .setPositive(context.getResources().getString(R.string.tongyi))
                    .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            // Saving "agree" under "Agree" is what stops this dialog from opening
                            // on later resumes.
                            SpUtils.SaveSpMessage("Agree", "agree");
                            userAgreeDialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                           // A second dialog, not stored in userAgreeDialog, so the isShowing
                           // guard above does not track it.
                           CommonDialog commonDialog=new CommonDialog(NewMainActivity.this);
                                   commonDialog.setTitle(context.getResources().getString(R.string.user_noagree_title))
                                            .setPositive(context.getResources().getString(R.string.tongyiuser))
                                            .setNegtive(context.getResources().getString(R.string.butongyiout))
                                   .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                   @Override
                                   public void onPositiveClick() {
                                       // Accepting here saves the same value as the first dialog's
                                       // positive button and closes both dialogs.
                                       SpUtils.SaveSpMessage("Agree", "agree");
                                       userAgreeDialog.dismiss();
                                       commonDialog.dismiss();
                                   }

                                   @Override
                                   public void onNegtiveClick() {
                                       // Ends the whole process with status 0, not only this
                                       // activity; nothing is saved, so the agreement is asked for
                                       // again on the next launch.
                                       System.exit(0);
                                   }

                                   @Override
                                   public void onDialogDissmiss() {

                                   }
                               }).show();
                        }

                        @Override
                        public void onDialogDissmiss() {

                        }
                    }).show();
        }
    }
}
