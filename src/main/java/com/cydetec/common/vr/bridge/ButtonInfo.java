/*
 * Describes one title-bar button, either parsed from page JSON or looked up by name. Fields marked
 * SkipField hold runtime objects (drawable, click action, view) rather than plain data.
 */
package com.cydetec.common.vr.bridge;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.cydetec.common.vr.json.exclusion.SkipField;

public class ButtonInfo {
    public String name;
    public String label;
    public int iconRes;
    @SkipField
    public Drawable drawable;
    public boolean enabled;
    public String actionUrl;
    public String functionName;
    public int textSize;
    @SkipField
    public Runnable clickAction;
    @SkipField
    public View view;
}
