/*
 * Main screen that lists stored QR-code tokens in a horizontal RecyclerView and opens the scan,
 * time, security, token, language and about screens. Each onResume reloads mList from DataUtils
 * and then picks a prompt: a scan prompt while storage is empty, or a one-time security prompt
 * once tokens exist. A RESULT_OK reply from the scan screen, matched by zxingCode, triggers the
 * same reload. showNullDialog uses mainAdapter and fakeBean, so initParameter has to have run
 * before it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.adapter.MainAdapter;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.bean.DataUtils;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private int timeCount = 60;
    private TextView text_title;
    private RecyclerView recyclerView;
    /**
     * Cleared and refilled rather than reassigned, so it stays the list object handed to
     * MainAdapter; each refill is followed by notifyDataSetChanged.
     */
    private List<QrCodeBean> mList = new ArrayList<>();
    private MainAdapter mainAdapter;
    private QrCodeBean newBean;
    private ImageView image_right;
    /**
     * Entry put in the list whenever storage returns nothing, so the list here is never empty.
     */
    private QrCodeBean fakeBean;
    private RelativeLayout layout_zxing, layout_time, layout_sec, layout_token,layout_langue;
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on zxingCode, and only
     * when the result is RESULT_OK.
     */
    private int secCode = 101;
    private int zxingCode = 102;
    private String tokenName;
    private String tokenSrecret;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_main);

        text_title = findViewById(R.id.common_title);
        // The main screen shows no back arrow; the title bar's right icon becomes the about button
        // in initParameter.
        findViewById(R.id.common_back).setVisibility(View.GONE);
        image_right = findViewById(R.id.common_right);
        layout_zxing = findViewById(R.id.main_zxing);
        layout_time = findViewById(R.id.main_time);
        layout_sec = findViewById(R.id.main_sec);
        layout_token = findViewById(R.id.main_token);
        layout_langue = findViewById(R.id.main_langue);

        layout_zxing.setOnClickListener(this);
        layout_time.setOnClickListener(this);
        layout_sec.setOnClickListener(this);
        layout_token.setOnClickListener(this);
        layout_langue.setOnClickListener(this);
    }

    @Override
    protected void initParameter() {
        // Built before the adapter, so the list starts with one item; showNullDialog reuses this
        // same object each time storage is empty.
        fakeBean = new QrCodeBean();
        fakeBean.setTokenKey("000000000");
        fakeBean.setTokenId("555555");

        mList.add(fakeBean);

        // Uses text_title, which initViews assigns, so initViews must run first.
        text_title.setText(getResources().getString(R.string.token_sys));

        image_right.setVisibility(View.VISIBLE);
        image_right.setImageResource(R.drawable.main_about);
        image_right.setOnClickListener(this);

        recyclerView = findViewById(R.id.main_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        mainAdapter = new MainAdapter(mList);
        recyclerView.setAdapter(mainAdapter);

    }

    @Override
    protected void loadData() {
        // Reads the key "secSet", spelled with a capital S, unlike the "secset" key used by
        // showNullDialog and showSecDialog. When it holds a value, SecSetAty opens with TAG "main"
        // under secCode, a request code that onActivityResult does not act on.
        if (!TextUtils.isEmpty(SpUtils.getSpMessage("secSet"))) {
            Intent intent = new Intent(this, SecSetAty.class);
            intent.putExtra("TAG","main");
            startActivityForResult(intent, secCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so tokens added or deleted elsewhere, such as in
        // MyTokenAty, appear and the prompts are checked again.
        showNullDialog();
    }

    private void showNullDialog() {
        List<QrCodeBean> allQrBean = DataUtils.getAllQrBean();

        // Empty and null results are treated alike: either way the list ends up holding fakeBean
        // alone.
        mList.clear();

        if (allQrBean != null && allQrBean.size() > 0) {
            mList.addAll(allQrBean);
        } else {
            mList.add(fakeBean);
        }

        mainAdapter.notifyDataSetChanged();

        // The placeholder does not count: with nothing stored, the scan prompt shows instead.
        if (allQrBean != null && allQrBean.size() > 0) {
            // The security prompt appears only while "secset" is empty; showSecDialog stores
            // "true" there before showing, so it appears at most once unless that value is
            // cleared.
            if (TextUtils.isEmpty(SpUtils.getSpMessage("secset"))) {
                showSecDialog();
            }
        } else {
            // Shown on every resume while nothing is stored, for example after the last token is
            // deleted in MyTokenAty.
            showZxingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the scanner is started for a result; the other screens are plain launches, and
        // their effect on the stored tokens is picked up by the next onResume.
        if (view.getId() == R.id.main_zxing) {
            startActivityForResult(new Intent(this, ZxingAty.class), zxingCode);
        } else if (view.getId() == R.id.main_time) {
            startActivity(new Intent(this, TimeCorrectAty.class));
        } else if (view.getId() == R.id.main_sec) {
            startActivity(new Intent(this, SecSetAty.class));
        } else if (view.getId() == R.id.main_token) {
            startActivity(new Intent(this, MyTokenAty.class));
        } else if (view.getId() == R.id.main_langue) {
            startActivity(new Intent(this, LanSwitchAty.class));
        } else if (view.getId() == R.id.common_right) {
            startActivity(new Intent(this, AboutSecret.class));
        }
    }


    private void showSecDialog() {
        // Saved before the dialog opens, so dismissing it with the close icon or a back press (the
        // dialog is cancelable) still counts as shown.
        SpUtils.SaveSpMessage("secset", "true");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_secset, null);
        Dialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // 35 px of horizontal padding on the decor view; the background is removed afterwards so
        // only the inflated layout's own drawing shows.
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
                // The settings screen opens before the dialog is dismissed; both happen on this
                // click.
                Intent intent = new Intent(MainActivity.this, SecSetAty.class);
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
                // Opens the scanner as a plain launch and finishes this activity, so
                // onActivityResult is not reached from this path.
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, ZxingAty.class);
                startActivity(intent);
                MainActivity.this.finish();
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
        // A cancelled or failed scan falls through with no reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == zxingCode) {
                // With no "BEAN" extra, the list reloads here when storage holds tokens;
                // showNullDialog then reloads again and chooses the prompt, whether or not the
                // extra was present.
                newBean = intent.getParcelableExtra("BEAN");
                if (newBean == null) {
                    List<QrCodeBean> allQrBean = DataUtils.getAllQrBean();
                    if (allQrBean != null && allQrBean.size() > 0) {
                        mList.clear();
                        mList.addAll(allQrBean);
                        mainAdapter.notifyDataSetChanged();
                    }
                }
                showNullDialog();
            }
        }
    }
}
