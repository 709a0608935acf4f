/*
 * Registers Robolectric shadows for TabHost and TabHost.TabSpec that add nothing, so both classes
 * run the platform's code rather than the default shadows.
 */
package com.lansarex.free;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run: Robolectric's default shadow keeps the tab specs but puts
 * no tab indicators into the TabWidget, so no tab could be seen or tapped.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
