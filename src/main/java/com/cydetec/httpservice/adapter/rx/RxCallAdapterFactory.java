/*
 * get picks the adapter for each service method. Completable goes to
 * CompletableCallAdapterFactory, while Observable and Single share one Observable adapter, which
 * SingleCallAdapterFactory wraps for Single. The Observable adapter builds a cold Observable over
 * CallOnSubscribe: on each subscription it executes a clone of the call, hands the Response to the
 * listener and then emits it. For Observable<Foo> it also lifts ResultOperator over the emitted
 * Response. Any other return type gets null, so Retrofit tries the next factory.
 */
package com.cydetec.httpservice.adapter.rx;

import com.cydetec.httpservice.adapter.CompletableCallAdapterFactory;
import com.cydetec.httpservice.adapter.ResultOperator;
import com.cydetec.httpservice.adapter.SingleCallAdapterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Adapts service methods that return Observable&lt;T&gt;, Observable&lt;Response&lt;T&gt;&gt;,
 * Single&lt;...&gt; or Completable. The request runs when subscribed, on the subscribing thread;
 * Observable&lt;T&gt; gets the body, or HttpException for a non-2xx, 204 or 205 answer. The optional
 * listener sees every response.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {

    public interface ResponseListener {
        void onResponse(Response response);
    }

    private final ResponseListener listener;

    private RxCallAdapterFactory(ResponseListener listener) {
        this.listener = listener;
    }

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory(null);
    }

    public static RxCallAdapterFactory create(ResponseListener listener) {
        return new RxCallAdapterFactory(listener);
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        // Completable is checked before the parameterized check, since it takes no type argument.
        if (rawType == Completable.class) {
            return CompletableCallAdapterFactory.createAdapter(listener);
        }
        boolean isSingle = rawType == Single.class;
        if (rawType != Observable.class && !isSingle) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            String name = isSingle ? "Single" : "Observable";
            throw new IllegalStateException(name + " return type must be parameterized as " + name + "<Foo>");
        }
        // A Single is adapted through the same rules as an Observable, so Single<Response<Foo>>
        // also keeps the full Response.
        CallAdapter<Observable<?>> observableAdapter = observableAdapter(
                getParameterUpperBound(0, (ParameterizedType) returnType));
        if (isSingle) {
            return SingleCallAdapterFactory.toSingleAdapter(observableAdapter);
        }
        return observableAdapter;
    }

    private CallAdapter<Observable<?>> observableAdapter(Type observableType) {
        // For Observable<Response<Foo>> the converter type is Foo and the Response is emitted as
        // is; for Observable<Foo> the converter type is Foo itself.
        final boolean wantsResponse = getRawType(observableType) == Response.class;
        if (wantsResponse && !(observableType instanceof ParameterizedType)) {
            throw new IllegalStateException("Response must be parameterized as Response<Foo>");
        }
        final Type responseType = wantsResponse
                ? getParameterUpperBound(0, (ParameterizedType) observableType) : observableType;
        return new CallAdapter<Observable<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> Observable<?> adapt(Call<R> call) {
                // Observable.create defers the request to subscribe time, so each subscriber
                // causes its own request.
                Observable<Response<R>> responses = Observable.create(new CallOnSubscribe<R>(call, listener));
                return wantsResponse ? responses : responses.lift(ResultOperator.<R>getInstance());
            }
        };
    }

    private static final class CallOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
        /**
         * Never executed itself; it only serves as the template for clones.
         */
        private final Call<T> call;
        private final ResponseListener listener;

        CallOnSubscribe(Call<T> call, ResponseListener listener) {
            this.call = call;
            this.listener = listener;
        }

        @Override
        public void call(Subscriber<? super Response<T>> subscriber) {
            // A Retrofit Call runs once, so each subscription sends its own copy.
            final Call<T> clonedCall = call.clone();
            // Unsubscribing cancels the in-flight clone; its execute then throws, and the
            // isUnsubscribed check below drops that error.
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    clonedCall.cancel();
                }
            }));
            try {
                Response<T> response = clonedCall.execute();
                // The listener runs even if the subscriber has already unsubscribed.
                if (listener != null) {
                    listener.onResponse(response);
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }
            } catch (Throwable t) {
                // Catching Throwable also routes exceptions from the listener, onNext or
                // onCompleted here, so they reach onError rather than the caller of subscribe.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(t);
                }
            }
        }
    }
}
