/*
 * Watches activity lifecycles across the app and forwards each state change to registered
 * LJQPageEventListener objects. A lazily created singleton keeps the Application found from the
 * first context passed to getInstance, and contexts passed later are ignored. openMonitor
 * registers a single reused callback object, which records created activities' class names and
 * drops them on destroy, and isPageEmpty reports whether any remain. Listener lists are
 * CopyOnWriteArrayList, so listeners may be added or removed while a notification loop is
 * iterating. appPreExit separately forwards an exit flag to every listener.
 */
package com.ke.httpserver.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.database.LJQPageState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LJQPageEventManager {

    private static volatile LJQPageEventManager mSelf = null;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = null;
    /**
     * Duplicates are allowed: two live instances of one activity class add two entries, and each
     * destroy removes one, so the list is empty only after every created instance is destroyed.
     */
    private List<String> mCacheActivityList = new CopyOnWriteArrayList<>();
    private List<LJQPageEventListener> mPageEventListeners;
    private Application mApplication = null;
    private Context mContext;


    private LJQPageEventManager(Context context) {
        mContext = context;
        // If the application context is not an Application, mApplication stays null and both
        // openMonitor and closeMonitor do nothing.
        if (mContext.getApplicationContext() instanceof Application) {
            mApplication = (Application) mContext.getApplicationContext();
        }

        mPageEventListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The context is used only on the call that creates the instance.
     */
    public static LJQPageEventManager getInstance(Context context) {
        if (mSelf == null) {
            synchronized (LJQPageEventManager.class) {
                if (mSelf == null) {
                    mSelf = new LJQPageEventManager(context);
                }
            }
        }
        return mSelf;
    }

    public void openMonitor() {
        if (null != mApplication) {
            try {
                // The callback object is created once and kept, so closeMonitor can unregister
                // that same object and a later openMonitor registers it again.
                if (null == mActivityLifecycleCallbacks) {
                    mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            if (activity != null) {
                                String className = activity.getClass().getName();

                                mCacheActivityList.add(className);
                                pageStateChanged(activity, "OnCreated");
                            }
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            pageStateChanged(activity, "OnStarted");
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            pageStateChanged(activity, "OnResumed");
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            pageStateChanged(activity, "OnPaused");
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            pageStateChanged(activity, "OnStopped");
                        }

                        // Save-instance-state events are not forwarded to listeners.
                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            if (activity != null) {
                                String className = activity.getClass().getName();

                                mCacheActivityList.remove(className);
                                pageStateChanged(activity, "OnDestroyed");
                            }
                        }
                    };
                }
                mApplication.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            } catch (Throwable e) {
                LJQTools.w("registerActivityLifecycleCallbacks exception " + e.toString());
            }
        }
    }

    public void registerPageEventListener(LJQPageEventListener listener) {
        if (null == listener) {
            return;
        }

        // indexOf compares with equals, so a listener equal to one already registered is not added
        // twice.
        if (mPageEventListeners.indexOf(listener) == -1) {
            mPageEventListeners.add(listener);
        }
    }

    public void unregisterPageEventListener(LJQPageEventListener listener) {
        if (listener == null) {
            return;
        }
        mPageEventListeners.remove(listener);
    }

    /**
     * Returns early when context is null or no Application was found; the callback object is kept
     * after unregistering.
     */
    public void closeMonitor(Context context) {
        if (context == null || mApplication == null) {
            return;
        }

        try {
            if (mActivityLifecycleCallbacks != null) {
                mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            }
        } catch (Throwable e) {
            LJQTools.w("unregisterActivityLifecycleCallbacks exception " + e.toString());
        }
    }

    public boolean isPageEmpty() {
        return mCacheActivityList.isEmpty();
    }

    /**
     * state is one of the strings the callbacks pass, such as "OnResumed"; unlike appPreExit, this
     * loop has no catch, so an exception from a listener ends the loop and reaches the lifecycle
     * callback.
     */
    private void pageStateChanged(Activity activity, @LJQPageState String state) {
        if (null == activity) {
            return;
        }

        String className = activity.getClass().getName();
        if(LJQTools.isOpenLog()){
            LJQTools.i(">>> %s %s <<<", className, state);
        }
        if (!mPageEventListeners.isEmpty()) {
            for (LJQPageEventListener listener : mPageEventListeners) {
                listener.onPageStateChanged(activity, state);
            }
        }
    }

    /**
     * The single try covers the whole loop, so an exception from one listener is logged and the
     * listeners after it are not called.
     */
    public void appPreExit(boolean appExit){
        try{
            if(!mPageEventListeners.isEmpty()){
                for(LJQPageEventListener listener : mPageEventListeners){
                    listener.onAppExit(appExit);
                }
            }
        }catch (Throwable e){
            LJQTools.w("appExit e:"+e.toString());
        }
    }

}
