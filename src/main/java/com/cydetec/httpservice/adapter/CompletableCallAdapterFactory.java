/*
 * Turns a Retrofit call into an RxJava 1 Completable that runs the request synchronously each time
 * it is subscribed. createAdapter builds an adapter that holds an optional response listener.
 * adapt wraps the call in a CompletableOnSubscribe. On each subscription, that object clones the
 * call, hands the subscriber a subscription that cancels the clone, executes it, and passes the
 * raw response to the listener. It then completes on a successful response. It signals an error on
 * an unsuccessful response or a thrown exception, unless the subscriber has already unsubscribed.
 */
package com.cydetec.httpservice.adapter;

import java.lang.reflect.Type;

import com.cydetec.httpservice.adapter.rx.RxCallAdapterFactory;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public final class CompletableCallAdapterFactory {
    public static CallAdapter<Completable> createAdapter(RxCallAdapterFactory.ResponseListener listener) {
        return new CompletableCallAdapter(listener);
    }

    private static class CompletableCallAdapter implements CallAdapter {
        private RxCallAdapterFactory.ResponseListener listener;

        @Override
        public Object adapt(Call call) {
            return this.toCompletable(call);
        }

        CompletableCallAdapter(RxCallAdapterFactory.ResponseListener listener) {
            this.listener = listener;
        }

        @Override
        public Type responseType() {
            // Void is reported as the body type, so only the success or failure of the response
            // reaches the subscriber and no body is emitted.
            return Void.class;
        }

        public Completable toCompletable(Call call) {
            return Completable.create(new CompletableOnSubscribe(call, this.listener));
        }
    }

    private static final class CompletableOnSubscribe implements Completable.OnSubscribe {
        private final Call call;
        private RxCallAdapterFactory.ResponseListener listener;

        CompletableOnSubscribe(Call call, RxCallAdapterFactory.ResponseListener listener) {
            this.call = call;
            this.listener = listener;
        }

        @Override
        public void call(CompletableSubscriber completableSubscriber) {
            // A Retrofit Call can be executed only once, so each subscription clones it and runs
            // its own request, which lets the same Completable be subscribed repeatedly.
            final Call clonedCall = this.call.clone();
            Subscription subscription = Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    clonedCall.cancel();
                }
            });
            // The cancelling subscription is handed over before the blocking execute, so
            // unsubscribing while the request is in flight cancels the cloned call.
            completableSubscriber.onSubscribe(subscription);

            Response response;
            try {
                response = clonedCall.execute();
                if (this.listener != null) {
                    // The listener sees every response, successful or not, before the subscriber
                    // is told the outcome; an exception it throws lands in the catch below and
                    // becomes onError.
                    this.listener.onResponse(response);
                }

                // Nothing is delivered once the subscriber has unsubscribed, for example after
                // cancelling mid-request.
                if (!subscription.isUnsubscribed()) {
                    if (response.isSuccessful()) {
                        completableSubscriber.onCompleted();
                    } else {
                        completableSubscriber.onError(new HttpException(response));
                    }
                }
            } catch (Throwable t) {
                if (!subscription.isUnsubscribed()) {
                    completableSubscriber.onError(t);
                }
            }
        }
    }
}
