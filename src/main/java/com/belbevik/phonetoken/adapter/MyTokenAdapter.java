/*
 * Lists the stored tokens for management. Each row shows the key, a number computed from the
 * secret at bind time and the comment, plus two icons. Clicks on the icons are forwarded, with the
 * row's position, to the TokenItemClick given at construction. When a drag reports a move through
 * onItemChange, the two entries are swapped in memory and the view is notified. Every token's
 * index is then written back to the database as its position column, so the stored order matches
 * the list.
 */
package com.belbevik.phonetoken.adapter;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.view.ItemTouchHelperInter;

import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

public class MyTokenAdapter extends RecyclerView.Adapter<MyTokenAdapter.MyTokenHolder> implements ItemTouchHelperInter {

    private List<QrCodeBean> list;

    private TokenItemClick tokenItemClick;

    public MyTokenAdapter(List<QrCodeBean> list, TokenItemClick tokenItemClick) {
        this.list = list;
        this.tokenItemClick = tokenItemClick;
    }

    @NonNull
    @Override
    public MyTokenHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mytoken_item_layout,parent,false);
        MyTokenHolder myTokenHolder = new MyTokenHolder(view);
        return myTokenHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyTokenHolder holder, final int position) {
        QrCodeBean qrCodeBean = list.get(position);
        holder.text_name.setText(qrCodeBean.getTokenKey());
        // The number is computed only here, so the row's number changes only when the row is bound
        // again.
        String secretNumber = ConfigSecret.getSecretNumber(qrCodeBean.getTokenSrecret());
        holder.text_number.setText(secretNumber);
        String comment = qrCodeBean.getComment();
        // Set even when empty, so a reused row does not keep another token's comment.
        holder.text_comment.setText(comment);
        // Both callbacks receive the holder's adapter position at the time of the click, which
        // follows a drag that does not rebind.
        holder.image_beizhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed, so the callback can receive -1.
                tokenItemClick.beizhuClick(holder.getAdapterPosition());
            }
        });

        holder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenItemClick.deleteClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0:list.size();
    }

    static class MyTokenHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView image_beizhu,image_delete;
        private TextView text_name,text_number,text_comment;

        public MyTokenHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.mytoken_layout);
            image_beizhu = itemView.findViewById(R.id.mytoken_item_beizhu);
            image_delete = itemView.findViewById(R.id.mytoken_item_delete);
            text_name = itemView.findViewById(R.id.mytoken_item_name);
            text_number = itemView.findViewById(R.id.mytoken_item_number);
            text_comment = itemView.findViewById(R.id.mytoken_item_comment);
        }
    }

    /**
     * Implemented by the list's owner; both methods receive an adapter position into the list
     * passed to the constructor.
     */
    public interface TokenItemClick{
        void beizhuClick(int position);
        void deleteClick(int position);
    }

    @Override
    public void onItemChange(int from, int to) {
                // Swaps just the two entries: [A,B,C] with from 0 and to 2 becomes [C,B,A].
                Collections.swap(list,from,to);
                notifyItemMoved(from,to);

                // persist the new order of every token
                for (int i=0;i < list.size();i++){
                    ContentValues qrcodeBean = new ContentValues();
                    qrcodeBean.put("position",i);
                    // Rows are matched by tokenId, so every stored row sharing that id receives
                    // the same position.
                    LitePal.updateAll(QrCodeBean.class,qrcodeBean,"tokenId = ?",list.get(i).getTokenId());
                }
    }
}
