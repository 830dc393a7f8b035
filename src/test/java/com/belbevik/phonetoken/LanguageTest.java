/*
 * Robolectric tests that the language screen stores the choice under "langue" and restarts the app
 * through StartActivity in a cleared task. Afterwards home, the language screen and the agreement
 * dialog all show the chosen language. The class runs under a simplified Chinese locale; one test
 * switches to English.
 */
package com.belbevik.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belbevik.phonetoken.activity.LanSwitchAty;
import com.belbevik.phonetoken.activity.NewMainActivity;
import com.belbevik.phonetoken.activity.StartActivity;
import com.belbevik.phonetoken.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The language choice is stored, the app restarts, and every screen follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LanguageTest {

    /**
     * Taps a language row and checks the stored value, the restart intent and that the language
     * screen finishes. It then follows the restart through StartActivity to the NewMainActivity
     * that StartActivity opens, and returns that activity.
     */
    private NewMainActivity choose(int row, String stored) {
        LanSwitchAty aty = Robolectric.buildActivity(LanSwitchAty.class).setup().get();
        aty.findViewById(row).performClick();
        assertEquals(stored, SpUtils.getSpMessage("langue"));
        Intent restart = shadowOf(aty).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK drops every old screen, so none keeps the previous
        // language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(aty.isFinishing());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        return Robolectric.buildActivity(NewMainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static String title(android.app.Activity aty) {
        return ((TextView) aty.findViewById(R.id.common_title)).getText().toString();
    }

    /**
     * Returns the index of the one visible check mark, in the order simplified 0, English 1,
     * traditional 2. It fails if two are visible and returns -1 if none is.
     */
    private static int shownCheck() {
        LanSwitchAty aty = Robolectric.buildActivity(LanSwitchAty.class).setup().get();
        int[] checks = {R.id.check_jianti, R.id.check_en, R.id.check_fanti};
        int shown = -1;
        for (int i = 0; i < checks.length; i++) {
            if (aty.findViewById(checks[i]).getVisibility() == View.VISIBLE) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @Test
    @Config(qualifiers = "en")
    public void englishTextsKeepTheirQuotesAndSpaces() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // The escaped quotes in the English resource must reach the dialog text.
        assertTrue(message.getText().toString().contains("Tapping \"Agree\" means"));
        // The resource keeps its trailing space, so appending the count gives "Attempts left: 4".
        assertEquals("Attempts left: 4", home.getString(R.string.toast_leftnumber) + 4);
    }

    @Test
    public void choiceIsStoredRestartsAndEveryScreenFollows() {
        assertEquals(0, shownCheck());
        // An unknown stored value still shows the simplified check and the simplified title.
        SpUtils.SaveSpMessage("langue", "KLINGON");
        assertEquals(0, shownCheck());
        assertEquals("手机令牌", title(Robolectric.buildActivity(NewMainActivity.class).setup().get()));

        NewMainActivity home = choose(R.id.switch_lan_en, "ENGLISH");
        assertEquals("Phone Token", title(home));
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals("Agree", ((TextView) agreement.findViewById(R.id.positive)).getText().toString());
        assertEquals(1, shownCheck());
        assertEquals("Language", title(Robolectric.buildActivity(LanSwitchAty.class).setup().get()));

        assertEquals("手機令牌", title(choose(R.id.switch_lan_fanti, "TRADITIONAL_CHINESE")));
        assertEquals(2, shownCheck());
        assertEquals("手机令牌", title(choose(R.id.switch_lan_jianti, "SIMPLIFIED_CHINESE")));
        assertEquals(0, shownCheck());
    }
}
