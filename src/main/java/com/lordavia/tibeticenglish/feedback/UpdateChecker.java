/*
 * Checks for an app update by creating a fresh UpdateRepository on each call and returning its
 * Observable; the field holds only the most recent repository.
 */
package com.lordavia.tibeticenglish.feedback;

import com.lordavia.e.service.DefaultService;
import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Result;
import com.lordavia.tibeticenglish.translate.plugin.update.UpdateRepository;
import com.lordavia.tibeticenglish.translate.plugin.update.UpdateResult;

import rx.Observable;

public class UpdateChecker extends DefaultService {

    private UpdateRepository updater;

    public Observable<Result<UpdateResult>> checkUpdate() {
        updater = new UpdateRepository();
        return updater.checkUpdate();
    }
}
