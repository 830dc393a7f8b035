/*
 * Builds a centered modal confirm dialog. Its title, message, button labels and one- or two-button
 * layout live in fields set through chainable setters, and refreshView copies them onto the views.
 * onCreate inflates the layout, binds the views and sizes the panel in initView, then refreshes
 * and wires the buttons. show() refreshes again, so setter calls made at any time before a show
 * are what appears. Button taps and every dismissal go to the one OnClickBottomListener, and
 * marked phrases in the plain message become links that open PrivacyPolicyAty and close the
 * dialog.
 */
package com.belbevik.phonetoken.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.activity.PrivacyPolicyAty;

public class CommonDialog extends Dialog {

    private TextView negtiveBn;
    TextView positiveBn;
    /**
     * Only one listener is held, so a later setOnClickBottomListener call replaces the earlier
     * one; all three callbacks check it for null before calling.
     */
    public OnClickBottomListener onClickBottomListener;
    /**
     * Filled only by the setters; refreshView treats null and empty alike, hiding the title or
     * falling back to the resource labels for the buttons.
     */
    private String positive, negtive, title, message, messageHtml;
    private TextView titleTv, messageTv;
    private View columnLineView;
    private View messageline;
    /**
     * When true, refreshView hides the negative button and the divider between the buttons,
     * leaving only the positive one.
     */
    private boolean isSingle = false;
    private ImageView imgClose;
    /**
     * Must be an Activity, because initView casts it to read the display size.
     */
    Context context;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_custom);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_common_layout);
        // Runs during the first show, so an earlier setCancle(true) loses its outside-touch part
        // here while its back-key part stays.
        setCanceledOnTouchOutside(false);
        // Views must be bound before refreshView and initEvent touch them.
        initView();
        refreshView();
        initEvent();

    }


    /**
     * Taps only notify the listener; neither handler dismisses the dialog, so the callback has to
     * call dismiss if the dialog should close.
     */
    private void initEvent() {
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * Needs the views bound by onCreate, which show() guarantees because super.show() creates the
     * dialog before this runs.
     */
    public void refreshView() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            // The builder lets link spans be attached over the plain text before it is handed to
            // messageTv.
            SpannableStringBuilder ssb = new SpannableStringBuilder(message);
            // indexOf returns the first occurrence, so only the first copy of the marker becomes a
            // link and any later copy stays plain text; exclusive span flags keep the link from
            // growing over text inserted at its edges.
            if (message.contains("《用户协议》")) {
                ssb.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // The extra under key TAG, "user" here and "privacy" below, is
                                    // what tells the two links apart; dismiss then also fires
                                    // onDialogDissmiss through the dismiss listener.
                                    Intent intent = new Intent(context, PrivacyPolicyAty.class);
                                    intent.putExtra("TAG", "user");
                                    context.startActivity(intent);
                                    dismiss();
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    // Keeps the default link styling, then swaps the underline for
                                    // a fixed blue colour.
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);//是否显示下划线
                                    ds.setColor(Color.parseColor("#32A4DF"));
                                }
                            }, message.indexOf("《用户协议》"), message.indexOf("《用户协议》") + "《用户协议》".length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Handled like the first marker but with tag "privacy"; the two spans are independent,
            // so either, both or neither may be present.
            if (message.contains("《隐私政策》")) {
                ssb.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(context, PrivacyPolicyAty.class);
                                    intent.putExtra("TAG", "privacy");
                                    context.startActivity(intent);
                                    dismiss();
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);//是否显示下划线
                                    ds.setColor(Color.parseColor("#32A4DF"));
                                }
                            }, message.indexOf("《隐私政策》"), message.indexOf("《隐私政策》") + "《隐私政策》".length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            messageTv.setText(ssb);
            messageTv.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
            messageTv.setMovementMethod(LinkMovementMethod.getInstance());
            messageline.setVisibility(View.VISIBLE);
        }
        // Checked after the plain message, so when both are set the HTML text replaces the spanned
        // one on messageTv.
        if (!TextUtils.isEmpty(messageHtml)) {
            messageTv.setText(Html.fromHtml(messageHtml));
            messageTv.setVisibility(View.VISIBLE);
            messageline.setVisibility(View.VISIBLE);
        }
        // An empty or null label falls back to the string resource on every refresh.
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        } else {
            positiveBn.setText(context.getString(R.string.queding));
        }

        if(!TextUtils.isEmpty(negtive)){
            negtiveBn.setText(negtive);
        }else {
            negtiveBn.setText(context.getString(R.string.quxiao));
        }
        if (isSingle) {
            columnLineView.setVisibility(View.GONE);
            negtiveBn.setVisibility(View.GONE);
        } else {
            negtiveBn.setVisibility(View.VISIBLE);
            columnLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On first display super.show() runs onCreate, which already refreshes; this second refresh
     * applies setter calls made after creation, as when one dialog instance is shown again.
     */
    @Override
    public void show() {
        super.show();
        refreshView();
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        columnLineView = findViewById(R.id.column_line);
        messageline = findViewById(R.id.message_line);
        imgClose = findViewById(R.id.img_close);
        LinearLayout llBack = findViewById(R.id.ll_back);
        // The cast throws ClassCastException if the dialog was built with a non-Activity context.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Fires on every dismissal, including the message links, explicit dismiss calls from the
        // listener and back-key cancel when cancelable.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (CommonDialog.this.onClickBottomListener != null) {
                    CommonDialog.this.onClickBottomListener.onDialogDissmiss();
                }
            }
        });

        ViewGroup.LayoutParams p = llBack.getLayoutParams();
        // The panel width is 80% of the display width; multiplying first keeps integer precision,
        // e.g. 1080 px gives 8640, then 864.
        p.width = (d.getWidth() * 8 / 10);
        llBack.setLayoutParams(p);
    }


    public interface OnClickBottomListener {
        /**
         * 积极的按钮
         */
        void onPositiveClick();

        /**
         * 消极的按钮
         */
        void onNegtiveClick();

        void onDialogDissmiss();
    }


    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Resolves the resource at once, so refreshView only ever sees the resulting text.
     */
    public CommonDialog setMessage(int message) {
        this.message = context.getResources().getString(message);
        return this;
    }

    public CommonDialog setMessageHtml(String html) {
        this.messageHtml = html;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CommonDialog setTitleInt(int title) {
        this.title = context.getResources().getString(title);
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * imgClose is bound only in initView, so this must be called after the dialog has been shown;
     * the listener replaces any earlier one.
     */
    public void showClose(boolean show, View.OnClickListener lis) {
        imgClose.setVisibility(show ? View.VISIBLE : View.GONE);
        imgClose.setOnClickListener(lis);
    }


    public String getPositive() {
        return this.positive;
    }

    public CommonDialog setPositive(String text) {
        this.positive = text;
        return this;
    }

    public String getNegtive() {
        return this.negtive;
    }

    public CommonDialog setNegtive(String text) {
        this.negtive = text;
        return this;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    /**
     * Sets back-key cancel and outside-touch cancel to the same value.
     */
    public CommonDialog setCancle(boolean cancle) {
        this.setCancelable(cancle);
        this.setCanceledOnTouchOutside(cancle);
        return this;
    }

    /**
     * Returns this unchanged and sets nothing.
     */
    public CommonDialog setTopLever() {
        return this;
    }
}
