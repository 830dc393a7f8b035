package com.belbevik.phonetoken.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.utils.SpUtils;
import com.belbevik.phonetoken.view.GestureEventListener;
import com.belbevik.phonetoken.view.GestureLockViewGroup;
import com.belbevik.phonetoken.view.GesturePasswordSettingListener;
import com.belbevik.phonetoken.view.GestureUnmatchedExceedListener;

public class GesturePwdAty extends BaseActivity {
    private GestureLockViewGroup gestureLockViewGroup;
    private ImageView image_back;
    private boolean isOk = false;
    private boolean setPassword;
    private String tag;
    private TextView text_forget;
    private TextView text_title;

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void initViews() {
        setContentView(R.layout.activity_gesture_pwd_aty);
        this.gestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesture_lockview);
        this.text_title = (TextView) findViewById(R.id.common_title);
        this.text_forget = (TextView) findViewById(R.id.gesture_forget);
        this.image_back = (ImageView) findViewById(R.id.common_back);
        this.image_back.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                GesturePwdAty.this.setIntent();
            }
        });
        this.text_forget.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                String charSequence = GesturePwdAty.this.text_forget.getText().toString();
                // text_forget has two roles. It opens the forget dialog only while it shows the
                // forget_ges_pwd text. While a new pattern is being confirmed it shows a prompt
                // instead, and taps on it do nothing.
                if (GesturePwdAty.this.getResources().getString(R.string.forget_ges_pwd).equals(charSequence)) {
                    GesturePwdAty.this.showForgetDialog();
                }
            }
        });
    }

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void initParameter() {
        this.tag = getIntent().getStringExtra("Sec");
        this.text_title.setText(getResources().getString(R.string.gesture_pwd));
        gestureEventListener();
        gesturePasswordSettingListener();
        gestureRetryLimitListener();
    }

    /**
     * Only callers that pass "Sec" get a result back. The code is always RESULT_OK (-1), so they
     * must read the isOk and isSet extras to learn the outcome. Otherwise leaving is refused with
     * a toast.
     */
    private void setIntent() {
        if ("Sec".equals(this.tag)) {
            Intent intent = getIntent();
            intent.putExtra("isOk", this.isOk);
            intent.putExtra("isSet", this.setPassword);
            setResult(-1, intent);
            finish();
            return;
        }
        toast(getResources().getString(R.string.please_jiemi));
    }

    @Override // com.belbevik.phonetoken.base.BaseActivity
    protected void loadData() {
        // The view reports whether a pattern is already stored; if none is, the user is prompted
        // to create one.
        this.setPassword = this.gestureLockViewGroup.isSetPassword();
        if (!this.setPassword) {
            toast(getResources().getString(R.string.please_setshoushi));
        }
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is KEYCODE_BACK. It is consumed and sent through setIntent, so back follows the same
        // rule as the arrow.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        setIntent();
        return true;
    }

    private void gestureEventListener() {
        this.gestureLockViewGroup.setGestureEventListener(new GestureEventListener() {
            @Override // com.belbevik.phonetoken.view.GestureEventListener
            public void onGestureEvent(boolean z) {
                // A wrong pattern clears isOk and resets the view so the user can retry.
                if (!z) {
                    GesturePwdAty gesturePwdAty = GesturePwdAty.this;
                    gesturePwdAty.toast(gesturePwdAty.getResources().getString(R.string.toast_shoushifalse));
                    GesturePwdAty.this.isOk = false;
                    GesturePwdAty.this.gestureLockViewGroup.resetView();
                    return;
                }
                GesturePwdAty.this.isOk = true;
                GesturePwdAty gesturePwdAty2 = GesturePwdAty.this;
                gesturePwdAty2.toast(gesturePwdAty2.getResources().getString(R.string.toast_shoushiok));
                // A correct pattern marks "secSet" as "lock" before leaving through setIntent or
                // finish.
                SpUtils.SaveSpMessage("secSet", "lock");
                if ("Sec".equals(GesturePwdAty.this.tag)) {
                    GesturePwdAty.this.setIntent();
                } else {
                    GesturePwdAty.this.finish();
                }
            }
        });
    }

    private void gesturePasswordSettingListener() {
        this.gestureLockViewGroup.setGesturePasswordSettingListener(new GesturePasswordSettingListener() {
            @Override // com.belbevik.phonetoken.view.GesturePasswordSettingListener
            public boolean onFirstInputComplete(int i) {
                // i is the number of points in the first pattern. More than 3 means at least 4
                // points, and returning true moves on to confirmation. Returning false rejects the
                // input.
                if (i > 3) {
                    GesturePwdAty.this.text_forget.setText(GesturePwdAty.this.getResources().getString(R.string.queren_your_pwd));
                    return true;
                }
                GesturePwdAty gesturePwdAty = GesturePwdAty.this;
                gesturePwdAty.toast(gesturePwdAty.getResources().getString(R.string.toast_set4));
                return false;
            }

            @Override // com.belbevik.phonetoken.view.GesturePasswordSettingListener
            public void onSuccess() {
                GesturePwdAty gesturePwdAty = GesturePwdAty.this;
                gesturePwdAty.toast(gesturePwdAty.getResources().getString(R.string.toast_setok));
                // A "Sec" caller gets the isOk and isSet extras through setIntent.
                SpUtils.SaveSpMessage("secSet", "lock");
                GesturePwdAty.this.setPassword = true;
                GesturePwdAty.this.text_forget.setText(GesturePwdAty.this.getResources().getString(R.string.forget_ges_pwd));
                if ("Sec".equals(GesturePwdAty.this.tag)) {
                    GesturePwdAty.this.setIntent();
                } else {
                    GesturePwdAty.this.finish();
                }
            }

            @Override // com.belbevik.phonetoken.view.GesturePasswordSettingListener
            public void onFail() {
                GesturePwdAty gesturePwdAty = GesturePwdAty.this;
                gesturePwdAty.toast(gesturePwdAty.getResources().getString(R.string.toast_setreturn));
            }
        });
    }

    private void gestureRetryLimitListener() {
        // Five failed attempts are allowed. The listener gets the attempts left, and 0 means the
        // limit is reached and the user must wait.
        this.gestureLockViewGroup.setGestureUnmatchedExceedListener(5, new GestureUnmatchedExceedListener() {
            @Override // com.belbevik.phonetoken.view.GestureUnmatchedExceedListener
            public void onUnmatchedExceedBoundary(int i) {
                if (i == 0) {
                    GesturePwdAty gesturePwdAty = GesturePwdAty.this;
                    gesturePwdAty.toast(gesturePwdAty.getResources().getString(R.string.toast_wait));
                    return;
                }
                GesturePwdAty gesturePwdAty2 = GesturePwdAty.this;
                gesturePwdAty2.toast(gesturePwdAty2.getResources().getString(R.string.toast_leftnumber) + i);
            }
        });
    }

    private void showForgetDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_forget, null);
        final Dialog create = new AlertDialog.Builder(this).setView(inflate).setCancelable(true).create();
        // The window is adjusted after show(), once the dialog's window exists.
        create.show();
        Window window = create.getWindow();
        // 17 is Gravity.CENTER and -2 is WRAP_CONTENT, so the dialog is centred and sized to its
        // content with 35 px side padding.
        window.setGravity(17);
        window.getDecorView().setPadding(35, 0, 35, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = -2;
        attributes.height = -2;
        // Removing the window background leaves only the inflated layout visible.
        create.getWindow().setBackgroundDrawable(null);
        window.setAttributes(attributes);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.forget_close);
        Button button = (Button) inflate.findViewById(R.id.forget_queding);
        // Both the confirm button and the close icon only dismiss the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                create.dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                create.dismiss();
            }
        });
    }
}
