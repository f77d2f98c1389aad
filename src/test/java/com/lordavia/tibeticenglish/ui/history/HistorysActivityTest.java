/*
 * Exercises the history screen against real stored histories made with AppHistories.translate.
 * Each test opens HistorysActivity and waits through AppHistories.waitFor for the list adapter to
 * reach an expected count. Rows are then read through the ListView shadow, so they must be
 * populated again after every data change before getChildAt is used. Favourite state is checked in
 * three places that must agree: the row's heart drawable, History.isFavorite and the cards of
 * group 1. Deletions are confirmed through the DeleteHistoryDialog's positive button and observed
 * both in the adapter and in the repository.
 */
package com.lordavia.tibeticenglish.ui.history;

import static com.lordavia.tibeticenglish.ui.AppHistories.histories;
import static com.lordavia.tibeticenglish.ui.AppHistories.passClickGate;
import static com.lordavia.tibeticenglish.ui.AppHistories.translate;
import static com.lordavia.tibeticenglish.ui.AppHistories.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.ui.setting.ShareActivity;
import com.lordavia.tibeticenglish.ui.translate.FullScreenActivity;
import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Under the Chinese UI, as its texts read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HistorysActivityTest {
    /**
     * Used for the clipboard, broadcasts and started-activity checks; with the zh qualifier, the
     * literal labels compared below are what the screens show.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only once the adapter holds exactly rows items; populateItems then lays the rows out
     * so getChildAt can return them.
     */
    private ActivityController<HistorysActivity> open(int rows) throws Exception {
        ActivityController<HistorysActivity> controller = Robolectric.buildActivity(HistorysActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list_history);
        waitFor(() -> list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        return controller;
    }

    /**
     * Populates again on every call because the adapter may have changed since the last layout.
     * The index is a child index, which equals the adapter position while the list is at its top.
     */
    private static View row(HistorysActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_history);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Compares by the resource id the drawable was created from, so the asserts can name
     * R.drawable ids instead of Drawable objects.
     */
    private static int icon(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Group 1 is where both the row heart and AppHistories.favourite put cards.
     */
    private static List<Card> favouriteCards() {
        CardRepository cards = ServiceLocator.getService("CARD_GROUP_SERVICE");
        return cards.getCardGroup(1).toBlocking().single().getCards();
    }

    /**
     * The receiver is never unregistered, so the count keeps growing for the rest of the test; the
     * one-element array lets lambdas read it.
     */
    private int[] countNotifyListData() {
        final int[] received = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("cn.lordavia.tibeticEnglish.action.NotifyListData"));
        return received;
    }

    /** From the translate tab's history title: newest first, one list after a rotation; empty state; back closes and notifies. */
    @Test
    public void listsTranslationsNewestFirstFromTheTranslateTab() throws Exception {
        ActivityController<HistorysActivity> empty = Robolectric.buildActivity(HistorysActivity.class).setup();
        View emptyView = empty.get().findViewById(R.id.nothing_at_history_);
        // Opened before any translation, the screen must show its empty view. waitFor is used
        // because the list fills in asynchronously.
        waitFor(() -> emptyView.getVisibility() == View.VISIBLE);
        // Registered before the back click so a broadcast from closing is counted; exactly one is
        // expected.
        int[] notified = countNotifyListData();
        empty.get().findViewById(R.id.history_back).performClick();
        assertTrue(empty.get().isFinishing());
        // Drives the closed activity through pause, stop and destroy, and only then waits for the
        // broadcast.
        empty.pause().stop().destroy();
        waitFor(() -> notified[0] == 1);

        // Translated in this order, so 我是学生 is the newest history and must come first below.
        translate("谢谢", "我是学生");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView translateList = main.findViewById(R.id.translate_list_history);
        // More than two rows means both histories are listed along with the row at position 0, the
        // history title that the click below uses to open this screen.
        waitFor(() -> translateList.getAdapter() != null && translateList.getAdapter().getCount() > 2);
        // Waits out the click gate so the item click below is not dropped.
        passClickGate();
        shadowOf(translateList).populateItems();
        shadowOf(translateList).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistorysActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent MainActivity started, so the screen opens as it does from the
        // translate tab.
        ActivityController<HistorysActivity> controller = Robolectric.buildActivity(HistorysActivity.class, intent).setup();
        HistorysActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list_history);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.nothing_at_history_).getVisibility());
        assertEquals("我是学生", text(row(activity, 0), R.id.tv_src));
        assertEquals("I is student", text(row(activity, 0), R.id.tv_dst));
        assertEquals("谢谢", text(row(activity, 1), R.id.tv_src));
        assertEquals("thank you", text(row(activity, 1), R.id.tv_dst));

        // After recreate the fragment manager must hold a single fragment, so restoring state does
        // not stack a second list on the first.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /** The search bar and the menu's SearchView filter on both texts, ignoring case; a new filter shows its rows unchecked. */
    @Test
    public void searchFiltersRows() throws Exception {
        translate("谢谢", "我是学生");
        HistorysActivity activity = open(2).get();
        ListView list = activity.findViewById(R.id.list_history);
        activity.findViewById(R.id.history_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_search_mode).getVisibility());
        EditText search = activity.findViewById(R.id.history_edit_search);
        // Upper-case input still matches the lower-case translation, which shows that matching
        // ignores case and also searches the target text.
        search.setText("THANK");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("谢谢", ((History) list.getAdapter().getItem(0)).getSrcText());
        activity.findViewById(R.id.edit_text_clean).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A source-text term also filters, leaving the second history.
        search.setText("学生");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("I is student", ((History) list.getAdapter().getItem(0)).getDstText());
        // Cancel both leaves search mode and restores the full list.
        activity.findViewById(R.id.history_edit_search_cancel).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.history_search_mode).getVisibility());

        // The menu lives on the AppCompat action bar toolbar, found by its support id.
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // Expanded first so the SearchView is showing when its query is set; false means the query
        // is not submitted, so filtering follows the text change alone.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("student", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("我是学生", ((History) list.getAdapter().getItem(0)).getSrcText());

        ((SearchView) item.getActionView()).setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 2);
        activity.findViewById(R.id.history_edit).performClick();
        // Checks the older history, 谢谢, at position 1 while both rows are shown.
        shadowOf(list).performItemClick(1);
        ((SearchView) item.getActionView()).setQuery("student", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // After the filter only 我是学生 is shown, and it appears unchecked even though a row was
        // checked before filtering.
        assertEquals(R.drawable.ic_marker_unchecked, icon(row(activity, 0), R.id.img_checked));
        // Checks the filtered row and deletes it. The final assert shows that only this row was
        // removed and that the row checked before filtering was kept.
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.bottom_delete).performClick();
        // Idling the main looper commits the dialog fragment so the tag lookup finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment delete = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteHistoryDialog");
        ((AlertDialog) delete.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> histories().size() == 1);
        assertEquals("谢谢", histories().get(0).getSrcText());
    }

    /** The row heart adds the history to group 1 and marks the task; a second tap undoes both. */
    @Test
    public void rowHeartFavouritesAndUnfavourites() throws Exception {
        translate("谢谢");
        HistorysActivity activity = open(1).get();
        // The heart view is fetched once and tapped twice; row() is called again for each icon
        // check so the latest layout is read.
        View heart = row(activity, 0).findViewById(R.id.btn_favorite);
        assertEquals(R.drawable.ic_favorite_border, icon(row(activity, 0), R.id.btn_favorite));

        heart.performClick();
        // Waiting on the drawable first lets the asynchronous update land before the repository is
        // read.
        waitFor(() -> icon(row(activity, 0), R.id.btn_favorite) == R.drawable.ic_favorite);
        assertTrue(histories().get(0).isFavorite());
        assertEquals("谢谢", favouriteCards().get(0).getSrcTxt());

        heart.performClick();
        waitFor(() -> icon(row(activity, 0), R.id.btn_favorite) == R.drawable.ic_favorite_border);
        assertFalse(histories().get(0).isFavorite());
        // The second tap must clear both the flag and the group 1 card.
        assertTrue(favouriteCards().isEmpty());
    }

    /** A row opens its card: texts with labels, heart (shown back on the row), copy, full screen, share, speak, close. */
    @Test
    public void rowOpensItsCardDialog() throws Exception {
        translate("谢谢");
        HistorysActivity activity = open(1).get();
        // Waits out the click gate so the row tap opens the dialog.
        passClickGate();
        shadowOf((ListView) activity.findViewById(R.id.list_history)).performItemClick(0);
        // Idled so the HistoryCardDialog fragment is committed before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HistoryCardDialog");
        Dialog dialog = fragment.getDialog();
        // The decor view is searched because the card's views live in the dialog's window, not the
        // activity's.
        View card = dialog.getWindow().getDecorView();
        assertEquals("中文", text(card, R.id.tv_src_lang));
        assertEquals("谢谢", text(card, R.id.tv_src));
        assertEquals("英文", text(card, R.id.tv_dst_lang));
        assertEquals("thank you", text(card, R.id.tv_dst));

        // A second gate wait, since the heart is tapped right after the row tap.
        passClickGate();
        card.findViewById(R.id.btn_favorite).performClick();
        // Both the card's heart and the row's heart behind the dialog must turn filled.
        waitFor(() -> icon(card, R.id.btn_favorite) == R.drawable.ic_favorite
                && icon(row(activity, 0), R.id.btn_favorite) == R.drawable.ic_favorite);
        assertTrue(histories().get(0).isFavorite());

        // Copy puts the translation, not the source, on the clipboard.
        card.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("thank you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        card.findViewById(R.id.btn_fullscreen).performClick();
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("thank you", full.getStringExtra("EXTRA_TEXT"));

        // Each share extra is the language label, a colon and two spaces, then the text.
        card.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("中文:  谢谢", share.getStringExtra("src"));
        assertEquals("英文:  thank you", share.getStringExtra("dec"));

        // The toast count is taken first so the test can show that the voice tap adds no toast;
        // the button must also stay visible.
        int toasts = ShadowToast.shownToastCount();
        card.findViewById(R.id.btn_voice).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_voice).getVisibility());

        card.findViewById(R.id.btn_close).performClick();
        // Idled so the dismissal is processed before isShowing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** Edit mode: check rows, select all, add the checked to a group, delete the checked (gone when the screen returns), then the rest. */
    @Test
    public void editModeAddsToGroupAndDeletes() throws Exception {
        translate("谢谢", "我是学生");
        ActivityController<HistorysActivity> controller = open(2);
        HistorysActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list_history);
        activity.findViewById(R.id.history_edit).performClick();
        // Entering edit mode shows the bottom menu used in all later steps.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_bottom_menu).getVisibility());
        shadowOf(list).performItemClick(1);
        // In edit mode a row click checks the row instead of opening its card: only position 1
        // shows the checked marker.
        assertEquals(R.drawable.ic_marker_unchecked, icon(row(activity, 0), R.id.img_checked));
        assertEquals(R.drawable.ic_marker_checked, icon(row(activity, 1), R.id.img_checked));
        // bottom_all toggles: the first tap checks every row and the second unchecks them all.
        activity.findViewById(R.id.bottom_all).performClick();
        assertEquals(R.drawable.ic_marker_checked, icon(row(activity, 0), R.id.img_checked));
        activity.findViewById(R.id.bottom_all).performClick();
        assertEquals(R.drawable.ic_marker_unchecked, icon(row(activity, 1), R.id.img_checked));

        // Checks 谢谢 again as the only row to add to a group.
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.bottom_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddToGroupDialog");
        ListView groups = add.getDialog().findViewById(R.id.group_list);
        // One group is listed: the favourite group 收藏, which is checked by name below.
        waitFor(() -> groups.getAdapter().getCount() == 1);
        shadowOf(groups).populateItems();
        assertEquals("收藏", text(groups.getChildAt(0), android.R.id.text1));
        shadowOf(groups).performItemClick(0);
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Adding leaves edit mode and hides the bottom menu.
        assertEquals(View.GONE, activity.findViewById(R.id.history_bottom_menu).getVisibility());
        assertEquals("谢谢", favouriteCards().get(0).getSrcTxt());
        // Adding to group 1 also turns the row's heart filled, the same state the heart tap sets.
        assertEquals(R.drawable.ic_favorite, icon(row(activity, 1), R.id.btn_favorite));

        // Counted from here, so the wait below expects exactly the one broadcast sent by the
        // delete.
        int[] notified = countNotifyListData();
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Edit mode can also be entered from the toolbar menu item.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_bottom_menu).getVisibility());
        // Position 0 is 我是学生, the newest history; the asserts below show it was the one removed.
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.bottom_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment delete = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteHistoryDialog");
        ((AlertDialog) delete.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the shrinking list and the broadcast, since either may arrive later.
        waitFor(() -> list.getAdapter().getCount() == 1 && notified[0] == 1);
        assertEquals("谢谢", text(row(activity, 0), R.id.tv_src));
        assertEquals(1, histories().size());
        assertNotEquals("我是学生", histories().get(0).getSrcText());

        // Stopping and restarting the screen must still show one row, which shows the delete was
        // stored and not only hidden from the adapter.
        controller.pause().stop();
        controller.restart().resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The menu is used again after the restart; selecting all and deleting must empty both the
        // list and the repository.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        activity.findViewById(R.id.bottom_all).performClick();
        activity.findViewById(R.id.bottom_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        delete = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteHistoryDialog");
        ((AlertDialog) delete.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0 && histories().isEmpty());
    }
}
