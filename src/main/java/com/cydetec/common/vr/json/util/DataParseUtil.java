/*
 * Provides a shared Gson instance that uses the SkipField exclusion strategy, plus helpers to
 * convert between JSON and objects or lists. Parse failures are logged and returned as null
 * instead of being thrown.
 */
package com.cydetec.common.vr.json.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cydetec.common.vr.json.exclusion.AnnotationExclusionStrategy;
import com.cydetec.common.vr.logging.VrLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * json 解析成 bean 对象的通用工具类
 */
public class DataParseUtil {

    private static final String TAG = "DataParseUtil";

    /**
     * The builder is public, but sGson is built from it only once. Changes made to the builder
     * later do not affect sGson.
     */
    public static final GsonBuilder gsonBuilder = new GsonBuilder()
            .setExclusionStrategies(new AnnotationExclusionStrategy());
    public static final Gson sGson = gsonBuilder.create();
    
    public static <T> T fromJson(String json, Class<T> clazz) {
    	try{
    		 return sGson.fromJson(json, clazz);
    	}catch(JsonSyntaxException jsonEr){
    		VrLog.error(jsonEr, "fromJson ");
    		return null;
    	}
       
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
    
    /**
     * Returns null both for a failed parse and for an empty array, and never returns an empty
     * list. For example, "[]" gives null, while "[{}]" gives a list with one element.
     */
    public static <T> List<T> fromJsonList(String json, Class<T[]> clazz){
    	T[] array = DataParseUtil.fromJson(json, clazz);
		List<T> result = null;
		if (array != null && array.length != 0) {
			result = new ArrayList<>();
			result.addAll(Arrays.asList(array));
		}
		return result;
    }
}
