/*
 * Uploads a single submitted event. submitTask stores the DataWrapper, and flush posts it on
 * DigScheduler's scheduler and reports the outcome to the event's callback on the main thread.
 * Because only the latest stored event is sent, submitTask must run before flush, and a null or
 * incomplete event is filtered out without any post.
 */
package com.cydetec.common.dig;

import java.util.List;

import okhttp3.Interceptor;

import rx.Observable;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class UploadTask extends DigReporter {
    /**
     * Holds only the latest submitTask argument, so a second submit before flush replaces the
     * first.
     */
    private DataWrapper event;

    public UploadTask(List<Interceptor> interceptors, ServerConfig serverConfig) {
        super(interceptors, serverConfig);
    }

    @Override
    void submitTask(DataWrapper event) {
        this.event = event;
    }

    @Override
    void flush() {
        Observable.just(event).filter(new Func1<DataWrapper, Boolean>() {
            @Override
            public Boolean call(DataWrapper event) {
                // The post needs both data parts, so an event missing either is dropped here
                // before any network call.
                if (event == null || event.publicData == null || event.privateData == null) {
                    return false;
                }
                return true;
            }
        }).concatMap(new Func1<DataWrapper, Observable<DataWrapper>>() {

            @Override
            public Observable<DataWrapper> call(final DataWrapper event) {
                try {
                    // Blocks the scheduler thread until the post finishes; any failure is wrapped
                    // with its event so onError can still reach the event's callback.
                    uploader.postEvents(event.publicData, event.privateData).toBlocking().last();
                } catch (Throwable e) {
                    return Observable.error(new UploadFailedException(event));
                }
                return Observable.just(event);
            }
        }).subscribeOn(DigScheduler.getInstance().getScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
                .subscribe(new SingleSubscriber<DataWrapper>() {
                    @Override
                    public void onSuccess(DataWrapper event) {
                        if (event.callback != null) {
                            event.callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only post failures carry the event. When the filter has dropped the
                        // event, toSingle raises a different error for the empty stream, and that
                        // error is ignored because there is no callback to reach.
                        if (e instanceof UploadFailedException) {
                            UploadFailedException failEvent = (UploadFailedException) e;
                            if (failEvent.event.callback != null) {
                                failEvent.event.callback.error(e);
                            }
                        }
                    }
                });
    }

    /**
     * Carries the failed event from concatMap to onError so the error path can find its callback.
     */
    private static class UploadFailedException extends Throwable {

        private DataWrapper event;

        protected UploadFailedException(DataWrapper event) {
            this.event = event;
        }
    }

}
