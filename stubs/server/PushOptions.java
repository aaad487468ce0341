// Stands in for the push-option part of the app's PHP backend: GetPushOptionByRegisterId.php,
// SetPushOptionStatusSimple.php, SetPushOptionCitySimple.php, SetDailyPushTimeSimple.php, AddPushOptionSimple.php,
// SetPushOptionSimple.php and DeletePushOptionSimple.php. Options belong to a device (dev_id; status 0 = on,
// 1 = off). A device gets its two daily options (type 0 at 08:00 and type 1 at 18:00, on, in the language's
// default city) the first time it asks. When `type` asks for 0 or 1 the answer is one summary
// {daily_weather_city_id, daily_weather_status, daily_weather: [{id, type, listen_time_start}]}; otherwise (the
// alarms, type 2) it is the device's options of the asked types and statuses, each with all PushOptionModel fields.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.WeatherServer.fail;
import static server.WeatherServer.lang;
import static server.WeatherServer.ok;

final class PushOptions {
    private final Map<String, Integer> devices = new HashMap<>();
    /** Options by id: {id, device_id, city_id, type, date_type, listen_time_start, listen_time_end, push_advance_time, weather_code, status, tag, create_time, update_time}. */
    private final Map<Integer, JSONObject> options = new LinkedHashMap<>();
    private int nextId = 1;

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("GetPushOptionByRegisterId", this::list);
        r.put("SetPushOptionStatusSimple", q -> set(q.str("optionId"), "status", q.num("status")));
        r.put("SetPushOptionCitySimple", q -> set(q.str("optionId"), "city_id", q.num("cityId")));
        r.put("SetDailyPushTimeSimple", q -> set(q.str("optionId"), "listen_time_start", q.num("pushTime")));
        r.put("AddPushOptionSimple", q -> {
            JSONObject alarm = new JSONObject().fluentPut("status", q.num("status"));
            fill(alarm, q, "push_advance_time");
            option(device(q), q.num("type"), 0, 0).putAll(alarm);
            return ok();
        });
        r.put("SetPushOptionSimple", q -> {
            if (!options.containsKey(q.num("option_id"))) return fail(9001, "no option " + q.num("option_id"));
            fill(options.get(q.num("option_id")), q, "push_time");
            return ok();
        });
        r.put("DeletePushOptionSimple", q -> options.remove(q.num("option_id")) != null ? ok() : fail(9001, "no option " + q.num("option_id")));
    }

    private JSONObject list(WeatherServer.Req q) {
        int device = device(q);
        if (options.values().stream().noneMatch(o -> o.getIntValue("device_id") == device && o.getIntValue("type") == 0)) {
            String l = lang(q.str("wDb"));
            int city = l.equals("chn") ? 11 : l.equals("vnm") ? 614 : 654;
            option(device, 0, city, 480);
            option(device, 1, city, 1080);
        }
        List<String> types = List.of(q.str("type").split(",")), statuses = List.of(q.str("status").split(","));
        List<JSONObject> mine = options.values().stream().filter(o -> o.getIntValue("device_id") == device).toList();
        JSONArray out = new JSONArray();
        if (types.contains("0") || types.contains("1")) {
            JSONArray daily = new JSONArray();
            JSONObject morning = null;
            for (JSONObject o : mine) {
                if (o.getIntValue("type") == 0) morning = o;
                if (o.getIntValue("type") <= 1) {
                    daily.add(new JSONObject(true).fluentPut("id", o.get("id")).fluentPut("type", o.get("type"))
                            .fluentPut("listen_time_start", o.get("listen_time_start")));
                }
            }
            out.add(new JSONObject(true).fluentPut("daily_weather_city_id", morning.get("city_id"))
                    .fluentPut("daily_weather_status", morning.getIntValue("status") == 0).fluentPut("daily_weather", daily));
        } else {
            for (JSONObject o : mine) if (types.contains(o.getString("type")) && statuses.contains(o.getString("status"))) out.add(o);
        }
        return ok().fluentPut("pushOptionResult", out);
    }

    private int device(WeatherServer.Req q) {
        if (q.str("dev_id").isEmpty()) throw new IllegalArgumentException("no dev_id");
        return devices.computeIfAbsent(q.str("dev_id"), k -> devices.size() + 1);
    }

    private JSONObject option(int device, int type, int city, int start) {
        String now = WeatherServer.now("yyyy-MM-dd HH:mm:ss");
        JSONObject o = new JSONObject(true).fluentPut("id", nextId).fluentPut("device_id", device).fluentPut("city_id", city)
                .fluentPut("type", type).fluentPut("date_type", 0).fluentPut("listen_time_start", start).fluentPut("listen_time_end", start)
                .fluentPut("push_advance_time", 1).fluentPut("weather_code", 0).fluentPut("status", 0).fluentPut("tag", "")
                .fluentPut("create_time", now).fluentPut("update_time", now);
        options.put(nextId++, o);
        return o;
    }

    /** Sets the alarm fields from the request; the advance time comes as push_advance_time (add) or push_time (edit). */
    private static void fill(JSONObject o, WeatherServer.Req q, String advanceKey) {
        for (String k : new String[]{"weather_code", "date_type", "listen_time_start", "listen_time_end", "city_id"}) o.put(k, q.num(k));
        o.fluentPut("push_advance_time", q.num(advanceKey)).fluentPut("tag", q.str("tag")).put("update_time", WeatherServer.now("yyyy-MM-dd HH:mm:ss"));
    }

    /** Sets key on each option of a comma list of ids. */
    private JSONObject set(String ids, String key, int value) {
        int n = 0;
        for (String id : ids.split(",")) {
            JSONObject o = id.trim().matches("\\d+") ? options.get(Integer.parseInt(id.trim())) : null;
            if (o != null) {
                o.fluentPut(key, value).put("update_time", WeatherServer.now("yyyy-MM-dd HH:mm:ss"));
                n++;
            }
        }
        return n > 0 ? ok() : fail(9001, "no option " + ids);
    }
}
