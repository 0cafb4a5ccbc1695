/*
 * Static helpers that treat null collections as empty, split lists into fixed-size chunks and copy
 * arrays or SparseArrays into lists. They also read an object's public fields into a map of
 * strings. The constructor throws, so the class is only used through its static methods.
 */
package com.cydetec.common.vr.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    private CollectionUtils() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    public static boolean isEmpty(@Nullable Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable Collection collection) {
        return !isEmpty(collection);
    }

    public static int size(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Returns null when list is null or empty or size is not positive. The chunk count rounds up:
     * 10 items with size 4 give extra 1 and segment 3, so the chunks are [0,4), [4,8) and [8,10).
     * Each chunk is a new ArrayList copy, so later changes to list do not reach it.
     */
    public static List[] split(@Nullable List list, int size) {
        List[] lists = null;
        if (isNotEmpty(list) && size > 0) {
            int extra = (list.size() % size == 0 ? 0 : 1);
            int segment = list.size() / size + extra;
            lists = new ArrayList[segment];
            for (int i = 0; i < segment; ++i) {
                int from = i * size;
                int to = (i + 1) * size;
                // The last chunk ends at list.size() instead of (i+1)*size, which would overrun
                // subList when size does not divide the length evenly.
                if (i + 1 == segment) {
                    to = list.size();
                }
                lists[i] = new ArrayList(list.subList(from, to));
            }
        }
        return lists;
    }

    public static <T> List<T> asList(@Nullable T[] array) {
        return toListFrom(0, array);
    }

    /**
     * A startIndex at or past the array end yields an empty list; a negative one throws
     * ArrayIndexOutOfBoundsException.
     */
    public static <T> List<T> toListFrom(int startIndex, @Nullable T[] array) {
        List<T> result = new ArrayList<>();
        if (array != null) {
            for (int i = startIndex; i < array.length; i++) {
                result.add(array[i]);
            }
        }
        return result;
    }

    public static <T> ArrayList<T> nullToEmptyArrayList(@Nullable ArrayList<T> list) {
        return (null == list) ? new ArrayList<T>() : list;
    }

    /**
     * listClass needs an accessible no-argument constructor, and newInstance failures are thrown
     * to the caller.
     */
    public static <T, L extends List<T>> List<T> orNewList(@Nullable List<T> list, @NonNull Class<L> listClass) throws InstantiationException, IllegalAccessException {
        return list == null ? listClass.newInstance() : list;
    }

    public static <T> List<T> orEmptyList(List<T> list){
        return list == null ? new ArrayList<T>() : list;
    }

    @NonNull
    public static Map<String, String> toStringMap(Object obj) {
        final Map<String, String> map = new HashMap<>();
        if (obj == null) {
            return map;
        }
        final Class<?> aClass = obj.getClass();
        for (int i = 0; i < aClass.getFields().length; i++) {
            try {
                final Field field = aClass.getFields()[i];
                final Object value = field.get(obj);
                if (value != null) {
                    map.put(field.getName(), value.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    /**
     * Values come out in the SparseArray's ascending key order, and the keys themselves are
     * dropped.
     */
    public static <T> List<T> sparseArrayToList(@NonNull SparseArray<T> array) {
        int size = array.size();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }
}
