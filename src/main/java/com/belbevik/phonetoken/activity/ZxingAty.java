/*
 * Scans a token QR code from the camera or from a picked gallery image, decrypts it, and stores
 * the token through LitePal before handing it back to the caller. The camera runs between
 * onResume, which goes through ZxingAtyPermissionsDispatcher for the CAMERA permission, and
 * onStop. Picking an image goes through the same dispatcher for storage access. Both paths end in
 * onScanQRCodeSuccess, which turns the text into a QrCodeBean with getQrBean and keeps only a type
 * "2" token whose timestamp passes ConfigSecret.isQrUse; anything else shows a toast and resumes
 * scanning. A kept token is returned in the "BEAN" extra with RESULT_OK.
 */
package com.belbevik.phonetoken.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.base.BaseApp;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.DataUtils;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.utils.AESEncryptUtils;
import com.belbevik.phonetoken.utils.MD5Utils;
import com.belbevik.phonetoken.utils.SM2;
import com.belbevik.phonetoken.view.CommonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.litepal.LitePal;

public class ZxingAty extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    private ZXingView zXingView;
    private ImageView image_light, image_photo, image_back;
    private TextView text_title;
    /**
     * Tracks the flashlight locally. It starts off, and each tap of the light icon flips it after
     * calling the matching open or close.
     */
    private boolean isOpenLight = false;
    private CommonDialog commonDialog;
    /**
     * Request code for the image picker result in onActivityResult. It is separate from the
     * permission request codes in ZxingAtyPermissionsDispatcher.
     */
    private int REQUEST_CODE_PHOTO = 2;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_zxing_aty);

        zXingView = findViewById(R.id.zxing_view);
        zXingView.setDelegate(this);
        image_light = findViewById(R.id.zxing_light);
        image_photo = findViewById(R.id.zxing_photo);
        image_back = findViewById(R.id.common_back);
        text_title = findViewById(R.id.common_title);
        image_light.setOnClickListener(this);
        image_photo.setOnClickListener(this);
        image_back.setOnClickListener(this);
        commonDialog = new CommonDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera permission is checked on every resume. The camera starts only through
        // startScan and is stopped again in onStop.
        ZxingAtyPermissionsDispatcher.startScanWithPermissionCheck(this);

    }


    @Override
    protected void initParameter() {
        text_title.setText(context.getResources().getString(R.string.qr_code_scan));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.zxing_light) {
            if (isOpenLight) {
                zXingView.closeFlashlight();
            } else {
                zXingView.openFlashlight();
            }
            isOpenLight = !isOpenLight;

        } else if (v.getId() == R.id.zxing_photo) {
            ZxingAtyPermissionsDispatcher.pickPictureWithPermissionCheck(this);
        } else if (v.getId() == R.id.common_back) {
            finish();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e("11", "扫描结果" + result);
        vibrate();
        // An empty result just restarts scanning. A failed decode yields a bean with null fields,
        // so its type is not "2" and it takes the "not a token" branch before any timestamp is read.
        if (!TextUtils.isEmpty(result)) {
            QrCodeBean qrBean = getQrBean(result);
            String type = qrBean.getType();
            if ("2".equals(type)) {
                if (ConfigSecret.isQrUse(qrBean.getTimestamp())) {
                    List<QrCodeBean> qrList = DataUtils.getAllQrBean();
                    // A tokenId already stored only gets its TokenSrecret column updated in every
                    // matching row. A new one is saved with position equal to the current count,
                    // so with three stored beans it gets position 3.
                    boolean known = DataUtils.findQrBean(qrBean.getTokenId());
                    if (known) {
                        ContentValues values = new ContentValues();
                        values.put("TokenSrecret", qrBean.getTokenSrecret());
                        LitePal.updateAll(QrCodeBean.class, values, "tokenId = ?", qrBean.getTokenId());
                    } else {
                        qrBean.setPosition(qrList.size());
                        qrBean.save();
                    }
                    // The scanned bean is returned either way, even when only the stored secret
                    // was updated.
                    Intent intent = new Intent();
                    intent.putExtra("BEAN", qrBean);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Both calls restart recognition after a rejected code, so the user can scan
                    // again without leaving.
                    toast(getResources().getString(R.string.toast_erweima));
                    zXingView.startSpot();
                    zXingView.startSpotAndShowRect();
                }
            } else {
                toast(getResources().getString(R.string.toast_lingpai));
                zXingView.startSpot();
                zXingView.startSpotAndShowRect();
            }
        } else {
            zXingView.startSpot();
            zXingView.startSpotAndShowRect();
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for every decoded result, valid or not.
        vibrator.vibrate(200);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Appends the brightness hint to the scan box tip once when the camera reports dark, and
        // cuts it off again when light returns. For example, tip "Scan" with hint "X" becomes
        // "ScanX" in the dark and goes back to "Scan" afterwards; the cut also drops any text
        // after the hint.
        String tipText = zXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = getResources().getString(R.string.toast_openlight);
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("11", "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is decoded through zXingView, which reports back through the same
        // delegate as a camera scan. The picker answers with a content Uri, so the picture is read
        // through the ContentResolver (content and file Uris alike) into a file to decode.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {
            final Uri uri = data.getData();
            // Each pick overwrites the same cache file, and a read error logs and returns before
            // any decode.
            File file = new File(getCacheDir(), "picked_qr");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("11", "读取图片出错", e);
                return;
            }
            zXingView.decodeQRCode(file.getPath());
        }
    }


    public void pickPicture() {
        // Opens the system image picker on external images. The chosen Uri arrives in
        // onActivityResult under REQUEST_CODE_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * Package-private so ZxingAtyPermissionsDispatcher can call it once the camera permission is
     * held or has just been granted.
     */
    void startScan() {
        zXingView.startCamera();
        zXingView.startSpotAndShowRect();
    }

    /**
     * Shown when the system asks for an explanation of the camera request. Its only button
     * dismisses the dialog, and no request is made from here.
     */
    public void showCameraRationale() {
        commonDialog.setMessage(R.string.toast_permission).setTitle(context.getResources().getString(R.string.quanxianshuoming)).setSingle(true).setCancle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                commonDialog.dismiss();
            }

            @Override
            public void onDialogDissmiss() {

            }

            @Override
            public void onNegtiveClick() {

            }
        }).show();
    }

    /**
     * Same dialog for the storage permission before picking an image. Dismissing it does not start
     * the picker.
     */
    public void showReadRationale() {
        commonDialog.setMessage(R.string.toast_permission_read).setTitle(context.getResources().getString(R.string.quanxianshuoming)).setSingle(true).setCancle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                commonDialog.dismiss();
            }

            @Override
            public void onDialogDissmiss() {

            }

            @Override
            public void onNegtiveClick() {

            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the permission answer to the dispatcher, which runs startScan or pickPicture only
        // when the permission was granted.
        ZxingAtyPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Builds the SM2 private key, decrypts the scanned text and maps its comma-separated fields
     * onto a new bean. Any exception, including a failed key or SM2 decrypt, is logged and returns
     * the bean with nothing set.
     */
    private QrCodeBean getQrBean(String result) {
        QrCodeBean bean = new QrCodeBean();
        try {
            String name = BaseApp.name + BaseActivity.name;
            StringBuffer buffer = new StringBuffer();
            // odd-indexed key parts first, then the even-indexed ones
            for (int i = 0; i < name.length(); i++) {
                if (i % 2 == 1) {
                    String keyPart = MD5Utils.getAss(i + "");
                    buffer.append(AESEncryptUtils.decrypt(keyPart, BaseApp.PRIVATE_KEY));
                }

            }
            for (int i = 0; i < name.length(); i++) {
                if (i % 2 == 0) {
                    String keyPart = MD5Utils.getAss(i + "");
                    buffer.append(AESEncryptUtils.decrypt(keyPart, BaseApp.PRIVATE_KEY));
                }

            }
            // The key is the AES-decrypted parts joined in that order. For a name of length 5, the
            // parts for indices 1, 3, 0, 2 and 4 are appended in turn.
            String privateKey = buffer.toString();
            String sm2Data = new SM2().simpleDeCode(result, privateKey);
            String[] info = sm2Data.split(",");
            // Only exactly six fields fill the bean, in the order userid, tokenId, tokenKey,
            // secret, timestamp, type. Any other count returns the bean unset.
            if (info != null && info.length > 0 && info.length == 6) {
                bean.setUserid(info[0]);
                bean.setTokenId(info[1]);
                bean.setTokenKey(info[2]);
                bean.setTokenSrecret(info[3]);
                bean.setTimestamp(info[4]);
                bean.setType(info[5]);
                return bean;
            }
            return bean;
        } catch (Exception e) {
            Log.i("1111", e.getMessage());
            return bean;
        }
    }
}
