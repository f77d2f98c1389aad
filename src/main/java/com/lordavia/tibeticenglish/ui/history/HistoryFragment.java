/*
 * Shows the saved translation history in a list that can be searched, edited in bulk and marked as
 * favourites. A loader delivers the History list to the fragment, which hands it to
 * HistoryAdapter. The adapter keeps the shown rows and a parallel list of checked flags. Once a
 * search has run, it also keeps a cached full list, which its filter narrows by case-insensitive
 * substring. The editMode flag switches both the header widgets and how each row is drawn, and the
 * bottom buttons pass the checked items, serialized to JSON, to dialogs that add them to a card
 * group or delete them.
 */
package com.lordavia.tibeticenglish.ui.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.service.LazyService;
import com.lordavia.tibeticenglish.MainActivity;
import com.lordavia.tibeticenglish.core.CardRepository;
import com.lordavia.tibeticenglish.core.TranslateTaskRepository;
import com.lordavia.tibeticenglish.domain.Card;
import com.lordavia.tibeticenglish.domain.History;
import com.lordavia.tibeticenglish.network.GsonFactory;
import com.lordavia.tibeticenglish.ui.BaseFragment;
import com.lordavia.tibeticenglish.widget.CheckableFrameLayout;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<History>>,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read by getView to choose between the checkbox and the favourite icon, and by onItemClick to
     * choose between toggling a check and opening the detail dialog.
     */
    private boolean editMode = false;        //是否处于编辑模式
    /**
     * Holds the action mode started from the edit menu item; its callback enters edit mode when
     * the mode is created and leaves it when the mode is destroyed.
     */
    private ActionMode actionMode;           //编辑模式设置
    private ListView listView;                //列表视图
    private HistoryAdapter adapter;          //数据源适配
    private SearchView searchView;           //搜索视图

    /**返回按钮*/
    private ImageView backButton;
    /**搜索按钮*/
    private ImageView searchButton;
    /**编辑按钮*/
    private ImageView editButton;
    /**底部删除按钮*/
    private TextView deleteButton;
    /**底部添加按钮*/
    private TextView addButton;
    /**底部全选按钮*/
    private TextView allButton;
    /**标题栏*/
    private TextView titleView;
    /**顶部搜索取消按钮*/
    private TextView searchCancelButton;
    /**顶部编辑取消按钮*/
    private TextView editCancelButton;
    /**顶部编辑框*/
    private EditText searchEditText;
    /*编辑框清空按钮*/
    private ImageView clearButton;
    /**底部编辑菜单*/
    private RelativeLayout bottomMenu;
    /**顶部搜索框*/
    private RelativeLayout searchModeLayout;
    /**
     * Inflated anew by each showCustomActionBar call and installed as the support action bar's
     * custom view.
     */
    private View actionBarView;
    /**
     * Shown when the loaded or remaining list is empty, hidden otherwise.
     */
    private LinearLayout emptyView;
    /**
     * The last non-empty search text, or null when the input is empty; null makes the filter
     * return the whole cached list.
     */
    private String searchQuery;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework attaches the returned view to
        // the container itself.
        View contentView = inflater.inflate(R.layout.fragment_history, container, false);
        initViews(contentView, savedInstanceState);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with id 4 and its last result if there is one;
        // setup() uses restartLoader with the same id to force a fresh load, and the delete path
        // looks the loader up by that id as well.
        loaderManager.initLoader(4, null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be invoked, so the search
        // and edit menu items would not be wired.
        setHasOptionsMenu(true);
    }

    /**
     * 初始化所有视图控件
     * */
    private void initViews(View rootView, Bundle savedInstanceState) {
        //初始化数据视图
        listView = rootView.findViewById(R.id.list_history);
        // The adapter must exist before the TextWatcher below and the loader callbacks use it, so
        // it is created here in onCreateView.
        adapter = new HistoryAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //返回按钮
        backButton = rootView.findViewById(R.id.history_back);
        backButton.setOnClickListener(this);
        //搜索按钮
        searchButton = rootView.findViewById(R.id.history_search);
        searchButton.setOnClickListener(this);
        //编辑按钮
        editButton = rootView.findViewById(R.id.history_edit);
        editButton.setOnClickListener(this);
        //搜索栏
        searchModeLayout = rootView.findViewById(R.id.history_search_mode);
        //输入框
        searchEditText = rootView.findViewById(R.id.history_edit_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0,  int arg1, int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text becomes null so the filter takes its show-everything branch;
                // filtering runs asynchronously and publishResults then replaces the visible rows.
                searchQuery = TextUtils.isEmpty(s.toString()) ? null : s.toString();
                adapter.getFilter().filter(searchQuery);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //取消搜索模式按钮
        searchCancelButton = rootView.findViewById(R.id.history_edit_search_cancel);
        searchCancelButton.setOnClickListener(this);
        //编辑底部菜单
        bottomMenu = rootView.findViewById(R.id.history_bottom_menu);
        //标题栏
        titleView = rootView.findViewById(R.id.history_title);
        //编辑状态的取消按钮
        editCancelButton = rootView.findViewById(R.id.history_edit_cancel);
        clearButton = rootView.findViewById(R.id.edit_text_clean);
        clearButton.setOnClickListener(this);
        editCancelButton.setOnClickListener(this);
        //编辑状态底部工具栏
        allButton = rootView.findViewById(R.id.bottom_all);
        allButton.setOnClickListener(this);
        addButton = rootView.findViewById(R.id.bottom_add);
        addButton.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.bottom_delete);
        deleteButton.setOnClickListener(this);
        //数据为空视图
        emptyView = rootView.findViewById(R.id.nothing_at_history_);
    }

    private void initActionBarView() {
        actionBarView = View.inflate(getActivity(), R.layout.layout_history_fgt_action_bar, null);
    }


    @Override
    public void setup() {
        // Rebuilds and installs the custom action bar each time this fragment is set up, then
        // restarts loader 4 so the data is queried again rather than reusing the previous result.
        showCustomActionBar();
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(4, null, this);
    }

    /**
     * 加载历史搜索列表
     */
    @Override
    public Loader<List<History>> onCreateLoader(int id, Bundle args) {
        // Each new loader is a HistoryLoader bound to this fragment's context; the id and args are
        // not consulted.
        return new HistoryLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<List<History>> loader, List<History> data) {
        setHistories(loader, data);
    }

    /**
     * 设置历史列表数据源
     * @param loader 加在器
     * @param data 数据
     */
    public void setHistories(Loader<List<History>> loader, List<History> data) {
        // The adapter copies the list and resets every checked flag to false, so any selection is
        // dropped on reload.
        adapter.setItems(data);
        // A null list is treated like an empty one and shows the empty view.
        if(data != null && data.size()>0){
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the rows and checked flags when the loader's data is no longer valid.
        adapter.setItems((List<History>) null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In normal mode a tap opens the detail dialog; in edit mode it toggles the row's check.
        if(!editMode) {
            // A false result from MainActivity.isClickAllowed() makes the tap do nothing.
            if(!MainActivity.isClickAllowed()){
                return;
            }
            HistoryCardDialog dialog = new HistoryCardDialog();
            //显示详细释义
            final History history = (History) adapter.getItem(position);
            Gson curGsonInstance = GsonFactory.createGson();
            Bundle bundle = new Bundle();
            // The dialog receives a JSON copy of the History, not the object itself, so the
            // listener below writes the returned favourite flag back onto the list's own instance
            // before redrawing.
            bundle.putString("ARG_HISTORY", curGsonInstance.toJson(history));
            dialog.setArguments(bundle);
            dialog.setListener(new HistoryCardDialog.HistoryActionListener() {
                @Override
                public void onClick(History updated) {
                    if(!MainActivity.isClickAllowed()){
                        return;
                    }
                    history.setFavorite(updated.isFavorite());
                    adapter.notifyDataSetChanged();
                }
            });
            dialog.show(getFragmentManager(), "HistoryCardDialog");
        }else{
            //变成编辑模式的click
            adapter.setChecked(position, !adapter.isChecked(position));
            // The label switches to unselect-all only once every shown row is checked; e.g. with 3
            // rows, checking the third after the other two gives 3 == 3 and the unselect-all text,
            // while unchecking any one gives 2 != 3 and the select-all text.
            if (adapter.getCount() == adapter.getCheckedItems().length) {
                allButton.setText(getString(R.string.lang_all_unselected));
            }else {
                allButton.setText(getString(R.string.lang_all));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_history, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem editItem = menu.findItem(R.id.action_edit);
        //编辑操作
        editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // An empty list does not start edit mode; returning false in both cases leaves the
                // menu click unconsumed for normal handling.
                if(adapter.getCount() <= 0){
                    return false;
                }
                // The callback's onCreateActionMode calls enterEditMode and onDestroyActionMode
                // calls exitEditMode, so ending the action mode restores normal mode.
                actionMode =  getActivity().startActionMode(actionModeCallback);
                return false;
            }
        });
        //搜索操作
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setIconifiedByDefault(true);
        // Kept so onClose can read and clear the query.
        this.searchView = searchView;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Does the same as the in-layout TextWatcher, so either search input drives the one
        // adapter filter.
        searchQuery = TextUtils.isEmpty(newText) ? null : newText;
        adapter.getFilter().filter(searchQuery);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled; results already follow each keystroke, so
        // submit adds nothing.
        return true;
    }

    @Override
    public boolean onClose() {
        // 清除搜索信息
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            // Setting the text fires onQueryTextChange with an empty query, which restores the
            // full list.
            searchView.setQuery(null, true);
        }
        // Returning true tells the SearchView that this listener has handled the close.
        return true;
    }

    private void showAddToGroupDialog(final History[] histories, final AddToGroupDialog.AddResultListener listener) {
        AddToGroupDialog dialog = new AddToGroupDialog();
        Bundle bundle = new Bundle();
        Gson curGsonInstance = GsonFactory.createGson();
        // Each History is serialized to its own JSON string so the array fits in the argument
        // Bundle under ARG_HISTORIES.
        String[] jsonHistories = new String[histories.length];
        for (int i=0; i<histories.length; i++) {
            jsonHistories[i] = curGsonInstance.toJson(histories[i]);
        }
        bundle.putStringArray("ARG_HISTORIES", jsonHistories);
        dialog.setArguments(bundle);
        dialog.setListener(new AddToGroupDialog.AddResultListener() {
            @Override
            public void onResult(boolean success) {
                // The dialog reports true once the histories are added; only then are the
                // favourite flags set and the caller told.
                if(success) {
                    // The flag is set on the caller's instances, which are the adapter's own rows,
                    // so the filled icon shows once edit mode ends and the rows redraw.
                    for (int i=0; i<histories.length; i++)
                        histories[i].setFavorite(true);
                    if(listener!=null)
                        listener.onResult(success);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are passed through unchanged when a listener was given.
                if(listener!=null)
                    listener.onError(throwable);
            }
        });
        dialog.show(getFragmentManager(), "AddToGroupDialog");
    }

    private void showDeleteDialog(final History[] histories, final DeleteHistoryDialog.ResultListener listener) {
        DeleteHistoryDialog dialog = new DeleteHistoryDialog();
        Gson curGsonInstance = GsonFactory.createGson();
        Bundle bundle = new Bundle();
        // Same JSON-per-item packing as showAddToGroupDialog, under the same argument key.
        String[] jsonHistories = new String[histories.length];
        for (int i=0; i<histories.length; i++) {
            jsonHistories[i] = curGsonInstance.toJson(histories[i]);
        }
        bundle.putStringArray("ARG_HISTORIES", jsonHistories);
        dialog.setArguments(bundle);
        dialog.setListener(new DeleteHistoryDialog.ResultListener() {
            @Override
            public void onSuccess() {
                // The wrapper only forwards; removing rows and reloading is left to the listener
                // passed in.
                if(listener!=null)
                    listener.onSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                if(listener!=null)
                    listener.onError(throwable);
            }
        });
        dialog.show(getFragmentManager(), "DeleteHistoryDialog");
    }


    /**
     * 进入历史记录列表正常模式
     * */
    private void exitEditMode() {
        // Clears every check before redrawing, so re-entering edit mode starts with nothing
        // selected, and the select-all label is reset to match.
        editMode = false;
        allButton.setText(getString(R.string.lang_all));
        titleView.setText(R.string.label_history);
        backButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        editCancelButton.setVisibility(View.GONE);
        adapter.clearChecked();
        adapter.notifyDataSetChanged();
        bottomMenu.setVisibility(View.GONE);
    }

    /**
     * 进入历史记录列表编辑模式
     * */
    public void enterEditMode() {
        // Checked flags are not reset here; the redraw makes getView show the check markers and
        // hide the favourite icons for every row.
        editMode = true;
        titleView.setText(R.string.edit);
        backButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        editCancelButton.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        bottomMenu.setVisibility(View.VISIBLE);
    }

    //顶部的编辑模式选项
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            // The action mode's menu comes from action_edit_histories; taps on its items go
            // unhandled, as onActionItemClicked returns false.
            inflater.inflate(R.menu.action_edit_histories, menu);
            mode.setTitle(R.string.edit);
            enterEditMode();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu needed no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the action mode ends, including dismissal, so the list leaves edit mode
            // with it.
            exitEditMode();
        }

    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * 自定制actionbar
     * */
    public void showCustomActionBar(){
        initActionBarView();
        // The host must be an AppCompatActivity with a support action bar, as both are used
        // without checks.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view fills the bar and is centred.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarView, lp);
    }

    @Override
    public void onClick(View v) {
        // The selection is read before the switch on every click, so the add and delete cases work
        // on the rows checked at the moment of the tap.
        final History[] selected = adapter.getCheckedItems();
        final int selectCount = selected.length;
        switch (v.getId()){
            case R.id.history_back:
                //返回主页
                getActivity().onBackPressed();
                break;
            case R.id.history_search:
                //进入搜索模式,弹出键盘
                searchModeLayout.setVisibility(View.VISIBLE);
                // The input is made focusable before requestFocus so it can take focus, and the
                // soft keyboard is then shown for it.
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                InputMethodManager imm =(InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, 0);
                break;
            case R.id.edit_text_clean:
                //清空输入框，搜索关键字为空
                searchEditText.setText("");
                break;
            case R.id.history_edit_search_cancel:
                //退出搜索模式,编辑框，搜索框隐藏
                searchEditText.setText("");
                searchModeLayout.setVisibility(View.GONE);
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                break;
            case R.id.history_edit:
                // With no rows, edit mode is not entered.
                if(adapter.getCount() <= 0){
                    return;
                }
                //进入编辑模式
                enterEditMode();
                break;
            case R.id.history_edit_cancel:
                //退出编辑模式
                exitEditMode();
                break;
            case R.id.bottom_all:
                int count = adapter.getCount();
                // When every row is already checked the button unchecks all; otherwise it checks
                // all, e.g. 2 of 5 checked gives 2 != 5 and all five become checked.
                if (selectCount == count) {
                    //取消全选
                    for (int i=0; i<count; i++) {
                        adapter.setChecked(i, false);
                    }
                    // 显示全选
                    allButton.setText(getString(R.string.lang_all));
                }else {
                    //全选
                    for (int i = 0; i < count; i++) {
                        adapter.setChecked(i, true);
                    }
                    //显示取消全选
                    allButton.setText(getString(R.string.lang_all_unselected));
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.bottom_add:
                // Nothing happens when no row is checked.
                if(selectCount<=0){
                    return;
                }
                //添加到卡片组
                showAddToGroupDialog(selected, new AddToGroupDialog.AddResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        // Runs only after a successful add; leaving edit mode redraws the rows
                        // with the favourite flags just set.
                        exitEditMode();
                        showToast(getContext(), getString(R.string.note_add_success), Toast.LENGTH_SHORT);//添加成功提示
                    }
                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
                break;
            case R.id.bottom_delete:
                if(selectCount<=0){
                    return;
                }
                //删除历史搜索记录
                showDeleteDialog(selected, new DeleteHistoryDialog.ResultListener() {
                    @Override
                    public void onSuccess() {
                        // Removal is by object identity, and selected holds the adapter's own
                        // instances, so each checked row is found.
                        for (int i=0; i<selected.length; i++) {
                            adapter.removeItem(selected[i]);
                        }
                        // Sends a local broadcast with this action so receivers registered for it
                        // can react to the delete.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.lordavia.tibeticEnglish.action.NotifyListData"));
                        // Marks loader 4's content as changed so it reloads; the new result
                        // arrives through onLoadFinished and replaces the adapter's rows.
                        getLoaderManager().getLoader(4).onContentChanged();
                        exitEditMode();
                        // The empty view is updated here because the rows were removed from the
                        // adapter directly, ahead of any reload result.
                        if(adapter.getCount() <= 0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
                break;
        }
    }

    /**
     * 历史搜索适配器
     * */
    private class HistoryAdapter extends BaseAdapter implements Filterable {
        private final LayoutInflater inflater;
        private String[] languages;

        /**
         * Created on the first getFilter call and reused afterwards.
         */
        private Filter filter;
        /**
         * The rows currently shown; publishResults replaces this reference with the filtered list.
         */
        private List<History> items = new ArrayList<>();
        /**
         * Null until the first filter run, which copies items into it; from then on setItems and
         * removeItem keep it in step with the loaded data so later searches cover every row.
         */
        private List<History> fullList;
        /**
         * One flag per shown row at the same index as items; setItems, removeItem and
         * publishResults keep the two lists the same length.
         */
        private List<Boolean> checkedStates = new ArrayList<>();

        public boolean isChecked(int pos) {
            // Indexes the flag list directly, so pos must be a valid index into the shown rows.
            return checkedStates.get(pos);
        }

        public HistoryAdapter(Context context) {
            // The inflater is taken from the context given at construction and used for every row
            // view.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            languages = context.getResources().getStringArray(R.array.languages);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id comes from the History itself, not from its position.
            return items.get(position).getId();
        }


        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            public ImageView favoriteButton;
            public TextView dstTextView;
            public TextView srcTextView;
            public ImageView checkedImage;

            public ViewHolder(View view) {
                favoriteButton = view.findViewById(R.id.btn_favorite);
                dstTextView = view.findViewById(R.id.tv_dst);
                srcTextView = view.findViewById(R.id.tv_src);
                checkedImage = view.findViewById(R.id.img_checked);
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            HistoryAdapter.ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; its root is a
            // CheckableFrameLayout whose check marker is the row's checked image.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_abbreviated_history, parent, false);
                holder = new HistoryAdapter.ViewHolder(view);
                ((CheckableFrameLayout)view).setCheckMarker(holder.checkedImage);
                view.setTag(holder);
            }else {
                holder = (HistoryAdapter.ViewHolder) view.getTag();
            }
            History history = (History) getItem(position);
            holder.dstTextView.setText(history.getDstText());
            holder.srcTextView.setText(history.getSrcText());
            // In edit mode the bottom buttons' colours are recomputed on every row bind from the
            // whole checked list: a red delete and a black add when anything is checked, grey
            // otherwise.
            if (editMode) {
                //编辑模式
                if(getCheckedItems().length!=0) {
                    deleteButton.setTextColor(Color.RED);
                    addButton.setTextColor(Color.BLACK);
                }else {
                    deleteButton.setTextColor(Color.GRAY);
                    addButton.setTextColor(Color.GRAY);
                }
                holder.checkedImage.setVisibility(View.VISIBLE);
                // Recycled views carry the previous row's checked state, so the state is set in
                // both branches.
                if(checkedStates.get(position)) {
                    ((CheckableFrameLayout) view).setChecked(true);
                }else {
                    ((CheckableFrameLayout) view).setChecked(false);
                }
                //处于编辑模式,不显示收藏按钮
                holder.favoriteButton.setVisibility(View.GONE);
                // The listener is removed so a hidden favourite button in a recycled row cannot
                // act on an older History.
                holder.favoriteButton.setOnClickListener(null);
            }else {
                //不处于编辑模式
                holder.checkedImage.setVisibility(View.GONE);
                holder.favoriteButton.setVisibility(View.VISIBLE);
                if (history.isFavorite()) {
                    holder.favoriteButton.setImageResource(R.drawable.ic_favorite);
                }else {
                    holder.favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                }
                // A new listener bound to this row's History is set on each bind, replacing the
                // one left from the recycled row's earlier item.
                holder.favoriteButton.setOnClickListener(new FavoriteClickListener(history));
            }
            return view;
        }

        public void setItems(List<History> data){
            // Items and flags are cleared together to keep them parallel; a null list leaves both
            // empty.
            items.clear();
            checkedStates.clear();
            if(data != null) {
                items.addAll(data);
                for (int i=0; i<data.size(); i++) {
                    checkedStates.add(false);
                }
                // The cached full list is refreshed only if a filter has already created it;
                // otherwise the next filter run copies items.
                if (fullList != null) {
                    fullList.clear();
                    fullList.addAll(data);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * 从适配器中删除一条数据
         * @param history
         */
        public void removeItem(History history) {
            for (int i=0; i< items.size(); i++) {
                // Comparison is by reference, so only that same instance is removed, and only its
                // first occurrence; the flag at the same index is removed with it.
                if (items.get(i) == history) {
                    items.remove(i);
                    checkedStates.remove(i);
                    if (fullList != null)
                        fullList.remove(history);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            if(filter == null){
                filter = new HistoryFilter();
            }
            return filter;
        }

        public void setChecked(int position, boolean checked) {
            // Only changes the flag; callers call notifyDataSetChanged to redraw.
            checkedStates.set(position, checked);
        }

        public void clearChecked() {
            for (int i=0; i<checkedStates.size(); i++) {
                checkedStates.set(i, false);
            }
        }

        /**
         * Walks the flags in order, so the array lists checked rows in display order; with nothing
         * checked it is empty, not null.
         */
        public History[] getCheckedItems() {
            List<History> selectedData = new ArrayList<>();
            for (int i=0; i<checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    selectedData.add(items.get(i));
                }
            }
            History[] data = new History[selectedData.size()];
            selectedData.toArray(data);
            return data;
        }

        private class HistoryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Runs on the Filter's worker thread; it reads the cached full list and builds a
                // new list, leaving items untouched until publishResults.
                FilterResults results = new FilterResults();

                // 缓存原始数据
                if(fullList == null){
                    // The cache is made from items on the first run only, so it holds the rows
                    // shown at that moment.
                    fullList = new ArrayList<>(items);
                }

                // A null or empty query returns a copy of the whole cached list.
                if (query == null || query.length() == 0) {
                    ArrayList<History> list = new ArrayList<>(fullList);
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Both the query and the row texts are lower-cased, which makes the match
                    // case-insensitive.
                    String filterString = query.toString().toLowerCase();

                    ArrayList<History> fullData = new ArrayList<>(fullList);
                    int count = fullData.size();
                    ArrayList<History> resultsData = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        History item = fullData.get(i);
                        String srcText = item.getSrcText().toLowerCase();
                        String dstText = item.getDstText().toLowerCase();
                        // A row matches when either text contains the query anywhere and is added
                        // once, in its cached order; e.g. "ap" keeps both "Apple" through the
                        // prefix test and "grape" through the indexOf test.
                        if (srcText.startsWith(filterString) || dstText.startsWith(filterString)) {
                            resultsData.add(item);
                        } else {
                            if (srcText.indexOf(filterString) != -1 || dstText.indexOf(filterString) != -1) {
                                resultsData.add(item);
                            }
                        }
                    }

                    results.values = resultsData;
                    results.count = resultsData.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filtered list replaces the list this adapter displays, with one unchecked
                // flag per shown row, as setItems does.
                items = (List<History>) results.values;
                checkedStates.clear();
                for (int i = 0; i < items.size(); i++) {
                    checkedStates.add(false);
                }
                // With no matches the list is invalidated rather than marked as changed.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Handles a tap on a row's favourite icon: if the History is a favourite its card is deleted,
     * otherwise one is added, and the icon is swapped once the repository emits a Card. Being
     * static, it holds no reference to the fragment.
     */
    private  static class FavoriteClickListener implements View.OnClickListener {
        private History history;
        private LazyService<CardRepository> cardGroupService;
        private LazyService<TranslateTaskRepository> remoteService;

        public FavoriteClickListener(History history) {
            super();
            this.history = history;
            // Services are looked up by key as lazy handles; get() is only called inside the
            // background task.
            this.cardGroupService = ServiceLocator.getLazy("CARD_GROUP_SERVICE");
            remoteService = ServiceLocator.getLazy("REMOTE_SERVICE");
        }

        @Override
        public void onClick(final View view) {
            try {
                // The branch is decided from the History's flag at tap time; the success handlers
                // below change only the icon.
                if (history.isFavorite()) {
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the remote service's executor; observeOn moves the icon
                            // update to the Android main thread, where view changes must happen.
                            cardGroupService.get().deleteHistoryCard(history)
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<Card>() {
                                        @Override
                                        public void call(Card cardReference) {
                                            ((ImageView) view).setImageResource(R.drawable.ic_favorite_border);
                                        }
                                    }, rx.functions.Actions.empty()); // On failure the icon stays as it is.
                        }
                    });
                }else {
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Same flow as the delete branch, switching to the filled favourite
                            // icon.
                            cardGroupService.get().addHistoryCard(history)
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new rx.functions.Action1<Card>() {
                                        @Override
                                        public void call(Card cardReference) {
                                            ((ImageView) view).setImageResource(R.drawable.ic_favorite);
                                        }
                                    }, rx.functions.Actions.empty()); // On failure the icon stays as it is.
                        }
                    });
                }
          } catch (RemoteException e) {
            // A RemoteException from obtaining the executor is printed, and the tap has no other
            // effect.
            e.printStackTrace();
          }
        }

        /**
         * The task runs on the executor returned by the remote service's getExecutor(), not on the
         * caller's thread.
         */
        public void runInBackground(Runnable command) throws RemoteException {
            // The RemoteException declared here is caught and printed by onClick.
            remoteService.get().getExecutor().execute(command);
        }
    }
}
