/*
 * Exercises two app components under Robolectric: a ViewPager adapter built from a list of
 * ImageViews, and the AppManager activity registry. The pager test lays the pager out at a fixed
 * 100x100 size, checks which ImageViews are attached, then jumps to the last page and checks which
 * ones were detached. The registry test shares the AppManager singleton with any activity created
 * earlier in the run. It therefore finishes those first, then checks stack order, lookup by class,
 * the three finish variants and removal when an activity is destroyed.
 */
package com.xs.online;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.xs.online.adapter.ViewPagerAdapter;
import com.xs.online.app.AppManager;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** adapter/ViewPagerAdapter and app/AppManager. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    @Test
    public void viewPagerAddsAndRemovesTheImagePages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            images.add(new ImageView(activity));
        }
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new ViewPagerAdapter(images));
        // ViewPager only adds its pages during layout, so without an exact measure and layout no
        // ImageView would have a parent yet.
        pager.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 100, 100);
        // With ViewPager's default offscreen limit of one, page 0 and its neighbour page 1 are
        // attached, while page 3 is not.
        assertEquals(pager, images.get(0).getParent());
        assertEquals(pager, images.get(1).getParent());
        assertNull(images.get(3).getParent());
        // Jumping to page 3 without animation keeps pages 2 and 3, and the adapter removes pages 0
        // and 1 from the pager.
        pager.setCurrentItem(3, false);
        assertNull(images.get(0).getParent());
        assertNull(images.get(1).getParent());
        assertEquals(pager, images.get(3).getParent());
    }

    @Test
    public void appManagerTracksActivitiesAndFinishesOneAClassOrAll() {
        // The cache entry is written before any MessageActivity is built, so its setup finds a
        // well-formed empty list under that key.
        ACache.get(RuntimeEnvironment.getApplication()).put(MySatatic.ACache_ByMessage, "{\"list\":[]}");
        AppManager manager = AppManager.getAppManager();
        MessageActivity earlier = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Building an activity registers it with the manager, so finishAllActivity must finish
        // this one along with anything left over, leaving no MessageActivity to look up.
        manager.finishAllActivity();
        assertTrue(earlier.isFinishing());
        assertNull(manager.getTextActivity(MessageActivity.class));

        MessageActivity first = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ActivityController<GameActivity> gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        MessageActivity last = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The activity created last is the current one, and with two MessageActivity instances
        // registered, getTextActivity yields last rather than first.
        assertEquals(last, manager.currentActivity());
        assertEquals(last, manager.getTextActivity(MessageActivity.class));
        // Finishing by class finishes both MessageActivity instances, so the GameActivity created
        // between them becomes current.
        manager.finishActivity(MessageActivity.class);
        assertTrue(first.isFinishing() && last.isFinishing());
        assertNull(manager.getTextActivity(MessageActivity.class));
        assertEquals(game, manager.currentActivity());

        MessageActivity top = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The no-argument form finishes only the current, most recently created activity.
        manager.finishActivity();
        assertTrue(top.isFinishing());
        assertFalse(game.isFinishing());
        assertEquals(game, manager.currentActivity());
        // Destroying the game through its controller alone is enough to drop it from the manager;
        // the test makes no finish call for it.
        gameController.pause().stop().destroy();
        assertNull(manager.getTextActivity(GameActivity.class));
    }
}
