/*
 * Shows the about screen, which has a back button and an update button. Tapping update gets a
 * Result<UpdateResult> from the UpdateChecker registered in ServiceLocator. The check runs on an
 * io thread and its result is handled on the main thread. A null result, or a server version that
 * is empty, null or equal to the installed versionName, shows the latest-version toast. Otherwise
 * openMarket finds the first installed package from a fixed list and opens this app's market
 * details page in it. Whenever the app returns to the foreground, onAppResumed starts
 * SplashActivity with the resume-splash action.
 */
package com.lordavia.tibeticenglish.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.act.AppBaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.log.Logger;
import com.lordavia.framework.ServiceLocator;
import com.lordavia.tibeticenglish.feedback.UpdateChecker;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;
import com.lordavia.tibeticenglish.translate.plugin.update.UpdateResult;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AboutActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate before initViews installs the click listeners, so onClick runs only after
     * the lookup.
     */
    UpdateChecker updateService;
    private ImageView backButton;
    private TextView updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // getSupportActionBar returns null when the theme has no action bar, so it is hidden only
        // when one exists.
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // The service is looked up by the "UPDATE_VERSION" key. The assignment throws
        // ClassCastException if another type is registered there.
        updateService = ServiceLocator.getService("UPDATE_VERSION");
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated.
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.about_back);
        backButton.setOnClickListener(this);
        updateButton = findViewById(R.id.update);
        updateButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id picks the action.
        if (view.getId() == R.id.about_back) {
            onBackPressed();
        } else if (view.getId() == R.id.update) {
            // subscribeOn moves the network check off the main thread. observeOn brings the
            // callbacks back to it, so the Toasts and startActivity below run on the UI thread.
            updateService.checkUpdate()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Result<UpdateResult>>() {
                        @Override
                        public void call(Result<UpdateResult> result) {
                            // A null result is read as nothing newer being available.
                            if(result == null){
                                //无数据，提示已是最新版本
                                Toast.makeText(AboutActivity.this, getResources().getString(R.string.latest_version), Toast.LENGTH_SHORT).show();
                            }else {
                                showUpdateResult(result);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any error from the check ends here: a long checkout_failed toast is
                            // shown and the message is logged.
                            Toast.makeText(AboutActivity.this, getResources().getString(R.string.checkout_failed), Toast.LENGTH_LONG).show();
                            Logger.d(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * 检查版本更新
     */
    private void showUpdateResult(Result<UpdateResult> result) {
        // verName stays "" if the package lookup fails. Example: installed "1.2.0" and server
        // "1.3.0" are not equal and not empty, so openMarket runs. Server "1.2.0" shows the
        // latest-version toast instead.
        String serverVersion = result.getData().getVersions();
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        String verName = "";

        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(e.getMessage());
        }

        // equals is called on verName rather than on serverVersion, so a null serverVersion
        // reaches the third test without throwing.
        if (verName.equals(serverVersion) || "".equals(serverVersion) || serverVersion == null) {
            Toast.makeText(this, R.string.latest_version, Toast.LENGTH_SHORT).show();
        } else {
            openMarket(result);
        }
    }

    private void openMarket(Result<UpdateResult> result) {
        // Repeats the version lookup and returns early on a null or equal server version, so this
        // method works even when called without showUpdateResult.
        String serverVersion = result.getData().getVersions();
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        String verName = "";

        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(e.getMessage());
        }
        Logger.d(serverVersion + verName);
        if (serverVersion == null || serverVersion.equals(verName)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        intent.setData(uri);
        // Candidate store packages, checked in list order; the first one installed is used.
        List<String> packageNames = new ArrayList();
        packageNames.add("com.huawei.appmarket");
        packageNames.add("com.xiaomi.market");
        packageNames.add("com.lenovo.leos.appstore");
        packageNames.add("com.oppo.market");
        packageNames.add("com.tencent.android.qqdownloader");
        packageNames.add("com.qihoo.appstore");
        packageNames.add("com.wandoujia.phoenix2");
        packageNames.add("com.meizu.mstore");
        packageNames.add("com.bbk.appstore");
        packageNames.add("com.sogou.androidtool");
        String packageName = "";
        // getPackageInfo throws NameNotFoundException for a package that is not installed. The
        // catch clears packageName, and on the last index it shows the No_Market toast. Example:
        // if only the third entry is installed, the first two throw, the third returns and the
        // loop breaks with packageName set to it.
        for (int i = 0; i < packageNames.size(); i++) {
            packageName = packageNames.get(i);
            Logger.d(packageName);
            try {
                if (manager.getPackageInfo(packageName, 0) != null) {
                    Logger.d(packageName);
                    break;
                } else {
                    packageName = "";
                    if (i == packageNames.size() - 1) {
                        Toast.makeText(this, getResources().getString(R.string.No_Market), Toast.LENGTH_LONG).show();
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageName = "";
                // 未安装的应用商店会抛出异常，最后一个也未安装时提示
                if (i == packageNames.size() - 1) {
                    Toast.makeText(this, getResources().getString(R.string.No_Market), Toast.LENGTH_LONG).show();
                }
            }
        }

        // An empty name means no candidate was installed, so no intent is started.
        if ("".equals(packageName)) {
            return;
        }
        intent.setPackage(packageName);
        startActivity(intent);
    }

    @Override
    protected void onAppResumed() {
        super.onAppResumed();
        // AppBaseActivity calls this when the app comes back to the foreground; the splash is
        // shown again each time.
        showResumeSplash();
    }

    public void showResumeSplash() {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
}
