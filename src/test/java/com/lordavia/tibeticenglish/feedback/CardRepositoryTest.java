/*
 * Tests CardRepository and HistoryRepository as ServiceLocator serves them once LocalServers runs
 * and the bridge has been bound after the looper idles. Histories come from real translations made
 * through REMOTE_SERVICE by translate(), which polls the history list. Cards are then added, moved
 * and removed through Observables read with toBlocking. A favourite is checked in two places: the
 * card group, and the favourite flag stored in the TranslateTaskDao row, read back through
 * storedFavorite.
 */
package com.lordavia.tibeticenglish.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteException;

import com.lordavia.framework.ServiceLocator;
import com.lordavia.stubs.LocalServers;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.dao.TranslateTaskDao;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.domain.TranslateParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class CardRepositoryTest {
    private TranslateTaskRepository remote;
    private HistoryRepository histories;
    private CardRepository cards;

    @Before
    public void setUp() {
        LocalServers.shared();
        shadowOf(Looper.getMainLooper()).idle(); // the bridge gets its binder
        // The services are fetched after idling, so each test uses the ones registered for this
        // run.
        remote = ServiceLocator.getService("REMOTE_SERVICE");
        histories = ServiceLocator.getService("HISTORY_SERVICE");
        cards = ServiceLocator.getService("CARD_GROUP_SERVICE");
    }

    /** The heart puts the history's card in group 1 and sets the task's flag; a second tap undoes both. */
    @Test
    public void favouriteAndUnfavourite() throws Exception {
        History history = translate("你好").get(0);

        // Adding a history card puts it into group 1 and sets the task's favourite flag, so both
        // the group and the stored task change.
        Card card = cards.addHistoryCard(history).toBlocking().single();
        CardGroup favourites = cards.getCardGroup(1).toBlocking().single();
        assertEquals("FAVORITE", favourites.getName());
        assertEquals(1, favourites.getCards().size());
        assertEquals(card.getId(), favourites.getCards().get(0).getId());
        assertEquals("hello", favourites.getCards().get(0).getDstTxt());
        assertTrue(storedFavorite(history));
        assertTrue(histories.getHistories().toBlocking().single().get(0).isFavorite());

        // Deleting by history, not by card, takes the card out of group 1 and clears the same flag
        // in the task and in the history list.
        cards.deleteHistoryCard(history).toBlocking().single();
        assertTrue(cards.getCardGroup(1).toBlocking().single().getCards().isEmpty());
        assertFalse(storedFavorite(history));
        assertFalse(histories.getHistories().toBlocking().single().get(0).isFavorite());
    }

    /** moveCardsToGroup moves the cards into the given group; getCardGroups(limit) gives at most limit cards a group. */
    @Test
    public void moveCardsToGroupMovesAndGroupsAreLimited() throws Exception {
        for (History history : translate("你好", "谢谢", "我们")) {
            cards.addHistoryCard(history).toBlocking().single();
        }
        // With three cards in group 1, a limit of 2 puts two of them into the group, while a limit
        // of 0 gives all three.
        assertEquals(2, cards.getCardGroups(2).toBlocking().single().get(0).getCards().size());
        assertEquals(3, cards.getCardGroups(0).toBlocking().single().get(0).getCards().size());

        CardGroup words = cards.createCardGroup("words").toBlocking().single();
        Card moved = cards.getCardGroup(1).toBlocking().single().getCards().get(0);
        // moveCardsToGroup takes a list, so the single card is wrapped; the emitted value is only
        // waited for.
        cards.moveCardsToGroup(Collections.singletonList(moved), words).toBlocking().single();

        assertEquals(2, cards.getCardGroup(1).toBlocking().single().getCards().size());
        List<Card> inWords = cards.getCardGroup(words.getId()).toBlocking().single().getCards();
        assertEquals(1, inWords.size());
        assertEquals(moved.getId(), inWords.get(0).getId());
        // Exactly two groups now exist: group 1 and the new words group.
        assertEquals(2, cards.getCardGroups(0).toBlocking().single().size());
    }

    /** Before REMOTE_SERVICE is bound, the history reads and the flag update end in its error. */
    @Test
    public void historyCallsFailBeforeTheServiceIsBound() {
        // Replacing REMOTE_SERVICE with an unbound bridge makes each of the three calls below end
        // in RemoteException through onError instead of emitting.
        ServiceLocator.register("REMOTE_SERVICE", new RemoteServiceBridge()); // never bound
        TestSubscriber<List<History>> list = new TestSubscriber<>();
        histories.getHistories().subscribe(list);
        list.assertError(RemoteException.class);
        TestSubscriber<History> flagged = new TestSubscriber<>();
        histories.saveFavorite(new History()).subscribe(flagged);
        flagged.assertError(RemoteException.class);
        TestSubscriber<History> read = new TestSubscriber<>();
        histories.setFavorite(1, false).subscribe(read);
        read.assertError(RemoteException.class);
    }

    private boolean storedFavorite(History history) throws Exception {
        return remote.getDao(TranslateTaskDao.class).getTranslateTask(history.getId()).isFavorite();
    }

    /** Translates each text (Chinese to English) through REMOTE_SERVICE, one after another; newest first. */
    private List<History> translate(String... texts) throws Exception {
        List<History> list = null;
        for (int i = 0; i < texts.length; i++) {
            TranslateParams params = new TranslateParams();
            params.setSrcText(texts[i]);
            params.setSrcLang(1);
            params.setDstLang(2);
            remote.createTask(params);
            // Translation finishes in the background, so the list is polled every 20 ms for up to
            // 20 seconds until it grows past i, and the assert fails if time runs out. For the
            // second text, i is 1, so polling stops once two histories exist.
            long end = System.currentTimeMillis() + 20000;
            do {
                Thread.sleep(20);
                list = histories.getHistories().toBlocking().single();
            } while (list.size() <= i && System.currentTimeMillis() < end);
            assertEquals(i + 1, list.size());
        }
        // The list from the last poll is returned, so its size equals texts.length; with no texts
        // the loop never runs and null is returned.
        return list;
    }
}
