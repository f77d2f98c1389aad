/*
 * Loads the cards of one group and shows them as a swipeable stack. onCreate reads the group id
 * and name from the intent, wires the adapter and this listener into DragCardsView, then starts
 * loader 2 with a CardLoader for that id. When cards arrive the adapter takes a copy and the
 * subtitle reads 0 out of the total. Each swipe, either way, sets it to the swiped position plus
 * one, and the activity finishes once the view reports no cards left.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordavia.cards.DragCardsView;
import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews the cards of one group as a stack in DragCardsView: each card is swiped away left or
 * right; the subtitle counts the reviewed cards and the screen closes after the last one.
 */
public class ReviewCardGroupActivity extends AppBaseActivity implements LoaderManager.LoaderCallbacks<List<Card>>,
        DragCardsView.DragCardListener {

    /**
     * Defaults to 0 when the intent has no EXTRA_CARDGROUP_ID.
     */
    private int cardGroupId;
    private DragCardsView cardsView;
    private ReviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_card_group);
        cardGroupId = getIntent().getIntExtra("EXTRA_CARDGROUP_ID", 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("EXTRA_CARDGROUP_NAME"));
        cardsView = findViewById(R.id.drag_cards);
        adapter = new ReviewAdapter(this);
        cardsView.setAdapter(adapter);
        cardsView.setDragCardListener(this);
        // Started after the adapter is attached, so onLoadFinished always has an adapter to fill.
        getSupportLoaderManager().initLoader(2, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen rather than navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<List<Card>> onCreateLoader(int id, Bundle args) {
        return new CardLoader(this, cardGroupId);
    }

    @Override
    public void onLoadFinished(Loader<List<Card>> loader, List<Card> cards) {
        adapter.setCards(cards);
        // The count restarts at 0 on every load, e.g. 12 cards show 0/12.
        showProgress(0);
    }

    @Override
    public void onLoaderReset(Loader<List<Card>> loader) {
        // setCards(null) empties the adapter's own copy.
        adapter.setCards(null);
    }

    private void showProgress(int reviewed) {
        // The total is the adapter's count, e.g. 3/12 after the third swipe.
        getSupportActionBar().setSubtitle(reviewed + "/" + adapter.getCount());
    }

    @Override
    public void onCardReturn(View card) {
    }

    @Override
    public void onSwipedLeft(int position) {
        // Positions are 0-based, so swiping the first card shows 1/N; left and right count alike
        // and the direction isn't kept.
        showProgress(position + 1);
    }

    @Override
    public void onSwipedRight(int position) {
        showProgress(position + 1);
    }

    @Override
    public void onCardsRunningLow(int remaining) {
        // Only an empty stack closes the screen; other low counts are ignored.
        if (remaining == 0) {
            finish();
        }
    }

    @Override
    public void onDragProgress(View view, double distance, int direction) {
    }

    private static class ReviewAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Language names indexed by a card's language codes, so each code must be a valid index
         * into this array.
         */
        private final String[] languages;
        /**
         * A private copy, so changes to the loader's list don't reach what is shown.
         */
        private final List<Card> cards = new ArrayList<>();

        ReviewAdapter(Context context) {
            this.context = context;
            languages = context.getResources().getStringArray(R.array.languages);
        }

        void setCards(List<Card> data) {
            // Clear, then add: null or an empty list leaves the stack empty.
            cards.clear();
            if (data != null) {
                cards.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The card id is the row id.
            return cards.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated with the parent so the card has LayoutParams, which DragCardsView resizes.
            View view = LayoutInflater.from(context).inflate(R.layout.item_review_card, parent, false);
            Card card = cards.get(position);
            ((TextView) view.findViewById(R.id.tv_src_lang)).setText(languages[card.getSrcLang()]);
            ((TextView) view.findViewById(R.id.tv_src)).setText(card.getSrcTxt());
            ((TextView) view.findViewById(R.id.tv_dst_lang)).setText(languages[card.getDstLang()]);
            ((TextView) view.findViewById(R.id.tv_dst)).setText(card.getDstTxt());
            return view;
        }
    }
}
