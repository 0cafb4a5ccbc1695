/*
 * Operator that maps a stream of Retrofit Responses to their bodies. A successful response other
 * than 204 or 205 emits its body. Any other response becomes an HttpException. One stateless
 * instance is shared through getInstance. The done flag lets at most one terminal event through.
 * Errors that arrive after that go to RxJavaHooks.
 */
package com.cydetec.httpservice.adapter;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Producer;
import rx.Subscriber;
import rx.plugins.RxJavaHooks;

public final class ResultOperator<T> implements Observable.Operator<T, Response<T>> {
    private static final ResultOperator<Object> INSTANCE = new ResultOperator();

    ResultOperator() {
    }

    public static <R> ResultOperator<R> getInstance() {
        // The single instance can be cast to any element type because it keeps no per-type state;
        // each subscription gets its own ResultSubscriber.
        return (ResultOperator<R>) INSTANCE;
    }

    @Override
    public Subscriber<? super Response<T>> call(Subscriber<? super T> child) {
        ResultOperator.ResultSubscriber<T> parent = new ResultOperator.ResultSubscriber<T>(child);
        // Adding the parent to the child means unsubscribing downstream also unsubscribes this
        // operator's subscriber from upstream.
        child.add(parent);
        return parent;
    }

    private static final class ResultSubscriber<T> extends Subscriber {
        private Subscriber<? super T> actual;
        private boolean done;

        ResultSubscriber(Subscriber actual) {
            this.actual = actual;
        }

        @Override
        public void onNext(Object response) {
            this.handleResponse((Response<T>) response);
        }

        @Override
        public void onCompleted() {
            if (!this.done) {
                this.done = true;
                this.actual.onCompleted();
            }
        }

        @Override
        public void onError(Throwable t) {
            if (this.done) {
                RxJavaHooks.onError(t);
            } else {
                this.done = true;
                this.actual.onError(t);
            }
        }

        public void handleResponse(final Response<T> response) {
            if (this.actual.isUnsubscribed() || this.isUnsubscribed()) {
                return;
            }

            Integer code = response.code();
            // 204 and 205 count as successful in HTTP but carry no body, so they are turned into
            // errors instead of emitting null. For example, 200 emits the body and 204 yields an
            // HttpException.
            if (response.isSuccessful() && code != 204 && code != 205) {
                this.actual.onNext(response.body());
            } else {
                // Routed through onError so done is set, and a later upstream onCompleted is then
                // ignored.
                this.onError(new HttpException(response));
            }
        }

        @Override
        public void setProducer(Producer p) {
            // The upstream producer is passed straight to downstream, so downstream requests for
            // items go directly upstream.
            this.actual.setProducer(p);
        }
    }
}
