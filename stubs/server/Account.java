// Stands in for the account part of the app's PHP backend: LoginByZalo.php and ThreeLogin.php (Facebook)
// find or create the user by Zalo or Facebook id; UpdateUserInfo.php; UploadUserPhoto.php (multipart: the
// file is kept and served back at the path answered in `photo`); FacebookBind.php, FacebookUnbind.php;
// SelectPhone.php, SendSMS.php (makes a code, keeps it and prints it on the server's log) and
// ChangePhone.php. 9050 = phone or Facebook id bound to another user, 9052 = wrong SMS code.
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import static server.WeatherServer.fail;
import static server.WeatherServer.ok;

final class Account {
    /** Users by id: {id, sex, photo, nickname, phone ("0" = none, else country digits + number), zalo_id, facebook_id}. */
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /** Each user's first UpdateClickToTryTime (GMT+8), answered at login as try_time. */
    final Map<Integer, String> tryTimes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files;
    private final Random random = new Random();

    Account(Map<String, byte[]> files) {
        this.files = files;
    }

    void register(Map<String, WeatherServer.Endpoint> r) {
        r.put("LoginByZalo", q -> login(q, "zalo_id"));
        r.put("ThreeLogin", q -> login(q, "facebook_id"));
        r.put("UpdateUserInfo", q -> {
            user(q.num("uid")).fluentPut("nickname", q.str("nickname")).fluentPut("sex", q.num("sex")).fluentPut("photo", q.str("photo"));
            return ok();
        });
        r.put("UploadUserPhoto", q -> {
            if (q.file == null || q.file.length == 0) throw new IllegalArgumentException("no file");
            String path = "upload/photo/" + (files.size() + 1) + ".png";
            files.put(path, q.file);
            return ok().fluentPut("photo", path);
        });
        r.put("FacebookBind", q -> {
            JSONObject u = user(q.num("uid")), other = find("facebook_id", q.str("facebook_id"));
            if (other != null && other != u) return fail(9050, "Facebook account bound to another user");
            u.put("facebook_id", q.str("facebook_id"));
            return ok();
        });
        r.put("FacebookUnbind", q -> ok().fluentPut("data", reply(user(q.num("uid")).fluentPut("facebook_id", ""))));
        r.put("SelectPhone", q -> find("phone", phone(q)) != null ? fail(9050, "phone already registered") : ok());
        r.put("SendSMS", q -> {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone(q), code);
            System.out.println("WeatherServer SMS code for +" + phone(q) + ": " + code);
            return ok();
        });
        r.put("ChangePhone", q -> {
            JSONObject u = user(q.num("uid")), other = find("phone", phone(q));
            if (q.str("code").isEmpty() || !q.str("code").equals(smsCodes.get(phone(q)))) return fail(9052, "wrong code");
            if (other != null && other != u) return fail(9050, "phone already registered");
            smsCodes.remove(phone(q));
            return ok().fluentPut("data", reply(u.fluentPut("phone", phone(q))));
        });
    }

    private JSONObject login(WeatherServer.Req q, String idKey) {
        JSONObject u = find(idKey, q.str(idKey));
        if (u == null) {
            u = new JSONObject(true).fluentPut("id", users.size() + 1).fluentPut("sex", q.str("sex").equals("0") ? 0 : 1)
                    .fluentPut("photo", q.str("avatar")).fluentPut("nickname", q.str("username")).fluentPut("phone", "0")
                    .fluentPut("zalo_id", "").fluentPut("facebook_id", "").fluentPut(idKey, q.str(idKey));
            users.put(u.getInteger("id"), u);
        }
        return ok().fluentPut("data", reply(u));
    }

    /** The user with that value of key (none for an empty value). */
    JSONObject find(String key, String value) {
        if (value.isEmpty()) throw new IllegalArgumentException("no " + key);
        for (JSONObject u : users.values()) if (value.equals(u.getString(key))) return u;
        return null;
    }

    JSONObject user(int id) {
        if (!users.containsKey(id)) throw new IllegalArgumentException("no user " + id);
        return users.get(id);
    }

    private JSONObject reply(JSONObject u) {
        return new JSONObject(true).fluentPutAll(u).fluentPut("try_time", tryTimes.get(u.getInteger("id")));
    }

    private static String phone(WeatherServer.Req q) {
        if (q.str("phone").isEmpty()) throw new IllegalArgumentException("no phone");
        return q.str("nation_num").replaceAll("\\D", "") + q.str("phone");
    }
}
