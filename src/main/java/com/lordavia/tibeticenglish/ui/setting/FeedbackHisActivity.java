/*
 * Lists the feedback that this device has sent. setupList wires the RecyclerView with
 * FeedbackAdapter and DividerDecoration, reads PHONE_ID from the preference service and requests
 * the feedbacks on an io thread. Back on the main thread, the loading view gives way to one of
 * three states: the list after a 500 ms delay, the empty view, or the reload view when the code is
 * not "20000" or an error occurs. Tapping the reload view shows loading again and calls
 * loadFeedbacks after 500 ms, which repeats the same request and state handling. Tapping an item
 * opens SignActivity with that feedback's fields as extras.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.log.Logger;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.e.preference.shared.SharedPreferenceService;
import com.lordavia.tibeticenglish.feedback.FeedbackRepository;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Feedback;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;
import com.lordavia.tibeticenglish.ui.adapter.FeedbackAdapter;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedbackHisActivity extends AppBaseActivity {

    private RecyclerView feedbackList;
    private FeedbackRepository feedbackService;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private FeedbackAdapter adapter;
    private DividerDecoration dividerDecoration;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private RelativeLayout reloadView;
    /** The running feedback request, initial or reload; released in onDestroy. */
    private Subscription feedbackSubscription;
    /**
     * Shared by every instance of this activity. It delays showing the list and delays the reload
     * request by 500 ms.
     */
    public static Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_history);
        // Must run before setupList, which uses feedbackList, reloadView and the state views found
        // here.
        initViews();
        setupList();
    }

    private void initViews() {
        emptyView = findViewById(R.id.no_content);
        loadingView = findViewById(R.id.loading);
        reloadView = findViewById(R.id.reload);
        toolbar = findViewById(R.id.toolbar);
        feedbackList = findViewById(R.id.feedback_list);
        setupToolbar();
    }

    /**
     * Depends on feedbackService and adapter, which setupList assigns. It is only called from the
     * reload click listener, and that listener is registered after both are set. The new
     * subscription overwrites feedbackSubscription, so onDestroy releases only the latest request.
     */
    public  void  loadFeedbacks() {
        SharedPreferenceService sharedPreferenceService = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        // A missing PHONE_ID is sent as an empty string rather than skipping the request.
        String phoneId = sharedPreferenceService.getStringOrDefault("PHONE_ID", "");
        feedbackSubscription = feedbackService.getFeedbacks(phoneId,-1,-1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<Feedback>>>() {
                    @Override
                    public void call(Result<List<Feedback>> listResult) {
                        // Only code "20000" counts as success. Any other code shows the reload
                        // view and logs getMsg.
                        if(listResult.getCode().equals("20000")){
                            final List<Feedback> feedbacks = listResult.getData();
                            if( feedbacks != null && feedbacks.size() > 0 ){
                                // The loading view stays visible for 500 ms before the list
                                // replaces it. feedbacks is final so that the Runnable can capture
                                // it.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        feedbackList.setVisibility(View.VISIBLE);
                                        adapter.setItems(feedbacks);
                                    }
                                },500);
                            }else{
                                // Null or empty data is a success with nothing to show, so the
                                // empty view appears instead of the reload view.
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                            Logger.d("获取所有反馈失败" + listResult.getMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A thrown error leads to the same reload state as a failure code.
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        Logger.d("获取所有反馈失败" + throwable.getMessage());
                    }
                });

    }

    private void setupList() {
        // The divider colour and thickness come from resources: R.color.itemline and
        // R.dimen.spacing in pixels.
        dividerDecoration = new DividerDecoration(getResources().getColor(R.color.itemline), getResources().getDimensionPixelSize(R.dimen.spacing));
        // Must be assigned before any request, including the later loadFeedbacks calls.
        feedbackService = ServiceLocator.getService("FEEDBACK_SERVICE");
        SharedPreferenceService sharedPreferenceService = ServiceLocator.getService("WALLF_PREFERENCE_SERVICE");
        adapter = new FeedbackAdapter(this);
        feedbackList.setAdapter(adapter);
        feedbackList.addItemDecoration( dividerDecoration);
        layoutManager = new LinearLayoutManager(this);
        feedbackList.setLayoutManager(layoutManager);
        String phoneId = sharedPreferenceService.getStringOrDefault("PHONE_ID", "");
        // The first request, made while the loading view is showing. Its handling is the same as
        // in loadFeedbacks.
        feedbackSubscription = feedbackService.getFeedbacks(phoneId,-1,-1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<Feedback>>>() {
                    @Override
                    public void call(Result<List<Feedback>> listResult) {
                        if(listResult.getCode().equals("20000")){
                            final List<Feedback> feedbacks = listResult.getData();
                            if( feedbacks != null && feedbacks.size() > 0 ){
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        feedbackList.setVisibility(View.VISIBLE);
                                        adapter.setItems(feedbacks);
                                    }
                                },500);
                            }else{
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }else {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                            Logger.d("获取所有反馈失败" + listResult.getMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadingView.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        Logger.d("获取所有反馈失败" + throwable.getMessage());
                    }
                });
        // The clicked item's fields are forwarded to SignActivity under extras of the same names.
        // The static ProblemActivity.lookCount is decremented before the activity starts.
        adapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int ID, String imgNames,String version,String content , String time, String imgs) {
                Intent intent = new Intent(FeedbackHisActivity.this ,SignActivity.class);
                intent.putExtra("imgs",imgs);
                intent.putExtra("imgNames",imgNames);
                intent.putExtra("ID",ID);
                intent.putExtra("version",version);
                intent.putExtra("content",content);
                intent.putExtra("time",time);
                ProblemActivity.lookCount--;
                startActivity(intent);
            }
        });
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the reload view back to loading first. The request then starts 500 ms
                // later through uiHandler.
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
                Logger.d( "点击");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFeedbacks();
                    }
                },500);
            }
        });
    }

    private void setupToolbar() {
        // An empty title leaves only the back icon and whatever the layout supplies.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 间隔线的颜色和高度
     */
     public class DividerDecoration extends RecyclerView.ItemDecoration {
        private Paint dividerPaint;
        private int dividerHeight;

        public DividerDecoration(int color, int dividerHeight) {
            this.dividerHeight = dividerHeight;
            dividerPaint = new Paint();
            dividerPaint.setColor(color);
        }

        /**
         * Runs beneath the item views. For each child it fills a rectangle from the child's bottom
         * edge down by dividerHeight, across the padded width. Example: padding 16 on each side,
         * width 1080, child bottom 200 and height 2 give the rectangle (16, 200, 1064, 202).
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left ;
            int right;
            int bottom;
            //获得分隔线与列表左侧的边距
            left = parent.getPaddingLeft();
            //分隔线右侧坐标值
            right = parent.getWidth() - parent.getPaddingRight();
            //列表总视图个数
            int childCount = parent.getChildCount();

            // getChildCount counts only the views currently laid out, so only visible rows get a
            // line drawn.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                bottom = child.getBottom();// 子项底部，即分隔线上侧坐标值
                c.drawRect(left, bottom, right, bottom + dividerHeight, dividerPaint);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The subscription is released before super.onDestroy so that a late result does not
        // update views of a destroyed activity. setupList always assigns feedbackSubscription, so
        // it is set by now.
        feedbackSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        showResumeSplash();
    }

    public void showResumeSplash() {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);

    }
}
