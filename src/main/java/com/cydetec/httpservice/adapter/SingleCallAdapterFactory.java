/*
 * Wraps an existing Observable call adapter so each Retrofit call is exposed as a Single. The
 * response type is taken from the wrapped adapter, and adapt converts the Observable it produces.
 */
package com.cydetec.httpservice.adapter;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

import rx.Observable;
import rx.Single;

public final class SingleCallAdapterFactory {
    public static CallAdapter<Single<?>> toSingleAdapter(final CallAdapter<Observable<?>> observableAdapter) {
        return new CallAdapter() {
            @Override
            public Object adapt(final Call call) {
                return toSingle(call);
            }

            @Override
            public Type responseType() {
                return observableAdapter.responseType();
            }

            public <R> Single<?> toSingle(Call<R> call) {
                // Observable.toSingle signals an error if the source emits no item or more than
                // one item.
                return ((Observable) observableAdapter.adapt(call)).toSingle();
            }
        };
    }
}
