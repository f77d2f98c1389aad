/*
 * Lists the cards of one card group, taken from the launching intent's group id and name. From
 * this list the user can open a card, start a review of the group, or move and delete several
 * cards at once. A loader built from the group id delivers the cards to showCards, which fills
 * CardAdapter; the adapter keeps one selection flag per card in a list parallel to its cards. The
 * compile menu item starts an action mode, sets selectionMode and shows the operation bar, whose
 * buttons act on the selected cards through dialogs. Closing the action mode, or a finished move
 * or delete, runs exitSelectionMode to reset selection, bar and button styles.
 */
package com.lordavia.tibeticenglish.ui.review;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.PreferenceStore;
import com.lordavia.e.service.BaseService;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.CardGroup;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.widget.CheckableFrameLayout;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CardGroupActivity extends AppBaseActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    /**
     * Action mode started from the compile menu item; it is finished again after a successful move
     * or delete.
     */
    private ActionMode mActionMode;
    private ListView cardsList;
    private CardAdapter adapter;
    /**
     * True while the list is in edit mode. getView reads it to show check markers, and onItemClick
     * reads it to toggle a selection instead of opening the card.
     */
    private boolean selectionMode;
    private String cardGroupName;
    /**
     * Group id from the intent, 0 when the extra is missing; it builds the loader and is passed on
     * to the review screen.
     */
    private int cardGroupId;
    private LinearLayout operationBar;
    private TextView moveToButton;
    private TextView selectAllButton;
    private TextView deleteButton;
    private TextView emptyView;
    private ViewGroup rootView;
    private LazyService<TranslateTaskRepository> remoteService;
    private LazyService<CardRepository> cardService;
    private LazyService<PreferenceStore> preferenceService;

    /**
     * Its menu and title are set when edit mode starts. Closing the mode by any route reaches
     * onDestroyActionMode, which ends edit mode too.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.action_edit_histories, menu);
            mode.setTitle(R.string.edit);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // When selection mode has already ended, nothing is reset a second time.
            if (selectionMode) {
                exitSelectionMode();
            }
        }
    };

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature hands over an Object, so the result is cast to the
        // card list here.
        showCards(loader, (List<Card>) data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_group);
        rootView = findViewById(R.id.rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The services are fetched lazily by key; remoteService and cardService are used only
        // inside the move button's listener.
        preferenceService = ServiceLocator.getLazy("WALLF_PREFERENCE_SERVICE");
        remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        cardService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");

        // Without extras the method returns here, before the loader starts and before initViews
        // creates the adapter and views; only the layout and the home button are set up.
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null)
            return;
        cardGroupName = intent.getStringExtra("EXTRA_CARD_GROUP_NAME");
        cardGroupId = intent.getIntExtra("EXTRA_CARD_GROUP_ID", 0);

        // Loader id 2 is used again in the delete callback to find this loader and make it reload.
        // The loader itself comes from onCreateLoader.
        getSupportLoaderManager().initLoader(2, null, this);
        initViews(savedInstanceState);

        getSupportActionBar().setTitle(cardGroupName);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);


    }

    /**
     * Only the flag changes here; the notify makes getView redraw every row with its check marker
     * and stored selection.
     */
    private void enterSelectionMode() {
        selectionMode = true;
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public Loader<List<Card>> onCreateLoader(int id, Bundle args) {

        // The loader is built from cardGroupId, which onCreate reads from the intent before
        // calling initLoader.
        return new CardLoader(this, cardGroupId);
    }

    public void showCards(Loader<List<Card>> loader, final List<Card> cards) {
        // setCards replaces the list and resets every flag to unchecked, so a reload during edit
        // mode drops the current selection.
        adapter.setCards(cards);
        // The empty view is shown here (and after a move that leaves no card), never hidden. Only
        // the delete callback hides it again, when cards remain.
        if (cards.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null leaves both adapter lists empty, since setCards copies nothing from a null
        // list.
        adapter.setCards(null);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_cardgroup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When MainActivity.isClickAllowed reports false, no item is handled here and the click
        // goes straight to the superclass.
        if (!MainActivity.isClickAllowed()) {
            return super.onOptionsItemSelected(item);
        }
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_review:// 开始复习
                // With no cards, review is not started and the item falls through to the
                // superclass handler.
                if (adapter.getCount() > 0) {

                    Intent intent = new Intent(this, ReviewCardGroupActivity.class);
                    intent.putExtra("EXTRA_CARDGROUP_ID", cardGroupId);
                    intent.putExtra("EXTRA_CARDGROUP_NAME", cardGroupName);
                    startActivity(intent);
                    return true;
                }
                break;

            case R.id.action_ad:
                return true;

            case R.id.compile:
                if (adapter.getCount() > 0) {

                    // Edit mode needs at least one card. The action mode, the selection flag and
                    // the operation bar switch on together; exitSelectionMode switches the last
                    // two off again.
                    mActionMode = startActionMode(actionModeCallback);
                    enterSelectionMode();
                    operationBar.setVisibility(View.VISIBLE);
                }
                break;


            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the card's flag and refreshes the operation bar. This path
        // returns before the isClickAllowed check, so selection taps are never throttled.
        if (selectionMode) {
            adapter.setChecked(position, !adapter.isChecked(position));
            adapter.notifyDataSetChanged();

            // Move and delete look enabled (black and red) only while at least one card is
            // selected; otherwise both take the disabled hint colour.
            if (adapter.getSelectedCount() != 0) {
                moveToButton.setTextColor(Color.BLACK);
                deleteButton.setTextColor(Color.RED);
            } else {
                moveToButton.setTextColor(getResources().getColor(R.color.textColorDisabledHitText));
                deleteButton.setTextColor(getResources().getColor(R.color.textColorDisabledHitText));
            }

            // Example: with 3 cards and 2 selected, tapping the third gives 3 == 3, so the button
            // offers to clear the selection. Tapping a selected card gives 2 != 3, and it offers
            // select all again.
            if (adapter.getSelectedCount() == adapter.getCount()) {
                selectAllButton.setText(R.string.not_select_all);
            } else {
                selectAllButton.setText(R.string.select_all);
            }
            return;
        }

        if (!MainActivity.isClickAllowed()) {
            return;
        }



        // Outside selection mode, the tapped card goes to CardDialog as JSON under
        // "ARG_CARD".
        Card card = (Card) adapter.getItem(position);
        CardDialog dialog = new CardDialog();
        Bundle args = new Bundle();
        args.putString("ARG_CARD", GsonFactory.createGson().toJson(card));
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "ReviewCardDialog");
    }


    /**
     * Each card is serialized with the Gson from GsonFactory, and the JSON strings go into the
     * arguments under ARG_CARDS in array order. The listener is handed to the dialog object
     * directly rather than through the arguments.
     */
    private void showDeleteDialog(Card[] cards, DeleteCardDialog.OnDeleteListener listener) {
        DeleteCardDialog dialog = new DeleteCardDialog();
        Gson gson = GsonFactory.createGson();
        String[] cardJsons = new String[cards.length];
        for (int i = 0; i < cards.length; i++) {
            Card card = cards[i];
            cardJsons[i] = gson.toJson(card);
        }
        Bundle args = new Bundle();
        args.putStringArray("ARG_CARDS", cardJsons);
        dialog.setArguments(args);
        dialog.setOnDeleteListener(listener);
        dialog.show(getSupportFragmentManager(), "DeleteCardDialog");
    }


    /**
     * Same packaging as showDeleteDialog: one JSON string per card under ARG_CARDS, with the move
     * listener set on the dialog instance.
     */
    private void showMoveDialog(Card[] cards, MoveToGroupDialog.OnMoveListener listener) {
        MoveToGroupDialog dialog = new MoveToGroupDialog();
        dialog.setOnMoveListener(listener);
        Bundle args = new Bundle();
        String[] cardJsons = new String[cards.length];
        Gson gson = GsonFactory.createGson();
        for (int i = 0; i < cards.length; i++) {
            cardJsons[i] = gson.toJson(cards[i]);
        }
        args.putStringArray("ARG_CARDS", cardJsons);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "MoveToGroupDialog");

    }


    private void initViews(@Nullable Bundle bundle) {
        operationBar = findViewById(R.id.operation);
        cardsList = findViewById(R.id.cards);
        // The final local lets the click listeners below reach the adapter; the same object is
        // stored in the adapter field for the rest of the activity.
        final CardAdapter cardAdapter = new CardAdapter(this);
        cardsList.setAdapter(cardAdapter);
        adapter = cardAdapter;
        cardsList.setOnItemClickListener(this);
        moveToButton = findViewById(R.id.moveTo);
        moveToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Card[] cards = cardAdapter.getSelectedCards();
                // With nothing selected there is nothing to move, so the click is ignored; the
                // delete button has the same check.
                if (cards.length == 0)
                    return;

                ((BaseService) remoteService.get()).awaitReady();


                // awaitReady is called on the remote service just before the card repository is
                // asked for the groups. The move dialog can only be shown from the subscription's
                // success callback.
                cardService.get().getCardGroups(3).subscribe(new rx.functions.Action1<List<CardGroup>>() {
                    @Override
                    public void call(List<CardGroup> cardGroups) {
                        // A result holding exactly one group shows the no_cardgroup toast instead
                        // of the dialog.
                        if (cardGroups.size() == 1) {
                            Toast.makeText(CardGroupActivity.this, getResources().getString(R.string.no_cardgroup), Toast.LENGTH_SHORT).show();
                        } else {
                            // The selection is read again when the groups arrive; the cards array
                            // checked above is not reused.
                            showMoveDialog(cardAdapter.getSelectedCards(), new MoveToGroupDialog.OnMoveListener() {
                                @Override
                                public void onMoved(boolean success) {
                                    // Once the move dialog reports success, the selected cards
                                    // are dropped from the list. Selection mode then ends together
                                    // with the action mode.
                                    if (!success)
                                        return;
                                    // removeCards matches by reference, which works because
                                    // getSelectedCards hands back the same objects the adapter
                                    // holds.
                                    cardAdapter.removeCards(cardAdapter.getSelectedCards());
                                    if (selectionMode) {
                                        mActionMode.finish();
                                        exitSelectionMode();
                                    }
                                    if (adapter.getCount() <= 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });


            }
        });
        selectAllButton = findViewById(R.id.selectAll);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not every card is selected the button selects all, otherwise it clears all.
                // For example, 3 of 5 selected becomes 5 of 5, and 5 of 5 becomes none. The text
                // then offers the opposite action.
                if (cardAdapter.getSelectedCount() != cardAdapter.getCount()) {
                    cardAdapter.selectAll();
                    selectAllButton.setText(R.string.not_select_all);
                } else {
                    cardAdapter.clearSelection();
                    selectAllButton.setText(R.string.select_all);
                }

                // Either branch changes the selection count, so the move and delete colours are
                // recomputed the same way as in onItemClick.
                if (adapter.getSelectedCount() != 0) {
                    moveToButton.setTextColor(Color.BLACK);
                    deleteButton.setTextColor(Color.RED);
                } else {
                    moveToButton.setTextColor(getResources().getColor(R.color.textColorDisabledHitText));
                    deleteButton.setTextColor(getResources().getColor(R.color.textColorDisabledHitText));
                }


            }
        });
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Card[] cards = cardAdapter.getSelectedCards();
                if (cards.length == 0)
                    return;
                showDeleteDialog(cardAdapter.getSelectedCards(), new DeleteCardDialog.OnDeleteListener() {
                    @Override
                    public void onError(Throwable error) {
                    }

                    @Override
                    public void onDeleted() {
                        cardAdapter.removeCards(cardAdapter.getSelectedCards());
                        // Besides removing the cards locally, this asks loader 2 to load the group
                        // again. Per the Loader contract it reloads at once if started, or
                        // otherwise marks its content as changed.
                        getSupportLoaderManager().getLoader(2).onContentChanged();
                        // The action mode is finished and selection mode left only while it is
                        // still active.
                        if (selectionMode) {
                            mActionMode.finish();
                            exitSelectionMode();
                        }

                        if (adapter.getCount() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });
        emptyView = findViewById(R.id.nothing_at_all_);


    }

    /**
     * Leaves selection mode: hides the operation bar, clears every selection, sets move, delete
     * and select-all back to nothing selected and redraws rows without check markers.
     */
    private void exitSelectionMode() {
        operationBar.setVisibility(View.GONE);
        selectionMode = false;
        adapter.clearSelection();
        moveToButton.setTextColor(getResources().getColor(R.color.textColorDisabledHitText));
        deleteButton.setTextColor(getResources().getColor(R.color.textColorDisabledHitText));
        selectAllButton.setText(R.string.select_all);
        adapter.notifyDataSetChanged();

    }

    /**
     * Holds the cards plus one Boolean per card in selections, kept at equal length and index:
     * setCards fills both, and removeCard removes the same index from both. As an inner class it
     * reads the activity's selectionMode in getView.
     */
    class CardAdapter extends BaseAdapter {
        private List<Card> cards = new ArrayList<>();
        private List<Boolean> selections = new ArrayList<>();
        private String[] languages;
        private Context context;

        public CardAdapter(Context context) {
            // Language names indexed by the language numbers stored on a card; getView labels each
            // text with the name at that index.
            languages = context.getResources().getStringArray(R.array.languages);
            this.context = context;
        }

        /**
         * Counts the true flags; callers compare the result with getCount() to tell whether every
         * card is selected.
         */
        public int getSelectedCount() {
            int count = 0;
            for (Boolean selection : selections) {
                if (selection)
                    count++;
            }
            return count;
        }

        public void selectAll() {
            // Only indexes below the card count are set, which covers every flag while both lists
            // keep the same length.
            for (int i = 0; i < cards.size(); i++) {
                selections.set(i, true);
            }
            notifyDataSetChanged();
        }


        public void setCards(List<Card> cards) {
            this.cards.clear();
            // Every flag is reset to false for the new contents, so no position keeps a check from
            // the previous list.
            selections.clear();
            if (cards != null) {
                this.cards.addAll(cards);
                for (int i = 0; i < cards.size(); i++) {
                    selections.add(false);
                }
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
            // Row ids are the card ids, not list positions.
            return cards.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view gets a ViewHolder in its tag and its check marker set
            // once, while a reused view just gets its holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
                holder = new ViewHolder(convertView);
                ((CheckableFrameLayout) convertView).setCheckMarker(holder.checkedIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Card card = cards.get(position);
            holder.dstText.setText(card.getDstTxt());
            int dstLang =  card.getDstLang();
            // Example: a language number of 1 shows the second entry of the languages array
            // followed by a colon.
            holder.dstLangText.setText(languages[dstLang]+":");
            holder.srcText.setText(card.getSrcTxt());
            int srcLang =  card.getSrcLang();
            holder.srcLangText.setText(languages[srcLang]+":");
            // Check state is pushed to the row only in edit mode; outside it, only the marker's
            // visibility changes.
            if (selectionMode) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
                CheckableFrameLayout checkableLayout =(CheckableFrameLayout) convertView;
                if(selections.get(position)){
                    checkableLayout.setChecked(true);
                }else{
                    checkableLayout.setChecked(false);
                }
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }
            return convertView;
        }


        /**
         * Removes each given card and notifies once at the end; cards not found in the list are
         * skipped.
         */
        public void removeCards(Card[] selected) {
            for (int i = 0; i < selected.length; i++) {
                removeCard(selected[i]);
            }
            notifyDataSetChanged();

        }

        /**
         * Matches by reference (==), not equals, and removes only the first match together with
         * its flag, so both lists stay aligned.
         */
        private void removeCard(Card card) {
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i) == card) {
                    cards.remove(i);
                    selections.remove(i);
                    break;
                }
            }

        }

        /**
         * Collects the cards whose flags are true, in list order. For example, flags [false, true,
         * true] give the cards at positions 1 and 2. An empty array means nothing is selected.
         */
        public Card[] getSelectedCards() {
            List<Card> selectedCards = new ArrayList<>();
            for (int i = 0; i < selections.size(); i++) {
                if (selections.get(i)) {
                    selectedCards.add(cards.get(i));
                }
            }

            Card[] result = new Card[selectedCards.size()];
            selectedCards.toArray(result);
            return result;
        }

        /**
         * Does not redraw; callers such as onItemClick call notifyDataSetChanged themselves.
         */
        public void setChecked(int position, boolean checked) {
            selections.set(position, checked);
        }

        public boolean isChecked(int position) {

            return selections.get(position);
        }

        /**
         * Keeps the list length and only resets the flags, then redraws.
         */
        public void clearSelection() {
            for (int i = 0; i < selections.size(); i++) {
                selections.set(i, false);
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            public TextView dstLangText;
            public TextView dstText;
            public TextView srcLangText;
            public TextView srcText;
            public ImageView checkedIcon;

            public ViewHolder(View view) {
                dstLangText = view.findViewById(R.id.tv_dst_lang);
                dstText = view.findViewById(R.id.tv_dst);
                srcLangText = view.findViewById(R.id.tv_src_lang);
                srcText = view.findViewById(R.id.tv_src);
                checkedIcon = view.findViewById(R.id.img_checked);
            }
        }
    }


    @Override
    protected void onAppResumed() {
        super.onAppResumed();

        // Each time the base activity calls onAppResumed, SplashActivity is started on top of this
        // screen with the resume action set on its intent.
        showResumeSplash();

    }


    public void showResumeSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }


}
