/*
 * Token management screen: lists every stored QrCodeBean vertically, lets the user add a note to
 * an entry or delete it through dialogs, and reloads the list after each change. A countdown bar
 * in the title restarts itself when it runs out and reloads the list each cycle, and
 * pull-to-refresh reloads as well. The adapter reports taps through the TokenItemClick callbacks,
 * which record the chosen item in mBean for the dialog that follows. Every reload notifies
 * myTokenAdapter, so loadData must create it before FlushDatas first runs.
 */
package com.belbevik.phonetoken.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.adapter.MyTokenAdapter;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.DataUtils;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.view.CountDownProgressBar;
import com.belbevik.phonetoken.view.ItemTouchHelperCallback;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MyTokenAty extends BaseActivity implements MyTokenAdapter.TokenItemClick{

    private TextView text_title;
    private ImageView image_back;
    private RecyclerView recyclerView;
    /**
     * Refilled in place by FlushDatas; the adapter receives this object in loadData and callbacks
     * index into it.
     */
    private List<QrCodeBean> mList = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private CountDownProgressBar progressBar;
    private MyTokenAdapter myTokenAdapter;
    /**
     * First period comes from ConfigSecret; once the bar finishes, later periods use 60*1000.
     */
    private int timeCount = 60;
    /**
     * Item chosen by the last beizhuClick or deleteClick; an open dialog's buttons act on whatever
     * it holds when pressed.
     */
    private QrCodeBean mBean;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_token_aty);
        text_title = findViewById(R.id.common_title);
        image_back = findViewById(R.id.common_back);
        progressBar = findViewById(R.id.common_timer);
        progressBar.setVisibility(View.VISIBLE);
        smartRefreshLayout = findViewById(R.id.mytoken_smart);
        recyclerView = findViewById(R.id.mytoken_recycler);
    }

    @Override
    protected void initParameter() {
        text_title.setText(getResources().getString(R.string.my_token));
        image_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyTokenAty.this.finish();
            }
        });

        // The finish listener passes itself back to setDuration, so each finish starts a new
        // period with the same listener and the bar keeps cycling.
        timeCount = ConfigSecret.getTimeCount();
        progressBar.setDuration(timeCount, "", "", "", new CountDownProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                timeCount = 60*1000;
                progressBar.setDuration(timeCount, "", "", "", this);
                // Reloading each period keeps the displayed rows in step with storage.
                FlushDatas();
            }
        });
    }

    @Override
    protected void loadData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myTokenAdapter = new MyTokenAdapter(mList, this);
        // Touch gestures on the list go to ItemTouchHelperCallback, which is built around the
        // adapter.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(myTokenAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(myTokenAdapter);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner is closed at once, since FlushDatas reads and notifies synchronously
                // in this call.
                refreshLayout.finishRefresh();
                FlushDatas();
            }
        });


        // Initial fill; before this call the list has no rows.
        FlushDatas();
    }

    @Override
    public void beizhuClick(int i) {
        // i is used directly as an index into mList, so it must be a current position in that
        // list.
        mBean = mList.get(i);
        showBeizhuDialog();
    }

    @Override
    public void deleteClick(int i) {
        mBean = mList.get(i);
        showDeleteDialog();
    }

    private void showBeizhuDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_beizhu, null);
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

        ImageView closeView = view.findViewById(R.id.beizhu_close);
        EditText editText = view.findViewById(R.id.beizhu_edittext);
        Button quedingView = view.findViewById(R.id.beizhu_queding);
        quedingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed despite the variable name: only an empty field is
                // refused, and whitespace is stored as typed.
                String trim = editText.getText().toString();
                if (!TextUtils.isEmpty(trim)) {
                    ContentValues values = new ContentValues();
                    values.put("comment", trim);
                    // Updates the comment column of every row whose tokenId equals mBean's, so
                    // entries sharing an id all get the note; mList holds the old values until
                    // FlushDatas reloads it.
                    LitePal.updateAll(QrCodeBean.class, values, "tokenId = ?", mBean.getTokenId());

                    FlushDatas();

                    dialog.dismiss();
                } else {
                    // The dialog stays open on empty input, so the user can type again.
                    toast(getResources().getString(R.string.toast_notenotnull));
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }


    private void showDeleteDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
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

        ImageView closeView = view.findViewById(R.id.delete_close);
        TextView deletetextView = view.findViewById(R.id.delete_message);
        deletetextView.setText(getResources().getString(R.string.delete_token_sure));
        Button quedingView = view.findViewById(R.id.delete_queding);
        quedingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the delete and reload, mBean still refers to the removed object, but mList
                // no longer contains it.
                mBean.delete();
                FlushDatas();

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

    private void FlushDatas() {
        List<QrCodeBean> allQrBean = DataUtils.getAllQrBean();

        mList.clear();
        // Adds the result without a null check, so DataUtils.getAllQrBean is expected to return a
        // list; an empty list leaves the screen with no rows, since no extra entry is inserted
        // here.
        mList.addAll(allQrBean);
        myTokenAdapter.notifyDataSetChanged();

    }
}
