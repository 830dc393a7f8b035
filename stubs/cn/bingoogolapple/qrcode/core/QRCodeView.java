package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the camera scanner view, which no registry serves here. The camera is a device, so
 * the camera, spotting and flashlight calls only keep state; a scan result reaches the Delegate
 * as the camera would hand it on, and decodeQRCode reads a real QR picture.
 */
public abstract class QRCodeView extends RelativeLayout {
    protected Delegate mDelegate;
    private final ScanBoxView scanBoxView;
    private boolean cameraStarted;
    private boolean spotting;
    private boolean flashlightOpened;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        stopSpot();
        closeFlashlight();
        cameraStarted = false;
    }

    public void startSpot() {
        spotting = cameraStarted;
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpot() {
        spotting = false;
    }

    public void openFlashlight() {
        flashlightOpened = cameraStarted;
    }

    public void closeFlashlight() {
        flashlightOpened = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public boolean isCameraStarted() {
        return cameraStarted;
    }

    public boolean isSpotting() {
        return spotting;
    }

    public boolean isFlashlightOpened() {
        return flashlightOpened;
    }

    public abstract void decodeQRCode(String picturePath);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
