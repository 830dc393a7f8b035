/*
 * Starts the app from a launcher intent and follows the home screen's first-run dialogs. The
 * agreement dialog has two policy links and a decline path. Beneath it sits a scan prompt or, once
 * a token is stored, a security prompt. launch() is the shared entry: it checks that the start
 * screen finishes and forwards to the home, then builds the home from the very intent that was
 * sent. Outcomes are read from the stored "Agree" and "secset" values and from the activities each
 * button starts.
 */
package com.belbevik.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belbevik.phonetoken.activity.NewMainActivity;
import com.belbevik.phonetoken.activity.PrivacyPolicyAty;
import com.belbevik.phonetoken.activity.SecSetAty;
import com.belbevik.phonetoken.activity.StartActivity;
import com.belbevik.phonetoken.activity.ZxingAty;
import com.belbevik.phonetoken.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The launcher opens the home, with its placeholder page, agreement and scan or security prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    private ActivityController<NewMainActivity> launch() {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER, the form a launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the forwarded intent, so the home sees any extras the start screen added.
        return Robolectric.buildActivity(NewMainActivity.class, next).setup();
    }

    @Test
    public void launcherOpensHomeWithPlaceholderAgreementAndScanPrompt() throws Exception {
        ActivityController<NewMainActivity> controller = launch();
        NewMainActivity home = controller.get();
        // Idles the main looper so work posted during setup has run before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        // With no token stored, the home shows the placeholder number NO.000000000.
        assertTrue(Tokens.texts(root).contains("NO.000000000"));
        assertTrue(Tokens.texts(root).contains("闪电云令牌"));
        screenshot(root);

        // getLatestDialog returns the agreement and getLatestAlertDialog returns the other prompt,
        // so two distinct dialogs are up at once.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        TextView message = agreement.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains("《用户协议》"));
        // nothing stored: the scan prompt, under the agreement
        Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(agreement, prompt);
        // An empty value under "secset" goes with the scan prompt.
        assertEquals("", SpUtils.getSpMessage("secset"));

        // Agreeing stores "agree" under "Agree" and closes only the agreement.
        agreement.findViewById(R.id.positive).performClick();
        assertEquals("agree", SpUtils.getSpMessage("Agree"));
        assertFalse(agreement.isShowing());

        // The scan prompt's confirm button starts the scanner and finishes the home.
        prompt.findViewById(R.id.dialog_zxing_queding).performClick();
        assertEquals(ZxingAty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void storedTokenBringsTheSecurityPromptOnce() {
        // A stored token makes the home store "true" under "secset" and show the security prompt.
        Tokens.store("T1", "88001", "s1", 0);
        ActivityController<NewMainActivity> controller = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        Dialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("true", SpUtils.getSpMessage("secset"));
        agreement.findViewById(R.id.positive).performClick();
        // Pause and resume after agreeing must not open a new agreement: the latest dialog is
        // still the same object.
        controller.pause().resume();
        assertSame(agreement, ShadowDialog.getLatestDialog());

        // The security prompt's confirm button opens the settings screen.
        prompt.findViewById(R.id.secset_queding).performClick();
        assertEquals(SecSetAty.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unansweredAgreementIsNotOpenedTwice() {
        Tokens.store("T1", "88001", "s1", 0);
        ActivityController<NewMainActivity> controller = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // A full stop and restart with the agreement still unanswered keeps the same dialog
        // instead of opening a second one.
        controller.pause().stop().restart().start().resume();
        assertSame(agreement, ShadowDialog.getLatestDialog());
        agreement.findViewById(R.id.positive).performClick();
        assertFalse(agreement.isShowing());
    }

    @Test
    public void declineOffersSecondDialogAndMarkedNamesOpenPolicies() {
        NewMainActivity home = launch().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) ((TextView) agreement.findViewById(R.id.message)).getText();
        // The message carries exactly two clickable spans. The first opens the policy screen with
        // TAG "user" and the second with TAG "privacy".
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement.findViewById(R.id.message));
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyPolicyAty.class.getName(), policy.getComponent().getClassName());
        assertEquals("user", policy.getStringExtra("TAG"));
        links[1].onClick(agreement.findViewById(R.id.message));
        assertEquals("privacy", shadowOf(home).getNextStartedActivity().getStringExtra("TAG"));

        agreement.show();
        // Declining opens a second dialog and stores nothing. Agreeing in that one stores "agree"
        // and leaves both dialogs closed.
        agreement.findViewById(R.id.negtive).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(agreement, second);
        assertEquals("", SpUtils.getSpMessage("Agree"));
        second.findViewById(R.id.positive).performClick();
        assertEquals("agree", SpUtils.getSpMessage("Agree"));
        assertFalse(second.isShowing());
        assertFalse(agreement.isShowing());
    }

    private static void screenshot(View root) throws Exception {
        // Draws the decor view at its laid-out size into an ARGB bitmap, which relies on the
        // class's native graphics mode, and writes it as a PNG. A non-zero file length only shows
        // that something was written.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
