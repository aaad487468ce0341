// Stands in for the task part of the app's PHP backend: SelectTaskList.php (the tasks, each with condition 1
// when the user earned it through ChangeUserScore in its period, and the user's total `score`) and
// SelectTaskLog.php (the user's points history, newest first).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import static server.WeatherServer.ok;
import static server.WeatherServer.txt;

final class Tasks {
    private final Scores scores;

    Tasks(Scores scores) {
        this.scores = scores;
    }

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("SelectTaskList", q -> {
            int user = q.num("userId");
            JSONArray data = new JSONArray();
            for (Scores.Task t : Scores.TASKS) {
                data.add(new JSONObject(true).fluentPut("id", t.id()).fluentPut("score_num", t.score()).fluentPut("repeat_type", t.repeat())
                        .fluentPut("description", pick(q, t.description())).fluentPut("condition", user > 0 && scores.done(user, t) ? 1 : 0)
                        .fluentPut("title", pick(q, t.title())));
            }
            return ok().fluentPut("data", data).fluentPut("score", scores.total(user));
        });
        r.put("SelectTaskLog", q -> {
            JSONArray data = new JSONArray();
            for (JSONObject e : scores.earned.getOrDefault(q.num("userId"), List.of())) {
                for (Scores.Task t : Scores.TASKS) {
                    if (t.id() == e.getIntValue("task_id")) {
                        data.add(0, new JSONObject(true).fluentPut("score_num", t.score()).fluentPut("description", pick(q, t.description()))
                                .fluentPut("create_time", e.getString("create_time")));
                    }
                }
            }
            return ok().fluentPut("data", data);
        });
    }

    private static String pick(WeatherServer.Req q, String[] chnVnmEng) {
        return txt(q.str("wDb"), chnVnmEng[0], chnVnmEng[1], chnVnmEng[2]);
    }
}
