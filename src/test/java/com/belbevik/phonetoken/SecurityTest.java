/*
 * Drives the security screens under Robolectric. A gesture pattern is set through the settings
 * screen's lock switch. The lock screen shown at launch is then checked: it opens only on the
 * right pattern and stops taking touches after five misses. Fingerprint and face switches are
 * driven through the shadow fingerprint manager and the shadow biometric prompt, and each result
 * is read back from the mode string stored under "secSet" through SpUtils. setPatternFromSettings
 * is the shared setup that stores the pattern and the "lock" mode before the lock-at-start flow
 * runs, and draw turns grid point indices into synthetic touch events on the gesture view.
 */
package com.belbevik.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import com.belbevik.phonetoken.activity.GesturePwdAty;
import com.belbevik.phonetoken.activity.NewMainActivity;
import com.belbevik.phonetoken.activity.SecSetAty;
import com.belbevik.phonetoken.utils.SpUtils;
import com.belbevik.phonetoken.view.GestureLockViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The gesture pattern, the security settings and the lock at start. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Point indices on the 3x3 grid, numbered row by row from 0 at the top left. 0, 1, 2 is the
     * top row, then 5 and 8 run down the right column, five points in all.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8};
    /**
     * The Application the activities run in, so string lookups and shadow permission grants made
     * through it apply to them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Draws a pattern through the centres of the given points, as a finger would. */
    private static boolean draw(GesturePwdAty aty, int... points) {
        GestureLockViewGroup view = aty.findViewById(R.id.gesture_lockview);
        // The grid is taken as a centred square whose cell is a third of the shorter side. On a
        // 900x1200 view a cell is 300, and the grid's top edge sits at (1200-900)/2 = 150.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // Every event gets the same timestamp, so the view is judged only on positions and
        // actions.
        long time = SystemClock.uptimeMillis();
        boolean taken = true;
        // Runs one step past the last point, and that extra step re-sends the last point, so a
        // gesture of n points yields n+1 events.
        for (int i = 0; i <= points.length; i++) {
            int point = points[Math.min(i, points.length - 1)];
            // A point's column is point % 3 and its row is point / 3, each shifted half a cell to
            // its centre. Point 5 is column 2, row 1, so x = margin + 2.5 cells and y = margin +
            // 1.5 cells.
            float x = (view.getWidth() - 3 * cell) / 2 + cell * (point % 3 + 0.5f);
            float y = (view.getHeight() - 3 * cell) / 2 + cell * (point / 3 + 0.5f);
            // The first event is DOWN, the extra last step is UP, and all others are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Stays false once any event is not consumed, which is how a test detects a view that
            // ignores touches during lockout.
            taken &= view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        return taken;
    }

    private String toast() {
        // Returns the latest toast of the whole test, so a check made after an action that shows
        // no toast would still see an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Switches the gesture on in the settings and sets PATTERN there. */
    private SecSetAty setPatternFromSettings() {
        // setup() runs the activity through create, start and resume.
        SecSetAty settings = Robolectric.buildActivity(SecSetAty.class).setup().get();
        ((Switch) settings.findViewById(R.id.sec_switch_lock)).setChecked(true);
        // Turning the lock switch on starts the gesture screen for a result, with "Sec" in the
        // extra "Sec". The request made at launch lacks that extra.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("Sec", request.intent.getStringExtra("Sec"));
        // Built from that very intent, so it runs in the same mode and its result can later be fed
        // back to the settings screen.
        GesturePwdAty aty = Robolectric.buildActivity(GesturePwdAty.class, request.intent).setup().get();
        assertEquals(app.getString(R.string.please_setshoushi), toast());

        // Three points are too few: the screen toasts toast_set4, and the next drawing is treated
        // as the first entry.
        draw(aty, 0, 1, 2);
        assertEquals(app.getString(R.string.toast_set4), toast());
        // The first valid drawing turns the forget text into the confirm prompt.
        draw(aty, PATTERN);
        TextView forget = aty.findViewById(R.id.gesture_forget);
        assertEquals(app.getString(R.string.queren_your_pwd), forget.getText().toString());
        // In this confirm step the forget text opens no dialog, unlike on the lock screen.
        forget.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A different five-point confirmation toasts toast_setreturn and keeps the screen open, so
        // setting starts over.
        draw(aty, 0, 3, 6, 7, 8);
        assertEquals(app.getString(R.string.toast_setreturn), toast());
        assertFalse(aty.isFinishing());
        // Drawn twice because the mismatch reset the process: the first drawing sets and the
        // second confirms. The match stores "lock" and finishes with RESULT_OK and isSet true.
        draw(aty, PATTERN);
        draw(aty, PATTERN);
        assertEquals(app.getString(R.string.toast_setok), toast());
        assertEquals("lock", SpUtils.getSpMessage("secSet"));
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        assertTrue(shadowOf(aty).getResultIntent().getBooleanExtra("isSet", false));
        // Delivering that result back makes the settings screen finish as well.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(aty).getResultIntent());
        assertTrue(settings.isFinishing());
        return settings;
    }

    @Test
    public void patternIsSetFromSettingsAfterMatchingConfirmation() {
        setPatternFromSettings();
    }

    @Test
    public void lockAtStartLeavesOnlyOnRightPatternAndStopsAfterFiveMisses() {
        // The lock at start needs the stored pattern and the "lock" mode.
        setPatternFromSettings();
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // With a pattern stored, the home starts the settings screen for a result with TAG "main".
        // That screen in turn starts the gesture screen without the "Sec" extra.
        ShadowActivity.IntentForResult secRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SecSetAty.class.getName(), secRequest.intent.getComponent().getClassName());
        assertEquals("main", secRequest.intent.getStringExtra("TAG"));
        SecSetAty sec = Robolectric.buildActivity(SecSetAty.class, secRequest.intent).setup().get();
        ShadowActivity.IntentForResult lockRequest = shadowOf(sec).getNextStartedActivityForResult();
        assertEquals(GesturePwdAty.class.getName(), lockRequest.intent.getComponent().getClassName());
        assertNull(lockRequest.intent.getStringExtra("Sec"));

        GesturePwdAty lock = Robolectric.buildActivity(GesturePwdAty.class, lockRequest.intent).setup().get();
        // Back is refused on the lock screen: it toasts please_jiemi and stays open.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.please_jiemi), toast());
        assertFalse(lock.isFinishing());

        // A four-point wrong pattern toasts toast_leftnumber followed by the tries left, 4 after
        // the first miss. Four more misses make five and bring toast_wait.
        draw(lock, 0, 3, 6, 7);
        assertEquals(app.getString(R.string.toast_leftnumber) + 4, toast());
        for (int i = 0; i < 4; i++) {
            draw(lock, 0, 3, 6, 7);
        }
        assertEquals(app.getString(R.string.toast_wait), toast());
        // After the fifth miss the view no longer consumes touches, so even the right pattern is
        // rejected and the screen stays open.
        assertFalse(draw(lock, PATTERN));
        assertFalse(lock.isFinishing());

        // During lockout the forget link shows an alert dialog.
        lock.findViewById(R.id.gesture_forget).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A new lock screen built from the same intent accepts the right pattern at once, toasting
        // toast_shoushiok and finishing, so the lockout is not carried to the new instance.
        GesturePwdAty again = Robolectric.buildActivity(GesturePwdAty.class, lockRequest.intent).setup().get();
        draw(again, PATTERN);
        assertEquals(app.getString(R.string.toast_shoushiok), toast());
        assertTrue(again.isFinishing());
        // The settings screen finishes on this result even with RESULT_CANCELED and no data.
        shadowOf(sec).receiveResult(lockRequest.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sec.isFinishing());
    }

    @Test
    public void sameScreenFromSettingsReportsResultOnBack() {
        setPatternFromSettings();
        // Opens the gesture screen in set mode directly, after a pattern already exists.
        Intent intent = new Intent(app, GesturePwdAty.class).putExtra("Sec", "Sec");
        GesturePwdAty aty = Robolectric.buildActivity(GesturePwdAty.class, intent).setup().get();
        // In set mode, Back finishes with RESULT_OK, isSet true and isOk false.
        aty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        assertTrue(shadowOf(aty).getResultIntent().getBooleanExtra("isSet", false));
        assertFalse(shadowOf(aty).getResultIntent().getBooleanExtra("isOk", true));
    }

    private ShadowFingerprintManager fingerprints() {
        // Shadow of the fingerprint service, used to report a match or a failure to the
        // authentication the screen has started.
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    @Test
    public void fingerprintAsksPermissionListensAndStoresMatch() {
        // No fingerprint permission has been granted yet in this test.
        SecSetAty settings = Robolectric.buildActivity(SecSetAty.class).setup().get();
        Switch figer = settings.findViewById(R.id.sec_switch_figer);
        // Switching fingerprint on asks for USE_FINGERPRINT and shows a dialog while it waits.
        figer.setChecked(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.USE_FINGERPRINT, asked.requestedPermissions[0]);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The test grants the permission in the shadow and then calls the permission callback
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A failed read toasts toast_figerfalse, flips the switch back off and dismisses the
        // waiting dialog.
        fingerprints().authenticationFails();
        assertEquals(app.getString(R.string.toast_figerfalse), toast());
        assertFalse(figer.isChecked());
        assertFalse(loading.isShowing());

        // The permission is already held, so switching on again goes straight to listening. A
        // match stores "figer" and leaves the settings screen open.
        figer.setChecked(true);
        fingerprints().authenticationSucceeds();
        assertEquals(app.getString(R.string.toast_figerok), toast());
        assertEquals("figer", SpUtils.getSpMessage("secSet"));
        assertFalse(settings.isFinishing());

        // the next start listens again, and a match returns to the home
        SecSetAty atStart = Robolectric.buildActivity(SecSetAty.class, new Intent().putExtra("TAG", "main")).setup().get();
        // With "figer" stored, a screen opened with TAG "main" shows the switch on and is already
        // listening, and a match finishes it.
        assertTrue(((Switch) atStart.findViewById(R.id.sec_switch_figer)).isChecked());
        fingerprints().authenticationSucceeds();
        assertTrue(atStart.isFinishing());
    }

    @Test
    public void fingerprintStopsListeningWhenItsSwitchGoesOff() {
        // Granted up front, so switching on starts listening without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SecSetAty settings = Robolectric.buildActivity(SecSetAty.class).setup().get();
        Switch figer = settings.findViewById(R.id.sec_switch_figer);
        figer.setChecked(true);
        // After a failure the switch is off, and the throw from the shadow shows no authentication
        // is left pending.
        fingerprints().authenticationFails();
        assertFalse(figer.isChecked());
        assertThrows(IllegalStateException.class, () -> fingerprints().authenticationSucceeds());

        // Switching on and then straight off must cancel the pending read, and nothing is stored.
        figer.setChecked(true);
        figer.setChecked(false);
        assertThrows(IllegalStateException.class, () -> fingerprints().authenticationSucceeds());
        assertEquals("", SpUtils.getSpMessage("secSet"));
    }

    @Test
    public void faceMatchAtStartReturnsHome() {
        // Face mode needs a secure keyguard. With that set and "face" stored, the start screen
        // shows a biometric prompt and waits.
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        SpUtils.SaveSpMessage("secSet", "face");
        SecSetAty atStart = Robolectric.buildActivity(SecSetAty.class, new Intent().putExtra("TAG", "main")).setup().get();
        assertFalse(atStart.isFinishing());
        // The success callback runs on the main looper, so the looper is idled before checking
        // that the screen finished and the mode was kept.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(atStart.isFinishing());
        assertEquals("face", SpUtils.getSpMessage("secSet"));
    }

    @Test
    public void faceIsStoredOnlyOnAMatchAndAnySwitchOffClearsTheMode() {
        SecSetAty settings = Robolectric.buildActivity(SecSetAty.class).setup().get();
        Switch face = settings.findViewById(R.id.sec_switch_face);
        // no secure lock screen: no prompt, nothing stored
        face.setChecked(true);
        assertEquals("", SpUtils.getSpMessage("secSet"));
        // Switched off before the next try, so the following setChecked(true) is a real change and
        // fires the switch listener.
        face.setChecked(false);

        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        face.setChecked(true);
        // A user-cancel error stores nothing.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SpUtils.getSpMessage("secSet"));
        face.setChecked(false);
        face.setChecked(true);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("face", SpUtils.getSpMessage("secSet"));
        assertFalse(settings.isFinishing());
        // Switching off clears the stored mode back to the empty string.
        face.setChecked(false);
        assertEquals("", SpUtils.getSpMessage("secSet"));

        SpUtils.SaveSpMessage("secSet", "face");
        // A new settings screen shows the stored "face" as its switch checked, and opening it
        // without TAG "main" leaves the mode in place.
        SecSetAty again = Robolectric.buildActivity(SecSetAty.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.sec_switch_face)).isChecked());
        assertNotEquals("", SpUtils.getSpMessage("secSet"));
    }
}
