/*
 * Lets the user pick one unlock method (gesture password, fingerprint or face) with three switches
 * kept mutually exclusive, and keeps the choice under the "secSet" key through SpUtils. onResume
 * restores the stored choice. Each switch change in onCheckedChanged unchecks the other two, then
 * opens the gesture screen, starts fingerprint listening behind a dialog, or shows a face prompt.
 * This class writes "figer" or "face" only after a match and never writes "lock" itself. It clears
 * the value to "" when a switch goes off or the gesture screen reports nothing was set. A
 * non-empty "TAG" extra makes the screen close itself once a fingerprint or face match succeeds.
 */
package com.belbevik.phonetoken.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.utils.SpUtils;

public class SecSetAty extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView text_title;
    private ImageView image_back;
    private Switch switch_lock, switch_figer,switch_face;
    /**
     * Read from the "TAG" extra. When empty, the screen is in plain settings mode and the gesture
     * screen gets the "Sec" extra. When non-empty, a successful fingerprint or face match finishes
     * this screen.
     */
    private String tag;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_sec_set_aty);
        text_title = findViewById(R.id.common_title);
        image_back = findViewById(R.id.common_back);
        switch_lock = findViewById(R.id.sec_switch_lock);
        switch_figer = findViewById(R.id.sec_switch_figer);
        switch_face = findViewById(R.id.sec_switch_face);
    }

    @Override
    protected void initParameter() {
        tag = getIntent().getStringExtra("TAG");
        text_title.setText(getResources().getString(R.string.sec_seting));
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switch_lock.setOnCheckedChangeListener(this);
        switch_figer.setOnCheckedChangeListener(this);
        switch_face.setOnCheckedChangeListener(this);
    }

    @Override
    protected void loadData() {
         // startListening calls authenticate on this manager, so fingerprint listening depends on
         // this lookup having run.
         manager = (FingerprintManager)getSystemService(FINGERPRINT_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked calls the listener only when the state changes, so restoring an unchecked
        // switch runs onCheckedChanged. A stored "lock" reopens the gesture screen and a stored
        // "figer" starts listening again. An empty or any other value checks nothing.
        String sec = SpUtils.getSpMessage("secSet");
        switch (sec) {
            case "lock":
                switch_lock.setChecked(true);
                break;
            case "figer":
                switch_figer.setChecked(true);
                break;
            case "face":
                switch_face.setChecked(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other two switches fires this listener for each one that was on, with
        // isChecked false. That clears "secSet" and, for the fingerprint switch, cancels
        // listening, so the new choice starts from an empty stored value.
        if (buttonView.getId() == R.id.sec_switch_lock) {
            if (isChecked) {
                switch_figer.setChecked(false);
                switch_face.setChecked(false);
                Intent intent = new Intent(SecSetAty.this, GesturePwdAty.class);
                if (TextUtils.isEmpty(tag)) {
                    intent.putExtra("Sec", "Sec");
                }
                // The outcome comes back in onActivityResult under shoushiQucode.
                startActivityForResult(intent, shoushiQucode);
            } else {
                SpUtils.SaveSpMessage("secSet", "");
            }
        } else if (buttonView.getId() == R.id.sec_switch_figer) {
            if (isChecked) {
                switch_lock.setChecked(false);
                switch_face.setChecked(false);
                // Listening starts now if the permission is already held, otherwise after the
                // permission answer. The dialog stays up until onAuthenticationSucceeded or
                // onAuthenticationFailed closes it.
                getFigerPermission();
                showDialog(getResources().getString(R.string.toast_checkfiger));
            } else {
                // mCancellationSignal is created with the field, so this cancel has a target even
                // before any listen began.
                mCancellationSignal.cancel();
                SpUtils.SaveSpMessage("secSet", "");
            }
        } else if(buttonView.getId() == R.id.sec_switch_face){
            if (isChecked) {
                switch_lock.setChecked(false);
                switch_figer.setChecked(false);
                // getFaceSet uses BiometricPrompt.Builder.setDeviceCredentialAllowed, which needs
                // API 29. "face" is saved only when the prompt matches.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    getFaceSet();
                }else {
                    toast("当前Android版本太低不支持人脸识别");
                }

            } else {
                SpUtils.SaveSpMessage("secSet", "");
            }
        }
    }

    /**
     * Request codes: shoushiQucode for the gesture screen result and figerQucode for the
     * fingerprint permission request.
     */
    private int shoushiQucode = 2;
    private int figerQucode = 3;
    private int faceQucode = 4;

    /**
     * Requests USE_FINGERPRINT, whose answer comes back through onRequestPermissionsResult, or
     * starts listening straight away when the permission is already granted.
     */
    private void getFigerPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.USE_FINGERPRINT

                    }, figerQucode);
        } else {
            startListening();
        }
    }

    private FingerprintManager manager;

    public void startListening() {
        // manager is set in loadData. With a null Handler, the callbacks run on the main looper.
        // Each listen gets a CancellationSignal of its own, since a cancelled one cannot start
        // another; switching the fingerprint off cancels it.
        mCancellationSignal = new CancellationSignal();
        manager.authenticate(null, mCancellationSignal, 0, mSelfCancelled, null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    CancellationSignal mCancellationSignal = new CancellationSignal();

    /**
     * Callbacks for fingerprint listening. Errors and help messages are ignored; only a match or a
     * failed try changes state.
     */
    FingerprintManager.AuthenticationCallback mSelfCancelled = new FingerprintManager.AuthenticationCallback() {


        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            toast(getResources().getString(R.string.toast_figerok));
            SpUtils.SaveSpMessage("secSet", "figer");
            closeDialog();
            if(!TextUtils.isEmpty(tag)){
                finish();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            toast(getResources().getString(R.string.toast_figerfalse));
            String msg = SpUtils.getSpMessage("secSet");
            // A failed try in plain settings mode with nothing stored yet closes the dialog and
            // turns the switch off, which cancels listening through onCheckedChanged. With a tag,
            // or with a method already stored, listening goes on and the dialog stays.
            if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(msg)) {
                closeDialog();
                switch_figer.setChecked(false);
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-runs the check instead of reading grantResults. A granted permission starts
        // listening; a refused one is requested again.
        if (requestCode == figerQucode) {
            getFigerPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GesturePwdAty answers with "isSet" and "isOk". RESULT_OK with isSet false clears
        // "secSet" and turns the lock switch off. isSet true with isOk false finishes this screen,
        // and so does any result other than RESULT_OK.
        if (requestCode == shoushiQucode) {
            if (resultCode == RESULT_OK) {
                boolean isOk = data.getBooleanExtra("isOk", false);
                boolean isSet = data.getBooleanExtra("isSet", false);
                if(!isSet){
                    SpUtils.SaveSpMessage("secSet", "");
                    switch_lock.setChecked(false);
                }else {
                    if(!isOk){
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
    }
    /**
     * Does nothing when there is no secure lock screen. A match stores "face" and leaves a "TAG"
     * caller, as a fingerprint match does. The prompt's callbacks are posted to the main thread.
     */
    private void getFaceSet(){
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardSecure()) {
            BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {

                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);

                }

                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    SpUtils.SaveSpMessage("secSet", "face");
                    if(!TextUtils.isEmpty(tag)){
                        finish();
                    }

                }

            };
            Handler handler = new Handler(Looper.getMainLooper());
            BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
                    .setTitle("verify it is you?")
                    .setNegativeButton("Negative Btn",
                            runnable -> handler.post(runnable),
                            (dialog, which) -> Log.e("TAG", "showLockScreen: negative btn clicked, do nothing"))
                    .setSubtitle("that is subtitile");
            // Keeps the device PIN or pattern off the prompt, so closing it is left to the
            // negative button, which only logs.
            if (keyguardManager.isDeviceSecure()) {
                builder.setDeviceCredentialAllowed(false);
            }
            BiometricPrompt biometricPrompt = builder.build();
            // The signal is local, so nothing else in this class can cancel the prompt once it is
            // shown.
            CancellationSignal signal = new CancellationSignal();
            biometricPrompt.authenticate(signal, runnable -> handler.post(runnable), callback);
        }
    }

}
