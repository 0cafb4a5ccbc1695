/*
 * Retrofit converter factory, used as one shared instance, that turns a response body into an
 * org.json JSONObject. responseBodyConverter returns its single converter only when the requested
 * type is exactly JSONObject and returns null otherwise, which lets Retrofit try other registered
 * factories. The converter reads the whole body as a string and parses it.
 */
package com.cydetec.common.utils.ip;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {

    /**
     * Created eagerly. The converter has no fields, so one instance can serve every call.
     */
    private static JsonConverterFactory instance = new JsonConverterFactory();
    private JsonResponseConverter jsonConverter;

    private JsonConverterFactory() {
        jsonConverter = new JsonResponseConverter();
    }

    public static JsonConverterFactory getInstance() {
        return instance;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        Converter<ResponseBody, ?> result = null;
        if (type == null) { // 匹配不出就返回null
            return result;
        }
        // Identity comparison on the class, so other types, including subclasses of JSONObject,
        // get null.
        if (type == JSONObject.class) { // 匹配到JSONObject类型
            result = jsonConverter;
        }
        return result;
    }

    // JSONObject 的 Converter
    private static class JsonResponseConverter implements Converter<ResponseBody, JSONObject> {

        @Override
        public JSONObject convert(ResponseBody value) throws IOException {
            return parseJson(value);
        }

        public JSONObject parseJson(ResponseBody responseBody) throws IOException {
            try {
                JSONObject response = null;
                // ResponseBody.string reads the whole body into memory and consumes it, so the
                // body cannot be read again.
                String temp = responseBody.string();
                response = new JSONObject(temp);
                return response;
            } catch (JSONException e) {
                // Wrapped as unchecked because convert may only throw IOException; malformed JSON
                // therefore fails the call with IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
