// Stands in for the weather-bell part of the app's PHP backend: BellList.php (newest first, paged by page
// and page_count, only user_id's bells when it is given), BellAdd.php (new; uid, wDb and the fields a bell
// row shows: tag, city_id, weather_code, t, p, rh, wind, uv, empty ones left out), BellCommentList.php,
// BellCommentAdd.php, BellDelete.php (the owner's own bells only) and UpdateClickToTryTime.php (the first
// call's time per user, GMT+8, answered again afterwards). Bells are listed in the language they were added in,
// since city_id is an index into that language's city list.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.WeatherServer.fail;
import static server.WeatherServer.lang;
import static server.WeatherServer.ok;

final class Bells {
    private static final String[] FIELDS = {"weather_code", "t", "p", "rh", "wind", "uv"};
    private final Account account;
    /** Newest first: {id, user_id, tag, city_id, FIELDS..., lang, comments (newest first)}. */
    private final List<JSONObject> bells = new ArrayList<>();
    private int nextId = 1;

    Bells(Account account) {
        this.account = account;
    }

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("BellAdd", q -> {
            if (q.num("uid") <= 0 || q.str("tag").isEmpty()) throw new IllegalArgumentException("need uid and tag");
            JSONObject b = new JSONObject(true).fluentPut("id", nextId++).fluentPut("user_id", q.num("uid")).fluentPut("tag", q.str("tag"));
            if (!q.str("city_id").isEmpty()) b.put("city_id", q.num("city_id"));
            for (String f : FIELDS) { // numbers only: the list reads them as numbers; a bad one is a 9001
                if (!q.str(f).isEmpty() && !Double.isNaN(Double.parseDouble(q.str(f)))) b.put(f, q.str(f));
            }
            bells.add(0, b.fluentPut("lang", lang(q.str("wDb"))).fluentPut("comments", new JSONArray()));
            return ok();
        });
        r.put("BellList", q -> {
            List<Object> rows = new ArrayList<>();
            for (JSONObject b : bells) {
                if (b.getString("lang").equals(lang(q.str("wDb"))) && (q.str("user_id").isEmpty() || b.getIntValue("user_id") == q.num("user_id"))) {
                    JSONObject row = new JSONObject(true).fluentPutAll(b).fluentPut("com_count", b.getJSONArray("comments").size());
                    row.remove("comments");
                    row.remove("lang");
                    rows.add(withUser(row, row.getIntValue("user_id")));
                }
            }
            return ok().fluentPut("data", page(rows, q));
        });
        r.put("BellCommentList", q -> ok().fluentPut("data", page(bell(q).getJSONArray("comments"), q)));
        r.put("BellCommentAdd", q -> {
            if (q.str("content").isEmpty()) throw new IllegalArgumentException("no content");
            JSONObject c = new JSONObject(true).fluentPut("create_time", WeatherServer.now("yyyy.M.d")).fluentPut("content", q.str("content"));
            bell(q).getJSONArray("comments").add(0, withUser(c, q.num("user_id")));
            return ok();
        });
        r.put("BellDelete", q -> {
            JSONObject b = bell(q);
            if (b.getIntValue("user_id") != q.num("user_id")) return fail(9001, "not your bell");
            bells.remove(b);
            return ok();
        });
        r.put("UpdateClickToTryTime", q -> q.num("uid") <= 0 ? fail(9001, "not logged in") : ok().fluentPut("data",
                new JSONObject().fluentPut("try_time", account.tryTimes.computeIfAbsent(q.num("uid"), k -> WeatherServer.nowGmt8()))));
    }

    private JSONObject bell(WeatherServer.Req q) {
        for (JSONObject b : bells) if (b.getIntValue("id") == q.num("bell_id")) return b;
        throw new IllegalArgumentException("no bell " + q.str("bell_id"));
    }

    /** Adds the user's nickname and (when set) photo. */
    private JSONObject withUser(JSONObject o, int userId) {
        JSONObject u = account.users.get(userId);
        o.put("nickname", u == null ? "" : u.getString("nickname"));
        if (u != null && u.getString("photo").length() >= 4) o.put("photo", u.getString("photo"));
        return o;
    }

    /** Page `page` (from 1) of `page_count` rows; an empty page_count means all. */
    private static JSONArray page(List<Object> all, WeatherServer.Req q) {
        int count = q.str("page_count").isEmpty() ? all.size() : q.num("page_count");
        int from = Math.min(all.size(), Math.max(0, ((q.str("page").isEmpty() ? 1 : q.num("page")) - 1) * count));
        return new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + count))));
    }
}
