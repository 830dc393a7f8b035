/*
 * Fills each banner page with one token: its key prefixed by NO., a label, six single-digit views
 * and a line countdown whose ticks show the remaining seconds. onBindView sets the text and calls
 * getSecretNumber, which writes the digits and arms the bar; onBindView then arms the bar again
 * with its own listener. On finish, either listener sets timeCount to 60*1000, re-arms the bar
 * with itself and calls getSecretNumber, which arms it once more with a new listener. tokenName,
 * sysName and timeCount are fields shared by all pages and overwritten on each bind.
 */
package com.belbevik.phonetoken.adapter;

import android.content.Context;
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
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MyBannerAdapter extends BannerAdapter<QrCodeBean,MyBannerAdapter.MyBannerViewHolder> {

    private Context mContext;
    String tokenName = "xxxxxx";
    String sysName = "闪电云令牌";
    /**
     * Starting duration for the next setDuration call; it is read from ConfigSecret on each bind
     * and replaced with 60*1000 after any page finishes.
     */
    int timeCount;

    public MyBannerAdapter(List<QrCodeBean> mDatas, Context mContext) {
        super(mDatas);
        this.mContext = mContext;
    }

    @Override
    public MyBannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.banner_item_layout,parent,false);
        MyBannerViewHolder bannerViewHolder = new MyBannerViewHolder(view);
        return bannerViewHolder;
    }

    @Override
    public void onBindView(MyBannerViewHolder holder, QrCodeBean data, int position, int size) {

        timeCount = ConfigSecret.getTimeCount();
        String tokenSrecret = data.getTokenSrecret();
        tokenName = data.getTokenKey();
        holder.token_id.setText("NO." + tokenName);
        // A null or empty comment shows the fixed default label instead.
        if (!TextUtils.isEmpty(data.getComment())){
            sysName = data.getComment();
        } else {
            sysName = "闪电云令牌";
        }

        holder.comment.setText(sysName);

        // getSecretNumber arms the bar first; the setDuration call below then arms it again with
        // the listener created here.
        getSecretNumber(holder,tokenSrecret);

        holder.countDownBar.setDuration(timeCount, new LineCountDownBar.OnFinishListener(){

            @Override
            public void onFinish() {
                timeCount = 60*1000;
                // Passing this keeps the same listener, with its captured holder and secret, armed
                // for the next cycle.
                holder.countDownBar.setDuration(timeCount, this);
                getSecretNumber(holder,tokenSrecret);
            }

            @Override
            public void onTick(int time) {
                // Shows the tick value with an s suffix, e.g. 42 becomes 42s.
                holder.time.setText(time + "s");
            }

        });

    }

    private void getSecretNumber(@NonNull MyBannerViewHolder holder, String tokenSrecret) {

        String secretNumber = "000000";
        // A null or empty secret falls back to 000000; ConfigSecret is called only when there is a
        // secret.
        if (!TextUtils.isEmpty(tokenSrecret)){
            secretNumber = ConfigSecret.getSecretNumber(tokenSrecret);
        } else {
            secretNumber = "000000";
            tokenName = "xxxxxx";
        }
        // Each digit goes to its own view, so the number must have at least six characters or
        // charAt throws StringIndexOutOfBoundsException.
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
                holder.time.setText(time + "s");
            }

        });
    }

    public class MyBannerViewHolder extends RecyclerView.ViewHolder {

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
