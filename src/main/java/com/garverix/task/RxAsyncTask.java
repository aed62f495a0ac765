/*
 * Runs doInBackground on an RxJava io thread and delivers its result, errors and progress on the
 * Android main thread, following the AsyncTask hook order. execute calls onPreExecute on the
 * caller's thread. rxTask then wraps doInBackground in a Flowable, subscribes through
 * startObservable, and stores the subscriber both in mDisposable and in the shared
 * CompositeDisposable. mDisposable holds only the latest task, so cancel affects the most recent
 * execute, while cancelAll stops every task still registered.
 */
package com.garverix.task;

import android.util.Log;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.LongConsumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import org.reactivestreams.Subscription;

public abstract class RxAsyncTask<Param, Progress, Result> {
    /**
     * Subscriber of the most recent execute; each call overwrites it.
     */
    private Disposable mDisposable;

    /**
     * Created lazily by addSubscription; it holds every task subscription until it is removed or
     * cleared.
     */
    private CompositeDisposable mDisposables;

    private Flowable<Progress[]> mFlowable;

    private final String TAG = "RX";

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Param... param);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCompleted() {
    }

    protected void onError(Throwable e) {
    }

    /**
     * Builds the Flowable on the first call only and subscribes to it again on each call; the
     * callback hands this call's values to onProgressUpdate on the main thread.
     */
    protected void publishProgress(final Progress... values) {
        if (null == mFlowable)
            mFlowable = Flowable.create(new FlowableOnSubscribe<Progress[]>() {
                @Override
                public void subscribe(FlowableEmitter<Progress[]> e) throws Exception {
                    e.onNext(values);
                }
            }, BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());//须在主线程回调更新进度

        mFlowable.subscribe(new Consumer<Progress[]>() {
            @Override
            public void accept(Progress[] ps) throws Exception {
                onProgressUpdate(values);
            }
        });
    }


    @SafeVarargs
    private final void rxTask(final Param... params) {
        mDisposable = startObservable(
                Flowable.create(new FlowableOnSubscribe<Result>() {
                    @Override
                    public void subscribe(FlowableEmitter<Result> e) throws Exception {
                        // Emits one result and then completes; an exception thrown by
                        // doInBackground reaches the subscriber's onError instead.
                        e.onNext(doInBackground(params));
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER), new DisposableSubscriber<Result>() {

                    @Override
                    public void onNext(Result result) {
                        onPostExecute(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                        RxAsyncTask.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        dispose();
                        RxAsyncTask.this.onCompleted();
                    }
                });

        // Registers the subscription so that cancel and cancelAll can reach it.
        addSubscription(mDisposable);
    }

    @SafeVarargs
    public final void execute(Param... params) {
        onPreExecute();
        // onPreExecute has already returned before the background work is subscribed.
        rxTask(params);
    }

    public DisposableSubscriber startObservable(Flowable flowable, DisposableSubscriber subscriber) {


        // subscribeOn moves doInBackground to the io scheduler, and observeOn moves every callback
        // to the main thread; subscribeWith returns the same subscriber it is given, so the cast
        // holds.
        subscriber = (DisposableSubscriber) flowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnLifecycle(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onSubscribe((Subscription) o);
                    }

                    public void onSubscribe(Subscription s) throws Exception {
                        Log.e(TAG, "OnSubscribe");
                    }
                }, new LongConsumer() {
                    @Override
                    public void accept(long aLong) throws Exception {
                        Log.e(TAG, "OnRequest");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.e(TAG, "OnCancel");
                    }
                }).subscribeWith(subscriber);
        return subscriber;
    }

    /**
     * 添加订阅
     */
    protected void addSubscription(Disposable disposable) {

        if (disposable != null) {
            if (mDisposables == null) {
                mDisposables = new CompositeDisposable();
            }


            mDisposables.add(disposable);
        }
    }


    /**
     * 停止订阅流程
     */
    public void cancel() {
        if (mDisposables != null) {
            // CompositeDisposable.remove disposes the subscription as it removes it, which stops
            // the callbacks of the latest task.
            mDisposables.remove(mDisposable);
        }
    }


    /**
     * 停止所有订阅事件
     */
    public void cancelAll() {
        if (mDisposables != null) {
            // clear disposes every registered subscription but leaves the container usable for
            // later execute calls.
            mDisposables.clear();
        }
    }
}
