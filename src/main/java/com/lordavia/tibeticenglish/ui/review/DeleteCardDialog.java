/*
 * Asks for confirmation and then deletes a set of cards. onCreate looks up the card, history and
 * remote services and parses the cards from the arguments. The OK button calls deleteCards, which
 * hands the work to the remote service's executor. The cards are processed one after another
 * there. The registered OnDeleteListener is then told once, on the main thread, whether the whole
 * run finished or failed, so it must be set through setOnDeleteListener before OK is pressed to
 * get any callback.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.google.gson.Gson;
import com.lordavia.e.service.LazyService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.HistoryRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Confirms deleting the cards passed in ARG_CARDS (JSON). OK deletes each card
 * (CardRepository.deleteCard) and clears its history's favourite flag.
 */
public class DeleteCardDialog extends DialogFragment {
    private LazyService<CardRepository> cardService;
    private LazyService<HistoryRepository> historyService;
    private LazyService<TranslateTaskRepository> remoteService;

    private Card[] cards;

    private OnDeleteListener listener;

    /**
     * Callbacks arrive on the main thread: either onDeleted once after every card is processed, or
     * onError once with the failure that ended the run.
     */
    public interface OnDeleteListener {
        void onDeleted();

        void onError(Throwable error);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        historyService = ServiceLocator.getLazy("HISTORY_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        Bundle args = getArguments();
        if (args != null) {
            cards = readCards(args);
        }
    }

    /** The cards that CardGroupActivity passes in ARG_CARDS, one JSON string each. */
    static Card[] readCards(Bundle args) {
        String[] cardStrings = args.getStringArray("ARG_CARDS");
        Gson gson = GsonFactory.createGson();
        // ARG_CARDS must be present; a missing array throws NullPointerException at
        // cardStrings.length, and an empty one gives an empty Card array.
        Card[] cards = new Card[cardStrings.length];
        for (int i = 0; i < cardStrings.length; i++) {
            cards[i] = gson.fromJson(cardStrings[i], Card.class);
        }
        return cards;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.note_delete_cards))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCards();
                            }
                        });
        return builder.create();
    }

    private void deleteCards() {
        try {
            // The work runs on the remote service's executor, so the dialog's click handler
            // returns at once.
            remoteService.get().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Observable.from(cards)
                            .concatMap(new Func1<Card, Observable<History>>() {
                                @Override
                                public Observable<History> call(final Card card) {
                                    return cardService.get().deleteCard(card)
                                            .concatMap(new Func1<Card, Observable<History>>() {
                                                @Override
                                                public Observable<History> call(Card deleted) {
                                                    // The history id comes from the card that the
                                                    // deletion emits, not from the input card.
                                                    return historyService.get().setFavorite(deleted.getHistoryId(), false);
                                                }
                                            });
                                }
                            })
                            .toList()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<History>>() {
                                @Override
                                public void call(List<History> histories) {
                                    if (listener != null) {
                                        listener.onDeleted();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                // An error from any card ends the sequence, so the cards after it
                                // are not processed.
                                @Override
                                public void call(Throwable throwable) {
                                    if (listener != null) {
                                        listener.onError(throwable);
                                    }
                                }
                            });
                }
            });
        } catch (RemoteException e) {
            // If getting the executor throws RemoteException, no deletion runs and neither
            // listener method is called.
            e.printStackTrace();
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }
}
