/*
 * Retrofit converter factory, held as one shared instance, that returns a response body as its
 * full text. It offers its converter only when the requested type is exactly String and returns
 * null for every other type, so other factories can handle those. The converter reads the body and
 * logs it through IpLog before returning it.
 */
package com.cydetec.common.utils.ip;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class StringConverterFactory extends Converter.Factory {

    private static StringConverterFactory instance = new StringConverterFactory();
    private StringResponseConverter stringConverter;

    private StringConverterFactory() {
        stringConverter = new StringResponseConverter();
    }

    public static StringConverterFactory getInstance() {
        return instance;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        Converter<ResponseBody, ?> result = null;
        if (type == null) { // 匹配不出就返回null
            return result;
        }
        // Identity comparison: only String itself matches.
        if (type == String.class) { // 匹配到String类型
            result = stringConverter;
        }
        return result;
    }

    // 字符串的Converter
    private static class StringResponseConverter implements Converter<ResponseBody, String> {
        @Override
        public String convert(ResponseBody value) throws IOException {
            return parseString(value);
        }

        public String parseString(ResponseBody responseBody) throws IOException {
            // Reads and consumes the whole body; it cannot be read a second time.
            String response = responseBody.string();
            // Logged at error level, but IpLog prints it only while IpLocator's debug flag is set.
            IpLog.error("StringResponseConverter>>response : " + response);
            return response;
        }
    }
}
