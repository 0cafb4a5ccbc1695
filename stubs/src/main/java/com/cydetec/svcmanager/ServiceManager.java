package com.cydetec.svcmanager;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's binder registry, through which the plug-in's processes share services
 * by name. The main process publishes a binder with addService; getService gives it out as a
 * remote reference would reach another process: queryLocalInterface yields nothing, so callers
 * build a proxy and every call goes through transact with parcelled arguments.
 */
public final class ServiceManager {
    private static final Map<String, IBinder> SERVICES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static void addService(Context context, String name, IBinder binder) {
        SERVICES.put(name, binder);
    }

    /** The published binder, or null when nothing is published under the name. */
    public static IBinder getService(Context context, String name) {
        IBinder binder = SERVICES.get(name);
        return binder == null ? null : new RemoteReference(binder);
    }

    private static final class RemoteReference extends Binder {
        private final IBinder target;

        RemoteReference(IBinder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }
}
