/*
 * Lists card groups with a preview of their cards and opens a group's screen on tap. The fragment
 * starts loader 3, a CardGroupLoader, once its activity exists, and restarts it from setup(). Each
 * finished load replaces the adapter's copy of the list, and a loader reset empties it. A tap
 * reads the group at that position and passes its display name and id to CardGroupActivity.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.tibeticenglish.dao.CardGroupDao;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.ui.BaseFragment;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The star tab: lists the card groups with their first cards; a tap opens CardGroupActivity.
 */
public class CardGroupsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<CardGroup>>,
        AdapterView.OnItemClickListener {

    private GroupAdapter adapter;

    public static CardGroupsFragment newInstance() {
        return new CardGroupsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_groups, container, false);
        ListView listView = view.findViewById(R.id.card_group_list);
        // The adapter is created in onCreateView, before the loader starts in onActivityCreated,
        // so it exists when onLoadFinished runs.
        adapter = new GroupAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(3, null, this);
    }

    @Override
    public void setup() {
        // restartLoader drops the current loader and builds a new one through onCreateLoader, so
        // the groups are read again even if a load is still in progress.
        getLoaderManager().restartLoader(3, null, this);
    }

    @Override
    public Loader<List<CardGroup>> onCreateLoader(int id, Bundle args) {
        return new CardGroupLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<List<CardGroup>> loader, List<CardGroup> groups) {
        // A null list from a failed load is shown as an empty list, because setGroups skips the
        // copy on null.
        adapter.setGroups(groups);
    }

    @Override
    public void onLoaderReset(Loader<List<CardGroup>> loader) {
        adapter.setGroups(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardGroup group = (CardGroup) adapter.getItem(position);
        Intent intent = new Intent(getContext(), CardGroupActivity.class);
        // getName is used so the favourite group is sent with its localized label rather than its
        // stored name.
        intent.putExtra("EXTRA_CARD_GROUP_NAME", adapter.getName(group));
        intent.putExtra("EXTRA_CARD_GROUP_ID", group.getId());
        startActivity(intent);
    }

    private class GroupAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * The adapter keeps its own list and copies the loaded groups into it, so adding to or
         * removing from the loader's list does not change the rows shown.
         */
        private final List<CardGroup> groups = new ArrayList<>();

        GroupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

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
            return groups.get(position).getId();
        }

        /** 分组 1 显示为收藏 */
        String getName(CardGroup group) {
            return group.getId() == CardGroupDao.FAVORITE_ID ? getString(R.string.label_favorite) : group.getName();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused as they are; both text views are overwritten below, so no
            // stale text remains.
            if (view == null) {
                view = inflater.inflate(R.layout.item_card_group, parent, false);
            }
            CardGroup group = groups.get(position);
            ((TextView) view.findViewById(R.id.tv_group_name)).setText(getName(group));
            // Each card becomes one line "source  target" with two spaces; the final trim drops
            // the last newline, so two cards give "a  b\nc  d".
            StringBuilder cards = new StringBuilder();
            if (group.getCards() != null) {
                for (Card card : group.getCards()) {
                    cards.append(card.getSrcTxt()).append("  ").append(card.getDstTxt()).append('\n');
                }
            }
            ((TextView) view.findViewById(R.id.tv_group_cards)).setText(cards.toString().trim());
            return view;
        }

        void setGroups(List<CardGroup> data) {
            groups.clear();
            if (data != null) {
                groups.addAll(data);
            }
            notifyDataSetChanged();
        }
    }
}
