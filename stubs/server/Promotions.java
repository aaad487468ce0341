// Stands in for the free-get promotion part of the app's PHP backend (Zalo, vnm): CheckZaloId.php creates or
// finds the order of that Zalo user for the goods and answers its id in `data`; CheckZaloIdPlus.php and
// CheckZaloIdIphone.php record one help per helper (Zalo id) and order and say how it went in status_txt,
// which the page shows; AddZaloActivityShareLog.php keeps a log of order shares.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.WeatherServer.fail;
import static server.WeatherServer.ok;
import static server.WeatherServer.txt;

final class Promotions {
    /** Orders by id: {id, user_id, zalo_id, goods_id, helpers (Zalo ids)}. */
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> shareLog = new ArrayList<>();

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("CheckZaloId", q -> {
            if (q.str("zalo_id").isEmpty() || q.str("goods_id").isEmpty()) throw new IllegalArgumentException("need zalo_id and goods_id");
            JSONObject order = null;
            for (JSONObject o : orders.values()) {
                if (o.getString("zalo_id").equals(q.str("zalo_id")) && o.getString("goods_id").equals(q.str("goods_id"))) order = o;
            }
            if (order == null) {
                order = new JSONObject(true).fluentPut("id", orders.size() + 1).fluentPut("user_id", q.num("user_id"))
                        .fluentPut("zalo_id", q.str("zalo_id")).fluentPut("goods_id", q.str("goods_id")).fluentPut("helpers", new JSONArray());
                orders.put(order.getInteger("id"), order);
            }
            return ok().fluentPut("data", order.getString("id"));
        });
        r.put("CheckZaloIdPlus", this::help);
        r.put("CheckZaloIdIphone", this::help);
        r.put("AddZaloActivityShareLog", q -> {
            shareLog.add(new JSONObject(true).fluentPutAll(q.p).fluentPut("create_time", WeatherServer.now("yyyy-MM-dd HH:mm:ss")));
            return ok();
        });
    }

    private JSONObject help(WeatherServer.Req q) {
        String l = q.str("wDb"), zalo = q.str("zalo_id");
        JSONObject o = q.str("order_id").matches("\\d+") ? orders.get(Integer.parseInt(q.str("order_id"))) : null;
        if (o == null) return fail(9001, txt(l, "订单不存在", "Không tìm thấy đơn hàng", "Order not found"));
        if (zalo.isEmpty()) throw new IllegalArgumentException("no zalo_id");
        if (zalo.equals(o.getString("zalo_id"))) {
            return fail(9001, txt(l, "不能为自己的订单助力", "Bạn không thể tự hỗ trợ đơn hàng của mình", "You cannot help your own order"));
        }
        JSONArray helpers = o.getJSONArray("helpers");
        if (helpers.contains(zalo)) return fail(9001, txt(l, "你已经助力过这个订单", "Bạn đã hỗ trợ đơn hàng này rồi", "You have already helped this order"));
        helpers.add(zalo);
        int n = helpers.size();
        return fail(9000, txt(l, "助力成功，已有 " + n + " 人助力", "Hỗ trợ thành công, đơn hàng đã có " + n + " lượt hỗ trợ",
                "Thanks for helping: the order has " + n + " helps"));
    }
}
