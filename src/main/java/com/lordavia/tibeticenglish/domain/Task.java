/*
 * Abstract base for a unit of work: an id, an int step value, a creation time, an int result, a
 * stored Throwable and a cancel flag. It does not drive any state change itself. Callers set each
 * field, and cancel only raises a flag that isCancelled reports.
 */
package com.lordavia.tibeticenglish.domain;

public abstract class Task {
    private int mId;
    // 任务完成情况
    private int mFinishedStep;

    // 创建时间
    private long mCreateTime;
    // 结果
    private int mResult;

    // 错误提示
    private Throwable mError;

    // 任务步骤阶段
    public static final int STEP_PENDING = 1;
    public static final int STEP_RUNNING = 2;
    public static final int STEP_FINISHED = 3;
    public static final int STEP_FAILED = 4;
    public static final int STEP_CANCELLED = 5;

    // 是否取消
    private boolean mCancelled;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getFinishedStep() {
        return mFinishedStep;
    }

    public void setFinishedStep(int finishedStep) {
        mFinishedStep = finishedStep;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }

    /**
     * One-way: no method clears the flag again. mFinishedStep is left unchanged, so it does not
     * become STEP_CANCELLED here.
     */
    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public Throwable getError() {
        return mError;
    }

    public void setError(Throwable error) {
        mError = error;
    }
}
