/*
 * Builds a loading dialog that shows a message. It inflates a layout and sets that layout's
 * dialog_view container as the dialog content.
 */
package com.belbevik.phonetoken.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.phonetoken.R;

/**
 * 等待提示框
 */
public class LoadingDialog {

    /**
     * Returns the dialog without showing it, so callers show and dismiss it themselves. msg goes
     * into the text view, and the content is given MATCH_PARENT in both directions.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View progressView = inflater.inflate(R.layout.progressdialog_layout,null);

        LinearLayout linearLayout = progressView.findViewById(R.id.dialog_view);

        ImageView imageView = progressView.findViewById(R.id.img);

        TextView textView = progressView.findViewById(R.id.tipTextView);
        textView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);// false表示不能用“返回键”取消
        loadingDialog.setContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }
}
