/*
 * Robolectric tests of the smaller screens: About with its version, clocks and two policy pages;
 * the old home MainActivity with its countdown rings, links and scan reload; the time check; and
 * the agreement screen. They also cover RecyclerViewAdapter banner pages and HorCountDownBar used
 * on their own. Helpers read texts, the next started activity and private ring fields, and check
 * that the clocks stop when a screen closes.
 */
package com.belbevik.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbevik.phonetoken.activity.AboutSecret;
import com.belbevik.phonetoken.activity.LanSwitchAty;
import com.belbevik.phonetoken.activity.MainActivity;
import com.belbevik.phonetoken.activity.MyTokenAty;
import com.belbevik.phonetoken.activity.PrivacyPolicyAty;
import com.belbevik.phonetoken.activity.SecSetAty;
import com.belbevik.phonetoken.activity.TimeCorrectAty;
import com.belbevik.phonetoken.activity.UserAgreeAty;
import com.belbevik.phonetoken.activity.ZxingAty;
import com.belbevik.phonetoken.adapter.RecyclerViewAdapter;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.utils.SpUtils;
import com.belbevik.phonetoken.view.CountDownProgressBar;
import com.belbevik.phonetoken.view.HorCountDownBar;

import org.junit.Test;
import org.litepal.LitePal;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** About and its policies, the old home, the time check, the agreement screen, the spare views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next recorded start, so repeated calls step through the screens in the
     * order they were opened.
     */
    private static String opened(Activity aty) {
        return shadowOf(aty).getNextStartedActivity().getComponent().getClassName();
    }

    /** The texts a ring draws: its name, code and comment. */
    private static String ring(CountDownProgressBar bar, String field) throws Exception {
        // Reads a private field by name, so the ring fields keyName, keyNumber and sysName must
        // keep these names for the tests to work.
        Field f = CountDownProgressBar.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(bar);
    }

    /** The six digits a banner page shows. */
    private static String digits(View page) {
        // Goes from the first digit view to its parent and joins every child's text, so that row
        // must hold only the six digit views, in order.
        ViewGroup row = (ViewGroup) page.findViewById(R.id.banner_token_1).getParent();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            code.append(((TextView) row.getChildAt(i)).getText());
        }
        return code.toString();
    }

    /** The clocks tick each second, and no more once the screen is closed. */
    private static void timesTick(ActivityController<? extends Activity> controller) throws Exception {
        Activity aty = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        String phone = text(aty, R.id.text_time_phone);
        // 19 characters, the length of a full date and time with seconds and separators.
        assertEquals(19, phone.length());
        assertEquals(19, text(aty, R.id.text_time_utc).length());
        // Real time must pass for the shown second to change, while idleFor only advances the
        // looper clock that runs the tick.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(phone, text(aty, R.id.text_time_phone));
        // After the screen is destroyed, the text is blanked; if a tick still ran, the text would
        // be rewritten during the 2 seconds that follow.
        controller.pause().stop().destroy();
        TextView shown = aty.findViewById(R.id.text_time_phone);
        shown.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", shown.getText().toString());
    }

    /**
     * About shows the version and, for each link, the started intent carries the "TAG" extra. The
     * policy screen loads the matching asset page, and that asset exists and is not empty.
     */
    @Test
    public void aboutShowsVersionTicksAndOpensBothPolicies() throws Exception {
        ActivityController<AboutSecret> controller = Robolectric.buildActivity(AboutSecret.class).setup();
        AboutSecret about = controller.get();
        assertEquals("版本：1.0", text(about, R.id.about_version));

        // Each pair is the TAG the About screen sends and the URL the policy screen loads for it;
        // the asset names are used as they stand.
        String[][] rows = {{"user", "file:///android_asset/web/user.html"}, {"privacy", "file:///android_asset/web/pricacy.html"}};
        int[] ids = {R.id.about_yonghuxieyi, R.id.about_yinsixieyi};
        for (int i = 0; i < ids.length; i++) {
            about.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(rows[i][0], intent.getStringExtra("TAG"));
            PrivacyPolicyAty policy = Robolectric.buildActivity(PrivacyPolicyAty.class, intent).setup().get();
            WebView web = policy.findViewById(R.id.pricacy_webview);
            assertEquals(rows[i][1], shadowOf(web).getLastLoadedUrl());
            assertTrue(RuntimeEnvironment.getApplication().getAssets()
                    .open(rows[i][1].substring("file:///android_asset/".length())).available() > 0);
        }
        timesTick(controller);
    }

    @Test
    public void oldHomeShowsRingsOpensItsScreensAndReloadsAfterScan() throws Exception {
        Tokens.awayFromMinuteEnd();
        // With no tokens stored, the list still holds one item and the scan prompt appears.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = empty.findViewById(R.id.main_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        // nothing stored: the scan prompt, not the security prompt
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_zxing_queding));
        // The security-setting key stays unset when nothing is stored.
        assertEquals("", SpUtils.getSpMessage("secset"));

        Tokens.store("T1", "A1", "s1", 1);
        Tokens.store("T2", "A2", "s2", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = home.findViewById(R.id.main_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // With tokens stored, the security prompt shows instead of the scan prompt.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.secset_queding));
        CountDownProgressBar first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_countdown);
        // T2 has position 0, so the first ring shows A2 with the code for s2.
        assertEquals("A2", ring(first, "keyName"));
        assertEquals(ConfigSecret.getSecretNumber("s2"), ring(first, "keyNumber"));
        assertEquals("闪电云令牌", ring(first, "sysName"));

        // Parallel arrays: each link must open the screen at the same index.
        int[] links = {R.id.main_time, R.id.main_sec, R.id.main_token, R.id.main_langue, R.id.common_right};
        Class<?>[] screens = {TimeCorrectAty.class, SecSetAty.class, MyTokenAty.class, LanSwitchAty.class, AboutSecret.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
        }
        home.findViewById(R.id.main_zxing).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ZxingAty.class.getName(), scan.intent.getComponent().getClassName());
        Tokens.store("T3", "A3", "s3", 2);
        // Delivering a successful scan result reloads the list from the store, which now includes
        // T3.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void eachRingKeepsItsOwnTokenAtTheMinute() throws Exception {
        Tokens.awayFromMinuteEnd();
        Tokens.store("T1", "A1", "s1", 0);
        Tokens.store("T2", "A2", "s2", 1);
        ContentValues office = new ContentValues();
        office.put("comment", "office");
        // Writes a note on T2 directly in the database, so only the second row has a comment.
        LitePal.updateAll(QrCodeBean.class, office, "tokenId = ?", "T2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.main_recycler);
        // Passing a minute boundary redraws the rings; the first ring must still hold T1's name
        // and code, not another row's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        CountDownProgressBar first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_countdown);
        assertEquals("A1", ring(first, "keyName"));
        assertEquals(ConfigSecret.getSecretNumber("s1"), ring(first, "keyNumber"));
        assertEquals("闪电云令牌", ring(first, "sysName"));
    }

    @Test
    public void timeCheckTicksAndAgreementScreenGoesBack() throws Exception {
        // The time check screen uses the same clock checks as About.
        timesTick(Robolectric.buildActivity(TimeCorrectAty.class).setup());

        UserAgreeAty agree = Robolectric.buildActivity(UserAgreeAty.class).setup().get();
        assertEquals("用户使用许可协议", text(agree, R.id.common_title));
        agree.findViewById(R.id.common_back).performClick();
        assertTrue(agree.isFinishing());
    }

    @Test
    public void spareAdapterAndBarWork() throws Exception {
        Tokens.awayFromMinuteEnd();
        QrCodeBean bean = new QrCodeBean();
        bean.setTokenKey("88001");
        bean.setTokenSrecret("s3cr3t");
        QrCodeBean other = new QrCodeBean();
        other.setTokenSrecret("other");
        // Two beans with different secrets, each bound to its own holder, so a page that showed
        // the other's code would fail.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(Arrays.asList(bean, other));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerViewAdapter.MyBannerViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, 0), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String code = ConfigSecret.getSecretNumber("s3cr3t");
        assertEquals("NO.88001", ((TextView) holder.itemView.findViewById(R.id.banner_item_tokenid)).getText().toString());
        assertEquals(code, digits(holder.itemView));
        // The remaining time reads as whole seconds followed by "s".
        assertTrue(((TextView) holder.itemView.findViewById(R.id.banner_item_time)).getText().toString().matches("[0-9]+s"));
        // at the minute the page keeps its own secret
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(code, digits(holder.itemView));

        HorCountDownBar bar = new HorCountDownBar(RuntimeEnvironment.getApplication());
        boolean[] finished = {false};
        // A 3000 ms countdown with a callback that records when it finishes.
        bar.setDuration(3000, "88001", code, "office", () -> finished[0] = true);
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 600);
        // Measured, laid out and drawn at 600 x 600 before time is advanced.
        bar.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        // Four seconds of looper time run past the 3000 ms duration, so the callback must have
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(finished[0]);
    }
}
