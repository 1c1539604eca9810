/*
 * Stand-in for the data and rules of the app's own backend (the api/ endpoints of utils/MySatatic):
 * users, tokens, redeem codes, sign-in, the points shop and its orders, feedback and user icons,
 * in memory, seeded from data.json. Field names are those the app's beans read; code is text,
 * "200" on success. Every method runs under the store's lock.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps every account, token, redeem code, shop item, order, feedback entry and icon in memory,
 * with each public entry point synchronized on the store. `call` first turns the body into a JSON
 * object, or an empty one if it cannot be parsed. It then looks up the token issued by `login` and
 * refuses the endpoints in `WITH_TOKEN` when there is no matching user, before handing the request
 * to one handler per endpoint name. Read-only endpoints return sections of the seed object as they
 * are. Handlers that change state build their reply from the same code-and-message map, sometimes
 * with the current user attached. `addCode` and `ban` let an admin create redeem codes and bans
 * outside the request path.
 */
class Store implements BackendServer.Admin {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String PAST = "1970-01-01 00:00:00";
    private static final int SIGN_IN_POINTS = 10;
    private static final List<String> WITH_TOKEN = Arrays.asList("getServer1", "getServer2", "upUserData",
            "upPassword", "useCodes", "signIn", "getByShopList", "buyShop", "getByShopLog", "addByFeedback");

    static class User {
        int id;
        String phone;
        String email;
        String password;
        String nickname;
        int vip;
        String vip_end_time;
        int score;
        String reg_time;
        String banned_time;
        String ban_speak_time;
        transient String signed_day;
    }

    static class Item {
        int id;
        String names;
        int types;
        int numbers;
        int score;
    }

    static class Order {
        int id;
        String names;
        int score;
        int types;
        String times;
        transient int user_id;
    }

    static class Code {
        int vip;
        int days;
        boolean used;
    }

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final List<Item> shop;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<Integer, byte[]> icons = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    Store(JsonObject data) {
        this.data = data;
        this.shop = gson.fromJson(data.get("shop"), new TypeToken<List<Item>>() {
        }.getType());
    }

    /** Answers api/{name} for the token (may be null) and the request body (JSON text, may be empty). */
    synchronized String call(String name, String token, String requestBody) {
        JsonObject body = parse(requestBody);
        User user = token == null ? null : tokens.get(token);
        if (WITH_TOKEN.contains(name) && user == null) {
            return answer("401", "请先登录");
        }
        switch (name) {
            case "getXsUrl":
                return ok("xs", data.get("xs"));
            case "getVersion":
                return ok("versions", data.get("versions"));
            case "getByQq":
                return ok("qq", data.get("qq"));
            case "getSlide":
                return ok("slide", data.get("slide"));
            case "getByMessage":
                return ok("list", data.get("message"));
            case "getGame":
                return ok("game", games(number(body, "types")));
            case "getServer1":
                return ok("list", data.get("server1"));
            case "getServer2":
                return ok("list", data.get("server2"));
            case "getByShopList":
                return ok("list", shop);
            case "register":
                return register(body);
            case "login":
                return login(body);
            case "upUserData":
                return upUserData(user, body);
            case "upPassword":
                return upPassword(user, body);
            case "useCodes":
                return useCodes(user, body);
            case "signIn":
                return signIn(user);
            case "buyShop":
                return buyShop(user, body);
            case "getByShopLog":
                return shopLog(user);
            case "addByFeedback":
                return addFeedback(user, body);
            default:
                return answer("404", "接口不存在");
        }
    }

    /** The PNG uploaded by user {id}, or null. */
    synchronized byte[] icon(String id) {
        try {
            return icons.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public synchronized void addCode(String code, int vip, int days) {
        Code c = new Code();
        c.vip = vip;
        c.days = days;
        codes.put(code, c);
    }

    @Override
    public synchronized void ban(String account, String until) {
        User user = find(account, account);
        if (user == null) {
            throw new IllegalArgumentException("no user with phone or e-mail " + account);
        }
        user.banned_time = until;
    }

    private String register(JsonObject body) {
        String phone = text(body, "phone");
        String email = text(body, "email");
        String password = text(body, "password");
        if ((phone == null && email == null) || password == null) {
            return answer("0", "请填写账号和密码");
        }
        if (find(phone, email) != null) {
            return answer("0", "该账号已被注册");
        }
        User user = new User();
        user.id = users.size() + 1;
        user.phone = phone;
        user.email = email;
        user.password = password;
        user.nickname = "用户" + user.id;
        user.reg_time = now();
        user.vip_end_time = user.reg_time;
        user.banned_time = PAST;
        user.ban_speak_time = PAST;
        users.add(user);
        return answer("200", "注册成功");
    }

    private String login(JsonObject body) {
        User user = find(text(body, "phone"), text(body, "email"));
        if (user == null) {
            return answer("404", "账号不存在");
        }
        if (!user.password.equals(text(body, "password"))) {
            return answer("0", "密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        Map<String, Object> answer = map("200", "登录成功");
        answer.put("user", user);
        answer.put("Authorization", token);
        return gson.toJson(answer);
    }

    private String upUserData(User user, JsonObject body) {
        String nickname = text(body, "nickname");
        String icon = text(body, "icon");
        if (nickname == null && icon == null) {
            return answer("0", "没有要修改的资料");
        }
        if (icon != null) {
            byte[] png;
            try {
                png = Base64.getDecoder().decode(icon.substring(icon.indexOf(',') + 1).replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                png = new byte[0];
            }
            if (png.length == 0) {
                return answer("0", "头像格式错误");
            }
            icons.put(user.id, png);
        }
        if (nickname != null) {
            user.nickname = nickname;
        }
        return withUser("修改成功", user);
    }

    private String upPassword(User user, JsonObject body) {
        if (!user.password.equals(text(body, "password"))) {
            return answer("0", "原密码错误");
        }
        String newPassword = text(body, "new_password");
        if (newPassword == null) {
            return answer("0", "新密码不能为空");
        }
        user.password = newPassword;
        return answer("200", "修改成功");
    }

    private String useCodes(User user, JsonObject body) {
        String key = text(body, "codes");
        Code code = key == null ? null : codes.get(key);
        if (code == null) {
            return answer("0", "兑换码不存在");
        }
        if (code.used) {
            return answer("0", "兑换码已被使用");
        }
        code.used = true;
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime end = LocalDateTime.parse(user.vip_end_time, TIME);
        if (end.isBefore(now)) {
            end = now;
            user.vip = 0;
        }
        user.vip = Math.max(user.vip, code.vip);
        user.vip_end_time = end.plusDays(code.days).format(TIME);
        return withUser("兑换成功", user);
    }

    private String signIn(User user) {
        String today = LocalDate.now().toString();
        if (today.equals(user.signed_day)) {
            return answer("0", "今天已经签到过了");
        }
        user.signed_day = today;
        user.score += SIGN_IN_POINTS;
        return withUser("签到成功", user);
    }

    private String buyShop(User user, JsonObject body) {
        int shopId = number(body, "shopId");
        Item item = null;
        for (Item i : shop) {
            if (i.id == shopId) {
                item = i;
            }
        }
        if (item == null) {
            return answer("0", "商品不存在");
        }
        if (item.numbers <= 0) {
            return answer("0", "库存不足");
        }
        if (user.score < item.score) {
            return answer("0", "乐豆不足");
        }
        user.score -= item.score;
        item.numbers--;
        Order order = new Order();
        order.id = orders.size() + 1;
        order.user_id = user.id;
        order.names = item.names;
        order.score = item.score;
        order.types = 0;
        order.times = now();
        orders.add(order);
        return withUser("兑换成功", user);
    }

    private String shopLog(User user) {
        List<Order> mine = new ArrayList<>();
        for (Order order : orders) {
            if (order.user_id == user.id) {
                mine.add(order);
            }
        }
        return ok("list", mine);
    }

    private String addFeedback(User user, JsonObject body) {
        String content = text(body, "content");
        if (content == null) {
            return answer("0", "反馈内容不能为空");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", user.id);
        entry.addProperty("content", content);
        String times = text(body, "times");
        entry.addProperty("times", times != null ? times : now());
        feedback.add(entry);
        return answer("200", "反馈成功");
    }

    private JsonArray games(int types) {
        JsonArray list = new JsonArray();
        for (JsonElement game : data.getAsJsonArray("game")) {
            if (game.getAsJsonObject().get("types").getAsInt() == types) {
                list.add(game);
            }
        }
        return list;
    }

    private User find(String phone, String email) {
        for (User user : users) {
            if ((phone != null && phone.equals(user.phone)) || (email != null && email.equals(user.email))) {
                return user;
            }
        }
        return null;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
            return null;
        }
        return value.getAsString();
    }

    private static int number(JsonObject body, String key) {
        try {
            return text(body, key) == null ? -1 : body.get(key).getAsInt();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> map(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private String answer(String code, String message) {
        return gson.toJson(map(code, message));
    }

    private String ok(String key, Object value) {
        Map<String, Object> answer = map("200", "请求成功");
        answer.put(key, value);
        return gson.toJson(answer);
    }

    private String withUser(String message, User user) {
        Map<String, Object> answer = map("200", message);
        answer.put("user", user);
        return gson.toJson(answer);
    }
}
