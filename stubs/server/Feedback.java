// Stands in for the feedback part of the app's PHP backend: AddFeedbackSimple.php keeps each message
// (content, optional e-mail, language) with its time.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.WeatherServer.ok;

final class Feedback {
    private final List<JSONObject> messages = new ArrayList<>();

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("AddFeedbackSimple", q -> {
            if (q.str("content").trim().isEmpty()) throw new IllegalArgumentException("no content");
            messages.add(new JSONObject(true).fluentPutAll(q.p).fluentPut("create_time", WeatherServer.now("yyyy-MM-dd HH:mm:ss")));
            return ok();
        });
    }
}
