/*
 * Drives the favourite-card screens through Robolectric under the zh qualifier. Translating and
 * then hearting histories fills card group 1. The test builds MainActivity's star tab,
 * CardGroupActivity and ReviewCardGroupActivity and checks them through their views, dialogs and
 * started intents. CardRepository is read directly to confirm what the screens stored, and written
 * directly to change data while a screen is stopped. Loading is asynchronous, so each check of
 * list contents first waits on the adapter count, and row() repopulates the ListView before every
 * read.
 */
package com.lordavia.tibeticenglish.ui.review;

import static com.lordavia.tibeticenglish.ui.AppHistories.favourite;
import static com.lordavia.tibeticenglish.ui.AppHistories.histories;
import static com.lordavia.tibeticenglish.ui.AppHistories.passClickGate;
import static com.lordavia.tibeticenglish.ui.AppHistories.translate;
import static com.lordavia.tibeticenglish.ui.AppHistories.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.cards.DragCardsView;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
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

import java.time.Duration;
import java.util.List;

/** Under the Chinese UI, as its texts read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class CardGroupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Looked up under the CARD_GROUP_SERVICE key. Blocking on its observables lets a test read or
     * change stored groups outside any screen.
     */
    private final CardRepository cardRepository = ServiceLocator.getService("CARD_GROUP_SERVICE");

    /** Histories made by translating, each favourited as the heart does. */
    private static void favourites(String... texts) throws Exception {
        // Every history that exists afterwards is favourited, including any made earlier in the
        // same test, so one call can put several cards into group 1.
        translate(texts);
        for (History history : histories()) {
            favourite(history);
        }
    }

    /**
     * Both extras are read by the activity: the name becomes the action bar title, and the id
     * picks the group whose cards load. setup() runs create, start and resume.
     */
    private ActivityController<CardGroupActivity> openGroup(int id, String name) {
        Intent intent = new Intent(app, CardGroupActivity.class)
                .putExtra("EXTRA_CARD_GROUP_NAME", name).putExtra("EXTRA_CARD_GROUP_ID", id);
        return Robolectric.buildActivity(CardGroupActivity.class, intent).setup();
    }

    private static View row(ListView list, int position) {
        // Robolectric does not lay out ListView children on its own, so items are populated on
        // every call. Without this, getChildAt returns null, or rows left over from before the
        // adapter last changed.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int marker(View row) {
        // Compares by the resource id the drawable was created from, so assertions can use
        // R.drawable ids instead of inspecting bitmaps.
        return shadowOf(((ImageView) row.findViewById(R.id.img_checked)).getDrawable()).getCreatedFromResId();
    }

    private List<Card> cardsOf(int groupId) {
        // Bypasses the screens. toBlocking().single() waits for the one emitted group and fails
        // the test if the observable emits none or more than one.
        return cardRepository.getCardGroup(groupId).toBlocking().single().getCards();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock as well as running due tasks, so delayed posts and view
        // animations within the window complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The star tab lists the groups with their cards, reloads when shown again or returned to, opens a group. */
    @Test
    public void starTabListsGroupsAndOpensOne() throws Exception {
        // One favourite, so the star tab shows exactly one group row.
        favourites("谢谢");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.star).performClick();
        // Runs the work posted by the tab switch before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = main.findViewById(R.id.card_group_list);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        assertEquals("收藏", text(row(groups, 0), R.id.tv_group_name));
        // The cards line joins source and translation with two spaces.
        assertEquals("谢谢  thank you", text(row(groups, 0), R.id.tv_group_cards));

        // Added after the tab has already loaded. Leaving the tab via home and tapping star again
        // must re-query for this card to appear.
        translate("我是学生");
        favourite(histories().get(0));
        main.findViewById(android.support.design.R.id.home).performClick();
        main.findViewById(R.id.star).performClick();
        waitFor(() -> text(row(groups, 0), R.id.tv_group_cards).contains("我是学生"));

        // The item click must start CardGroupActivity with the name and id of the clicked group,
        // here group 1.
        shadowOf(groups).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CardGroupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("收藏", intent.getStringExtra("EXTRA_CARD_GROUP_NAME"));
        assertEquals(1, intent.getIntExtra("EXTRA_CARD_GROUP_ID", 0));

        // back from the group, where a card went: the list shows it
        controller.pause().stop();
        // Deleted while MainActivity is stopped, so only the reload on restart or resume can
        // remove the card from the row.
        cardRepository.deleteHistoryCard(histories().get(0)).toBlocking().single();
        controller.restart().resume();
        waitFor(() -> !text(row(groups, 0), R.id.tv_group_cards).contains("我是学生"));
    }

    /** A group shows its cards (or nothing_at_all_); a card opens its dialog: copy, full screen, share, close. */
    @Test
    public void groupListsCardsAndOpensACard() throws Exception {
        // Group 1 has no cards yet, so the empty view must become visible. The title still comes
        // from the name extra.
        CardGroupActivity empty = openGroup(1, "收藏").get();
        waitFor(() -> empty.findViewById(R.id.nothing_at_all_).getVisibility() == View.VISIBLE);
        assertEquals("收藏", empty.getSupportActionBar().getTitle());

        favourites("谢谢");
        // A second activity instance, opened after the favourite exists, so it loads one card.
        CardGroupActivity activity = openGroup(1, "收藏").get();
        ListView cards = activity.findViewById(R.id.cards);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        assertEquals("中文:", text(row(cards, 0), R.id.tv_src_lang));
        assertEquals("谢谢", text(row(cards, 0), R.id.tv_src));
        assertEquals("英文:", text(row(cards, 0), R.id.tv_dst_lang));
        assertEquals("thank you", text(row(cards, 0), R.id.tv_dst));

        // passClickGate is called before each click that the activity and its dialog handle in
        // these tests.
        passClickGate();
        // Outside edit mode, an item click opens the card dialog under the fragment tag
        // ReviewCardDialog.
        shadowOf(cards).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ReviewCardDialog");
        View card = dialog.getDialog().getWindow().getDecorView();
        assertEquals("thank you", text(card, R.id.tv_dst));
        // The heart is hidden here because every card in a group is already a favourite.
        assertEquals(View.GONE, card.findViewById(R.id.btn_favorite).getVisibility());

        passClickGate();
        card.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("thank you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        passClickGate();
        card.findViewById(R.id.btn_fullscreen).performClick();
        // Full screen is started through the application context, so the application's shadow sees
        // the intent.
        assertEquals(FullScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        passClickGate();
        card.findViewById(R.id.btn_share).performClick();
        // The share intent's src extra is the language label and source text joined by two spaces.
        assertEquals("中文:  谢谢", shadowOf(app).getNextStartedActivity().getStringExtra("src"));
        passClickGate();
        card.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes whether closing dropped the dialog or only hid it.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    /** Edit mode: check, select all, delete (clears the history's heart; gone when the screen returns), move (needs another group). */
    @Test
    public void editModeDeletesAndMovesCards() throws Exception {
        favourites("谢谢", "我是学生", "你好");
        ActivityController<CardGroupActivity> controller = openGroup(1, "收藏");
        CardGroupActivity activity = controller.get();
        ListView cards = activity.findViewById(R.id.cards);
        // Three favourites give three rows, positions 0 to 2.
        waitFor(() -> cards.getAdapter().getCount() == 3);
        passClickGate();
        // The compile menu item enters edit mode, which shows the operation bar. From then on,
        // item clicks toggle a row's check marker instead of opening a card.
        shadowOf(activity).clickMenuItem(R.id.compile);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.operation).getVisibility());
        shadowOf(cards).performItemClick(0);
        assertEquals(R.drawable.ic_marker_checked, marker(row(cards, 0)));
        assertEquals(R.drawable.ic_marker_unchecked, marker(row(cards, 1)));
        // The first tap checks every row and the second clears them all, so position 0, checked
        // just before, ends unchecked.
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals(R.drawable.ic_marker_checked, marker(row(cards, 2)));
        activity.findViewById(R.id.selectAll).performClick();
        assertEquals(R.drawable.ic_marker_unchecked, marker(row(cards, 0)));

        // Recorded before deleting, since the rows shift once the card is gone.
        String deleted = text(row(cards, 0), R.id.tv_src);
        shadowOf(cards).performItemClick(0);
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment delete = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteCardDialog");
        ((AlertDialog) delete.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> cards.getAdapter().getCount() == 2);
        // The repository must agree with the screen that group 1 lost exactly one card.
        assertEquals(2, cardsOf(1).size());
        for (History history : histories()) {
            // Deleting a card un-hearts only its own history. The other two must stay favourites.
            assertEquals(!history.getSrcText().equals(deleted), history.isFavorite());
        }
        controller.pause().stop();
        // A restart reloads the list, and the deletion must still hold.
        controller.restart().resume();
        waitFor(() -> cards.getAdapter().getCount() == 2);

        passClickGate();
        shadowOf(activity).clickMenuItem(R.id.compile);
        shadowOf(cards).performItemClick(0);
        String moved = text(row(cards, 0), R.id.tv_src);
        activity.findViewById(R.id.moveTo).performClick();
        // With group 1 as the only group, moving is refused with this toast and no dialog opens.
        assertEquals("没有其他卡片组", ShadowToast.getTextOfLatestToast());

        // A second group makes the move possible. The move dialog lists only the groups other than
        // the current one, so exactly one row, Words.
        CardGroup words = cardRepository.createCardGroup("Words").toBlocking().single();
        activity.findViewById(R.id.moveTo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment move = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MoveToGroupDialog");
        ListView groups = move.getDialog().findViewById(R.id.group_list);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        assertEquals("Words", text(row(groups, 0), android.R.id.text1));
        shadowOf(groups).performItemClick(0);
        // The moved card leaves this list, is stored in Words, and group 1 keeps only the
        // remaining card.
        waitFor(() -> cards.getAdapter().getCount() == 1);
        assertEquals(moved, cardsOf(words.getId()).get(0).getSrcTxt());
        assertEquals(1, cardsOf(1).size());
    }

    private static void drag(View card, float dx) {
        // All three events share downTime t and are spaced 10 ms apart. The finger goes down at
        // (100, 100), moves dx pixels horizontally and lifts there. The one-second idle lets the
        // return or swipe animation finish before the caller checks.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        idle(1000);
    }

    /** Review: a short drag returns (a touch while it returns is ignored), a long one swipes; swipeRight/Left do it by code; the last swipe closes. */
    @Test
    public void reviewSwipesCardsByDragAndByCode() throws Exception {
        favourites("谢谢", "我是学生", "你好");
        CardGroupActivity group = openGroup(1, "收藏").get();
        waitFor(() -> ((ListView) group.findViewById(R.id.cards)).getAdapter().getCount() == 3);
        passClickGate();
        // The review menu item starts the review screen. Its extra key is EXTRA_CARDGROUP_ID,
        // which differs from the key CardGroupActivity reads.
        shadowOf(group).clickMenuItem(R.id.action_review);
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("EXTRA_CARDGROUP_ID", 0));

        ReviewCardGroupActivity review = Robolectric.buildActivity(ReviewCardGroupActivity.class, intent).setup().get();
        DragCardsView stack = review.findViewById(R.id.drag_cards);
        // One child view per card. The last child is drawn on top, so index 2 is the first card
        // reviewed. The subtitle reads swiped/total.
        waitFor(() -> stack.getChildCount() == 3);
        assertEquals("0/3", review.getSupportActionBar().getSubtitle());
        View top = stack.getChildAt(2);
        float originX = top.getX();

        // a touch that comes while the card returns is ignored, its moves and lift too
        long t = SystemClock.uptimeMillis();
        // Fires 300 ms into the one-second idle that follows the short drag below, while the card
        // is animating back to originX.
        new Handler(Looper.getMainLooper()).postDelayed(() -> top.dispatchTouchEvent(
                MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_DOWN, 100, 100, 0)), 300);
        // A 20-pixel drag is too short to swipe, so the card returns and nothing is counted.
        drag(top, -20);
        assertEquals(originX, top.getX(), 0.5f);
        assertEquals(3, stack.getChildCount());
        assertEquals("0/3", review.getSupportActionBar().getSubtitle());
        // Move and lift belong to the touch that was ignored. Even with a 10-pixel move, the card
        // stays at originX and the subtitle at 0/3.
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 110, 100, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 1110, MotionEvent.ACTION_UP, 110, 100, 0));
        idle(1000);
        assertEquals(originX, top.getX(), 0.5f);
        assertEquals("0/3", review.getSupportActionBar().getSubtitle());

        // A 200-pixel drag passes the swipe distance. The top card is removed and counted, giving
        // 1/3.
        drag(top, -200);
        assertEquals("1/3", review.getSupportActionBar().getSubtitle());
        assertEquals(2, stack.getChildCount());

        // Swipes made by code count like drags. The swipe that empties the stack finishes the
        // activity.
        stack.swipeRight();
        idle(1000);
        assertEquals("2/3", review.getSupportActionBar().getSubtitle());
        assertFalse(review.isFinishing());
        stack.swipeLeft();
        idle(1000);
        assertTrue(review.isFinishing());
    }

    /** On a wide screen a card flung left while its left edge is still on screen leaves the view. */
    @Test
    public void reviewFlingLeavesAWideScreen() throws Exception {
        // Widens the configuration to 800dp before any screen is built, so the review layout is
        // measured wide.
        RuntimeEnvironment.setQualifiers("+w800dp");
        favourites("谢谢", "我是学生");
        Intent intent = new Intent(app, ReviewCardGroupActivity.class).putExtra("EXTRA_CARDGROUP_ID", 1);
        ReviewCardGroupActivity review = Robolectric.buildActivity(ReviewCardGroupActivity.class, intent).setup().get();
        DragCardsView stack = review.findViewById(R.id.drag_cards);
        waitFor(() -> stack.getChildCount() == 2);
        View top = stack.getChildAt(1);
        float originX = top.getX();
        // Moves the finger left by originX - 10. If originX is 100, dx is -90 and the card's left
        // edge stops at x = 10, still on screen. The fling must nonetheless carry the whole card
        // past the left edge, so x + width <= 0.
        drag(top, 10 - originX);
        assertEquals("1/2", review.getSupportActionBar().getSubtitle());
        assertTrue(top.getX() + top.getWidth() <= 0);
    }
}
