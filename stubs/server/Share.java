// Stands in for the share part of the app's PHP backend: AddShareSimple.php keeps the shared weather card
// (city, date, temperatures, texts, background, message) under its token, for the share page to show.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static server.WeatherServer.ok;

final class Share {
    /** Shares by token: the parameters sent, and create_time. */
    private final Map<String, JSONObject> shares = new HashMap<>();

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("AddShareSimple", q -> {
            if (q.str("token").isEmpty()) throw new IllegalArgumentException("no token");
            shares.put(q.str("token"), new JSONObject(true).fluentPutAll(q.p).fluentPut("create_time", WeatherServer.now("yyyy-MM-dd HH:mm:ss")));
            return ok();
        });
    }
}
