/*
 * Robolectric tests of MyTokenAty with stored tokens T1, T2 and T3 at positions 0 to 2. They cover
 * the list with its codes, the minute and pull-to-refresh reloads, notes, deletion through a
 * confirm dialog, and drag reordering, which also changes the home banner. The helpers act as a
 * user would, tapping row and dialog buttons and idling the main looper after each step so the
 * list has rebound before the next assertion.
 */
package com.belbevik.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belbevik.phonetoken.activity.MyTokenAty;
import com.belbevik.phonetoken.activity.NewMainActivity;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.DataUtils;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.view.ItemTouchHelperCallback;
import com.belbevik.phonetoken.view.ItemTouchHelperInter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The token list, its notes, deletion, reordering and reloads. */
@RunWith(RobolectricTestRunner.class)
public class MyTokensTest {
    private MyTokenAty aty;
    private RecyclerView list;

    @Before
    public void threeTokens() throws Exception {
        Tokens.awayFromMinuteEnd();
        Tokens.store("T1", "A1", "s1", 0);
        Tokens.store("T2", "A2", "s2", 1);
        Tokens.store("T3", "A3", "s3", 2);
        aty = Robolectric.buildActivity(MyTokenAty.class).setup().get();
        list = aty.findViewById(R.id.mytoken_recycler);
        // Runs the pending main-thread work so the list has laid out and view holders exist for
        // all three rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a view inside a row; it works only for rows that currently have a bound holder.
     */
    private TextView row(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsTokensInOrderWithCodeAndReloadsEachMinuteAndOnPull() {
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("A1", row(0, R.id.mytoken_item_name).getText().toString());
        assertEquals(ConfigSecret.getSecretNumber("s1"), row(0, R.id.mytoken_item_number).getText().toString());
        assertEquals("A3", row(2, R.id.mytoken_item_name).getText().toString());

        Tokens.store("T4", "A4", "s4", 3);
        // Moving the looper clock 61 seconds crosses a minute boundary, after which the list has
        // reloaded from the store and shows T4, stored after the screen opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(4, list.getAdapter().getItemCount());

        Tokens.store("T5", "A5", "s5", 4);
        SmartRefreshLayout refresh = aty.findViewById(R.id.mytoken_smart);
        // autoRefresh returns true when it starts a refresh; 2 seconds of looper time let it
        // finish and reload T5.
        assertTrue(refresh.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** Taps the row's note icon, enters the text and taps OK; returns the note dialog. */
    private Dialog note(int position, String text) {
        // Taps the note icon of the row currently at this position.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mytoken_item_beizhu).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.beizhu_edittext)).setText(text);
        dialog.findViewById(R.id.beizhu_queding).performClick();
        // Lets the dialog's work and the list update finish before the caller checks the store or
        // the rows.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void delete(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mytoken_item_delete).performClick();
        // Confirms through the dialog's OK button, the only path that removes the token.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_queding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void dragToTop(int position) {
        // The adapter must implement ItemTouchHelperInter, since the callback passes each move to
        // it.
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback((ItemTouchHelperInter) list.getAdapter());
        // Steps one neighbour at a time, as a real drag does, idling after each step so the
        // holders at the new positions are bound before the next onMove.
        for (int i = position; i > 0; i--) {
            callback.onMove(list, list.findViewHolderForAdapterPosition(i), list.findViewHolderForAdapterPosition(i - 1));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void afterDragNoteAndDeleteActOnTheRowTapped() {
        // T3 moves to the top, so deleting row 0 must remove T3 and leave T1 and T2, which shows
        // that deletion follows the displayed row.
        dragToTop(2);
        delete(0);
        List<QrCodeBean> left = DataUtils.getAllQrBean();
        assertEquals("T1", left.get(0).getTokenId());
        assertEquals("T2", left.get(1).getTokenId());

        // After T2 is dragged to the top, the note typed on row 0 must land on T2.
        dragToTop(1);
        note(0, "top");
        assertEquals("top", DataUtils.getAllQrBean().get(0).getComment());
        assertEquals("T2", DataUtils.getAllQrBean().get(0).getTokenId());
    }

    @Test
    public void rowWithoutNoteShowsNoneAfterAnotherIsDeleted() {
        note(0, "home");
        note(1, "office");
        delete(0);
        assertEquals("office", row(0, R.id.mytoken_item_comment).getText().toString());
        // T3 never had a note, so its row must show empty text and not a note left over in a
        // reused row view.
        assertEquals("", row(1, R.id.mytoken_item_comment).getText().toString());
    }

    @Test
    public void noteIsStoredAndEmptyNoteIsRefused() {
        // An empty note shows the toast and leaves the dialog open.
        Dialog dialog = note(1, "");
        assertEquals(aty.getString(R.string.toast_notenotnull), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        assertFalse(note(1, "office").isShowing());
        assertEquals("office", DataUtils.getAllQrBean().get(1).getComment());
        assertEquals("office", row(1, R.id.mytoken_item_comment).getText().toString());
    }

    @Test
    public void deleteAsksAndOnlyOkRemoves() {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mytoken_item_delete).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The close button dismisses the dialog without deleting anything.
        dialog.findViewById(R.id.delete_close).performClick();
        assertEquals(3, DataUtils.getAllQrBean().size());

        delete(0);
        List<QrCodeBean> left = DataUtils.getAllQrBean();
        assertEquals(2, left.size());
        assertEquals("T2", left.get(0).getTokenId());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void dragToTopStoresEveryPositionAndHomeFollows() {
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback((ItemTouchHelperInter) list.getAdapter());
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        // Vertical drag only, with no swipe directions.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0),
                callback.getMovementFlags(list, third));
        dragToTop(2);

        // The drag rewrites every stored position, so the store reads T3, T1, T2.
        List<QrCodeBean> stored = DataUtils.getAllQrBean();
        assertEquals("T3", stored.get(0).getTokenId());
        assertEquals("T1", stored.get(1).getTokenId());
        assertEquals("T2", stored.get(2).getTokenId());

        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Banner<?, ?> banner = home.findViewById(R.id.newmain_banner);
        // The home banner reads the same stored order, so its first page is T3, whose key is A3.
        assertEquals(3, banner.getRealCount());
        assertEquals("A3", ((QrCodeBean) banner.getAdapter().getData(0)).getTokenKey());
        shadowOf(Looper.getMainLooper()).idle();
        // The page shows the key with a "NO." prefix.
        assertTrue(Tokens.texts(banner).contains("NO.A3"));
    }
}
