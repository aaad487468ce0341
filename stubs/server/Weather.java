// Stands in for the weather part of the app's PHP backend: TwentyTwoData.php, GetCityWeatherEveryhour.php
// and GetCityRealWeather.php. There is no weather source here, so the weather is computed from the city's
// latitude φ and longitude λ (degrees, from the app's <lang>city.json, id = array index; lat/lon
// parameters win) and the time, with this one formula:
//   for an instant t (epoch seconds) the city's solar time is s = t + 240·λ; from s take the day of year d,
//   the hour h (0..24) and the day count D = s / 86400; then
//   w     = sin(2π·D/6 + π·λ/60 + π·φ/45)                                  passing weather, -1 dry .. 1 wet
//   T     = 30 − 0.4·|φ| − 0.35·φ·cos(2π·(d+10)/365) + 4·cos(2π·(h−15)/24) − 2·w           °C
//   rh    = 65 + 25·w + 8·cos(2π·(h−3)/24)                                 %
//   prec  = 5·max(0, w − 0.2)   mm per hour;   pop = 50 + 50·w   % chance of rain
//   p     = 1013 − 12·w   hPa;   wind level = 1 + round(2.5 + 2.5·sin(2π·D/3 + π·λ/30))   (1..6)
//   wind direction = sector floor(8·frac(D/3 + λ/360)) of N, NE, E, SE, S, SW, W, NW
//   uv    = round(12·max(0, cos(2π·(h−12)/24))·(1 − |φ|/90)·(1 − 0.35·(w+1)))
//   aqi   = round(50 + |φ| + 40·sin(2π·D/4 + π·λ/20))
//   code  = of the keys of <lang>weatherPhenomena.json sorted (numbers by value), the first k = min(5, all),
//           index floor(k·(w+1)/2) capped at k−1 (the app's lists begin clear, partly cloudy, overcast,
//           showers, thunderstorm, so the last two, w > 0.2, are the hours with rain)
//   day: t_max = T at 15:00, t_min = T at 03:00, the rest at 12:00 (am) and 18:00 (pm); sunrise/sunset =
//   12 ∓ acos(−tan φ·tan δ)·12/π hours with δ = 23.44°·sin(2π·(d−81)/365).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.lang.Math.*;
import static server.WeatherServer.lang;
import static server.WeatherServer.ok;
import static server.WeatherServer.txt;

final class Weather {
    private static final String[][] DIRECTIONS = {
            {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"},
            {"Bắc", "Đông Bắc", "Đông", "Đông Nam", "Nam", "Tây Nam", "Tây", "Tây Bắc"},
            {"N", "NE", "E", "SE", "S", "SW", "W", "NW"}};
    private final Map<String, JSONObject> assets = new HashMap<>();

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("TwentyTwoData", this::twentyTwoData);
        r.put("GetCityWeatherEveryhour", this::everyhour);
        r.put("GetCityRealWeather", this::real);
    }

    /** The values of the formula at one instant. */
    private static final class Wx {
        double t, rh, prec, p, w;
        int wind, dir, uv, aqi, pop;
        String code;
    }

    private static Wx at(double la, double lo, long t, List<String> codes) {
        double s = t + 240 * lo, dd = s / 86400, h = (s - floor(dd) * 86400) / 3600;
        int d = LocalDate.ofEpochDay((long) floor(dd)).getDayOfYear();
        Wx x = new Wx();
        x.w = sin(2 * PI * dd / 6 + PI * lo / 60 + PI * la / 45);
        x.t = 30 - 0.4 * abs(la) - 0.35 * la * cos(2 * PI * (d + 10) / 365) + 4 * cos(2 * PI * (h - 15) / 24) - 2 * x.w;
        x.rh = 65 + 25 * x.w + 8 * cos(2 * PI * (h - 3) / 24);
        x.prec = 5 * max(0, x.w - 0.2);
        x.pop = (int) round(50 + 50 * x.w);
        x.p = 1013 - 12 * x.w;
        x.wind = 1 + (int) round(2.5 + 2.5 * sin(2 * PI * dd / 3 + PI * lo / 30));
        double f = dd / 3 + lo / 360;
        x.dir = (int) floor(8 * (f - floor(f)));
        x.uv = (int) round(12 * max(0, cos(2 * PI * (h - 12) / 24)) * (1 - abs(la) / 90) * (1 - 0.35 * (x.w + 1)));
        x.aqi = (int) round(50 + abs(la) + 40 * sin(2 * PI * dd / 4 + PI * lo / 20));
        int k = min(5, codes.size());
        x.code = codes.get(min(k - 1, (int) floor(k * (x.w + 1) / 2)));
        return x;
    }

    private JSONObject asset(String name) throws IOException {
        String path = Paths.get(System.getProperty("weathernow.assets", "src/main/assets"), name).toString();
        if (!assets.containsKey(path)) assets.put(path, JSON.parseObject(Files.readString(Paths.get(path))));
        return assets.get(path);
    }

    /** {latitude, longitude} of the city whose id is the parameter idKey; lat/lon parameters win. */
    private double[] place(WeatherServer.Req r, String l, String idKey) throws IOException {
        JSONArray cities = asset(l + "city.json").getJSONArray("data");
        int id = r.num(idKey);
        if (id < 0 || id >= cities.size()) throw new IllegalArgumentException("no city " + id);
        JSONObject c = cities.getJSONObject(id);
        String la = r.str("lat").isEmpty() ? c.getString("latitude") : r.str("lat");
        String lo = r.str("lon").isEmpty() ? c.getString("longitude") : r.str("lon");
        return new double[]{Double.parseDouble(la), Double.parseDouble(lo)};
    }

    private List<String> codes(String l) throws IOException {
        List<String> codes = new ArrayList<>(asset(l + "weatherPhenomena.json").keySet());
        codes.sort(Comparator.comparing(k -> String.format("%20s", k)));
        return codes;
    }

    private static long instant(LocalDate day, double lo, int hour) {
        return day.toEpochDay() * 86400 + hour * 3600L - (long) (240 * lo);
    }

    private static String hm(double hours) {
        int m = (int) round(hours * 60);
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    private static String f1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /** One day: an observation row (keys of observe[]) or a forecast row (keys of fifteen_day_datas[]). */
    private static JSONObject day(LocalDate day, double[] c, List<String> codes, String l, boolean observed) {
        double la = c[0], lo = c[1];
        Wx am = at(la, lo, instant(day, lo, 12), codes), pm = at(la, lo, instant(day, lo, 18), codes);
        double decl = toRadians(23.44 * sin(2 * PI * (day.getDayOfYear() - 81) / 365));
        double half = acos(max(-1, min(1, -tan(toRadians(la)) * tan(decl)))) * 12 / PI;
        JSONObject o = new JSONObject(true)
                .fluentPut("t_min", "" + round(at(la, lo, instant(day, lo, 3), codes).t))
                .fluentPut("t_max", "" + round(at(la, lo, instant(day, lo, 15), codes).t))
                .fluentPut("sunrise", hm(12 - half)).fluentPut("sunset", hm(12 + half))
                .fluentPut("p", "" + round(am.p)).fluentPut("rh", "" + round(am.rh));
        if (observed) {
            return o.fluentPut("date", day.toString()).fluentPut("prec", "" + am.pop)
                    .fluentPut("wind_level", "" + am.wind).fluentPut("wp", am.code).fluentPut("wp_pm", pm.code);
        }
        int li = l.equals("chn") ? 0 : l.equals("vnm") ? 1 : 2;
        return o.fluentPut("datatime", day.format(DateTimeFormatter.BASIC_ISO_DATE))
                .fluentPut("cwp_am", am.code).fluentPut("cwp_pm", pm.code).fluentPut("prec_pop", "" + am.pop)
                .fluentPut("wind_am", txt(l, am.wind + " 级", "Cấp " + am.wind, "Class " + am.wind))
                .fluentPut("wd_am", DIRECTIONS[li][am.dir]);
    }

    /** Yesterday's observation and 15 days of forecast from today. */
    private JSONObject twentyTwoData(WeatherServer.Req r) throws IOException {
        String l = lang(r.str("wDb"));
        double[] c = place(r, l, "cityid");
        List<String> codes = codes(l);
        LocalDate today = LocalDate.now(WeatherServer.clock());
        JSONArray days = new JSONArray();
        for (int k = 0; k < 15; k++) days.add(day(today.plusDays(k), c, codes, l, false));
        JSONObject forecast = new JSONObject(true).fluentPut("city_id", "" + r.num("cityid")).fluentPut("fifteen_day_datas", days);
        return ok().fluentPut("observe", new JSONArray().fluentAdd(day(today.minusDays(1), c, codes, l, true)))
                .fluentPut("forecast", new JSONArray().fluentAdd(forecast));
    }

    /** 48 hourly rows from the full hour before the client's time ("Y-M-D H:m:s", local). */
    private JSONObject everyhour(WeatherServer.Req r) throws IOException {
        String l = lang(r.str("wDb"));
        double[] c = place(r, l, "cid");
        List<String> codes = codes(l);
        LocalDateTime from = (r.str("time").isEmpty() ? LocalDateTime.now(WeatherServer.clock())
                : LocalDateTime.parse(r.str("time"), DateTimeFormatter.ofPattern("u-M-d H:m:s")))
                .truncatedTo(ChronoUnit.HOURS).minusHours(1);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 48; i++) {
            LocalDateTime hour = from.plusHours(i);
            long t = hour.atZone(ZoneId.systemDefault()).toEpochSecond();
            Wx x = at(c[0], c[1], t, codes);
            rows.add(new JSONObject(true).fluentPut("timestamp", t).fluentPut("time", String.format("%02d:00", hour.getHour()))
                    .fluentPut("temperature", "" + round(x.t)).fluentPut("wp", x.code).fluentPut("wind_lv", "" + x.wind));
        }
        return ok().fluentPut("cityId", "" + r.num("cid")).fluentPut("data", rows);
    }

    /** The weather now; for chn also the nowcast code (the next hour's) as amendNowwcode. */
    private JSONObject real(WeatherServer.Req r) throws IOException {
        String l = lang(r.str("wDb"));
        double[] c = place(r, l, "cid");
        List<String> codes = codes(l);
        long t = WeatherServer.clock().millis() / 1000;
        Wx x = at(c[0], c[1], t, codes);
        JSONObject d = new JSONObject(true).fluentPut("city_id", r.num("cid")).fluentPut("tem", f1(x.t))
                .fluentPut("wp", x.code).fluentPut("rh", "" + round(x.rh)).fluentPut("aqi", x.aqi)
                .fluentPut("uv", "" + x.uv).fluentPut("wind_level", x.wind).fluentPut("prec_1h", f1(x.prec));
        if (l.equals("chn")) d.put("amendNowwcode", at(c[0], c[1], t + 3600, codes).code);
        return ok().fluentPut("data", d);
    }
}
