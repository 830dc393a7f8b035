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
     * Shared by every row and overwritten on each bind, so a listener that fires later reads the
     * values of the row bound last.
     */
    String secretNumber = "000000";
    String tokenName = "xxxxxx";
    String sysName = "闪电云令牌";
    int timeCount;
    String tokenSrecret;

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

        // The first countdown starts from ConfigSecret.getTimeCount(); every later one is a full
        // 60 * 1000 = 60000.
        timeCount = ConfigSecret.getTimeCount();
        tokenSrecret = qrCodeBean.getTokenSrecret();
        tokenName = qrCodeBean.getTokenKey();
        // An empty or null comment falls back to the default system name.
        if (!TextUtils.isEmpty(qrCodeBean.getComment())){
            sysName = qrCodeBean.getComment();
        } else {
            sysName = "闪电云令牌";
        }
        getSecretNumber(holder);
        holder.countDownProgressBar.setDuration(timeCount,tokenName, secretNumber, sysName, new CountDownProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                timeCount = 60*1000;
                holder.countDownProgressBar.setDuration(timeCount, tokenName, secretNumber, sysName, this);
                getSecretNumber(holder);
            }
        });

    }

    private void getSecretNumber(@NonNull MainHolder holder) {
        // An empty secret shows "000000" and "xxxxxx" without calling ConfigSecret.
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
                // Passing this re-arms the same listener, so the bar restarts after every finish
                // and the number is recomputed.
                holder.countDownProgressBar.setDuration(timeCount, tokenName, secretNumber, sysName, this);
                getSecretNumber(holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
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
