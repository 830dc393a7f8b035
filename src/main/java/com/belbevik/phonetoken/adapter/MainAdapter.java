/*
 * Binds each stored token to a row with a circular countdown, handing the bar the token key, a
 * computed number and a label. onBindViewHolder reads the starting duration into the shared
 * timeCount field before calling getSecretNumber. That method passes the values and a finish
 * listener to the bar. The listener sets timeCount to 60*1000 and calls getSecretNumber again for
 * the same holder and bean, so each cycle re-arms the bar.
 */
package com.belbevik.phonetoken.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.view.CountDownProgressBar;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainHolder> {

    private List<QrCodeBean> list;
    /**
     * Shared by every row: each bind resets it from ConfigSecret.getTimeCount(), while any row's
     * finish sets it to 60000, so the next setDuration from any row uses whichever was written
     * last.
     */
    int timeCount;

    public MainAdapter(List<QrCodeBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_cross_layout,parent,false);
        MainHolder mainHolder = new MainHolder(view);
        return mainHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MainHolder holder, int position) {
        QrCodeBean qrCodeBean = list.get(position);

        timeCount = ConfigSecret.getTimeCount();
        getSecretNumber(holder, qrCodeBean);
    }

    /**
     * Shows the row's own token; the listener keeps that token, so each minute the ring refreshes
     * with it rather than with the row bound last.
     */
    private void getSecretNumber(@NonNull MainHolder holder, QrCodeBean qrCodeBean) {
        String secretNumber;
        String tokenSrecret = qrCodeBean.getTokenSrecret();
        String tokenName = qrCodeBean.getTokenKey();
        String sysName;
        // The bean's comment labels the row; a null or empty comment falls back to the fixed
        // default label.
        if (!TextUtils.isEmpty(qrCodeBean.getComment())){
            sysName = qrCodeBean.getComment();
        } else {
            sysName = "闪电云令牌";
        }
        // With no secret the bar shows 000000 and the key becomes xxxxxx, so ConfigSecret is asked
        // only when a secret exists.
        if (!TextUtils.isEmpty(tokenSrecret)){
            secretNumber = ConfigSecret.getSecretNumber(tokenSrecret);
        } else {
            secretNumber = "000000";
            tokenName = "xxxxxx";
        }

        holder.countDownProgressBar.setDuration(timeCount, tokenName, secretNumber, sysName, new CountDownProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                timeCount = 60*1000;
                // Re-arms the bar for the next minute and recomputes the number.
                getSecretNumber(holder, qrCodeBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return list == null ? 0:list.size();
    }

    static class MainHolder extends RecyclerView.ViewHolder {

        private CountDownProgressBar countDownProgressBar;

        public MainHolder(@NonNull View itemView) {
            super(itemView);
            countDownProgressBar = itemView.findViewById(R.id.main_countdown);
        }

    }
}
