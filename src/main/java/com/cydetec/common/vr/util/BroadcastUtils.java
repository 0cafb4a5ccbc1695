/*
 * Sends a global broadcast for an action that carries one string under the key "extra", which
 * receivers read back with the same EXTRA key.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastUtils {

    public static final String EXTRA = "extra";

    public static void sendBroadcastWithExtra(Context context, String action, String extraStr) {
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA, extraStr);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
