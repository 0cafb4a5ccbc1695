/*
 * Wraps a GsonConverterFactory built from the given Gson and delegates every conversion to it,
 * except String response types, which get the body text unparsed.
 */
package com.cydetec.httpservice.converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson converter for bodies, except that a String response type gets the raw body text, since
 * some endpoints answer with plain text.
 */
public final class JsonConverterFactory extends Converter.Factory {
    private final GsonConverterFactory gsonFactory;

    private JsonConverterFactory(Gson gson) {
        this.gsonFactory = GsonConverterFactory.create(gson);
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The check is on the exact type, so CharSequence, Object or a generic type around String
        // still go through Gson.
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    try {
                        // string() reads the whole body into memory, decoding it with the charset
                        // from its Content-Type; the close in finally releases the connection even
                        // if reading fails.
                        return value.string();
                    } finally {
                        value.close();
                    }
                }
            };
        }
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies always use Gson, so a String parameter is sent as a quoted JSON string,
        // not as raw text.
        return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
