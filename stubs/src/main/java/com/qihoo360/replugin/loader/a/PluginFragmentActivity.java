package com.qihoo360.replugin.loader.a;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the plug-in library's fragment activity base (the host's plug-in framework, not
 * served). Outside a plug-in host it is the support library's FragmentActivity, which is what the
 * real class hands on to once the plug-in's context is set up.
 */
public class PluginFragmentActivity extends FragmentActivity {
}
