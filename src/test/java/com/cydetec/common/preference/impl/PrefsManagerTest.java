/*
 * Checks that preferences opened through PrefsManager in the main process and through
 * RemotePreferenceFactory are one store: writes from either side are read by the other, and
 * listeners on both sides hear of them. A second test drives RemotePreferencesService directly
 * over plain SharedPreferences, registering listeners that throw RemoteException ahead of one that
 * records keys.
 */
package com.cydetec.common.preference.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.RemoteException;

import com.cydetec.common.app.aidl.ISharedPreferences;
import com.cydetec.common.app.aidl.OnSharedPrefChangeListener;
import com.cydetec.common.storage.pref.SharedPrefs;
import com.cydetec.common.utils.device.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void mainProcessAndRemoteProcessShareOnePreferencesFile() {
        Context app = RuntimeEnvironment.getApplication();
        // Initialised with the current process name, which under Robolectric is the main process,
        // so getPreferences gives the local store.
        PrefsManager.init(app, AppUtils.getCurrentProcessName(app));
        SharedPrefs local = PrefsManager.getInstance().getPreferences("shared_prefs_test", Context.MODE_PRIVATE);

        final List<String> localChanges = new ArrayList<>();
        SharedPrefs.OnChangeListener localListener = new SharedPrefs.OnChangeListener() {
            @Override
            public void onChanged(SharedPrefs prefs, String key) {
                localChanges.add(key);
            }
        };
        local.registerListener(localListener);
        // By the time commit returns, the local listener has already seen city, as the check runs
        // without idling the looper.
        assertTrue(local.edit().putString("city", "Lisbon").putInt("rooms", 3).commit());
        assertEquals("Lisbon", local.getString("city", null));
        assertTrue(localChanges.contains("city"));

        // Another process gets the main process's preferences through the published binder.
        SharedPrefs remote = RemotePreferenceFactory.getInstance().getPreferences("shared_prefs_test", Context.MODE_PRIVATE);
        assertEquals("Lisbon", remote.getString("city", null));
        assertEquals(3, remote.getInt("rooms", 0));
        // A key that was never written falls back to the given default, here 7.
        assertEquals(7L, remote.getLong("missing", 7L));

        final List<String> remoteChanges = new ArrayList<>();
        remote.registerListener(new SharedPrefs.OnChangeListener() {
            @Override
            public void onChanged(SharedPrefs prefs, String key) {
                remoteChanges.add(key);
            }
        });
        // One commit carries a set, a boolean and a removal, and the removed key rooms is reported
        // to listeners as well.
        assertTrue(remote.edit().putStringSet("tags", new HashSet<>(Arrays.asList("a", "b")))
                .putBoolean("lift", true).remove("rooms").commit());
        // Idling the main looper lets the change callbacks queued by the remote commit run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new HashSet<>(Arrays.asList("a", "b")), local.getStringSet("tags", null));
        assertTrue(local.getBoolean("lift", false));
        assertFalse(local.contains("rooms"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), remote.getAll().get("tags"));
        assertTrue(remoteChanges.containsAll(Arrays.asList("tags", "lift", "rooms")));
        local.unregisterListener(localListener);
    }

    @Test
    public void aFailingRemoteListenerDoesNotStopTheOthers() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("listener_test", Context.MODE_PRIVATE);
        RemotePreferencesService service = RemotePreferencesService.create(prefs);
        final List<String> delivered = new ArrayList<>();
        // Nine listeners fail first; the tenth must still receive the key exactly once.
        for (int i = 0; i < 9; i++) {
            service.registerListener(new OnSharedPrefChangeListener.Stub() {
                @Override
                public void onSharedPreferenceChanged(ISharedPreferences p, String key) throws RemoteException {
                    throw new RemoteException("listener process died");
                }
            });
        }
        service.registerListener(new OnSharedPrefChangeListener.Stub() {
            @Override
            public void onSharedPreferenceChanged(ISharedPreferences p, String key) {
                delivered.add(key);
            }
        });
        prefs.edit().putString("k", "v").commit();
        // No looper idle is needed here: the service has delivered to the surviving listener by
        // the time commit returns, and the list holds k once.
        assertEquals(Arrays.asList("k"), delivered);
    }
}
