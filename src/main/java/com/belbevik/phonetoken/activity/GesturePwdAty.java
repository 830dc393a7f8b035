/*
 * Hosts a GestureLockViewGroup for both setting and checking a gesture password, and reports the
 * outcome to the caller. The "Sec" intent extra, read into tag, decides how the screen ends. A
 * "Sec" caller gets a result built by setIntent. For other callers the screen just finishes after
 * success, and the back arrow and back key are refused. Three listeners are wired onto the view:
 * match events set isOk, the setting listener handles the two-step entry of a new pattern, and the
 * retry listener reports how many tries are left. Both success paths store "lock" under "secSet"
 * through SpUtils.
 */
package com.belbevik.phonetoken.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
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
    /**
     * Becomes true only after a gesture matches, and a mismatch sets it back to false. It is sent
     * to a "Sec" caller as the isOk extra.
     */
    private boolean isOk = false;
    /**
     * Read from the view in loadData and set to true once a new pattern is saved; it is sent as
     * the isSet extra.
     */
    private boolean setPassword;
    /**
     * Holds the value of the "Sec" extra from the starting intent. It is null when that extra is
     * absent, and the "Sec".equals checks then treat the caller as non-"Sec".
     */
    private String tag;
    private TextView text_forget;
    private TextView text_title;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_gesture_pwd_aty);
        gestureLockViewGroup = findViewById(R.id.gesture_lockview);
        text_title = findViewById(R.id.common_title);
        text_forget = findViewById(R.id.gesture_forget);
        image_back = findViewById(R.id.common_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIntent();
            }
        });
        text_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This text view shows either the forget prompt or the confirm-pattern prompt set
                // in onFirstInputComplete, so the dialog opens only while it shows the
                // forget_ges_pwd string.
                String forgetText = text_forget.getText().toString();
                if (getResources().getString(R.string.forget_ges_pwd).equals(forgetText)) {
                    showForgetDialog();
                }
            }
        });
    }

    @Override
    protected void initParameter() {
        tag = getIntent().getStringExtra("Sec");
        text_title.setText(getResources().getString(R.string.gesture_pwd));
        gestureEventListener();
        gesturePasswordSettingListener();
        gestureRetryLimitListener();
    }

    /**
     * Only callers that pass "Sec" get a result back. The code is always RESULT_OK, so they must
     * read the isOk and isSet extras to learn the outcome. Otherwise leaving is refused with a
     * toast.
     */
    private void setIntent() {
        if ("Sec".equals(tag)) {
            // The result is the intent that started this screen, with the two extras added to it.
            Intent intent = getIntent();
            intent.putExtra("isOk", isOk);
            intent.putExtra("isSet", setPassword);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        toast(getResources().getString(R.string.please_jiemi));
    }

    @Override
    protected void loadData() {
        // Asks the lock view whether a pattern is already stored; if none is, a toast asks the
        // user to set one.
        setPassword = gestureLockViewGroup.isSetPassword();
        if (!setPassword) {
            toast(getResources().getString(R.string.please_setshoushi));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is consumed and sent through setIntent, so back follows the same rule as
        // the arrow.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        setIntent();
        return true;
    }

    private void gestureEventListener() {
        gestureLockViewGroup.setGestureEventListener(new GestureEventListener() {
            @Override
            public void onGestureEvent(boolean matched) {
                // On a mismatch the view is reset, so the next attempt starts from an empty
                // pattern, and isOk is cleared, so a later exit reports failure.
                if (!matched) {
                    toast(getResources().getString(R.string.toast_shoushifalse));
                    isOk = false;
                    gestureLockViewGroup.resetView();
                    return;
                }
                isOk = true;
                toast(getResources().getString(R.string.toast_shoushiok));
                // This is the same SpUtils write that follows a newly set pattern, so both success
                // paths leave "secSet" as "lock".
                SpUtils.SaveSpMessage("secSet", "lock");
                if ("Sec".equals(tag)) {
                    setIntent();
                } else {
                    finish();
                }
            }
        });
    }

    private void gesturePasswordSettingListener() {
        gestureLockViewGroup.setGesturePasswordSettingListener(new GesturePasswordSettingListener() {
            @Override
            public boolean onFirstInputComplete(int pointCount) {
                // pointCount is the number of points in the first pattern. More than 3 means at
                // least 4 points, and returning true moves on to confirmation. Returning false
                // rejects the input.
                if (pointCount > 3) {
                    text_forget.setText(getResources().getString(R.string.queren_your_pwd));
                    return true;
                }
                toast(getResources().getString(R.string.toast_set4));
                return false;
            }

            @Override
            public void onSuccess() {
                toast(getResources().getString(R.string.toast_setok));
                // A "Sec" caller gets the isOk and isSet extras through setIntent.
                SpUtils.SaveSpMessage("secSet", "lock");
                setPassword = true;
                text_forget.setText(getResources().getString(R.string.forget_ges_pwd));
                if ("Sec".equals(tag)) {
                    setIntent();
                } else {
                    finish();
                }
            }

            @Override
            public void onFail() {
                // Only shows a toast; setPassword, isOk and the prompt text are left as they were.
                toast(getResources().getString(R.string.toast_setreturn));
            }
        });
    }

    private void gestureRetryLimitListener() {
        // The limit of 5 is passed to the view, and triesLeft is the count the view reports back
        // after mismatches.
        gestureLockViewGroup.setGestureUnmatchedExceedListener(5, new GestureUnmatchedExceedListener() {
            @Override
            public void onUnmatchedExceedBoundary(int triesLeft) {
                // When zero tries are left, the wait message is shown instead of a count. For
                // example, triesLeft of 2 shows the toast_leftnumber text followed by "2".
                if (triesLeft == 0) {
                    toast(getResources().getString(R.string.toast_wait));
                    return;
                }
                toast(getResources().getString(R.string.toast_leftnumber) + triesLeft);
            }
        });
    }

    private void showForgetDialog() {
        // Inflated with a null parent because the AlertDialog's setView supplies the container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_forget, null);
        final Dialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(true).create();
        dialog.show();
        Window window = dialog.getWindow();
        // Centred and sized to its content, with 35 px side padding.
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(35, 0, 35, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Removing the window background leaves only the inflated layout's own drawing visible
        // inside the padded, centred window.
        dialog.getWindow().setBackgroundDrawable(null);
        window.setAttributes(attributes);
        ImageView closeView = view.findViewById(R.id.forget_close);
        Button quedingView = view.findViewById(R.id.forget_queding);
        // Both the forget_queding button and the forget_close image only dismiss the dialog, and
        // nothing else changes.
        quedingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
}
