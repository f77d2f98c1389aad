/*
 * Lets the user pick a card group and adds a set of histories to it. The histories arrive as JSON
 * strings in the fragment arguments and are decoded in onCreate. The group list comes from a
 * CardGroupLoader started through the LoaderManager, and deliverGroups pushes it into the inner
 * adapter. A tap on a row hands the addition to the remote repository's executor. The card
 * repository's result is observed on the main thread, where the optional listener hears success or
 * failure and the dialog then dismisses itself.
 */
package com.lordavia.tibeticenglish.ui.history;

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

import com.google.gson.Gson;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.dao.CardGroupDao;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.ui.review.CardGroupLoader;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements the raw LoaderCallbacks type, so the loader callbacks receive an untyped Loader and
 * Object and must cast them to the CardGroup list types themselves.
 */
public class AddToGroupDialog extends DialogFragment implements
         LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener{

    private ListView groupList;

    private LazyService<CardRepository> cardService;
    private LazyService<TranslateTaskRepository> remoteService;

    /**
     * Decoded once in onCreate and left null when the fragment has no arguments; onItemClick
     * copies it into a fresh list for each request.
     */
    private History[] histories;
    private GroupAdapter adapter;
    private AddResultListener listener;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The casts hold because onCreateLoader only ever returns a CardGroupLoader, whatever id
        // is asked for.
        deliverGroups((Loader<List<CardGroup>>)loader, (List<CardGroup>)data);
    }

    /**
     * onResult is only called with true by this dialog; a failure goes to onError instead, and
     * both are followed by dismissal.
     */
    public interface AddResultListener {
        void onResult(boolean success);

        void onError(Throwable e);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Each array entry is one History in JSON; three strings yield a three-element
            // histories array in the same order.
            String[] hisStrings = args.getStringArray("ARG_HISTORIES");
            Gson gson = GsonFactory.createGson();
            histories = new History[hisStrings.length];
            for (int i = 0; i < hisStrings.length; i++) {
                histories[i] = gson.fromJson(hisStrings[i], History.class);
            }
            //getLoaderManager（）.innitLoader（）在化申请任务（大获）后，会自动去查找是否有标识id=id的任务
            // 用于告诉Activity是否在销毁前存有任务，
            // 如果有的话则在新建的Activity中重新赋予任务。
            getLoaderManager().initLoader(5, null, this);
        }

        // Both services are looked up by name here, but nothing in this class calls get() on them
        // until a row is tapped.
        cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = View.inflate(getContext(), R.layout.dialog_add_to_group, null);
        // setupGroupList runs inside onCreateDialog, so the list view and adapter exist only once
        // the dialog is built.
        setupGroupList(view);

        builder.setView(view);

        return builder.create();
    }

    private void setupGroupList(View view) {
        groupList = view.findViewById(R.id.group_list);
        adapter = new GroupAdapter();
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            final int position, final long id) {
        // The adapter holds the most recently delivered list, so the position indexes it directly
        // and getItem always returns a CardGroup.
        final CardGroup group = (CardGroup) adapter.getItem(position);
        try {
            // Building the list and subscribing both run on the remote executor's thread; only the
            // result callbacks are moved back to the main thread by observeOn.
            runOnRemote(new Runnable() {
                @Override
                public void run() {
                    // A fresh list per tap, filled in array order, so with two histories the
                    // repository receives exactly those two and never the array field itself.
                    List<History> hisList = new ArrayList<>(histories.length);
                    Collections.addAll(hisList, histories);
                    cardService.get()
                            .addHistoriesToGroup(hisList, group)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<Card>>() {
                                @Override
                                public void call(List<Card> cards) {
                                    // Both outcomes end in dismiss(), so the dialog closes after
                                    // one attempt whether or not it worked; the listener is null
                                    // if setListener was never called.
                                    if (listener != null) {
                                        listener.onResult(true);
                                    }
                                    dismiss();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if(listener != null) {
                                        listener.onError(throwable);
                                    }
                                    dismiss();
                                }
                            });
                }
            });

        } catch (RemoteException e) {
            // On RemoteException nothing is queued; the listener learns it and the dialog closes,
            // as on an error of the call itself.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
            dismiss();
        }

    }

    public void setListener(AddResultListener listener) {
        this.listener = listener;
    }

    /**
     * Hands the command to the executor returned by getExecutor() of the remote repository; this may
     * throw RemoteException.
     */
    public void runOnRemote(Runnable command) throws RemoteException {
        remoteService.get()
                .getExecutor()
                .execute(command);
    }

    @Override
    public Loader<List<CardGroup>> onCreateLoader(int id, Bundle args) {
        return new CardGroupLoader(getContext());
    }

    /**
     * Ignores the loader argument; any list replaces the adapter's contents, and null empties it.
     */
    public void deliverGroups(Loader<List<CardGroup>> loader, List<CardGroup> groups) {
        adapter.setGroups(groups);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null empties the adapter, so the list stops showing groups from a loader that is
        // being reset.
        adapter.setGroups(null);
    }

    private class GroupAdapter extends BaseAdapter {
        /**
         * Owned by the adapter: setGroups clears and refills it rather than keeping the caller's
         * list, so later changes to a delivered list do not reach the rows.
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
            // Row ids are the group ids, so the id handed to onItemClick equals the tapped group's
            // id.
            return groups.get(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row is reused and only its text is reset, so scrolling does not inflate a
            // new view for every row.
            if(view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(android.R.layout.simple_list_item_1,
                        viewGroup, false);
            }
            TextView text = view.findViewById(android.R.id.text1);
            CardGroup group = groups.get(position);
            String name = group.getName();
            // 分组 1 显示为收藏
            if(group.getId() == CardGroupDao.FAVORITE_ID) {
                name = getString(R.string.label_favorite);
            }
            text.setText(name);
            return view;
        }

        public void setGroups(List<CardGroup> groups) {
            this.groups.clear();
            if(groups != null) {
                this.groups.addAll(groups);
            }
            // Makes the ListView redraw, including the empty case after null was passed.
            this.notifyDataSetChanged();
        }
    }
}
