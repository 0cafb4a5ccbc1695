/*
 * Null-tolerant static helpers for collections: emptiness and size checks that treat null as
 * empty, substitutes for null lists, splitting a list into fixed-size chunks, copying arrays and
 * SparseArray values into lists, and reading public fields into a string map by reflection. The
 * private constructor throws, so the class is only used through its static methods.
 */
package com.cydetec.common.utils.collection;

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

    public static int sizeOf(Collection collection) {
        return (collection == null) ? 0 : collection.size();

    }

    /**
     * 切割数组，获取被切割的数组
     *
     * @param list          被切割的list，为空时返回null
     * @param partitionSize 每份的最大元素个数，不大于0时返回null
     * @return 被分割的数组
     */
    public static List[] partition(@Nullable List list, int partitionSize) {
        List[] parts = null;
        // For 10 elements and size 4, remain is 1 and catNum is 3, giving chunks [0,4), [4,8) and
        // [8,10), the last end clamped to the size. Each chunk is a new ArrayList copy, so later
        // changes to the source don't reach the parts.
        if (isNotEmpty(list) && partitionSize > 0) {
            //remain不为0，证明无法整除，需要再多分出一份
            int remain = list.size() % partitionSize == 0 ? 0 : 1;
            //根据每份大小以及实际List的长度计算出所分的数组个数
            int catNum = (list.size() / partitionSize) + remain;
            parts = new ArrayList[catNum];
            for (int i = 0; i < catNum; i++) {
                int end = (i + 1) * partitionSize;
                if (end > list.size()) {
                    end = list.size();
                }
                parts[i] = new ArrayList(list.subList(i * partitionSize, end));
            }
        }
        return parts;
    }

    public static <T> List<T> asList(@Nullable T[] array) {
        return asListFrom(0, array);
    }

    /**
     * Copies from position to the end; a position at or past the length yields an empty list,
     * while a negative position throws ArrayIndexOutOfBoundsException.
     */
    public static <T> List<T> asListFrom(int position, @Nullable T[] array) {
        List<T> list = new ArrayList<>();
        if (null != array) {
            for (int index = position; index < array.length; ++index) {
                list.add(array[index]);
            }
        }
        return list;
    }

    public static <T> ArrayList<T> nonNullArrayList(@Nullable ArrayList<T> list) {
        return (list == null) ? new ArrayList<T>() : list;
    }

    /**
     * type needs an accessible no-argument constructor or newInstance throws the declared
     * exceptions; a non-null list is returned as is, whatever its class.
     */
    public static <T, L extends List<T>> List<T> orNewInstance(@Nullable List<T> list, @NonNull Class<L> type)
            throws InstantiationException, IllegalAccessException {
        return (list == null) ? type.newInstance() : list;
    }

    public static <T> List<T> nonNullList(List<T> original) {
        return original == null ? new ArrayList<T>() : original;
    }

    public static Map<String, String> toFieldMap(Object entity) {
        Map<String, String> fields = new HashMap<>();

        if (entity == null) {
            return fields;
        }
        Class<?> entityClass = entity.getClass();

        // Only public fields, inherited ones included, are read; null values are left out, and a
        // field that can't be read is logged and skipped.
        for (int i = 0; i < entityClass.getFields().length; i++) {
            try {
                Field field = entityClass.getFields()[i];
                Object value = field.get(entity);
                if (value != null) {
                    fields.put(field.getName(), value.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fields;
    }

    /**
     * Values come in the SparseArray's ascending key order; the keys themselves are dropped.
     */
    public static <T> List<T> fromSparseArray(@NonNull SparseArray<T> array) {
        int size = array.size();
        List<T> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(array.valueAt(i));
        }
        return result;
    }
}
