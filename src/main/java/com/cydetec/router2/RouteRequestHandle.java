/*
 * Resolves a request's URI against the shared route table and acts on whatever target it finds. A
 * Class becomes either an Intent that starts an Activity or a new Fragment instance. A Method is
 * invoked statically with arguments taken from the request's parameter map. Each public entry
 * point calls findTarget first; when the target is the wrong kind, or no Intent can be built, it
 * passes the same call on to mNext, so this handle is one link in a chain. Separately,
 * injectParams finds a per-class injector by name, caches it in RouteTableLoader.injectors and
 * lets it fill an Activity or Fragment.
 */
package com.cydetec.router2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.cydetec.router2.annotation.Param;
import com.cydetec.router2.util.CustomerErrorUtil;
import com.cydetec.router2.util.LogUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * @description: RouteRequest Handle
 */

public class RouteRequestHandle extends AbsRequestHandle {

    private static final String TAG = "RouteRequestHandle";

    /**
     * Appended to the target's canonical class name to find its injector, so for a.b.Foo the class
     * loaded is a.b.Foo$$Router$$ParamInjector.
     */
    private static final String INJECT_INNER_CLASS_NAME = "$$Router$$ParamInjector";

    /**
     * Canonical names of the primitive types, such as "int", which parseBasicTypeValue compares
     * with a parameter's canonical type name to choose a parser.
     */
    private static String intType = int.class.getCanonicalName();
    private static String longType = long.class.getCanonicalName();
    private static String floatType = float.class.getCanonicalName();
    private static String doubleType = double.class.getCanonicalName();
    private static String byteType = byte.class.getCanonicalName();
    private static String shortType = short.class.getCanonicalName();
    private static String booleanType = boolean.class.getCanonicalName();
    private static String charType = char.class.getCanonicalName();

    public RouteRequestHandle(RouteRequest request) {
        super(request);
    }

    @Override
    public Object getFragment(Context context) {
        // A target that is not a Class (a Method, or null for a missing URI) goes to the next
        // handle; a Class that is not a Fragment still yields null here.
        Object result = findTarget();
        if (result instanceof Class) {
            return generateFragment((Class<?>) result);
        }
        return mNext.getFragment(context);
    }

    @Override
    public boolean navigate(Context context) {
        Intent intent = generateIntent(context);
        if (intent == null) {
            return mNext.navigate(context);
        }
        if (context instanceof Activity) {
            // Only an Activity can receive a result, so a request code of zero or more uses
            // startActivityForResult; a negative code means no result is wanted.
            if (mRequest.mRequestCode < 0) {
                ActivityCompat.startActivity(context, intent, null);
            } else {
                ActivityCompat.startActivityForResult((Activity) context, intent, mRequest.mRequestCode, null);
            }
        } else {
            // Android requires a new-task flag when an Activity is started from a context that is
            // not an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startActivity(context, intent, null);
        }
        return true;
    }

    @Override
    public boolean navigate(Fragment fragment) {
        // A detached Fragment may have no Activity, so its Context is tried next; if both are
        // null, only an action-based Intent can be built.
        Context context = fragment.getActivity();
        if (context == null) {
            context = fragment.getContext();
        }
        Intent intent = generateIntent(context);
        if (intent == null) {
            return mNext.navigate(fragment);
        }
        if (mRequest.mRequestCode < 0) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, mRequest.mRequestCode);
        }
        return true;
    }

    @Override
    public boolean navigate(android.app.Fragment fragment) {
        // A null Activity here means no explicit class can be set, so only an action-based Intent
        // is possible.
        Intent intent = generateIntent(fragment.getActivity());
        if (intent == null) {
            return mNext.navigate(fragment);
        }
        if (mRequest.mRequestCode < 0) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, mRequest.mRequestCode);
        }
        return true;
    }

    @Nullable
    private Intent generateIntent(Context context) {
        // Null means a missing URI or a target that is not a Class; the callers treat null as the
        // signal to delegate.
        Object result = findTarget();
        if (result instanceof Class) {
            return generateIntent(context, (Class<?>) result);
        }
        return null;
    }

    @Nullable
    protected Object findTarget() {
        if (mRequest.mUri == null) {
            return null;
        }
        Object result = RouteTableLoader.routeTable.search(mRequest.mUri);
        LogUtil.i(TAG, "findTarget uri in :", mRequest.mUri, " -> target:" + result);
        return result;
    }

    @Nullable
    protected Intent generateIntent(Context context, Class<?> clz) {
        Intent intent = new Intent();
        // An Activity class gets an explicit Intent; any other class, or a missing context, falls
        // back to an implicit Intent by action, and with no action the caller gets null.
        if (clz != null && context != null && Activity.class.isAssignableFrom(clz)) {
            intent.setClass(context, clz);
        } else if (mRequest.mAction != null) {
            intent.setAction(mRequest.mAction);
        } else {
            return null;
        }

        Bundle bundle = mRequest.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // Zero means the request asked for no extra flags.
        if (mRequest.mFlags != 0) {
            intent.addFlags(mRequest.mFlags);
        }

        // Explicit data takes priority; otherwise the route URI itself becomes the Intent data, so
        // the target can read the original route string.
        Uri uri = mRequest.mData;
        if (uri == null) {
            uri = Uri.parse(mRequest.mUri);
        }
        // Data and type are set together, so a null mType leaves the Intent with no MIME type.
        intent.setDataAndType(uri, mRequest.mType);
        return intent;
    }

    @Nullable
    protected Object generateFragment(Class<?> clz) {
        // newInstance needs an accessible no-argument constructor; a failure is logged, and the
        // method goes on to the platform Fragment check and ends with null.
        if (Fragment.class.isAssignableFrom(clz)) {
            try {
                Fragment fragment = (Fragment) clz.newInstance();
                Bundle bundle = mRequest.getBundle();
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                return fragment;
            } catch (Exception e) {
                LogUtil.e(e, TAG, "generate " + clz, " instance failed for uri:", mRequest.mUri);
            }

        }
        if (android.app.Fragment.class.isAssignableFrom(clz)) {
            try {
                android.app.Fragment fragment = (android.app.Fragment) clz.newInstance();
                Bundle bundle = mRequest.getBundle();
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                return fragment;
            } catch (Exception e) {
                LogUtil.e(e, TAG, "generate " + clz, " instance failed for uri: %s", mRequest.mUri);
            }
        }
        return null;
    }

    @Override
    public Object call() {
        // Only Method targets are handled here; a Class target or no target passes the call to the
        // next handle.
        Object result = findTarget();
        if (result instanceof Method) {
            return invokeMethod((Method) result);
        }
        return mNext.call();
    }

    @Nullable
    protected Object invokeMethod(Method method) {
        if (method == null) {
            return null;
        }

        Object result = null;
        // Any caught failure leaves result null; NumberFormatException comes from parsing a string
        // parameter before the method runs.
        try {
            // This allows non-public methods to be invoked; the null receiver passed to invoke
            // means the method must be static.
            method.setAccessible(true);
            Object[] params = getMethodParamValues(method);
            result = method.invoke(null, params);
        } catch (IllegalAccessException e) {
            LogUtil.e(e, TAG, "invoke static method failed");
        } catch (InvocationTargetException e) {
            LogUtil.e(e, TAG, "invoke static method failed");
            // Only failures thrown from inside the target method are also reported through
            // CustomerErrorUtil.
            CustomerErrorUtil.simpleUpload("RouterInvokeMethod", TAG, "invoke static method failed",
                    "uri:" + mRequest.mUri + ",plugin:host", e);
        } catch (NumberFormatException e) {
            LogUtil.e(e, TAG, "invoke static method failed");
        }
        return result;
    }

    @Nullable
    protected Object[] getMethodParamValues(Method method) {
        // There is one entry per parameter, even for unannotated ones, so the length is the
        // parameter count and index stays aligned with getParameterTypes.
        Annotation[][] annotations = method.getParameterAnnotations();
        if (annotations == null || annotations.length == 0) {
            // For a method with no parameters this returns null, which Method.invoke accepts as an
            // empty argument list.
            return null;
        }
        int length = annotations.length;
        Class<?>[] classes = method.getParameterTypes();
        Object[] params = new Object[length];
        int index = 0;
        for (Annotation[] subAnnotations : annotations) {
            for (Annotation annotation : subAnnotations) {
                Class<? extends Annotation> annotationType = annotation.annotationType();
                // Annotations are matched by canonical name; a parameter without @Param keeps a
                // null slot.
                if (Param.class.getCanonicalName().equals(annotationType.getCanonicalName())) {
                    Param param = (Param) annotation;
                    params[index] = getParamValue(param.value(), classes[index]);
                }
            }
            // Advances once per parameter, however many annotations that parameter carries.
            index++;
        }
        LogUtil.i(TAG, "method params ->", Arrays.toString(params));
        return params;
    }

    private Object getParamValue(String[] keys, Class<?> type) {
        if (keys == null || mRequest.mParamMap == null) {
            return null;
        }
        Object value = null;
        for (String key : keys) {
            value = mRequest.mParamMap.get(key);
            if (value != null) {
                break;
            }
        }
        if (value == null || value instanceof String) {
            String strType = type.getCanonicalName();
            return parseBasicTypeValue((String) value, strType);
        }
        return value;
    }


    /**
     * Missing values become the type's zero (false for boolean), and a non-primitive type gets the
     * string or null as it is. Parse errors escape as NumberFormatException. Boolean.parseBoolean
     * gives true only for "true", ignoring case. For char, "yes" gives 'y'.
     */
    private Object parseBasicTypeValue(String value, String strType) {
        Object arg;
        if (strType.equals(intType)) {
            arg = (value != null) ? Integer.parseInt(value) : 0;
        } else if (strType.equals(longType)) {
            arg = (value != null) ? Long.parseLong(value) : 0L;
        } else if (strType.equals(floatType)) {
            arg = (value != null) ? Float.parseFloat(value) : 0F;
        } else if (strType.equals(doubleType)) {
            arg = (value != null) ? Double.parseDouble(value) : 0D;
        } else if (strType.equals(byteType)) {
            arg = (value != null) ? Byte.parseByte(value) : (byte) 0;
        } else if (strType.equals(shortType)) {
            arg = (value != null) ? Short.parseShort(value) : (short) 0;
        } else if (strType.equals(booleanType)) {
            arg = (value != null) ? Boolean.parseBoolean(value) : false;
        } else if (strType.equals(charType)) {
            arg = (value != null) ? value.charAt(0) : (char) 0;
        } else {
            //String type
            arg = value;
        }

        return arg;
    }

    /**
     * The injector class is looked up once per target class, with the object's own class loader,
     * and cached by canonical name; a new injector instance is still created on every call. When
     * no injector class exists, the failure is logged and the object is left unchanged.
     */
    static void injectParams(Object obj) {
        if (!(obj instanceof Activity) && !(obj instanceof Fragment) && !(obj instanceof android.app.Fragment)) {
            LogUtil.w(TAG, "The obj you passed must be an instance of Activity or Fragment.");
            return;
        }

        String clzName = obj.getClass().getCanonicalName();
        Class clz;
        if (!RouteTableLoader.injectors.containsKey(clzName)) {
            try {
                // Passing false defers the injector class's static initialization until
                // newInstance is called.
                clz = Class.forName(clzName + INJECT_INNER_CLASS_NAME, false, obj.getClass().getClassLoader());
                RouteTableLoader.injectors.put(clzName, clz);
            } catch (ClassNotFoundException e) {
                LogUtil.e(e, TAG, "Inject params failed.");
                return;
            }
        } else {
            clz = RouteTableLoader.injectors.get(clzName);
        }

        try {
            ParamInjector injector = (ParamInjector) clz.newInstance();
            injector.inject(obj);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "Inject params failed.");
        }
    }

}
