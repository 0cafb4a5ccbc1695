/*
 * Empty base activity class built on the plugin fragment activity.
 */
package com.cydetec.common.vr.base;

import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

public class CydetecBaseActivity extends PluginFragmentActivity {

}
