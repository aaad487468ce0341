// Stands in for the start-up part of the app's PHP backend: DeviceInit.php, UpdateGoogleToken.php,
// RecordLaunch.php, recordReferrer.php (device records by dev_id), GetUpdate.php (the system property
// weathernow.server.update = "<version_code>,<need_logout>,<is_alert>,<is_force>", read per request;
// default "1,false,false,false"), Logout.php, and the Google Play records AcknowledgeGooglePlaySubscription.php
// and CheckUserGoodsGrant.php.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static server.WeatherServer.fail;
import static server.WeatherServer.ok;

final class Launch {
    /** Devices by dev_id: the parameters they last sent, and their launch count. */
    private final Map<String, JSONObject> devices = new HashMap<>();
    /** Acknowledged purchases by token: {product, user}; user 0 until a user's grant check claims it. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("DeviceInit", this::record);
        r.put("UpdateGoogleToken", this::record);
        r.put("recordReferrer", this::record);
        r.put("RecordLaunch", q -> {
            JSONObject reply = record(q), d = devices.get(q.str("dev_id"));
            d.put("launches", d.getIntValue("launches") + 1);
            return reply;
        });
        r.put("GetUpdate", q -> update());
        r.put("Logout", q -> q.num("user_id") > 0 ? ok() : fail(9001, "not logged in"));
        r.put("AcknowledgeGooglePlaySubscription", q -> {
            if (q.str("token").isEmpty()) throw new IllegalArgumentException("no token");
            purchases.putIfAbsent(q.str("token"), new JSONObject().fluentPut("product", q.str("subscriptionId")).fluentPut("user", 0));
            return ok();
        });
        r.put("CheckUserGoodsGrant", this::grant);
    }

    /** Keeps the request's parameters on the device record of its dev_id. */
    private JSONObject record(WeatherServer.Req q) {
        if (q.str("dev_id").isEmpty()) throw new IllegalArgumentException("no dev_id");
        devices.computeIfAbsent(q.str("dev_id"), k -> new JSONObject()).putAll(q.p);
        return ok();
    }

    private static JSONObject update() {
        String[] v = System.getProperty("weathernow.server.update", "1,false,false,false").split(",");
        int code = Integer.parseInt(v[0].trim());
        return ok().fluentPut("data", new JSONObject(true).fluentPut("version_code", code)
                .fluentPut("need_logout", Boolean.parseBoolean(v[1].trim()))
                .fluentPut("is_alert", Boolean.parseBoolean(v[2].trim()))
                .fluentPut("is_force", Boolean.parseBoolean(v[3].trim()))
                .fluentPut("content_chn", "新版本 " + code + " 已发布，请更新。")
                .fluentPut("content_vnm", "Đã có phiên bản mới " + code + ", vui lòng cập nhật.")
                .fluentPut("content_eng", "Version " + code + " is out, please update."));
    }

    /**
     * The goods of goodsIdString the user holds: an acknowledged purchase of that product that is the
     * user's, or one no user has claimed yet (the acknowledgement carries no user), which becomes theirs.
     */
    private JSONObject grant(WeatherServer.Req q) {
        int user = q.num("userId");
        JSONArray granted = new JSONArray();
        for (String goods : q.str("goodsIdString").split(",")) {
            for (JSONObject p : purchases.values()) {
                if (p.getString("product").equals(goods) && (p.getIntValue("user") == user || p.getIntValue("user") == 0)) {
                    p.put("user", user);
                    granted.add(goods);
                    break;
                }
            }
        }
        return (granted.isEmpty() ? fail(9001, "no grant") : ok()).fluentPut("data", granted);
    }
}
