/*
 * Exercises the pay and youth-charge routes through Game.call. setUp restarts Game and resets
 * BillingClient's test state before INIT, and tests then switch billing to paid or preload owned
 * items. PayPaths keeps the server's last order and last charge report, which tests compare with
 * route answers. unconsumed asks GFApi.checkUnconsume for purchases that are still owned. Unlike
 * AccountLoginTest.call, this call helper returns the last answer without asserting that one
 * exists, which the lost-answer case relies on.
 */
package com.beltador.gamelib.Plugin;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.beltador.oversea.GFApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.PayPaths;
import host.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay routes through paperRouter: PCPay, the oversea channel over the Play Billing stand-in, and the game server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    static final String BUY = "papersdk://api/pay/buy";

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Reset before INIT, so the paid or owned state set by an earlier test does not carry
        // over.
        BillingClient.resetForTest();
        Game.call(Game.INIT, Game.initJson());
    }

    /** Calls route (under papersdk://api/ unless a full url) with json (' for ") and returns its last answer. */
    static JSONObject call(String route, String json) throws InterruptedException {
        String url = route.startsWith("papersdk:") ? route : "papersdk://api/" + route;
        UnityPlayer.clearMessages();
        Game.call(url, json.replace('\'', '"'));
        // May return null when the route has not answered yet.
        return Game.last(url);
    }

    /**
     * Builds a buy body for gem_60 where price and money are equal. Only the age and the price
     * change between calls, which is enough to trigger the recharge limit.
     */
    static String buy(int age, String price) {
        return "{'zoneId':'z1','roleId':'r1','roleName':'Hero','age':" + age + ",'price':'" + price + "','currency':'USD',"
                + "'money':'" + price + "','productName':'Gems','productDesc':'a pile','channelProductId':'gem_60','payMethod':0}";
    }

    static void login() throws InterruptedException {
        assertEquals(0, call("account/login", "{'accountType':3}").getIntValue("ret"));
    }

    static List<Purchase> unconsumed() throws InterruptedException {
        List<Purchase> owned = new ArrayList<>();
        // The callback adds the owned purchases to the list. Game.settle runs before the list is
        // returned so that the callback has filled it.
        GFApi.checkUnconsume(owned::addAll);
        Game.settle();
        return owned;
    }

    @Test
    public void unpaidBuyCreatesTheOrderAndAnswersCancel_refusedWithoutLoginOrOverTheLimit() throws Exception {
        call("account/logout", "{}");
        assertEquals("not login", call(BUY, buy(20, "0.99")).getString("msg"));
        // Without a login, checkcharge answers ret -1, just as buy answered "not login".
        assertEquals(-1, call("youth/checkcharge", "{'zoneId':'z1','roleId':'r1','specifiedAge':1,'age':20,'preMoney':'1'}").getIntValue("ret"));

        login();
        // Keeping the previous order makes it possible to prove, by identity, that the buy created
        // a new one.
        PayPaths.Order before = PayPaths.lastOrder;
        JSONObject cancelled = call(BUY, buy(20, "0.99"));
        // Unpaid billing answers -2 "user cancel", yet the order already exists on the server with
        // status CREATED, and tradeStatus reports status 0.
        assertEquals(-2, cancelled.getIntValue("ret"));
        assertEquals("user cancel", cancelled.getString("msg"));
        PayPaths.Order order = PayPaths.lastOrder;
        assertNotSame(before, order);
        assertEquals("gem_60", order.productId);
        assertEquals("r1", order.roleId);
        assertEquals(PayPaths.CREATED, order.status);
        assertEquals(0, call("pay/tradeStatus", "{'orderId':'" + order.orderId + "'}").getIntValue("status"));
        // An unknown order id answers ret 1301.
        assertEquals(1301, call("pay/tradeStatus", "{'orderId':'1'}").getIntValue("ret"));

        // Age 12 with price 60 answers -10, and lastOrder is still the same object, so no order
        // was created for the refused buy.
        JSONObject over = call(BUY, buy(12, "60"));
        assertEquals(-10, over.getIntValue("ret"));
        assertEquals("Recharge exceeds the limit", over.getString("msg"));
        assertSame(order, PayPaths.lastOrder);
    }

    @Test
    public void paidBuyIsDeliveredAndConsumed_aRepeatedDeliveryAnswersAs1303() throws Exception {
        login();
        BillingClient.setPaidForTest(true);
        JSONObject paid = call(BUY, buy(20, "0.99"));
        assertEquals(paid.toString(), 0, paid.getIntValue("ret"));
        PayPaths.Order order = PayPaths.lastOrder;
        assertEquals(PayPaths.DELIVERED, order.status);
        assertTrue(unconsumed().isEmpty());
        JSONObject status = call("pay/tradeStatus", "{'orderId':'" + order.orderId + "'}");
        assertEquals(order.orderId, status.getString("orderId"));
        assertEquals(PayPaths.DELIVERED, status.getIntValue("status"));

        // the server delivers but its answer is lost: the SDK delivers again 3 s later and hears 1303
        PayPaths.lostDeliverAnswers.set(1);
        // With the delivery answer lost, the first buy gives no answer, although the server has
        // marked the order DELIVERED and the purchase is still unconsumed.
        assertEquals(null, call(BUY, buy(20, "0.99")));
        assertEquals(PayPaths.DELIVERED, PayPaths.lastOrder.status);
        assertEquals(1, unconsumed().size());
        // Idling the main looper for 3 s lets the delayed delivery retry run. It answers ret 0
        // with "success, 1303" and consumes the purchase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Game.settle();
        JSONObject again = Game.last(BUY);
        assertEquals(0, again.getIntValue("ret"));
        assertEquals("success, 1303", again.getString("msg"));
        assertTrue(unconsumed().isEmpty());
    }

    @Test
    public void buyingAnOwnedUnconsumedItemAnswersAFailure() throws Exception {
        login();
        BillingClient.setPaidForTest(true);
        BillingClient.ownForTest(Game.activity, "gem_60", "a1", "1");
        // When gem_60 is already owned and unconsumed, a paid buy answers -1.
        assertEquals(-1, call(BUY, buy(20, "0.99")).getIntValue("ret"));
    }

    @Test
    public void guestIsRefusedWhenTheServerConfigSaysSo() throws Exception {
        // INIT is run again after the config change so the SDK reads guest_recharge 0. The finally
        // block restores 1 even when an assertion fails.
        Game.server.config.put("guest_recharge", 0);
        try {
            Game.call(Game.INIT, Game.initJson());
            login();
            JSONObject refused = call(BUY, buy(20, "0.99"));
            assertEquals(-11, refused.getIntValue("ret"));
            assertEquals("No recharge for guest account", refused.getString("msg"));
        } finally {
            Game.server.config.put("guest_recharge", 1);
        }
    }

    @Test
    public void productInfoAndOrderComplete() throws Exception {
        // Asks for two item SKUs and an empty subscription list. The answer keeps the request
        // order, so index 1 is gem_300 with price "4".
        JSONObject info = call("pay/productinfo", "{'itemSkus':['gem_60','gem_300'],'subsSkus':[]}");
        assertEquals(0, info.getIntValue("ret"));
        JSONArray data = info.getJSONArray("data");
        assertEquals(2, data.size());
        assertEquals("gem_60", data.getJSONObject(0).getString("id"));
        assertEquals("60 Gems", data.getJSONObject(0).getString("name"));
        assertEquals("0.99", data.getJSONObject(0).getString("price"));
        assertEquals("USD", data.getJSONObject(0).getString("currency"));
        assertEquals("4", data.getJSONObject(1).getString("price"));

        assertEquals(0, call("pay/ordercomplete", "{}").getIntValue("ret"));
    }

    @Test
    public void checkChargeAndReportCharge() throws Exception {
        login();
        String check = "{'zoneId':'z1','roleId':'r1','specifiedAge':1,'age':12,'preMoney':'%s','currency':'USD'}";
        // At age 12, preMoney 30 answers limit 0 and preMoney 60 answers limit 1, while ret stays
        // 0 in the first call.
        JSONObject allowed = call("youth/checkcharge", String.format(check, "30"));
        assertEquals(0, allowed.getIntValue("ret"));
        assertEquals(0, allowed.getIntValue("limit"));
        assertEquals(1, call("youth/checkcharge", String.format(check, "60")).getIntValue("limit"));

        // money is sent as a number here. The server records the report under the lower-case keys
        // roleid and zoneid.
        JSONObject report = call("youth/reportcharge", "{'zoneId':'z1','roleId':'r1','platform':'2','specifiedAge':1,'age':12,'money':180}");
        assertEquals(0, report.getIntValue("ret"));
        assertEquals("r1", PayPaths.lastReport.get("roleid"));
        assertEquals("z1", PayPaths.lastReport.get("zoneid"));
    }

    @Test
    public void productInfoOfSubscriptionsOnly() throws Exception {
        // itemSkus is left out, and the data still holds the one subscription.
        JSONObject info = call("pay/productinfo", "{'subsSkus':['vip_month']}");
        assertEquals(0, info.getIntValue("ret"));
        assertEquals(1, info.getJSONArray("data").size());
        assertEquals("vip_month", info.getJSONArray("data").getJSONObject(0).getString("id"));
    }
}
