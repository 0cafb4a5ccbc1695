/*
 * An empty package-private class with no fields or methods.
 */
package com.calroto.android.vrplugin;

class PluginStub {
}
