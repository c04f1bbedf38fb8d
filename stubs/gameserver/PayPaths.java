/*
 * Part of the game-server stand-in (see GameServer): pay, the ChargeApi paths v1/pay/{check,order,report,status,deliver}.
 * Orders, their states and each account's charges of the month are kept in memory.
 */
package gameserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PayPaths {

    /** Order states, as OrderStatus names them. */
    public static final int CREATED = 0, DELIVERED = 2;

    public static class Order {
        public final String orderId, nid, zoneId, roleId, productId, price, chargeType;
        public volatile int status = CREATED;

        Order(String orderId, String nid, String zoneId, String roleId, String productId, String price, String chargeType) {
            this.orderId = orderId;
            this.nid = nid;
            this.zoneId = zoneId;
            this.roleId = roleId;
            this.productId = productId;
            this.price = price;
            this.chargeType = chargeType;
        }
    }

    /** Orders by id. */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The last order created (tests read its id: the SDK hands it only to the store). */
    public static volatile Order lastOrder;
    /** Charges of the month per account (nid): delivered orders' prices and reported amounts. */
    public static final Map<String, Double> monthCharges = new ConcurrentHashMap<>();
    /** The last v1/pay/report request's parameters. */
    public static volatile Map<String, String> lastReport;
    /**
     * Fault switch for tests: this many deliveries are carried out but their answers are lost (HTTP 500), as when
     * the connection drops after the server has delivered.
     */
    public static final AtomicInteger lostDeliverAnswers = new AtomicInteger();

    private static final AtomicLong orderSeq = new AtomicLong(900000000L);

    static void register(GameServer server) {
        server.route("/v1/pay/check", request -> {
            if (session(request) == null) {
                return GameServer.result(1007, "bad nid or token");
            }
            if (request.get("amount") == null) {
                return GameServer.result(1001, "missing amount");
            }
            JSONObject answer = GameServer.result(0, "success");
            answer.put("limit", limit(request, number(request.get("amount"))));
            return answer;
        });
        server.route("/v1/pay/report", request -> {
            if (session(request) == null) {
                return GameServer.result(1007, "bad nid or token");
            }
            if (request.get("amount") == null) {
                return GameServer.result(1001, "missing amount");
            }
            lastReport = request.params;
            // the limit of the charge just made, before it counts to the month
            int limit = limit(request, number(request.get("amount")));
            monthCharges.merge(request.get("nid"), number(request.get("amount")), Double::sum);
            JSONObject answer = GameServer.result(0, "success");
            answer.put("limit", limit);
            return answer;
        });
        server.route("/v1/pay/order", request -> {
            if (session(request) == null) {
                return GameServer.result(1007, "bad nid or token");
            }
            String nid = request.get("nid");
            if (request.get("productid") == null || request.get("chargetype") == null) {
                return GameServer.result(1001, "missing productid or chargetype");
            }
            String orderId = String.valueOf(orderSeq.incrementAndGet());
            Order order = new Order(orderId, nid, request.get("zoneid"), request.get("roleid"),
                    request.get("productid"), request.get("price"), request.get("chargetype"));
            orders.put(orderId, order);
            lastOrder = order;
            JSONObject extra = new JSONObject();
            if ("98".equals(order.chargeType) || "100".equals(order.chargeType)) {
                extra.put("qr_code", server.url() + "v1/pay/qr/" + orderId);
            }
            JSONObject info = new JSONObject();
            info.put("orderId", orderId);
            info.put("orderExtra", extra.toJSONString());
            info.put("payNotifyUrl", server.url() + "v1/pay/notify");
            info.put("sign", ConfigPaths.md5(orderId + order.productId + order.price));
            JSONObject answer = GameServer.result(0, "success");
            answer.put("orderinfo", info);
            return answer;
        });
        server.route("/v1/pay/status", request -> {
            if (session(request) == null) {
                return GameServer.result(1007, "bad nid or token");
            }
            Order order = request.get("orderid") == null ? null : orders.get(request.get("orderid"));
            if (order == null || !order.nid.equals(request.get("nid"))) {
                return GameServer.result(1301, "unknown order");
            }
            JSONObject answer = GameServer.result(0, "success");
            answer.put("orderId", order.orderId);
            answer.put("status", order.status);
            return answer;
        });
        server.route("/v1/pay/deliver", request -> {
            Order order = request.get("orderID") == null ? null : orders.get(request.get("orderID"));
            if (order == null) {
                return GameServer.result(1301, "unknown order");
            }
            JSONObject extdetail = parse(request.get("extdetail"));
            JSONObject purchase = extdetail == null ? null : parse(extdetail.getString("purchaseInfo"));
            if (purchase == null || !order.orderId.equals(purchase.getString("obfuscatedProfileId"))
                    || !order.productId.equals(request.get("productID"))) {
                return GameServer.result(1302, "purchase does not match the order");
            }
            synchronized (order) {
                if (order.status == DELIVERED) {
                    return GameServer.result(1303, "order already delivered");
                }
                order.status = DELIVERED;
            }
            monthCharges.merge(order.nid, number(order.price), Double::sum);
            if (lostDeliverAnswers.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                return new GameServer.Response(500, Collections.emptyMap(), new byte[0]);
            }
            return GameServer.result(0, "success");
        });
    }

    /**
     * 1 when the charge is over the limit for the age the client sends (unknown age: no limit):
     * under 8 none at all; 8..15 at most 50 a charge and 200 a month; 16..17 at most 100 a charge and 400 a month.
     */
    private static int limit(GameServer.Request request, double amount) {
        int age = (int) number(request.get("age"));
        if (!"1".equals(request.get("isreal")) || age <= 0 || age >= 18) {
            return 0;
        }
        if (age < 8) {
            return 1;
        }
        double month = request.get("nid") == null ? 0 : monthCharges.getOrDefault(request.get("nid"), 0d);
        double single = age < 16 ? 50 : 100;
        return amount > single || month + amount > single * 4 ? 1 : 0;
    }

    /** The logged-in account the request's nid and token name, or null. */
    private static AccountPaths.Account session(GameServer.Request request) {
        try {
            AccountPaths.Account account = AccountPaths.account(Long.parseLong(request.get("nid")));
            return account != null && account.token != null && account.token.equals(request.get("token")) ? account : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject parse(String text) {
        try {
            return text == null ? null : JSONObject.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
