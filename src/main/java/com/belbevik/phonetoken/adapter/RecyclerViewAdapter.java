/*
 * Shows each token in a plain RecyclerView row: the key prefixed by NO., the comment, six digit
 * views and a line countdown whose ticks print the remaining seconds. onBindViewHolder reads the
 * starting duration and fills the text. It then calls getSecretNumber, which computes the number
 * into the shared secretNumber field, writes the six digits and arms the bar. onBindViewHolder
 * then arms the bar again with its own listener. On finish, either listener sets timeCount to
 * 60*1000, re-arms the bar with itself and calls getSecretNumber for the same holder and secret.
 */
package com.belbevik.phonetoken.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.view.LineCountDownBar;

import java.util.List;

/**
 * Same page layout as MyBannerAdapter, in a plain RecyclerView; the number lives in a field, and
 * the secret, as there, in a local that the listeners capture.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyBannerViewHolder> {

    /**
     * May be null; getItemCount then reports no rows.
     */
    private List<QrCodeBean> list;
    /**
     * Shared by every row and overwritten on each bind.
     */
    String secretNumber = "000000";
    String tokenName = "xxxxxx";
    String sysName = "闪电云令牌";
    /**
     * Shared starting duration: each bind reads it from ConfigSecret and any finishing row sets it
     * to 60*1000, so a later bind overwrites that value.
     */
    int timeCount;

    public RecyclerViewAdapter(List<QrCodeBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyBannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item_layout,parent,false);
        MyBannerViewHolder myBannerViewHolder = new MyBannerViewHolder(view);
        return myBannerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyBannerViewHolder holder, int position) {
        QrCodeBean qrCodeBean = list.get(position);
        timeCount = ConfigSecret.getTimeCount();
        // Kept local and captured by the listeners, so each row refreshes with its own secret.
        String tokenSrecret = qrCodeBean.getTokenSrecret();
        // tokenName is a shared field, but the row's own key goes to the view right away, so later
        // writes to the field do not change what this row shows.
        tokenName = qrCodeBean.getTokenKey();
        holder.token_id.setText("NO." + tokenName);
        // The raw comment is shown even when null or empty, which clears text left over from a
        // reused row.
        holder.comment.setText(qrCodeBean.getComment());
        if (!TextUtils.isEmpty(qrCodeBean.getComment())){
            sysName = qrCodeBean.getComment();
        } else {
            sysName = "闪电云令牌";
        }
        // Runs before the setDuration below, so each bind arms the bar twice, the second time with
        // the listener created here.
        getSecretNumber(holder,tokenSrecret);
        holder.countDownBar.setDuration(timeCount, new LineCountDownBar.OnFinishListener(){

            @Override
            public void onFinish() {
                timeCount = 60*1000;
                // Re-arming with this reuses the listener, which keeps the captured holder and
                // secret for the next cycle.
                holder.countDownBar.setDuration(timeCount, this);
                getSecretNumber(holder,tokenSrecret);
            }

            @Override
            public void onTick(int time) {
                holder.time.setText(time + "s");
            }

        });
    }

    private void getSecretNumber(@NonNull MyBannerViewHolder holder, String tokenSrecret) {
        // A null or empty secret shows 000000 without calling ConfigSecret.
        if (!TextUtils.isEmpty(tokenSrecret)){
            secretNumber = ConfigSecret.getSecretNumber(tokenSrecret);
        } else {
            secretNumber = "000000";
            tokenName = "xxxxxx";
        }
        // The digits are read back from the shared field within the same call, so all six views
        // get one number; it must have at least six characters or charAt throws.
        holder.token_1.setText(""+secretNumber.charAt(0));
        holder.token_2.setText(""+secretNumber.charAt(1));
        holder.token_3.setText(""+secretNumber.charAt(2));
        holder.token_4.setText(""+secretNumber.charAt(3));
        holder.token_5.setText(""+secretNumber.charAt(4));
        holder.token_6.setText(""+secretNumber.charAt(5));
        holder.countDownBar.setDuration(timeCount, new LineCountDownBar.OnFinishListener(){

            @Override
            public void onFinish() {
                timeCount = 60*1000;
                holder.countDownBar.setDuration(timeCount, this);
                getSecretNumber(holder,tokenSrecret);
            }


            @Override
            public void onTick(int time) {
                // A tick of 42 shows as 42s.
                holder.time.setText(time + "s");
            }

        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0:list.size();
    }

    public class MyBannerViewHolder extends RecyclerView.ViewHolder{

        private LineCountDownBar countDownBar;
        private TextView token_1,token_2,token_3,token_4,token_5,token_6;
        private TextView comment;
        private TextView token_id;
        private TextView time;

        public MyBannerViewHolder(@NonNull View itemView) {
            super(itemView);
            countDownBar = itemView.findViewById(R.id.banner_item_view);
            token_id = itemView.findViewById(R.id.banner_item_tokenid);
            token_1 = itemView.findViewById(R.id.banner_token_1);
            token_2 = itemView.findViewById(R.id.banner_token_2);
            token_3 = itemView.findViewById(R.id.banner_token_3);
            token_4 = itemView.findViewById(R.id.banner_token_4);
            token_5 = itemView.findViewById(R.id.banner_token_5);
            token_6 = itemView.findViewById(R.id.banner_token_6);
            comment = itemView.findViewById(R.id.banner_item_comment);
            time = itemView.findViewById(R.id.banner_item_time);

        }
    }

}
