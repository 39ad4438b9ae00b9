/*
 * Part of the phone's stand-in (Robolectric). Robolectric's own TabHost shadow replaces Android's tab logic (its
 * getTabWidget() looks in the activity, so a tab host in a fragment's view has none); this empty shadow takes its place
 * so that Android's own TabHost runs, as the app's SaMainFragment expects. Named in robolectric.properties.
 */
package stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class AndroidTabHostShadow extends ShadowViewGroup {
    /** Robolectric shadows the tab specs too: Android's own TabSpec builds the tab indicators. */
    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpecShadow {
    }
}
