// Stands in for the points part of the app's PHP backend: ChangeUserScore.php and the task list it scores
// against. Each user's earned scores (task, points, time) are kept for the task list, the points history
// and the check-in panel. Task ids are the ones the app sends: 1 daily open/login, 2 share, 3 Facebook
// login/bind, 4 phone bind; repeat_type 1 = once a day, 0 = once.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.WeatherServer.ok;

final class Scores {
    /** description and title are chn, vnm, eng; a title heads a group of tasks ("" = no header). */
    record Task(int id, int score, int repeat, String[] description, String[] title) {
    }

    static final List<Task> TASKS = List.of(
            new Task(1, 5, 1, new String[]{"每日登录", "Đăng nhập mỗi ngày", "Daily login"},
                    new String[]{"每日任务", "Nhiệm vụ hằng ngày", "Daily tasks"}),
            new Task(2, 10, 1, new String[]{"分享天气", "Chia sẻ thời tiết", "Share the weather"}, new String[]{"", "", ""}),
            new Task(3, 50, 0, new String[]{"绑定Facebook", "Liên kết Facebook", "Link Facebook"},
                    new String[]{"新手任务", "Nhiệm vụ người mới", "New user tasks"}),
            new Task(4, 50, 0, new String[]{"绑定手机", "Liên kết số điện thoại", "Link a phone number"}, new String[]{"", "", ""}));

    /** Earned scores per user, oldest first: {task_id, score_num, create_time "yyyy-MM-dd HH:mm:ss"}. */
    final Map<Integer, List<JSONObject>> earned = new HashMap<>();

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("ChangeUserScore", q -> {
            int user = q.num("userId");
            if (user <= 0) throw new IllegalArgumentException("no user");
            int added = 0;
            for (String id : q.str("taskIdList").split(",")) {
                for (Task t : TASKS) {
                    if (String.valueOf(t.id()).equals(id.trim()) && !done(user, t)) {
                        earned.computeIfAbsent(user, k -> new ArrayList<>()).add(new JSONObject(true).fluentPut("task_id", t.id())
                                .fluentPut("score_num", t.score()).fluentPut("create_time", WeatherServer.now("yyyy-MM-dd HH:mm:ss")));
                        added += t.score();
                    }
                }
            }
            return ok().fluentPut("status_txt", "+" + added);
        });
    }

    /** Whether the user earned the task in its current period (today, or ever for once-only tasks). */
    boolean done(int user, Task t) {
        String today = WeatherServer.now("yyyy-MM-dd");
        for (JSONObject e : earned.getOrDefault(user, List.of())) {
            if (e.getIntValue("task_id") == t.id() && (t.repeat() == 0 || e.getString("create_time").startsWith(today))) return true;
        }
        return false;
    }

    int total(int user) {
        int sum = 0;
        for (JSONObject e : earned.getOrDefault(user, List.of())) sum += e.getIntValue("score_num");
        return sum;
    }
}
