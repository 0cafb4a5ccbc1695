package com.homelink.ljpermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's runtime-permission library (com.homelink.ljpermission), which is not
 * served. It hands on to the support library's permission calls: permissions already held are
 * reported at once; the others are asked through a headless fragment (ActivityCompat before API
 * 23), which hands the answer to {@link #onRequestPermissionsResult}.
 */
public final class LjPermissionUtil {

    public static final int REQUEST_CODE = 0x4c4a;

    public interface PermissionCallBack {
        void onPermissionResult(List<String> grantedPermission, List<String> deniedPermission);
    }

    /** The request waiting for the activity's answer; a new request replaces it. */
    private static LjPermissionUtil pending;

    private final Activity activity;
    private String[] permissions = new String[0];
    private PermissionCallBack callBack;
    private final List<String> granted = new ArrayList<>();

    private LjPermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static LjPermissionUtil with(Activity activity) {
        return new LjPermissionUtil(activity);
    }

    public LjPermissionUtil requestPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public LjPermissionUtil onCallBack(PermissionCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void begin() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            deliver(new ArrayList<String>());
            return;
        }
        pending = this;
        String[] asked = missing.toArray(new String[0]);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
            return;
        }
        // A headless fragment asks, so the answer comes back here whatever the activity is.
        AnswerFragment fragment = new AnswerFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, AnswerFragment.TAG).commit();
        activity.getFragmentManager().executePendingTransactions();
        fragment.requestPermissions(asked, REQUEST_CODE);
    }

    /**
     * Receives the system's answer to a request made by {@link #begin} and leaves.
     */
    public static final class AnswerFragment extends Fragment {
        public static final String TAG = "ljpermission.answer";

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            LjPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The answer to a request made by {@link #begin}.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LjPermissionUtil request = pending;
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        pending = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                request.granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        request.deliver(denied);
    }

    private void deliver(List<String> denied) {
        if (callBack != null) {
            callBack.onPermissionResult(granted, denied);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * After a denial: true when the system will no longer ask ("don't ask again").
     */
    public static boolean isAlwaysDeniedPermission(Activity activity, String permission) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void openSettingPage(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
