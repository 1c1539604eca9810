/*
 * Robolectric tests for GameActivity, which shows one game's details. setUp starts BackendServer,
 * fetches the game lists for types 1 to 3 through api/getGame and indexes every returned game by
 * id in games. A test hands a game to the activity in one of two ways. It can click a GameAdapter
 * row and replay the intent that row starts, or it can call open, which writes the game as JSON to
 * ACache under MySatatic.ACache_Look_Game before building the activity. Assertions cover the state
 * line, the connect button's text and visibility, the banner page count, and what the connect
 * button starts or toasts.
 */
package com.xs.online;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.xs.online.adapter.GameAdapter;
import com.xs.online.bean.GameDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Games of all three types keyed by id, so a test can pick one such as id 5 or 9 without
     * knowing its type; a later type returning an id already present would overwrite the earlier
     * entry.
     */
    private final Map<Integer, GameDataBean.GameBean> games = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The server has to be running before the api/getGame posts below.
        BackendServer.start();
        for (int types = 1; types <= 3; types++) {
            // Posts the body {"types":N} for N = 1, 2, 3; Gson parses each reply into
            // GameDataBean, whose getGame list is merged into games.
            String answer = TestSupport.post("api/getGame", "{\"types\":" + types + "}", null).toString();
            for (GameDataBean.GameBean g : new Gson().fromJson(answer, GameDataBean.class).getGame()) {
                games.put(g.getId(), g);
            }
        }
    }

    /**
     * buildActivity gets no intent here, so the game has to be in the cache before setup; the last
     * test shows that without this entry the activity toasts an error at creation.
     */
    private static GameActivity open(GameDataBean.GameBean game) {
        ACache.get(RuntimeEnvironment.getApplication()).put(MySatatic.ACache_Look_Game, new Gson().toJson(game));
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Counts banner pages through the adapter of the ViewPager that is viewBanner's first child:
     * the tests expect 2 for game 1, 0 for game 9, and 4 for game 8 once it has a video and three
     * phone images.
     */
    private static int pages(GameActivity activity) {
        return ((ViewPager) activity.viewBanner.getChildAt(0)).getAdapter().getCount();
    }

    /**
     * Idling the main looper after the click makes posted work, such as a toast or a started
     * activity, visible to the next assertion.
     */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gameRowOpensDetailsWhoseConnectButtonOpensHelpPage() throws Exception {
        // A plain Activity hosts the adapter so that the row's click starts its intent through
        // this activity, where shadowOf(list) can read it.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        GameAdapter adapter = new GameAdapter(java.util.Collections.singletonList(games.get(1)), list);
        // getView with a null convertView and null parent inflates a fresh row for game 1; its
        // click yields the intent that the next lines replay into GameActivity.
        click(adapter.getView(0, null, null));
        Intent row = shadowOf(list).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, row).setup().get();
        assertEquals("方块大冒险", game.tvGameName.getText().toString());
        assertEquals("和好友一起在方块世界里建造与探险，支持局域网直连联机。", game.tvGameDescribe.getText().toString());
        assertEquals("该游戏可以直接通过IP进行联机", game.tvGameState.getText().toString());
        assertEquals(2, pages(game));
        // Connect on this game opens WebViewActivity and passes the game's help page as "url"
        // inside the "url_data" bundle extra.
        click(game.btnConnect);
        Intent help = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://server.example:6688/help-game1.html", help.getBundleExtra("url_data").getString("url"));
    }

    @Test
    public void stateLineButtonAndPagesFollowTheGame() {
        // Games 5 and 9 both hide the connect button but show different state lines; the loop
        // below shows that games 2 and 4 share one state line.
        GameActivity speed = open(games.get(5));
        assertEquals("加速时请根据需求选择节点", speed.tvGameState.getText().toString());
        assertEquals(View.GONE, speed.btnConnect.getVisibility());
        GameActivity other = open(games.get(9));
        assertEquals("暂未获取该游戏详细信息", other.tvGameState.getText().toString());
        assertEquals(View.GONE, other.btnConnect.getVisibility());
        for (int id : new int[]{2, 4}) {
            assertEquals("该游戏需要通过主机小工具进行联机", open(games.get(id)).tvGameState.getText().toString());
        }

        // Game 8 is changed in place inside games before it is cached. A video plus three phone
        // images make four banner pages, and with help_url set to "" the visible button only
        // toasts and starts no activity.
        GameDataBean.GameBean h5 = games.get(8);
        h5.setVideo_url("http://server.example:6688/v.mp4");
        h5.setPhone1_url("http://server.example:6688/xs-image/p1.png");
        h5.setPhone2_url("http://server.example:6688/xs-image/p2.png");
        h5.setPhone3_url("http://server.example:6688/xs-image/p3.png");
        h5.setHelp_url("");
        GameActivity web = open(h5);
        assertEquals("该游戏非本平台运营", web.tvGameState.getText().toString());
        assertEquals("立即游戏", web.btnConnect.getText().toString());
        assertEquals(View.VISIBLE, web.btnConnect.getVisibility());
        assertEquals(4, pages(web));
        // other was opened earlier with game 9 and still has no banner pages after the later open
        // calls.
        assertEquals(0, pages(other));
        click(web.btnConnect);
        assertEquals("暂未获取该游戏详情~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void missingCachedGameShowsErrorAndConnectOnlyToasts() {
        // With the key removed the activity has no game: it toasts at creation, and its connect
        // button only toasts and starts nothing.
        ACache.get(RuntimeEnvironment.getApplication()).remove(MySatatic.ACache_Look_Game);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals("获取游戏数据失败", ShadowToast.getTextOfLatestToast());
        click(game.btnConnect);
        assertEquals("暂未获取该游戏详情~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
