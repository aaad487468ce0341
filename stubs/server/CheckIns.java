// Stands in for the check-in part of the app's PHP backend: CheckInStatus.php (the user's total points,
// the current run of days checked in, capped at the 7 the app shows, and whether today is done), CheckIn.php
// (once a day) and CheckInRecord.php (every day checked in).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static server.WeatherServer.fail;
import static server.WeatherServer.ok;

final class CheckIns {
    private final Scores scores;
    /** Days checked in ("yyyy-MM-dd") per user. */
    private final Map<Integer, Set<String>> days = new HashMap<>();

    CheckIns(Scores scores) {
        this.scores = scores;
    }

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("CheckInStatus", q -> {
            Set<String> d = days(q);
            LocalDate today = LocalDate.now(WeatherServer.clock()), day = d.contains(today.toString()) ? today : today.minusDays(1);
            int run = 0;
            for (; d.contains(day.toString()); day = day.minusDays(1)) run++;
            return ok().fluentPut("data", new JSONObject(true).fluentPut("score_num", scores.total(q.num("user_id")))
                    .fluentPut("continuous_days", Math.min(run, 7)).fluentPut("today_is_check", d.contains(today.toString())));
        });
        r.put("CheckIn", q -> days(q).add(LocalDate.now(WeatherServer.clock()).toString()) ? ok() : fail(9001, "already checked in today"));
        r.put("CheckInRecord", q -> {
            JSONArray a = new JSONArray();
            for (String day : days(q)) a.add(new JSONObject().fluentPut("create_time", day));
            return ok().fluentPut("data", a);
        });
    }

    private Set<String> days(WeatherServer.Req q) {
        if (q.num("user_id") <= 0) throw new IllegalArgumentException("not logged in");
        return days.computeIfAbsent(q.num("user_id"), k -> new TreeSet<>());
    }
}
