package com.cydetec.common.utils.collector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Text layout of the device/app info report: "key=value" items, one section per handler.
 */
public final class ReportFormatter {
    public static final String ITEM_SEPARATOR = ReportConstants.LINE_SEPARATOR;

    private ReportFormatter() {
    }

    /**
     * Each public static field of the class as "prefix.NAME=value" (no prefix when empty), one per
     * line; arrays are written out element by element.
     */
    public static String describeFields(Class<?> cls, String prefix) {
        StringBuilder sb = new StringBuilder();
        for (Field field : cls.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (prefix != null && prefix.length() > 0) {
                sb.append(prefix).append('.');
            }
            sb.append(field.getName()).append('=');
            try {
                Object value = field.get(null);
                if (value instanceof Object[]) {
                    sb.append(Arrays.toString((Object[]) value));
                } else if (value != null && value.getClass().isArray()) {
                    String text = Arrays.deepToString(new Object[] {value});
                    sb.append(text, 1, text.length() - 1);
                } else {
                    sb.append(value);
                }
            } catch (IllegalAccessException e) {
                sb.append(InfoCollector.NOT_AVAILABLE);
            }
            sb.append(ITEM_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * Each public static method of the class without parameters, as "name=result", one per line.
     */
    public static String describeClass(Class<?> cls) {
        StringBuilder sb = new StringBuilder();
        for (java.lang.reflect.Method method : cls.getMethods()) {
            if (method.getParameterTypes().length != 0 || !Modifier.isStatic(method.getModifiers())
                    || method.getReturnType() == void.class) {
                continue;
            }
            sb.append(method.getName()).append('=');
            try {
                sb.append(method.invoke(null));
            } catch (Exception e) {
                sb.append(InfoCollector.NOT_AVAILABLE);
            }
            sb.append(ITEM_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * "[name]" on its own line, then the content.
     */
    public static String formatSection(String name, String content) {
        return "[" + name + "]" + ReportConstants.LINE_SEPARATOR + content + ReportConstants.LINE_SEPARATOR;
    }
}
