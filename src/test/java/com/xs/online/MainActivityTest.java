/*
 * Robolectric test of MainActivity's bottom bar. shown reports which of AFragment, BFragment and
 * CFragment are visible, the tabs are clicked in the order a, c, b, and recreating the activity
 * must keep exactly the chosen fragment visible.
 */
package com.xs.online;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.xs.online.fragment.AFragment;
import com.xs.online.fragment.BFragment;
import com.xs.online.fragment.CFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The visible ones among the fragment manager's A, B and C fragments, e.g. "B". */
    private static String shown(MainActivity main) {
        // A fragment counts only if it is not hidden and its view is VISIBLE; index i maps to the
        // letter 'A' + i, so BFragment gives "B". getView must be non-null for each A, B or C
        // fragment in the manager.
        StringBuilder s = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            Class<?>[] abc = {AFragment.class, BFragment.class, CFragment.class};
            for (int i = 0; i < abc.length; i++) {
                if (f.getClass() == abc[i] && !f.isHidden() && f.getView().getVisibility() == View.VISIBLE) {
                    s.append((char) ('A' + i));
                }
            }
        }
        return s.toString();
    }

    @Test
    public void bottomBarSwitchesTheThreeFragmentsStartingWithHome() throws Exception {
        BackendServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // bFragment's view is attached directly to main_container, and B is the only fragment
        // visible at start.
        assertEquals(main.findViewById(R.id.main_container), main.bFragment.getView().getParent());
        assertEquals("B", shown(main));
        int[] tabs = {R.id.tab_a, R.id.tab_c, R.id.tab_b};
        String[] expected = {"A", "C", "B"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], shown(main));
        }
        // a configuration change keeps one set of fragments and the chosen one
        main.findViewById(R.id.tab_c).performClick();
        TestSupport.settle();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // A single "C" also rules out duplicate fragments after recreate, since shown would then
        // append more than one letter.
        assertEquals("C", shown(controller.get()));
        TestSupport.settle();
        // Shutting down the recreated activity ends the test's MainActivity.
        controller.pause().stop().destroy();
    }
}
