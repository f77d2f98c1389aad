/*
 * A Task that carries translation parameters, the translation result, a favourite flag and a list
 * of Rx subjects. Subjects are added and removed through a synchronized list, which getSubjects
 * returns directly.
 */
package com.lordavia.tibeticenglish.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.subjects.Subject;

/**
 * 翻译任务
 */
public class TranslateTask extends Task {
    // 观察者
    private List<Subject> mSubjects = Collections.synchronizedList(new ArrayList<Subject>(2));

    // 翻译请求参数
    private TranslateParams mParams;

    // 翻译结果
    private TranslateResult mTranslateResult;

    // 是否收藏
    private boolean mIsFavorite;

    public void addSubject(Subject subject) {
        mSubjects.add(subject);
    }

    /**
     * Removes the first entry equal to subject and does nothing if none is present.
     */
    public void removeSubject(Subject subject) {
        mSubjects.remove(subject);
    }

    /**
     * The live synchronized list is returned. Iterating it requires holding its lock, as
     * Collections.synchronizedList documents.
     */
    public List<Subject> getSubjects() {
        return mSubjects;
    }

    public TranslateParams getParams() {
        return mParams;
    }

    public void setParams(TranslateParams params) {
        mParams = params;
    }

    public TranslateResult getTranslateResult() {
        return mTranslateResult;
    }

    public void setTranslateResult(TranslateResult translateResult) {
        mTranslateResult = translateResult;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }
}
