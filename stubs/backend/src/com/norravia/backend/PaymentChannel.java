package com.norravia.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the payment channel behind /pay_charge: it only creates and keeps charge objects
 * (the shape the app hands to its Ping++ stand-in). No charge is ever paid, so no money is credited.
 */
class PaymentChannel {
    private final List<Map<String, Object>> charges = new ArrayList<>();

    Map<String, Object> createCharge(String uid, int yuan, String channel, String orderNum) {
        int n = charges.size() + 1;
        long now = System.currentTimeMillis();
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("u_id", uid);
        meta.put("order_num", orderNum);
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("id", "ch_" + n);
        charge.put("object", "charge");
        charge.put("created", now / 1000);
        charge.put("livemode", false);
        charge.put("paid", false);
        charge.put("app", "app_stub");
        charge.put("channel", channel);
        charge.put("order_no", "C" + now + n);
        charge.put("amount", yuan * 100L);
        charge.put("currency", "cny");
        charge.put("subject", "账户充值");
        charge.put("body", "充值" + yuan + "元");
        charge.put("metadata", meta);
        charges.add(charge);
        return charge;
    }
}
