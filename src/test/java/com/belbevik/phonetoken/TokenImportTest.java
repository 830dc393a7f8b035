/*
 * Imports tokens through the scanner screen. QR text is either passed straight to
 * onScanQRCodeSuccess or decoded from a generated PNG that is handed back as a picked picture by
 * file or content Uri. Accepted codes are saved and read back with DataUtils.getAllQrBean,
 * returned to the caller in the BEAN extra and shown on the home screen. Rejected codes toast and
 * restart spotting. Camera permission is granted before each test, so the scanner starts its
 * camera on setup unless a test denies it.
 */
package com.belbevik.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.belbevik.phonetoken.activity.NewMainActivity;
import com.belbevik.phonetoken.activity.ZxingAty;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.DataUtils;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

/** Importing a token from an SM2-encrypted QR code, by camera or picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TokenImportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantCamera() {
        // Granted before any activity is built, so setup starts the camera without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private ZxingAty scanner() {
        // Built with no caller, so the result goes nowhere, but the scanned token is still stored.
        return Robolectric.buildActivity(ZxingAty.class).setup().get();
    }

    private static ZXingView camera(ZxingAty aty) {
        return aty.findViewById(R.id.zxing_view);
    }

    @Test
    public void scannedTokenIsStoredReturnedAndShownOnHome() throws Exception {
        Tokens.awayFromMinuteEnd();
        ActivityController<NewMainActivity> homeController = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity home = homeController.get();
        // Clicking the token card starts the scanner for a result.
        home.findViewById(R.id.newmain_tokencativa).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ZxingAty.class.getName(), request.intent.getComponent().getClassName());

        ZxingAty aty = Robolectric.buildActivity(ZxingAty.class, request.intent).setup().get();
        // The camera is started and spotting right after setup because the permission is held.
        assertTrue(camera(aty).isCameraStarted());
        assertTrue(camera(aty).isSpotting());
        // A valid code finishes the scanner with RESULT_OK and a BEAN extra carrying the same key,
        // and stores exactly one bean with the secret.
        aty.onScanQRCodeSuccess(Tokens.qr("T1001", "88001", "s3cr3t"));
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        Intent result = shadowOf(aty).getResultIntent();
        QrCodeBean bean = result.getParcelableExtra("BEAN");
        assertEquals("88001", bean.getTokenKey());

        List<QrCodeBean> stored = DataUtils.getAllQrBean();
        assertEquals(1, stored.size());
        assertEquals("s3cr3t", stored.get(0).getTokenSrecret());

        // Feeding the result back and idling lets the home refresh, after which it shows NO. plus
        // the key and the current code.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = Tokens.texts(home.getWindow().getDecorView());
        assertTrue(shown.contains("NO.88001"));
        String code = ConfigSecret.getSecretNumber("s3cr3t");
        // split("") followed by join("") rebuilds the same string, and the shown texts are joined
        // before searching. The code's characters therefore match even when the home spreads them
        // over separate views: for code "123456", the joined texts must contain "123456".
        assertTrue(String.join("", shown).contains(String.join("", code.split(""))));
    }

    @Test
    public void newTokensAppendAndKnownTokenOnlyChangesSecret() {
        // Three scans in order: two new ids are appended, and the repeat of T1001 replaces its
        // secret in place, keeping the order T1001, T1002.
        scanner().onScanQRCodeSuccess(Tokens.qr("T1001", "88001", "s3cr3t"));
        scanner().onScanQRCodeSuccess(Tokens.qr("T1002", "88002", "other"));
        scanner().onScanQRCodeSuccess(Tokens.qr("T1001", "88001", "n3w"));
        List<QrCodeBean> stored = DataUtils.getAllQrBean();
        assertEquals(2, stored.size());
        assertEquals("T1001", stored.get(0).getTokenId());
        assertEquals("n3w", stored.get(0).getTokenSrecret());
        assertEquals("T1002", stored.get(1).getTokenId());
    }

    @Test
    public void rejectedCodesToastStoreNothingAndRestartSpotting() {
        // An hour before now, in seconds since the epoch.
        String stale = String.valueOf(System.currentTimeMillis() / 1000 - 3600);
        // Each case pairs scanned text with its expected toast. An hour-old timestamp gives
        // toast_erweima. A current timestamp gives toast_lingpai when the last field is 1 or is
        // missing, and so does text that is not a cipher.
        String[][] cases = {
                {Tokens.qr("u1,T1,88001,s," + stale + ",2"), app.getString(R.string.toast_erweima)},
                {Tokens.qr("u1,T1,88001,s," + Tokens.now() + ",1"), app.getString(R.string.toast_lingpai)},
                {Tokens.qr("u1,T1,88001,s," + Tokens.now()), app.getString(R.string.toast_lingpai)},
                {"no ciphertext", app.getString(R.string.toast_lingpai)},
        };
        for (String[] c : cases) {
            ZxingAty aty = scanner();
            // Spotting is stopped first, so the later isSpotting check proves that the rejection
            // restarted it.
            camera(aty).stopSpot();
            aty.onScanQRCodeSuccess(c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(camera(aty).isSpotting());
            assertFalse(aty.isFinishing());
        }
        ZxingAty aty = scanner();
        camera(aty).stopSpot();
        // Empty text also restarts spotting, with no toast check, and after all the cases nothing
        // has been stored.
        aty.onScanQRCodeSuccess("");
        assertTrue(camera(aty).isSpotting());
        assertTrue(DataUtils.getAllQrBean().isEmpty());
    }

    /** Picks a picture of the QR code through the photo icon and hands its Uri back. */
    private ZxingAty pick(String qr, Uri uri) throws Exception {
        // The storage read permission is held, so the photo icon goes straight to the ACTION_PICK
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ZxingAty aty = scanner();
        aty.findViewById(R.id.zxing_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(aty).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Renders the QR as a 400x400 black-on-white bitmap pixel by pixel, then compresses it to
        // PNG bytes.
        BitMatrix matrix = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A file Uri gets the PNG written to its path. Any other scheme is served from the shadow
        // content resolver, covering both ways a picked picture can arrive.
        if ("file".equals(uri.getScheme())) {
            try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
                png.writeTo(out);
            }
        } else {
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        }
        // Returning the Uri as the pick result makes the scanner decode the picture and import it
        // as if it had been scanned.
        shadowOf(aty).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return aty;
    }

    @Test
    public void pickedPictureIsDecodedAndImported() throws Exception {
        // A file in the app cache directory, so the file branch of pick is used.
        ZxingAty aty = pick(Tokens.qr("T2001", "99001", "pic"), Uri.fromFile(new File(app.getCacheDir(), "qr.png")));
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        assertEquals("99001", DataUtils.getAllQrBean().get(0).getTokenKey());
    }

    @Test
    public void galleryPictureIsReadThroughItsContentUri() throws Exception {
        ZxingAty aty = pick(Tokens.qr("T2002", "99002", "gallery"), Uri.parse("content://media/external/images/media/44"));
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        assertEquals("99002", DataUtils.getAllQrBean().get(0).getTokenKey());
    }

    @Test
    public void cameraPermissionLightAndDimHint() {
        // With the camera denied, setup does not start the camera and asks for it instead.
        // Granting through the callback then starts it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ZxingAty aty = scanner();
        assertFalse(camera(aty).isCameraStarted());
        ShadowActivity.PermissionsRequest asked = shadowOf(aty).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        aty.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(camera(aty).isCameraStarted());

        // The light icon toggles the torch on and then off.
        aty.findViewById(R.id.zxing_light).performClick();
        assertTrue(camera(aty).isFlashlightOpened());
        aty.findViewById(R.id.zxing_light).performClick();
        assertFalse(camera(aty).isFlashlightOpened());

        String tip = camera(aty).getScanBoxView().getTipText();
        String hint = app.getString(R.string.toast_openlight);
        // Two dim reports in a row append the hint only once, and a bright report restores the
        // original tip. The final assertNotEquals ensures the hint differs from the tip, so the
        // comparisons are meaningful.
        aty.onCameraAmbientBrightnessChanged(true);
        aty.onCameraAmbientBrightnessChanged(true);
        assertEquals(tip + hint, camera(aty).getScanBoxView().getTipText());
        aty.onCameraAmbientBrightnessChanged(false);
        assertEquals(tip, camera(aty).getScanBoxView().getTipText());
        assertNotEquals(hint, tip);
    }
}
