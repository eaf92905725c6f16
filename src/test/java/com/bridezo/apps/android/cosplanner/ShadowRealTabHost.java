package com.bridezo.apps.android.cosplanner;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host setting: replaces Robolectric's legacy fake TabHost and TabSpec (which keep the tabs to themselves
 * and leave the TabWidget empty) so that the platform's own TabHost runs, as on a device. Registered in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup
{
	/**
	 * An empty shadow for TabSpec, so the real TabSpec runs alongside the real TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec
	{
	}
}
