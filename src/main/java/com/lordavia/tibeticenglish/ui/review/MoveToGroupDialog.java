/*
 * Moves a set of cards into a group the user picks. onCreate reads the cards from the arguments
 * and starts loader 6, and onLoadFinished filters that loader's groups down to those other than
 * the first card's group and hands them to the adapter built in onCreateDialog. A tap on a row
 * runs the move on the remote service's executor and gets its outcome back on the main thread. It
 * then reports that outcome to the listener if one is set and dismisses the dialog, whether the
 * move worked or not. Without arguments no cards are read and the loader never starts, so the list
 * stays empty.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.e.service.LazyService;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.dao.CardGroupDao;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Lets the user pick another card group for the cards passed in ARG_CARDS (JSON). Picking one
 * moves the cards there (CardRepository.moveCardsToGroup) and closes the dialog.
 */
public class MoveToGroupDialog extends DialogFragment implements
        LoaderManager.LoaderCallbacks<List<CardGroup>>, AdapterView.OnItemClickListener {

    /**
     * Both services are looked up lazily by key in onCreate; get() is only called on them when a
     * row is tapped.
     */
    private LazyService<CardRepository> cardService;
    private LazyService<TranslateTaskRepository> remoteService;

    /**
     * Read from the arguments; only cards[0] is consulted when filtering, so the list hides that
     * card's group.
     */
    private Card[] cards;
    private GroupAdapter adapter;
    /**
     * Optional; every callback checks for null first, so a dialog without a listener still moves
     * the cards and closes.
     */
    private OnMoveListener listener;

    public interface OnMoveListener {
        /**
         * Called on the main thread after a move; the dialog only ever passes true.
         */
        void onMoved(boolean success);

        /**
         * Gets the move's error, or the RemoteException from reaching the executor; the dialog is
         * dismissed either way.
         */
        void onError(Throwable error);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        Bundle args = getArguments();
        if (args != null) {
            cards = DeleteCardDialog.readCards(args);
            // onCreateLoader ignores both the id and the args, so the id only keys the loader
            // within this fragment's LoaderManager.
            getLoaderManager().initLoader(6, null, this);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.dialog_add_to_group, null);
        ListView groupList = view.findViewById(R.id.group_list);
        // The adapter starts empty, so the list shows nothing until onLoadFinished supplies
        // groups.
        adapter = new GroupAdapter();
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the filtered list held by the adapter, not the loader's full list.
        final CardGroup group = (CardGroup) adapter.getItem(position);
        try {
            // The move is started off the main thread; getting the executor can throw
            // RemoteException, handled below.
            remoteService.get().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // moveCardsToGroup is subscribed on the executor thread, and observeOn moves
                    // both callbacks to the main thread because they dismiss the dialog.
                    cardService.get()
                            .moveCardsToGroup(Arrays.asList(cards), group)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<Card>>() {
                                @Override
                                public void call(List<Card> moved) {
                                    if (listener != null) {
                                        listener.onMoved(true);
                                    }
                                    dismiss();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (listener != null) {
                                        listener.onError(throwable);
                                    }
                                    dismiss();
                                }
                            });
                }
            });
        } catch (RemoteException e) {
            // Reached when the executor can't be obtained; the listener hears it like a failed
            // move and the dialog closes.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
            dismiss();
        }
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public Loader<List<CardGroup>> onCreateLoader(int id, Bundle args) {
        return new CardGroupLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<List<CardGroup>> loader, List<CardGroup> groups) {
        // The cards' own group is left out: they can only move to another one.
        List<CardGroup> others = new ArrayList<>();
        // A null result leaves the list empty rather than failing.
        if (groups != null) {
            for (CardGroup group : groups) {
                // Example: cards in group 3 and loaded groups 1, 3 and 5 give a list of groups 1
                // and 5.
                if (group.getId() != cards[0].getGroupId()) {
                    others.add(group);
                }
            }
        }
        adapter.setGroups(others);
    }

    @Override
    public void onLoaderReset(Loader<List<CardGroup>> loader) {
        // An empty list drops the adapter's reference to the loader's data.
        adapter.setGroups(new ArrayList<CardGroup>());
    }

    private class GroupAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by setGroups and never changed in place; starting empty makes
         * getCount 0 before loading.
         */
        private List<CardGroup> groups = new ArrayList<>();

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The group id doubles as the row id.
            return groups.get(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new row is inflated only when the list has none to reuse.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1,
                        viewGroup, false);
            }
            CardGroup group = groups.get(position);
            // 分组 1 显示为收藏
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    group.getId() == CardGroupDao.FAVORITE_ID ? getString(R.string.label_favorite) : group.getName());
            return view;
        }

        public void setGroups(List<CardGroup> groups) {
            // Stored by reference, not copied, then the list is told to redraw.
            this.groups = groups;
            notifyDataSetChanged();
        }
    }
}
