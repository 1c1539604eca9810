/*
 * Robolectric tests for the VIP screen (redeem codes, daily sign-in, code shop link), the points
 * shop and its order log, each against a fresh logged-in account on the BackendServer. Redeem
 * codes are added to the server at run time with BackendServer.addCode, under nanoTime-based names
 * so no two runs share one. Balances and VIP levels are read back through cachedUser, since each
 * successful action writes the server's updated user into ACache.
 */
package com.xs.online;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xs.online.bean.UserDataBean;
import com.xs.online.utils.ACache;
import com.xs.online.utils.MySatatic;
import com.xs.online.utils.RxToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.xs.online.TestSupport.click;
import static com.xs.online.TestSupport.clickForToast;
import static com.xs.online.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP screen (redeem codes, sign-in, code shop link), points shop and its order log. */
@RunWith(RobolectricTestRunner.class)
public class VipShopTest {

    private ACache cache;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        TestSupport.settingsCached();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // these screens toast through the context an earlier screen (MainActivity) gave RxToast
        RxToast.setContext(RuntimeEnvironment.getApplication());
        TestSupport.clicksEnabled();
    }

    @Test
    public void redeemCodesRaiseVipAndUnknownOrEmptyCodesAreRefused() throws Exception {
        TestSupport.loggedIn();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView level = vip.findViewById(R.id.tv_vip_name);
        assertEquals("普通会员", level.getText().toString());
        assertEquals("兑换码不能为空", redeem(vip, ""));
        // An unknown code is refused and the level label stays unchanged.
        assertEquals("兑换码不存在", redeem(vip, "never-added-" + System.nanoTime()));
        assertEquals("普通会员", level.getText().toString());

        String code = "V1-" + System.nanoTime();
        // The code added with level 1 is expected to raise the cached vip field from 0 to 1 and
        // change the level label.
        BackendServer.addCode(code, 1, 30);
        assertEquals("兑换码使用成功,欢迎您加入高级会员", redeem(vip, code));
        assertEquals("高级会员", level.getText().toString());
        assertTrue(((TextView) vip.findViewById(R.id.tv_vip_time)).getText().toString().endsWith("到期"));
        assertEquals(1, cachedUser().getVip());

        code = "V2-" + System.nanoTime();
        BackendServer.addCode(code, 2, 30);
        // Redeeming a level-2 code on an account already at level 1 raises it to 2.
        assertEquals("兑换码使用成功，尊贵的超级会员用户，欢迎您的加入", redeem(vip, code));
        assertEquals("超级会员", level.getText().toString());
        assertEquals(2, cachedUser().getVip());

        click(vip.findViewById(R.id.btn_shop));
        Intent web = shadowOf(vip).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://server.example:6688/code.html", web.getBundleExtra("url_data").getString("url"));
    }

    @Test
    public void signInAddsPointsOncePerDay() throws Exception {
        TestSupport.loggedIn();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // The first sign-in adds 10 points; a second one the same day is refused and the score
        // stays at 10.
        assertEquals("签到成功，本次获得10个乐豆！", clickForToast(vip.findViewById(R.id.btn_sing)));
        assertEquals(10, cachedUser().getScore());
        assertEquals("今天已经签到过了", clickForToast(vip.findViewById(R.id.btn_sing)));
        assertEquals(10, cachedUser().getScore());
    }

    @Test
    public void shopSellsForPointsOnlyAndLogsTheOrder() throws Exception {
        TestSupport.loggedIn();
        // Checked before any purchase, when the log is still empty and shows only a toast.
        assertEquals("暂时没有购买记录", emptyLogToast());

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ListView list = shop.findViewById(R.id.list_shop);
        // The product list is fetched over HTTP, so the test waits for the adapter.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        // Row views are built straight from the adapter; first is kept so its buy button can be
        // clicked again after the sign-in.
        View first = adapter.getView(0, null, list);
        assertEquals("专属头像框", text(first, R.id.tv_names));
        assertEquals("实物", text(first, R.id.tv_types));
        assertEquals("少量", text(first, R.id.tv_numbers));
        assertEquals("10", text(first, R.id.tv_score));
        assertEquals("VIP", text(adapter.getView(1, null, list), R.id.tv_types));
        assertEquals("不足", text(adapter.getView(2, null, list), R.id.tv_numbers));
        // A new account has 0 points against a price of 10, so the buy is refused and the score
        // stays 0.
        assertEquals("乐豆不足", clickForToast(first.findViewById(R.id.btn_buy)));
        assertEquals(0, cachedUser().getScore());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Signing in gives exactly 10 points, the item's price, so the same buy now succeeds and
        // the score goes 10 − 10 = 0.
        clickForToast(vip.findViewById(R.id.btn_sing));
        assertEquals("兑换成功", clickForToast(first.findViewById(R.id.btn_buy)));
        assertEquals(0, cachedUser().getScore());

        click(shop.findViewById(R.id.iv_order));
        Intent log = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopLogActivity.class.getName(), log.getComponent().getClassName());
        // The log is built from the intent the shop started, so any extras the shop passes reach
        // it.
        ListView orders = Robolectric.buildActivity(ShopLogActivity.class, log).setup().get().findViewById(R.id.list_shop_log);
        TestSupport.waitFor(() -> orders.getAdapter() != null);
        View order = orders.getAdapter().getView(0, null, orders);
        assertEquals("专属头像框", text(order, R.id.tv_names));
        assertEquals("10", text(order, R.id.tv_score));
        // The new order shows the product, its price and a pending-shipment status.
        assertEquals("等待发货", text(order, R.id.tv_types));
    }

    /** Opens the order log while it has no orders and returns the toast it shows. */
    private static String emptyLogToast() throws Exception {
        ShadowToast.reset();
        ShopLogActivity logActivity = Robolectric.buildActivity(ShopLogActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With no orders the adapter is never set; the toast is the only output.
        assertNull(((ListView) logActivity.findViewById(R.id.list_shop_log)).getAdapter());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Puts the code in the input field and returns the toast the redeem button leads to.
     */
    private String redeem(VipActivity vip, String code) throws Exception {
        ((EditText) vip.findViewById(R.id.et_code)).setText(code);
        return clickForToast(vip.findViewById(R.id.btn_code));
    }

    private UserDataBean.UserBean cachedUser() {
        return new Gson().fromJson(cache.getAsString(MySatatic.ACache_User), UserDataBean.UserBean.class);
    }
}
