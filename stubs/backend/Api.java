/*
 * Stand-in for the endpoint handlers of the app's backend server (api.carservice.example), which
 * can't be had: one method per endpoint of the app's ApiUrls, answering in the envelope the
 * app's response models read ({status, errmsg, forced_message} plus each model's own keys) from
 * CarData (the data files) and UserData (what the app sent before).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Api {
    /** Status of a request that needs a logged-in user and has none. */
    static final int NOT_LOGGED_IN = 1001;
    /** Status of a login with a wrong SMS code (LoginResponse). */
    static final int SMS_CODE_ERROR = -2;
    static final int AUTH_EXPIRED = -300;
    /** Keys of a filter that a subscription or a list request may carry. */
    private static final String[] FILTER_KEYS = {"brand", "car_series", "price", "age", "mileage",
            "level", "gearbox", "displacement", "emission", "car_color", "brand_country",
            "fuel_type", "drive", "carload", "special_tags", "wd", "city"};

    final CarData data;
    final UserData users;
    /** The InfoC reports taken in, each its body's params (crc included) in order. */
    final List<Map<String, String>> reports = new ArrayList<>();
    /** "METHOD path" of each request refused for its signature, in order. */
    final List<String> refusedSignatures = new ArrayList<>();

    Api(CarData data, UserData users) {
        this.data = data;
        this.users = users;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("errmsg", "");
        return o;
    }

    static JsonObject error(int status, String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("errmsg", errmsg);
        return o;
    }

    /** Dispatches by path; null when the path is not served. */
    JsonObject handle(BackendServer.Req r) {
        String p = r.path;
        if ("/get_secret_token".equals(p)) {
            JsonObject o = ok();
            o.addProperty("secret_token", users.issueSecretToken());
            return o;
        }
        if ("/place/v2/suggestion".equals(p)) {
            return placeSuggestion(r);
        }
        if ("/index.php".equals(p) && "userlog_collect".equals(r.queryParams.get("c"))) {
            return report(r);
        }
        if (!signed(r)) {
            return error(AUTH_EXPIRED, "secret token expired");
        }
        if ("send_auth_sms".equals(r.get("method"))) {
            return sendSms(r);
        }
        if (p.startsWith("/share/trade")) {
            return shareTrade(r, p.substring("/share/trade".length()));
        }
        switch (p) {
            case "/search/list":
                return carList(r, false);
            case "/search/nearby":
                return carList(r, true);
            case "/search/extra":
                return searchExtra(r);
            case "/search/sold":
            case "/soldcar":
                return soldCars(r);
            case "/search/filter":
                return searchFilter(r);
            case "/brand_and_series":
                return brandAndSeries();
            case "/detail":
                return detail(r);
            case "/resource/cities/full":
                return citiesFull();
            case "/resource/cities":
                return cities();
            case "/resource/config/cache":
                return configCache();
            case "/resource/phone":
                return phones();
            case "/resource/wechat_token":
                return wechat();
            case "/resource/district_street":
                return districtStreet(r);
            case "/resource/models":
                return models(r);
            case "/resource/brand_series/tuanche":
                return tuanche(r);
            case "/resource/banners":
                return banners(r);
            case "/resource/skin":
                return skin(r);
            case "/headlines":
                return headlines(r);
            case "/portal":
                return portal(r);
            case "/recommend/list":
                return recommendList(r);
            case "/recommend/detail":
                return recommendDetail(r);
            case "/recommend/series":
                return recommendSeries(r);
            case "/recommend/daily":
                return daily(r);
            case "/recommend/daily/switch":
                return dailySwitch(r);
            case "/abtest/participate":
                return abtest(r);
            case "/activities":
                return activities(r);
            case "/patch":
                return patch(r);
            case "/push/register":
            case "/share/register":
                return register(r);
            case "/user/login/sms":
                return sendSms(r);
            case "/user/login/phone":
                return loginPhone(r);
            case "/user/login":
                return login(r);
            case "/user/autologin":
                return autologin(r);
            case "/user/logout":
                return logout(r);
            case "/user":
                return userInfo(r);
            case "/user/reminder":
                return reminder(r);
            case "/user/maintain":
                return maintain(r);
            case "/user/invitation":
                return invitation(r);
            case "/user/feedback":
                return feedback(r);
            case "/user/favorites":
                return favorites(r);
            case "/user/favorites/judgement":
                return favoriteJudgement(r);
            case "/comparisons":
                return comparisons(r);
            case "/user/browse":
                return browse(r);
            case "/user/offlinebrowse":
                return offlineBrowse(r);
            case "/user/statistics":
                return statistics(r);
            case "/user/subscriptions":
                return subscriptions(r);
            case "/user/subscriptions/detail":
                return subscriptionDetails(r);
            case "/user/discount_list":
                return discountList(r);
            case "/user/order_process":
                return orderProcess(r);
            case "/user/appointment_record":
                return appointmentRecords(r);
            case "/user/transaction":
                return transactions(r);
            case "/user/offer_record":
                return offerRecords(r);
            case "/user/sales":
                return sales(r);
            case "/user/sales/same_car":
                return sameCar(r);
            case "/user/price":
                return adjustPrice(r);
            case "/user/references":
                return references(r);
            case "/coupons":
                return coupons(r);
            case "/coupons/detail":
                return couponDetail(r);
            case "/coupons/generate":
                return generateCoupon(r);
            case "/coupons/consume":
                return consumeCoupon(r);
            case "/intent/c1":
                return submitC1(r);
            case "/intent/c1/extra":
                return submitC1Extra(r);
            case "/intent/c2/extra":
                return submitC2Extra(r);
            case "/intent/c2/appointment":
                return submitAppointment(r);
            case "/intent/c2/bargain":
                return submitBargain(r);
            case "/intent/c2/bargain/acceptance":
                return acceptOffer(r);
            case "/intent/c2/bargain/history":
                return bargainHistory(r);
            case "/intent/c2/buyer":
                return submitBuyer(r);
            case "/intent/c2/installment_base":
            case "/intent/c2/installment_extra":
                return submitInstallment(r, p.endsWith("extra"));
            case "/activity/join":
                return joinActivity(r);
            default:
                return null;
        }
    }

    // ================================================================ helpers

    /**
     * The app signs its params with the secret token (header "secret", and query "secret" for
     * GET and DELETE): HmacSHA256 over the params form-encoded in their order, each pair followed
     * by '&' (request.SignatureEncryptor). A form body is signed as sent; a GET or DELETE puts
     * the signed params after the common ones (and after "secret"), so the signed part is a
     * trailing run of the query's pairs. A request whose secret verifies under no token issued
     * here is refused (and counted), so the app fetches a new token and signs again.
     */
    private boolean signed(BackendServer.Req r) {
        String secret = r.headers.getFirst("secret");
        if (secret == null || secret.isEmpty()) {
            secret = r.queryParams.get("secret");
        }
        if (secret != null && !secret.isEmpty()) {
            if (r.body != null && !r.body.isEmpty()) {
                if (users.verifies(secret, r.body)) {
                    return true;
                }
            } else {
                List<String[]> pairs = r.queryPairs;
                int from = 0;
                for (int i = 0; i < pairs.size(); i++) {
                    if ("secret".equals(pairs.get(i)[0])) {
                        from = i + 1;
                    }
                }
                for (int start = from; start < pairs.size(); start++) {
                    StringBuilder sb = new StringBuilder();
                    for (String[] pair : pairs.subList(start, pairs.size())) {
                        sb.append(BackendServer.formEncode(pair[0])).append('=')
                                .append(BackendServer.formEncode(pair[1])).append('&');
                    }
                    if (users.verifies(secret, sb.toString())) {
                        return true;
                    }
                }
            }
        }
        synchronized (refusedSignatures) {
            refusedSignatures.add(r.method + " " + r.path);
        }
        System.out.println("[backend] " + r.method + " " + r.path + ": signature refused");
        return false;
    }

    /**
     * Stand-in for the InfoC log host (log.example/index.php?c=userlog_collect, reached when the
     * log address is sent here): a report is its form body, whose last param "crc" is the MD5 of
     * the other params' raw values as "key=value" joined with '&' in the order sent (sorted by
     * key). A report that verifies is kept; any other is refused.
     */
    private JsonObject report(BackendServer.Req r) {
        Map<String, String> report = new LinkedHashMap<>();
        StringBuilder signed = new StringBuilder();
        String crc = null;
        try {
            for (String[] pair : BackendServer.parseForm(r.body)) {
                if ("crc".equals(pair[0])) {
                    crc = pair[1];
                } else {
                    if (signed.length() > 0) {
                        signed.append('&');
                    }
                    signed.append(pair[0]).append('=').append(pair[1]);
                }
                report.put(pair[0], pair[1]);
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (crc == null || !crc.equalsIgnoreCase(UserData.md5Hex(signed.toString()))) {
            System.out.println("[backend] report refused: crc does not match");
            return error(1, "crc error");
        }
        synchronized (reports) {
            reports.add(report);
        }
        return ok();
    }

    /**
     * A link of the data files as the app takes it: a route (rrc://) or an outside address stays,
     * a path names a web page this server serves (BackendServer's /pages/).
     */
    private String link(String path) {
        if (path.isEmpty() || path.startsWith("rrc://") || path.startsWith("http")) {
            return path;
        }
        return data.image(path);
    }

    private UserData.User user(BackendServer.Req r) {
        return users.user(r.get("login_token"));
    }

    private static JsonObject notLoggedIn() {
        return error(NOT_LOGGED_IN, "请先登录");
    }

    /** The request's city; "全国" or none means every city. */
    private static String city(BackendServer.Req r) {
        String c = r.get("city");
        return c == null || c.isEmpty() || "全国".equals(c) ? null : c;
    }

    private static <T> List<T> page(List<T> list, int start, int rows) {
        int from = Math.max(0, Math.min(start, list.size()));
        int to = Math.max(from, Math.min(list.size(), from + Math.max(0, rows)));
        return new ArrayList<>(list.subList(from, to));
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** Car ids as sent: a JSON {"car_id":[...]}, a JSON array, or a comma list. */
    private static List<String> carIds(String value) {
        List<String> ids = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return ids;
        }
        if (value.startsWith("{") || value.startsWith("[")) {
            JsonElement e = new JsonParser().parse(value);
            JsonArray a = e.isJsonObject() ? e.getAsJsonObject().getAsJsonArray("car_id") : e.getAsJsonArray();
            if (a != null) {
                for (JsonElement x : a) {
                    ids.add(x.getAsString());
                }
            }
        } else {
            for (String s : value.split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(s.trim());
                }
            }
        }
        return ids;
    }

    private static Double number(String value) {
        try {
            return value == null ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The car of an intent answer (IntentResponse: base and owner_address), for the follow-up form. */
    private JsonObject withIntentCar(JsonObject o, String carId) {
        JsonObject car = data.car(carId);
        if (car != null && o.get("status").getAsInt() == 0) {
            JsonObject base = new JsonObject();
            base.addProperty("title", CarData.str(car, "title"));
            base.addProperty("price", CarData.num(car, "price"));
            base.addProperty("search_image_url", data.images(car).get(0));
            base.addProperty("licensed_city", CarData.str(car, "licensed_city"));
            o.add("base", base);
            o.addProperty("owner_address", CarData.str(car, "city") + CarData.str(car, "district"));
        }
        return o;
    }

    private JsonObject carSummaryShort(JsonObject car) {
        JsonObject o = new JsonObject();
        o.addProperty("id", CarData.str(car, "id"));
        o.addProperty("image_url", data.images(car).get(0));
        o.addProperty("title", CarData.str(car, "title"));
        o.addProperty("licensed_date", CarData.str(car, "licensed_date"));
        o.addProperty("mileage", CarData.num(car, "mileage"));
        o.addProperty("price", CarData.num(car, "price"));
        o.addProperty("sold", CarData.sold(car));
        return o;
    }

    private static double round1(double x) {
        return Math.round(x * 10) / 10.0;
    }

    // ================================================================ car lists

    private JsonObject carList(BackendServer.Req r, boolean nearby) {
        String city = city(r);
        List<JsonObject> found;
        List<String> nearCities = new ArrayList<>();
        if (nearby) {
            if (city == null) {
                return error(1, "缺少城市");
            }
            found = data.search(r.params, join(data.nearbyCities(city)));
        } else {
            found = data.search(r.params, city);
        }
        if (city != null) {
            for (String c : data.nearbyCities(city)) {
                if (!data.search(r.params, c).isEmpty()) {
                    nearCities.add(c);
                }
            }
        }
        int start = r.getInt("start", 0);
        JsonArray docs = new JsonArray();
        String logId = users.randomHex(8);
        for (JsonObject car : page(found, start, r.getInt("rows", 20))) {
            JsonObject doc = data.listDoc(car);
            doc.addProperty("traffic", nearby ? "nearby" : "list");
            doc.addProperty("log_id", logId);
            docs.add(doc);
        }
        JsonObject o = ok();
        o.addProperty("numFound", found.size());
        o.addProperty("start", start);
        o.addProperty("traffic", nearby ? "nearby" : "list");
        o.addProperty("log_id", logId);
        o.add("docs", docs);
        o.add("nearby", strings(nearCities));
        o.addProperty("solr_q", filterText(r.params));
        return o;
    }

    private static String filterText(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (String k : FILTER_KEYS) {
            if (p.get(k) != null && !p.get(k).isEmpty()) {
                sb.append(sb.length() > 0 ? " AND " : "").append(k).append(':').append(p.get(k));
            }
        }
        return sb.toString();
    }

    /** Related cars (same price/level range, any brand) and the series ranks of a filter. */
    private JsonObject searchExtra(BackendServer.Req r) {
        String city = city(r);
        List<JsonObject> exact = data.search(r.params, city);
        Map<String, String> relaxed = new HashMap<>(r.params);
        relaxed.remove("brand");
        relaxed.remove("car_series");
        relaxed.remove("wd");
        relaxed.remove("special_tags");
        List<JsonObject> related = data.search(relaxed, city);
        related.removeAll(exact);
        JsonObject o = ok();
        JsonArray docs = new JsonArray();
        for (JsonObject car : page(related, r.getInt("start", 0), r.getInt("rows", 20))) {
            docs.add(data.listDoc(car));
        }
        o.addProperty("numFound", related.size());
        o.addProperty("start", r.getInt("start", 0));
        o.add("docs", docs);
        o.add("series_rank", ranks(exact, r.get("price")));
        o.add("similar_series", ranks(related, r.get("price")));
        return o;
    }

    private JsonArray ranks(List<JsonObject> cars, String price) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : page(data.seriesCounts(cars), 0, 5)) {
            String[] bs = e.getKey().split("\t");
            JsonObject rank = new JsonObject();
            rank.addProperty("car_series", bs[1]);
            rank.addProperty("count", e.getValue());
            JsonObject filter = new JsonObject();
            filter.addProperty("brand", bs[0]);
            filter.addProperty("car_series", bs[1]);
            filter.addProperty("price", price == null ? "" : price);
            rank.add("filter", filter);
            out.add(rank);
        }
        return out;
    }

    private JsonObject soldCars(BackendServer.Req r) {
        List<JsonObject> sold = new ArrayList<>();
        for (JsonObject car : data.cars) {
            if (CarData.sold(car) && CarData.inCities(car, city(r)) && data.matches(car, r.params)) {
                sold.add(car);
            }
        }
        data.sort(sold, "licensed_date", "desc");
        JsonArray docs = new JsonArray();
        for (JsonObject car : page(sold, r.getInt("start", 0), r.getInt("rows", 20))) {
            docs.add(data.summary(car));
        }
        JsonObject o = ok();
        o.addProperty("numFound", sold.size());
        o.add("docs", docs);
        if ("/soldcar".equals(r.path)) {
            // the same-series trade history reads the list under this key
            o.add("sold_history", docs.deepCopy());
        }
        return o;
    }

    // ================================================================ filters, brands, cities

    private JsonArray named(String key) {
        JsonArray out = new JsonArray();
        JsonArray src = data.filters.getAsJsonArray(key);
        if (src != null) {
            for (JsonElement e : src) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    /** Brands as SearchFilterModel rows, the top ones first by cars on sale in the city. */
    private JsonObject brandLists(String city) {
        final Map<String, Integer> counts = new HashMap<>();
        for (JsonObject car : data.search(new HashMap<String, String>(), city)) {
            String b = CarData.str(car, "brand");
            counts.put(b, counts.containsKey(b) ? counts.get(b) + 1 : 1);
        }
        JsonArray all = new JsonArray();
        List<JsonObject> top = new ArrayList<>();
        for (JsonElement e : data.brands.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("name", CarData.str(b, "name"));
            m.addProperty("value", CarData.str(b, "name"));
            m.addProperty("first_char", CarData.str(b, "first_char"));
            JsonArray series = new JsonArray();
            for (JsonElement s : b.getAsJsonArray("series")) {
                series.add(CarData.str(s.getAsJsonObject(), "name"));
            }
            m.add("car_series", series);
            m.add("children", series.deepCopy());
            m.addProperty("hidden", city != null && !counts.containsKey(CarData.str(b, "name")) ? 1 : 0);
            all.add(m);
            if (b.get("top").getAsBoolean() || counts.containsKey(CarData.str(b, "name"))) {
                top.add(m);
            }
        }
        java.util.Collections.sort(top, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                Integer ca = counts.get(CarData.str(a, "name"));
                Integer cb = counts.get(CarData.str(b, "name"));
                return (cb == null ? 0 : cb) - (ca == null ? 0 : ca);
            }
        });
        JsonArray topArray = new JsonArray();
        for (JsonObject m : page(top, 0, 8)) {
            JsonObject hot = m.deepCopy();
            // Hot brands carry no first letter: the app files them under its own hot heading.
            hot.remove("first_char");
            topArray.add(hot);
        }
        JsonObject o = ok();
        o.add("brands", all);
        o.add("top_brands", topArray);
        return o;
    }

    private JsonObject brandAndSeries() {
        return brandLists(null);
    }

    private JsonObject searchFilter(BackendServer.Req r) {
        JsonObject o = brandLists(city(r));
        String[] keys = {"special_tags", "price", "age", "mileage", "level", "gearbox",
                "displacement", "emission", "car_color", "brand_country", "fuel_type", "drive",
                "carload", "star_config"};
        for (String k : keys) {
            o.add(k, named(k));
        }
        JsonObject tel = new JsonObject();
        tel.addProperty("buy", CarData.str(data.phones, "buyer"));
        tel.addProperty("sell", CarData.str(data.phones, "sale"));
        o.add("tel", tel);
        JsonArray groups = new JsonArray();
        for (JsonElement e : data.cities.getAsJsonArray("provinces")) {
            JsonObject g = new JsonObject();
            g.addProperty("name", CarData.str(e.getAsJsonObject(), "province"));
            g.add("city", e.getAsJsonObject().getAsJsonArray("city_list").deepCopy());
            groups.add(g);
        }
        o.add("city", groups);
        JsonArray dropDown = new JsonArray();
        for (JsonElement e : data.filters.getAsJsonArray("drop_down")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("url", "rrc://list?" + query(item.getAsJsonObject("filter")));
            dropDown.add(item);
        }
        o.add("drop_down", dropDown);
        JsonArray hot = new JsonArray();
        for (JsonElement e : data.filters.getAsJsonArray("hot_search")) {
            JsonObject s = new JsonObject();
            s.addProperty("name", e.getAsString());
            JsonObject filter = new JsonObject();
            filter.addProperty("wd", e.getAsString());
            s.add("filter", filter);
            s.addProperty("type", 0);
            hot.add(s);
        }
        o.add("hot_search", hot);
        JsonArray hotTags = new JsonArray();
        for (JsonElement e : data.filters.getAsJsonArray("hot_tags")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("url", "rrc://list?" + query(t.getAsJsonObject("filter")));
            t.addProperty("filter_info", t.getAsJsonObject("filter").toString());
            hotTags.add(t);
        }
        o.add("hot_tags", hotTags);
        return o;
    }

    private static String query(JsonObject filter) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue().getAsString());
        }
        return sb.toString();
    }

    private JsonObject citiesFull() {
        JsonObject o = ok();
        o.add("cities", data.cities.getAsJsonArray("provinces").deepCopy());
        return o;
    }

    /** The cities that have cars on sale. */
    private JsonObject cities() {
        List<String> list = new ArrayList<>();
        for (JsonObject car : data.cars) {
            if (!CarData.sold(car) && !list.contains(CarData.str(car, "city"))) {
                list.add(CarData.str(car, "city"));
            }
        }
        JsonObject o = ok();
        o.add("cities", strings(list));
        return o;
    }

    private JsonObject configCache() {
        JsonObject o = ok();
        o.add("cache", data.config.getAsJsonObject("cache").deepCopy());
        return o;
    }

    private JsonObject phones() {
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : data.phones.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    private JsonObject wechat() {
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : data.config.getAsJsonObject("wechat").entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /**
     * Stand-in for the map maker's place suggestion API (api.map.baidu.com/place/v2/suggestion,
     * reached when the maps host is sent here): the streets and districts of the region (of every
     * city held for 全国) whose names hold the query, placed around their city's centre, in that
     * API's keys.
     */
    private JsonObject placeSuggestion(BackendServer.Req r) {
        // Only query and region are read. Baidu's suggestion service requires an ak key and
        // answers with real places, but this stub answers status 0 whatever else is sent, gives no
        // results for an empty query, and places its results around a stored city centre.
        String query = r.has("query") ? r.get("query") : "";
        String region = r.get("region");
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "ok");
        JsonArray result = new JsonArray();
        // "全国" is every city held, each answer in its own city
        Set<String> cities = "全国".equals(region) ? data.cities.getAsJsonObject("districts").keySet()
                : Collections.singleton(region);
        for (String city : cities) {
            suggestIn(city, query, result);
        }
        o.add("result", result);
        return o;
    }

    /** Adds the places of the city whose names hold the query to result. */
    private void suggestIn(String city, String query, JsonArray result) {
        JsonArray districts = city == null ? null : data.cities.getAsJsonObject("districts").getAsJsonArray(city);
        JsonArray center = city == null ? null : data.cities.getAsJsonObject("centers").getAsJsonArray(city);
        if (query.isEmpty() || districts == null || center == null) {
            return;
        }
        for (int i = 0; i < districts.size(); i++) {
            JsonObject d = districts.get(i).getAsJsonObject();
            String district = CarData.str(d, "district");
            List<String> names = new ArrayList<>();
            if (district.contains(query)) {
                names.add(district + "区");
            }
            for (JsonElement street : d.getAsJsonArray("streets")) {
                if (street.getAsString().contains(query) || district.contains(query)) {
                    names.add(street.getAsString());
                }
            }
            for (int j = 0; j < names.size(); j++) {
                JsonObject item = new JsonObject();
                item.addProperty("name", names.get(j));
                item.addProperty("city", city);
                item.addProperty("district", district);
                item.addProperty("business", "");
                item.addProperty("uid", Integer.toHexString((city + names.get(j)).hashCode()));
                JsonObject location = new JsonObject();
                // districts spread round the centre, their places a little apart
                double angle = 2 * Math.PI * i / districts.size();
                location.addProperty("lat", center.get(0).getAsDouble() + 0.05 * Math.sin(angle) + 0.002 * j);
                location.addProperty("lng", center.get(1).getAsDouble() + 0.05 * Math.cos(angle) + 0.002 * j);
                item.add("location", location);
                result.add(item);
            }
        }
    }

    private JsonObject districtStreet(BackendServer.Req r) {
        JsonArray d = data.cities.getAsJsonObject("districts").getAsJsonArray(r.get("city"));
        if (d == null) {
            return error(1, "不支持的城市");
        }
        // in the keys DistrictStreetResponse reads, ids numbered in the order listed
        JsonArray districts = new JsonArray();
        for (int i = 0; i < d.size(); i++) {
            JsonObject src = d.get(i).getAsJsonObject();
            JsonObject district = new JsonObject();
            district.addProperty("district_id", i + 1);
            district.addProperty("district_name", CarData.str(src, "district"));
            JsonArray streets = new JsonArray();
            JsonArray names = src.getAsJsonArray("streets");
            for (int j = 0; names != null && j < names.size(); j++) {
                JsonObject street = new JsonObject();
                street.addProperty("street_id", (i + 1) * 100 + j + 1);
                street.addProperty("street_name", names.get(j).getAsString());
                streets.add(street);
            }
            district.add("streets", streets);
            districts.add(district);
        }
        JsonObject o = ok();
        o.add("districts", districts);
        return o;
    }

    private JsonObject models(BackendServer.Req r) {
        JsonObject series = data.series(r.get("car_series"));
        if (series == null) {
            return error(1, "车系不存在");
        }
        Map<Integer, JsonArray> byYear = new LinkedHashMap<>();
        for (JsonElement e : series.getAsJsonArray("models")) {
            JsonObject m = e.getAsJsonObject();
            int year = m.get("year").getAsInt();
            if (!byYear.containsKey(year)) {
                byYear.put(year, new JsonArray());
            }
            JsonObject item = new JsonObject();
            item.addProperty("model_name", CarData.str(m, "model_name"));
            item.addProperty("model_id", m.get("model_id").getAsInt());
            byYear.get(year).add(item);
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : byYear.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("year", e.getKey());
            g.add("model_list", e.getValue());
            groups.add(g);
        }
        JsonObject o = ok();
        o.add("models", groups);
        return o;
    }

    /**
     * The brands and series of the group purchase in the request's city: those with cars on sale
     * there (every brand and series for no city or "全国").
     */
    private JsonObject tuanche(BackendServer.Req r) {
        String city = city(r);
        List<String> onSale = new ArrayList<>();
        for (JsonObject car : data.search(new HashMap<String, String>(), city)) {
            onSale.add(CarData.str(car, "brand") + "/" + CarData.str(car, "car_series"));
        }
        JsonArray brands = new JsonArray();
        for (JsonElement e : data.brands.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject brand = new JsonObject();
            brand.addProperty("brand_id", b.get("tuanche_brand_id").getAsInt());
            brand.addProperty("name", CarData.str(b, "name"));
            brand.addProperty("first_char", CarData.str(b, "first_char"));
            JsonArray series = new JsonArray();
            for (JsonElement s : b.getAsJsonArray("series")) {
                if (city != null && !onSale.contains(CarData.str(b, "name") + "/"
                        + CarData.str(s.getAsJsonObject(), "name"))) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("series_id", s.getAsJsonObject().get("tuanche_series_id").getAsInt());
                item.addProperty("name", CarData.str(s.getAsJsonObject(), "name"));
                series.add(item);
            }
            if (city != null && series.size() == 0) {
                continue;
            }
            brand.add("series", series);
            brands.add(brand);
        }
        JsonObject o = ok();
        o.add("brands", brands);
        return o;
    }

    // ================================================================ home

    /**
     * The tab-bar skin on now, for app versions within its range: dates around today, image
     * paths made absolute. Outside its range the answer carries no skin.
     */
    private JsonObject skin(BackendServer.Req r) {
        JsonObject skin = data.banners.getAsJsonObject("skin").deepCopy();
        JsonObject o = ok();
        String sv = r.get("sv");
        if (sv != null && (compareVersions(sv, CarData.str(skin, "begin_version")) < 0
                || compareVersions(sv, CarData.str(skin, "end_version")) > 0)) {
            return o;
        }
        o.addProperty("id", skin.get("id").getAsInt());
        o.addProperty("begin_time", daysFromNow(-skin.get("days_before").getAsInt()));
        o.addProperty("end_time", daysFromNow(skin.get("days_after").getAsInt()));
        o.addProperty("begin_version", CarData.str(skin, "begin_version"));
        o.addProperty("end_version", CarData.str(skin, "end_version"));
        for (JsonElement e : skin.getAsJsonArray("buttons")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("img_url", data.image(CarData.str(b, "img_url")));
        }
        o.add("buttons", skin.getAsJsonArray("buttons"));
        JsonObject bar = skin.getAsJsonObject("tab_bar");
        for (JsonElement e : bar.getAsJsonArray("icons")) {
            JsonObject icon = e.getAsJsonObject();
            icon.addProperty("img_press_up", data.image(CarData.str(icon, "img_press_up")));
            icon.addProperty("img_press_down", data.image(CarData.str(icon, "img_press_down")));
        }
        JsonObject pictures = bar.getAsJsonObject("background_pictures");
        for (String side : new String[]{"background_left", "background_middle", "background_right"}) {
            pictures.addProperty(side, data.image(CarData.str(pictures, side)));
        }
        o.add("tab_bar", bar);
        return o;
    }

    private JsonObject banners(BackendServer.Req r) {
        String city = city(r);
        JsonArray forCities = data.banners.getAsJsonObject("for_cities").getAsJsonArray("list");
        boolean served = city == null || forCities.contains(new com.google.gson.JsonPrimitive(city));
        JsonObject o = ok();
        JsonArray banners = new JsonArray();
        for (JsonElement e : data.banners.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            // the home carousel's banners (positions 1 and 2) only where served, others everywhere
            if (served || b.get("banner_pos").getAsInt() > 2) {
                b.addProperty("img_url", data.image(CarData.str(b, "img_url")));
                b.addProperty("banner_link", link(CarData.str(b, "banner_link")));
                b.addProperty("isAd", false);
                b.addProperty("motion_id", "banner_" + CarData.str(b, "banner_pos") + "_" + CarData.str(b, "type"));
                banners.add(b);
            }
        }
        o.add("banners", banners);
        JsonArray splash = new JsonArray();
        for (JsonElement e : data.banners.getAsJsonArray("start_up_image")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("image_url", data.image(CarData.str(s, "image_url")));
            s.addProperty("url", link(CarData.str(s, "url")));
            s.addProperty("start_date", daysFromNow(-s.remove("days_before").getAsInt()));
            s.addProperty("end_date", daysFromNow(s.remove("days_after").getAsInt()));
            s.addProperty("isAd", false);
            s.addProperty("motion_id", "splash_" + CarData.str(s, "tag"));
            splash.add(s);
        }
        o.add("start_up_image", splash);
        JsonArray bottom = new JsonArray();
        for (JsonElement e : data.banners.getAsJsonArray("bottom_module")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("image_url", data.image(CarData.str(b, "image_url")));
            b.addProperty("url", link(CarData.str(b, "url")));
            bottom.add(b);
        }
        o.add("bottom_module", bottom);
        return o;
    }

    private static String daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return CarData.format(c.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    private JsonObject headlines(BackendServer.Req r) {
        String city = r.has("city") ? r.get("city") : CarData.str(data.cities, "default_city");
        List<JsonObject> onSale = data.search(new HashMap<String, String>(), city);
        int fresh = 0;
        double min = Double.MAX_VALUE;
        List<String> brandNames = new ArrayList<>();
        for (JsonObject car : onSale) {
            if (CarData.num(car, "days_on_sale") < 7) {
                fresh++;
            }
            min = Math.min(min, CarData.num(car, "price"));
            if (!brandNames.contains(CarData.str(car, "brand"))) {
                brandNames.add(CarData.str(car, "brand"));
            }
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : data.headlines.getAsJsonArray("headlines")) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            String title = CarData.str(h, "title");
            if (onSale.isEmpty() && title.contains("{")) {
                continue;
            }
            title = title.replace("{city}", city).replace("{count}", String.valueOf(fresh))
                    .replace("{brand_count}", String.valueOf(brandNames.size()))
                    .replace("{min_price}", String.valueOf(min));
            h.addProperty("title", title);
            h.addProperty("url", link(CarData.str(h, "url").replace("{city}", BackendServer.formEncode(city))));
            items.add(h);
        }
        JsonObject o = ok();
        o.addProperty("count", items.size());
        o.add("data", items);
        return o;
    }

    /**
     * The home page info (FetchHomeInfoCtrl): the hot tags in their grid positions, the articles,
     * the buy/sell buttons (the buy one counts the cars on sale in the city) and the service block.
     */
    private JsonObject portal(BackendServer.Req r) {
        JsonObject portal = data.config.getAsJsonObject("portal");
        JsonObject o = ok();
        JsonArray tags = new JsonArray();
        JsonArray hotTags = data.filters.getAsJsonArray("hot_tags");
        for (int i = 0; i < hotTags.size(); i++) {
            JsonObject t = hotTags.get(i).getAsJsonObject().deepCopy();
            t.addProperty("pos", i);
            tags.add(t);
        }
        o.add("hot_tags", tags);
        JsonArray docs = new JsonArray();
        for (JsonElement e : portal.getAsJsonArray("documents")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("image_url", data.image(CarData.str(d, "image_url")));
            d.addProperty("url", link(CarData.str(d, "url")));
            d.addProperty("list_url", link(CarData.str(d, "list_url")));
            docs.add(d);
        }
        o.add("documents", docs);
        int onSale = data.search(new HashMap<String, String>(), city(r)).size();
        JsonArray jumps = new JsonArray();
        for (JsonElement e : portal.getAsJsonArray("jump_info")) {
            JsonObject j = e.getAsJsonObject().deepCopy();
            j.addProperty("desc", CarData.str(j, "desc").replace("{count}", String.valueOf(onSale)));
            jumps.add(j);
        }
        o.add("jump_info", jumps);
        JsonArray assume = new JsonArray();
        for (JsonElement e : portal.getAsJsonArray("assume_info")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("image_url", data.image(CarData.str(a, "image_url")));
            a.addProperty("url", link(CarData.str(a, "url")));
            assume.add(a);
        }
        o.add("assume_info", assume);
        return o;
    }

    /**
     * Cars on sale in the city; for a user with browse records or favourites the series seen
     * there come first.
     */
    private JsonObject recommendList(BackendServer.Req r) {
        final List<String> liked = new ArrayList<>();
        List<JsonObject> ordered = recommended(r, liked);
        JsonArray list = new JsonArray();
        for (JsonObject car : page(ordered, 0, 10)) {
            JsonObject o = data.summary(car);
            boolean personal = liked.contains(CarData.str(car, "car_series"));
            o.addProperty("recmd", personal ? "browsed_series" : "popular");
            list.add(o);
        }
        JsonObject o = ok();
        o.add("recommend", list);
        o.addProperty("type", liked.isEmpty() ? 0 : 1);
        return o;
    }

    /**
     * The recommended cars of the last days (RecommendDetailListActivity): the cars that
     * recommendList picks, grouped by the day they were published, newest day first.
     */
    private JsonObject recommendDetail(BackendServer.Req r) {
        List<String> liked = new ArrayList<>();
        java.util.TreeMap<String, JsonArray> days =
                new java.util.TreeMap<>(java.util.Collections.<String>reverseOrder());
        for (JsonObject car : recommended(r, liked)) {
            String day = CarData.format(data.publishDate(car), "yyyy-MM-dd");
            if (!days.containsKey(day)) {
                if (days.size() >= 7 && day.compareTo(days.lastKey()) < 0) {
                    continue;
                }
                days.put(day, new JsonArray());
                if (days.size() > 7) {
                    days.remove(days.lastKey());
                }
            }
            JsonObject o = data.listDoc(car);
            boolean personal = liked.contains(CarData.str(car, "car_series"));
            o.addProperty("recmd", personal ? "browsed_series" : "popular");
            o.addProperty("type", liked.isEmpty() ? 0 : 1);
            days.get(day).add(o);
        }
        JsonArray detail = new JsonArray();
        for (Map.Entry<String, JsonArray> e : days.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("recommend_date", e.getKey());
            d.add("recommend", e.getValue());
            detail.add(d);
        }
        JsonObject o = ok();
        o.add("recommend_detail", detail);
        return o;
    }

    /** Cars in the city, most watched first; the series the user saw (put in liked) lead. */
    private List<JsonObject> recommended(BackendServer.Req r, List<String> liked) {
        String city = city(r);
        UserData.User u = user(r);
        if (u != null) {
            List<String> seen = new ArrayList<>(u.browse);
            seen.addAll(u.favorites.keySet());
            for (String id : seen) {
                JsonObject car = data.car(id);
                if (car != null && !liked.contains(CarData.str(car, "car_series"))) {
                    liked.add(CarData.str(car, "car_series"));
                }
            }
        }
        List<JsonObject> cars = data.search(new HashMap<String, String>(), city);
        data.sort(cars, "concern_num", "desc");
        List<JsonObject> ordered = new ArrayList<>();
        for (JsonObject car : cars) {
            if (liked.contains(CarData.str(car, "car_series"))) {
                ordered.add(car);
            }
        }
        for (JsonObject car : cars) {
            if (!ordered.contains(car)) {
                ordered.add(car);
            }
        }
        return ordered;
    }

    /** The cheapest car of each series in the city, with its down payment and month fee. */
    private JsonObject recommendSeries(BackendServer.Req r) {
        List<JsonObject> cars = data.search(new HashMap<String, String>(), city(r));
        data.sort(cars, "price", "asc");
        List<String> seen = new ArrayList<>();
        JsonArray series = new JsonArray();
        double percent = data.config.getAsJsonObject("installment").get("down_percent").getAsDouble();
        for (JsonObject car : cars) {
            String name = CarData.str(car, "car_series");
            if (seen.contains(name) || seen.size() >= 3) {
                continue;
            }
            seen.add(name);
            JsonObject s = new JsonObject();
            s.addProperty("series_name", name);
            s.addProperty("img", data.images(car).get(0));
            s.addProperty("b_pinyin", CarData.str(car, "brand"));
            s.addProperty("s_pinyin", name);
            s.addProperty("brand_name", CarData.str(car, "brand"));
            JsonObject link = new JsonObject();
            link.addProperty("brand", CarData.str(car, "brand"));
            link.addProperty("car_series", name);
            s.add("link", link);
            JsonObject c = new JsonObject();
            c.addProperty("id", CarData.str(car, "id"));
            c.addProperty("encrypt_id", Integer.toHexString(CarData.str(car, "id").hashCode()));
            c.addProperty("title", CarData.str(car, "title"));
            double down = round1(CarData.num(car, "price") * percent);
            c.addProperty("down_payment", down);
            c.addProperty("month_fee", String.valueOf(monthFee(CarData.num(car, "price") - down, 36)));
            s.add("car", c);
            series.add(s);
        }
        JsonObject body = new JsonObject();
        body.addProperty("title", "首付低至" + (int) (percent * 100) + "%");
        body.addProperty("guide_doc", "更多车型");
        body.add("guide_link", new JsonObject());
        body.add("series", series);
        JsonObject o = ok();
        o.add("body", body);
        return o;
    }

    /** Monthly fee in yuan for a loan in 万 over the months, at the configured yearly rate. */
    private long monthFee(double loanWan, int months) {
        double rate = data.config.getAsJsonObject("installment").get("rate").getAsDouble() / 12;
        double loan = loanWan * 10000;
        return Math.round(loan * rate / (1 - Math.pow(1 + rate, -months)));
    }

    // ================================================================ today's picks

    private Calendar showTime(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, data.config.get("show_recommend_hour").getAsInt());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Picks of a day: cars in the cities published that day, most watched first. */
    private List<JsonObject> picks(String cities, Date day, String price) {
        String d = CarData.format(day, "yyyy-MM-dd");
        List<JsonObject> out = new ArrayList<>();
        Map<String, String> filter = new HashMap<>();
        if (price != null) {
            filter.put("price", price);
        }
        for (JsonObject car : data.cars) {
            if (CarData.inCities(car, cities) && data.matches(car, filter)
                    && d.equals(CarData.format(data.publishDate(car), "yyyy-MM-dd"))) {
                out.add(car);
            }
        }
        data.sort(out, "concern_num", "desc");
        return out;
    }

    private JsonObject pickItem(JsonObject car) {
        JsonObject o = data.summary(car);
        o.addProperty("sold_doc", CarData.sold(car) ? "已售" : "");
        return o;
    }

    /** The date a tab names: "yyyy-MM-dd", "MM-dd", or today for anything else. */
    private static Date tabDate(String date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            try {
                if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date);
                }
                if (date.matches("\\d{1,2}-\\d{1,2}")) {
                    String[] md = date.split("-");
                    c.set(Calendar.MONTH, Integer.parseInt(md[0]) - 1);
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(md[1]));
                    if (c.after(Calendar.getInstance())) {
                        c.add(Calendar.YEAR, -1);
                    }
                }
            } catch (java.text.ParseException e) {
                return c.getTime();
            }
        }
        return c.getTime();
    }

    /** The cities of today's picks; "全国" or none means every city. */
    private static String selectedCities(BackendServer.Req r) {
        String c = r.get("selected_cities");
        return c == null || c.isEmpty() || "全国".equals(c) ? null : c;
    }

    private JsonObject daily(BackendServer.Req r) {
        Date day = tabDate(r.get("date"));
        boolean today = CarData.format(day, "yyyy-MM-dd").equals(CarData.format(new Date(), "yyyy-MM-dd"));
        if (today && new Date().before(showTime(0).getTime())) {
            JsonObject o = ok();
            o.addProperty("type", 0);
            o.addProperty("count", 0);
            o.add("body", new JsonArray());
            return o;
        }
        String price = r.has("price") ? r.get("price") : null;
        List<JsonObject> all = picks(selectedCities(r), day, price);
        JsonArray body = new JsonArray();
        for (JsonObject car : page(all, r.getInt("start", 0), r.getInt("rows", 20))) {
            body.add(pickItem(car));
        }
        JsonObject o = ok();
        o.addProperty("type", today ? 1 : 2);
        o.addProperty("count", all.size());
        o.add("body", body);
        return o;
    }

    private JsonObject dailySwitch(BackendServer.Req r) {
        String cities = selectedCities(r);
        Calendar show = showTime(0);
        Calendar countDown = (Calendar) show.clone();
        countDown.add(Calendar.MINUTE, -data.config.get("count_down_minutes").getAsInt());
        Date now = new Date();
        boolean shown = !now.before(show.getTime());
        JsonObject o = ok();
        o.addProperty("count_down_time", CarData.format(countDown.getTime(), "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("show_recommend_time", CarData.format(show.getTime(), "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("time", now.getTime());
        JsonArray docs = new JsonArray();
        if (shown) {
            for (JsonObject car : page(picks(cities, now, null), 0, 10)) {
                docs.add(pickItem(car));
            }
        }
        o.add("docs", docs);
        List<String> history = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            Date day = showTime(-i).getTime();
            if (!picks(cities, day, null).isEmpty()) {
                history.add(CarData.format(day, "yyyy-MM-dd"));
            }
        }
        o.add("history_show_recommend", strings(history));
        // the picks are on for the cities when there are any, today's or earlier days'; before
        // today's show time the page counts down to it
        o.addProperty("show_recommend", docs.size() > 0 || !history.isEmpty());
        return o;
    }

    // ================================================================ detail

    private JsonObject detail(BackendServer.Req r) {
        JsonObject car = data.car(r.get("car_id"));
        if (car == null) {
            return error(1, "车辆不存在");
        }
        String id = CarData.str(car, "id");
        // a logged-in user's view of a car goes into the user's browsing history
        UserData.User viewer = user(r);
        if (viewer != null) {
            synchronized (viewer) {
                viewer.browse.remove(id);
                viewer.browse.add(0, id);
            }
        }
        double price = CarData.num(car, "price");
        JsonObject base = new JsonObject();
        for (String k : new String[]{"title", "car_series", "city", "licensed_city", "brand",
                "emission", "displacement", "licensed_date"}) {
            base.addProperty(k, CarData.str(car, k));
        }
        base.addProperty("channel", 0);
        base.addProperty("price", price);
        base.addProperty("newcar_price", CarData.num(car, "newcar_price"));
        base.addProperty("pre_tax_newcar_price", round1(CarData.num(car, "newcar_price") / 1.1));
        base.addProperty("tax", round1(CarData.num(car, "newcar_price") - CarData.num(car, "newcar_price") / 1.1));
        base.addProperty("mileage", CarData.num(car, "mileage"));
        base.addProperty("transmission", CarData.str(car, "gearbox"));
        base.addProperty("rrc_id", id);
        base.addProperty("publish_time", data.publishTime(car));
        base.addProperty("sold", CarData.sold(car));
        base.addProperty("sold_price", CarData.num(car, "sold_price"));
        base.addProperty("transfer_times", (int) CarData.num(car, "transfer_times"));
        int year = Integer.parseInt(CarData.str(car, "licensed_date").substring(0, 4));
        base.addProperty("transport_test_expire", (year + 6) + "-" + CarData.str(car, "licensed_date").substring(5));
        base.addProperty("compulsory_insurance_expire", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03");
        base.addProperty("commercial_insurance_expire", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03");
        base.addProperty("licensed", "已上牌");
        base.addProperty("params_url", link("pages/params.html") + "?car_id=" + id);
        base.addProperty("service_price", (int) Math.round(price * 10000 * 0.03));
        base.addProperty("service_price_desc", "服务费为车价的3%");
        base.addProperty("log_id", users.randomHex(8));
        base.addProperty("dfr", r.has("dfr") ? r.get("dfr") : "");
        base.addProperty("traffic", "detail");
        JsonArray items = new JsonArray();
        items.add("过户代办");
        items.add("售后保障");
        base.add("service_items", items);

        JsonObject o = ok();
        o.addProperty("car_id", id);
        o.add("base", base);
        o.addProperty("current_dfr", r.has("dfr") ? r.get("dfr") : "");
        o.addProperty("dial_number", CarData.str(data.phones, "dial_number"));
        o.addProperty("first_hop", r.has("first_hop") ? r.get("first_hop") : "");
        List<String> imgs = data.images(car);
        JsonArray groups = new JsonArray();
        String[] parts = {"外观", "内饰", "细节"};
        for (int i = 0; i < imgs.size(); i++) {
            JsonObject g = i < parts.length ? new JsonObject() : groups.get(parts.length - 1).getAsJsonObject();
            if (i < parts.length) {
                g.addProperty("part", parts[i]);
                g.add("image", new JsonArray());
                groups.add(g);
            }
            g.getAsJsonArray("image").add(imgs.get(i));
        }
        o.add("images", groups);

        int defects = (int) CarData.num(car, "defects");
        JsonObject tester = new JsonObject();
        tester.addProperty("name", CarData.str(car, "tester"));
        tester.addProperty("title", "评估师");
        tester.addProperty("id", String.valueOf(Math.abs(CarData.str(car, "tester").hashCode() % 1000)));
        tester.addProperty("photo_url", data.image("img/tester/" + tester.get("id").getAsString() + ".png"));
        tester.addProperty("star", 5.0 - defects * 0.5);
        tester.addProperty("tester_desc", "已检测 " + (100 + defects * 37) + " 辆车");
        JsonArray report = new JsonArray();
        String[] areas = {"事故排查", "外观", "内饰", "发动机", "底盘"};
        for (int i = 0; i < areas.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("name", areas[i]);
            int defect = i == 1 ? defects : 0;
            item.addProperty("defect", defect);
            item.addProperty("pass", 20 - defect);
            item.addProperty("logo", data.image("img/report/" + i + ".png"));
            report.add(item);
        }
        JsonObject test = new JsonObject();
        test.addProperty("quiz_display", true);
        test.add("tester", tester);
        test.add("report", report);
        test.addProperty("CADACertification", defects == 0);
        o.add("test_report", test);

        JsonObject owner = car.getAsJsonObject("owner").deepCopy();
        owner.addProperty("address", CarData.str(car, "city") + CarData.str(car, "district"));
        owner.addProperty("owner_desc", "车辆" + ((int) CarData.num(car, "transfer_times") == 0 ? "一手" : "过户" + (int) CarData.num(car, "transfer_times") + "次") + "，按时保养");
        owner.addProperty("avatar", data.image("img/owner/" + id + ".png"));
        owner.addProperty("good_car_owner", defects == 0 ? 1 : 0);
        o.add("owner", owner);

        // The app's DefectImages is valid only with images, so a car without defects shows the
        // photo of its checked exterior.
        JsonObject defect = new JsonObject();
        JsonArray defectImages = new JsonArray();
        JsonArray defectDetail = new JsonArray();
        for (int i = 0; i < Math.max(defects, 1); i++) {
            String url = defects == 0 ? imgs.get(0) : data.image("img/defect/" + id + "_" + i + ".png");
            defectImages.add(url);
            JsonObject d = new JsonObject();
            d.addProperty("title", defects == 0 ? "外观检测" : "外观瑕疵" + (i + 1));
            d.addProperty("desc", defects == 0 ? "未见明显瑕疵" : "轻微划痕");
            d.addProperty("img_url", url);
            defectDetail.add(d);
        }
        defect.add("images", defectImages);
        defect.add("defect_detail", defectDetail);
        o.add("defect_images", defect);
        // One annotated picture per image group: its first picture, with what the car data says
        // of that part.
        JsonArray annotations = new JsonArray();
        for (JsonElement g : groups) {
            String part = g.getAsJsonObject().get("part").getAsString();
            JsonObject a = new JsonObject();
            a.addProperty("title", part);
            a.addProperty("img_url", g.getAsJsonObject().getAsJsonArray("image").get(0).getAsString());
            a.addProperty("desc", "外观".equals(part) ? CarData.str(car, "car_color") + "车身，" + (defects == 0 ? "无瑕疵" : "瑕疵" + defects + "处")
                    : "内饰".equals(part) ? CarData.str(car, "carload") + "，" + CarData.str(car, "gearbox") + "挡"
                    : CarData.str(car, "displacement") + " " + CarData.str(car, "fuel_type") + "，" + CarData.str(car, "drive"));
            annotations.add(a);
        }
        o.add("annotation_images", annotations);

        JsonArray tagTexts = new JsonArray();
        for (JsonElement t : data.tags(car)) {
            tagTexts.add(t.getAsJsonObject().get("txt").getAsString());
        }
        o.add("tags", tagTexts);

        double percent = data.config.getAsJsonObject("installment").get("down_percent").getAsDouble();
        JsonObject inst = new JsonObject();
        double down = round1(price * percent);
        inst.addProperty("down_payment", down);
        inst.addProperty("month_fee", monthFee(price - down, 36));
        inst.addProperty("month", 36);
        inst.addProperty("detail_page_doc", "首付" + down + "万，月供" + monthFee(price - down, 36) + "元");
        JsonArray docs = new JsonArray();
        docs.add("最快1天放款");
        inst.add("finance_page_doc", docs);
        o.add("car_installment", inst);

        JsonObject eval = new JsonObject();
        double low = round1(price * 0.95);
        double high = round1(price * 1.08);
        eval.addProperty("display", 1);
        eval.addProperty("individual_low_price", low);
        eval.addProperty("individual_high_price", high);
        eval.addProperty("dealer_retail_price", round1(price * 1.12));
        eval.addProperty("new_car_price", CarData.num(car, "newcar_price"));
        eval.addProperty("owner_price", CarData.num(car, "owner_price"));
        int grade = price < (low + high) / 2 ? 1 : 2;
        eval.addProperty("evaluate_grade", grade);
        eval.addProperty("evaluate_desc", grade == 1 ? "低于市场均价" : "接近市场均价");
        JsonObject remind = new JsonObject();
        remind.addProperty("type", CarData.num(car, "discount") > 0 ? 1 : 0);
        remind.addProperty("desc", CarData.num(car, "discount") > 0 ? "近期已降价" + CarData.num(car, "discount") + "万" : "");
        eval.add("price_remind", remind);
        o.add("price_evaluate", eval);

        JsonObject service = new JsonObject();
        service.addProperty("type", 1);
        service.addProperty("desc_url", link("pages/service.html"));
        JsonArray services = new JsonArray();
        JsonObject s1 = new JsonObject();
        s1.addProperty("text", "过户代办");
        s1.addProperty("desc", "全程代办过户手续");
        services.add(s1);
        service.add("services", services);
        o.add("service_price", service);

        JsonArray related = new JsonArray();
        Map<String, String> same = new HashMap<>();
        same.put("level", CarData.str(car, "level"));
        for (JsonObject other : page(data.search(same, CarData.str(car, "city")), 0, 5)) {
            if (other != car && related.size() < 4) {
                related.add(carSummaryShort(other));
            }
        }
        // The app shows no detail without related cars: a car alone of its level in its city
        // gets those of its level elsewhere.
        if (related.size() == 0) {
            for (JsonObject other : page(data.search(same, null), 0, 5)) {
                if (other != car && related.size() < 4) {
                    related.add(carSummaryShort(other));
                }
            }
        }
        // the only car of its level gets other cars
        if (related.size() == 0) {
            for (JsonObject other : page(data.search(new HashMap<String, String>(), null), 0, 5)) {
                if (other != car && related.size() < 4) {
                    related.add(carSummaryShort(other));
                }
            }
        }
        o.add("related_recommend", related);
        return o;
    }

    // ================================================================ misc resources

    private JsonObject abtest(BackendServer.Req r) {
        String client = r.has("client") ? r.get("client") : "";
        JsonArray list = new JsonArray();
        for (JsonElement e : data.config.getAsJsonArray("experiments")) {
            JsonObject ex = e.getAsJsonObject();
            JsonArray variants = ex.getAsJsonArray("variants");
            String name = CarData.str(ex, "experiment");
            int idx = Math.abs((client + name).hashCode()) % variants.size();
            JsonObject t = new JsonObject();
            t.addProperty("client", client);
            t.addProperty("experiment", name);
            // The app keeps only experiments in status 0 (ABTest.checkModelDataVaild).
            t.addProperty("status", 0);
            t.addProperty("variant", variants.get(idx).getAsString());
            t.addProperty("is_test_uuid", false);
            t.addProperty("archived", false);
            list.add(t);
        }
        JsonObject o = ok();
        o.add("data", list);
        return o;
    }

    private JsonObject activities(BackendServer.Req r) {
        JsonObject car = data.car(r.get("car_id"));
        if (car == null) {
            return error(1, "车辆不存在");
        }
        JsonArray list = new JsonArray();
        if (!CarData.sold(car)) {
            list = data.config.getAsJsonArray("popup_policies").deepCopy();
        }
        JsonObject o = ok();
        o.add("activities", list);
        return o;
    }

    /** A hot-fix patch on offer: its file's name and bytes, and the MD5 given out as its version. */
    static class Patch {
        final String file;
        final byte[] bytes;
        final String md5;

        Patch(String file, byte[] bytes, String md5) {
            this.file = file;
            this.bytes = bytes;
            this.md5 = md5;
        }
    }

    /** "sv/os" → the patch for that app version and platform; config.json's, then any published. */
    private Map<String, Patch> patches;

    private synchronized Map<String, Patch> patches() {
        if (patches == null) {
            patches = new HashMap<>();
            for (JsonElement e : data.config.getAsJsonObject("patch").getAsJsonArray("patches")) {
                JsonObject p = e.getAsJsonObject();
                byte[] bytes = CarData.str(p, "content").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                patches.put(CarData.str(p, "sv") + "/" + CarData.str(p, "os"),
                        new Patch(CarData.str(p, "file"), bytes, UserData.md5Hex(bytes)));
            }
        }
        return patches;
    }

    /** Offers a patch for the app version and platform in place of the one there was. */
    synchronized void publishPatch(String sv, String os, Patch patch) {
        patches().put(sv + "/" + os, patch);
    }

    /** The bytes of the patch file of this name on offer, or null. */
    synchronized byte[] patchFile(String file) {
        for (Patch p : patches().values()) {
            if (p.file.equals(file)) {
                return p.bytes;
            }
        }
        return null;
    }

    /**
     * The patch for the app's version and platform (sv, os): its MD5 as the version and the
     * address of its file; none (empty version, no file) when there is no patch for them.
     */
    private synchronized JsonObject patch(BackendServer.Req r) {
        JsonObject o = ok();
        Patch p = patches().get(r.get("sv") + "/" + r.get("os"));
        JsonArray urls = new JsonArray();
        if (p != null) {
            urls.add(data.image("patches/" + p.file));
        }
        o.addProperty("version", p == null ? "" : p.md5);
        o.add("patches", urls);
        return o;
    }

    private JsonObject register(BackendServer.Req r) {
        synchronized (users) {
            users.registrations.add(new HashMap<>(r.params));
        }
        JsonObject o = ok();
        if (r.path.startsWith("/share")) {
            if (!r.has("open_id")) {
                return error(1, "缺少 open_id");
            }
            o.addProperty("third_id", Integer.toHexString(r.get("open_id").hashCode()));
        }
        return o;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseInt(x[i]) : 0;
            int q = i < y.length ? parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject reminder(BackendServer.Req r) {
        JsonObject u = data.config.getAsJsonObject("update");
        String sv = r.has("sv") ? r.get("sv") : "0";
        JsonObject remind = new JsonObject();
        boolean newer = compareVersions(sv, CarData.str(u, "latest_version")) < 0;
        boolean forced = compareVersions(sv, CarData.str(u, "forced_below")) < 0;
        remind.addProperty("remind_switch", newer ? 1 : 0);
        // 0 normal, 1 overage (two versions or more behind), 2 forced
        remind.addProperty("type", forced ? 2 : newer && compareVersions(sv, CarData.str(u, "overage_below")) < 0 ? 1 : 0);
        remind.addProperty("forced_update", forced ? 1 : 0);
        remind.addProperty("interval_days", u.get("interval_days").getAsInt());
        remind.addProperty("continuous_days", u.get("continuous_days").getAsInt());
        remind.addProperty("start_days", 0);
        remind.addProperty("latest_version", CarData.str(u, "latest_version"));
        remind.addProperty("title", CarData.str(u, "title"));
        remind.addProperty("text", CarData.str(u, "content"));
        remind.addProperty("text_link", "");
        remind.addProperty("accept", "立即更新");
        remind.addProperty("refuse", forced ? "" : "以后再说");
        remind.addProperty("update_url", data.image(CarData.str(u, "url")));
        JsonObject o = ok();
        o.add("update_remind", remind);
        return o;
    }

    private JsonObject maintain(BackendServer.Req r) {
        if (user(r) == null) {
            return notLoggedIn();
        }
        JsonObject m = data.config.getAsJsonObject("maintain");
        String city = r.has("city") ? r.get("city") : "";
        JsonObject o = ok();
        o.addProperty("url", link(CarData.str(m, "url")) + "?city=" + BackendServer.formEncode(city));
        o.addProperty("repair_url", link(CarData.str(m, "repair_url")) + "?city=" + BackendServer.formEncode(city));
        return o;
    }

    private JsonObject invitation(BackendServer.Req r) {
        if (!r.has("mobile")) {
            return error(1, "缺少手机号");
        }
        JsonObject o = ok();
        o.addProperty("invitation_link", link(CarData.str(data.config, "invitation")) + "?from="
                + Integer.toHexString(r.get("mobile").hashCode()));
        return o;
    }

    private JsonObject feedback(BackendServer.Req r) {
        String uuid = r.get("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return error(1, "缺少 uuid");
        }
        synchronized (users) {
            List<JsonObject> list = users.feedback.get(uuid);
            if (list == null) {
                list = new ArrayList<>();
                users.feedback.put(uuid, list);
            }
            if (r.isPost()) {
                if (!r.has("content")) {
                    return error(1, "请填写反馈内容");
                }
                JsonObject f = new JsonObject();
                for (String k : new String[]{"content", "title", "car_id"}) {
                    f.addProperty(k, r.has(k) ? r.get(k) : "");
                }
                f.addProperty("sender", 0);
                f.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                list.add(f);
                if (r.has("phone")) {
                    f.addProperty("phone", r.get("phone"));
                }
                return ok();
            }
            JsonObject o = ok();
            JsonArray content = new JsonArray();
            String phone = "";
            for (JsonObject f : list) {
                JsonObject copy = f.deepCopy();
                if (copy.has("phone")) {
                    phone = copy.remove("phone").getAsString();
                }
                content.add(copy);
            }
            o.addProperty("phone", phone);
            o.add("content", content);
            return o;
        }
    }

    // ================================================================ login

    private JsonObject sendSms(BackendServer.Req r) {
        String phone = r.get("phone");
        if (!UserData.isPhone(phone)) {
            return error(1, "手机号格式不正确");
        }
        JsonObject check = captchaGate(r, "sms", phone, null);
        if (check != null) {
            return check;
        }
        users.record("sms", phone, new HashMap<String, String>());
        users.sendSms(phone);
        JsonObject o = ok();
        o.addProperty("phone_auth_switch", "1".equals(r.get("alternate")) ? 1 : 0);
        return o;
    }

    /** The code told by a phone call: sent, recorded and gated by the captcha as the SMS code is. */
    private JsonObject loginPhone(BackendServer.Req r) {
        return sendSms(r);
    }

    private JsonObject login(BackendServer.Req r) {
        String phone = r.get("phone");
        if (!UserData.isPhone(phone)) {
            return error(1, "手机号格式不正确");
        }
        String token = users.login(phone, r.get("msg_auth"));
        if (token == null) {
            return error(SMS_CODE_ERROR, "验证码错误");
        }
        UserData.User u = users.userByPhone(phone);
        synchronized (u) {
            if (u.coupons.isEmpty()) {
                for (JsonElement e : data.coupons.getAsJsonArray("welcome")) {
                    u.coupons.add(newCoupon(e.getAsJsonObject(), "WELCOME"));
                }
            }
        }
        JsonObject o = ok();
        o.addProperty("login_token", token);
        o.addProperty("user_id", u.userId);
        return o;
    }

    private JsonObject autologin(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return error(NOT_LOGGED_IN, "登录已失效");
        }
        JsonObject o = ok();
        o.addProperty("user_id", u.userId);
        o.addProperty("phone", u.phone);
        return o;
    }

    private JsonObject logout(BackendServer.Req r) {
        return users.logout(r.get("login_token")) ? ok() : error(NOT_LOGGED_IN, "未登录");
    }

    private JsonObject userInfo(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        JsonObject d = new JsonObject();
        d.addProperty("user_id", u.userId);
        d.addProperty("phone", u.phone);
        d.addProperty("regist_time", CarData.format(new Date(u.registered), "yyyy-MM-dd HH:mm:ss"));
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    // ================================================================ favourites, compares, records

    /** Car ids of a user's map whose action id is in the list (ids may be comma separated). */
    private static List<String> byActionIds(Map<String, Integer> map, String ids) {
        List<String> out = new ArrayList<>();
        List<String> wanted = carIds(ids);
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            if (wanted.contains(String.valueOf(e.getValue()))) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    private JsonObject favoriteDetail(JsonObject car, int actionId) {
        JsonObject o = data.summary(car);
        o.addProperty("action_id", String.valueOf(actionId));
        double discount = CarData.num(car, "discount");
        o.addProperty("notice_title", discount > 0 ? "降价" : "");
        o.addProperty("notice_content", discount > 0 ? "已降价" + discount + "万" : "");
        return o;
    }

    private JsonObject favorites(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            if (r.isPost()) {
                JsonObject car = data.car(r.get("car_id"));
                if (car == null) {
                    return error(1, "车辆不存在");
                }
                Integer action = u.favorites.get(CarData.str(car, "id"));
                if (action == null) {
                    action = users.nextActionId();
                    u.favorites.put(CarData.str(car, "id"), action);
                }
                JsonObject o = ok();
                o.addProperty("action_id", String.valueOf(action));
                o.addProperty("notice_message", "收藏成功，降价时会通知您");
                return o;
            }
            if (r.isDelete()) {
                if (r.has("id")) {
                    for (String carId : byActionIds(u.favorites, r.get("id"))) {
                        u.favorites.remove(carId);
                    }
                } else if ("1".equals(r.get("type"))) {
                    Iterator<String> it = u.favorites.keySet().iterator();
                    while (it.hasNext()) {
                        JsonObject car = data.car(it.next());
                        if (car == null || CarData.sold(car)) {
                            it.remove();
                        }
                    }
                } else {
                    u.favorites.clear();
                }
                return ok();
            }
            List<String> ids = new ArrayList<>(u.favorites.keySet());
            java.util.Collections.reverse(ids);
            JsonObject o = ok();
            if (!r.has("start") && !r.has("rows")) {
                JsonArray list = new JsonArray();
                for (String id : ids) {
                    JsonObject f = new JsonObject();
                    f.addProperty("id", id);
                    f.addProperty("action_id", String.valueOf(u.favorites.get(id)));
                    JsonObject car = data.car(id);
                    f.addProperty("sold", car != null && CarData.sold(car));
                    list.add(f);
                }
                o.add("fav_car_list", list);
                return o;
            }
            List<JsonObject> cars = new ArrayList<>();
            for (String id : ids) {
                if (data.car(id) != null) {
                    cars.add(data.car(id));
                }
            }
            if ("1".equals(r.get("sort"))) {
                List<JsonObject> soldFirst = new ArrayList<>();
                for (JsonObject car : cars) {
                    if (CarData.sold(car)) {
                        soldFirst.add(car);
                    }
                }
                for (JsonObject car : cars) {
                    if (!CarData.sold(car)) {
                        soldFirst.add(car);
                    }
                }
                cars = soldFirst;
            }
            List<JsonObject> shown = page(cars, r.getInt("start", 0), r.getInt("rows", 20));
            JsonArray list = new JsonArray();
            JsonObject lastSold = null;
            for (JsonObject car : cars) {
                if (CarData.sold(car) && (lastSold == null
                        || CarData.num(car, "sold_days_ago") < CarData.num(lastSold, "sold_days_ago"))) {
                    lastSold = car;
                }
            }
            for (JsonObject car : shown) {
                list.add(favoriteDetail(car, u.favorites.get(CarData.str(car, "id"))));
            }
            o.add("favorite_car", list);
            if (lastSold != null) {
                o.add("last_sold_favorite_car", favoriteDetail(lastSold, u.favorites.get(CarData.str(lastSold, "id"))));
            }
            o.addProperty("recommend_get", cars.size() < r.getInt("rows", 20));
            return o;
        }
    }

    private JsonObject favoriteJudgement(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        if (data.car(r.get("car_id")) == null) {
            return error(1, "车辆不存在");
        }
        synchronized (u) {
            Integer action = u.favorites.get(r.get("car_id"));
            JsonObject o = ok();
            o.addProperty("record", action == null ? 0 : 1);
            o.addProperty("action_id", action == null ? "" : String.valueOf(action));
            return o;
        }
    }

    private JsonObject compareDetail(JsonObject car, Integer actionId) {
        JsonObject o = data.summary(car);
        o.addProperty("action_id", actionId == null ? "" : String.valueOf(actionId));
        o.addProperty("refer_price", round1(CarData.num(car, "price") * 1.05));
        return o;
    }

    private JsonObject comparisons(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            if (r.isPost()) {
                JsonObject car = data.car(r.get("car_id"));
                if (car == null) {
                    return error(1, "车辆不存在");
                }
                Integer action = u.compares.get(CarData.str(car, "id"));
                if (action == null) {
                    if (u.compares.size() >= 20) {
                        return error(2, "对比车辆已达上限");
                    }
                    action = users.nextActionId();
                    u.compares.put(CarData.str(car, "id"), action);
                }
                JsonObject o = ok();
                o.addProperty("action_id", String.valueOf(action));
                return o;
            }
            if (r.isDelete()) {
                if (r.has("action_id")) {
                    for (String carId : byActionIds(u.compares, r.get("action_id"))) {
                        u.compares.remove(carId);
                    }
                } else if ("1".equals(r.get("settled"))) {
                    Iterator<String> it = u.compares.keySet().iterator();
                    while (it.hasNext()) {
                        JsonObject car = data.car(it.next());
                        if (car == null || CarData.sold(car)) {
                            it.remove();
                        }
                    }
                } else {
                    u.compares.clear();
                }
                return ok();
            }
            List<String> ids = new ArrayList<>(u.compares.keySet());
            java.util.Collections.reverse(ids);
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            if ("1".equals(r.get("type"))) {
                for (String id : ids) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", id);
                    c.addProperty("action_id", String.valueOf(u.compares.get(id)));
                    c.addProperty("sold", data.car(id) != null && CarData.sold(data.car(id)));
                    list.add(c);
                }
                o.add("comparisons", list);
                return o;
            }
            for (String id : page(ids, r.getInt("start", 0), r.getInt("rows", 20))) {
                if (data.car(id) != null) {
                    list.add(compareDetail(data.car(id), u.compares.get(id)));
                }
            }
            o.add("comparisons", list);
            JsonArray seen = new JsonArray();
            for (String id : page(u.browse, 0, 20)) {
                if (data.car(id) != null && !u.compares.containsKey(id)) {
                    seen.add(compareDetail(data.car(id), null));
                }
            }
            o.add("scanrecord", seen);
            return o;
        }
    }

    private JsonObject browse(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            if (r.isPost()) {
                List<String> ids = carIds(r.get("car_id"));
                if (ids.isEmpty()) {
                    return error(1, "缺少 car_id");
                }
                for (String id : ids) {
                    if (data.car(id) != null) {
                        u.browse.remove(id);
                        u.browse.add(0, id);
                    }
                }
                return ok();
            }
            if (r.isDelete()) {
                if (r.has("car_id")) {
                    u.browse.removeAll(carIds(r.get("car_id")));
                } else {
                    u.browse.clear();
                }
                return ok();
            }
            return scanRecords(page(u.browse, r.getInt("start", 0), r.getInt("rows", 20)));
        }
    }

    private JsonObject scanRecords(List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (data.car(id) != null) {
                list.add(data.summary(data.car(id)));
            }
        }
        JsonObject o = ok();
        o.add("scanrecord", list);
        return o;
    }

    private JsonObject offlineBrowse(BackendServer.Req r) {
        List<String> ids = carIds(r.get("car_id"));
        if (ids.isEmpty()) {
            return error(1, "缺少 car_id");
        }
        return scanRecords(ids);
    }

    // ================================================================ subscriptions

    private static Map<String, String> filterOf(BackendServer.Req r) {
        Map<String, String> filter = new LinkedHashMap<>();
        for (String key : new String[]{"filter", "filter_params", "conditions"}) {
            if (r.has(key) && r.get(key).startsWith("{")) {
                JsonObject f = new JsonParser().parse(r.get(key)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : f.entrySet()) {
                    filter.put(e.getKey(), e.getValue().getAsString());
                }
                return filter;
            }
        }
        for (String key : FILTER_KEYS) {
            if (r.has(key)) {
                filter.put(key, r.get(key));
            }
        }
        return filter;
    }

    private static Map<String, String> mapOf(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            m.put(e.getKey(), e.getValue().getAsString());
        }
        return m;
    }

    /** A subscription with its newest matching cars and the count of those new since it began. */
    private JsonObject subscriptionView(JsonObject s, String city) {
        Map<String, String> filter = mapOf(s.getAsJsonObject("filter"));
        String c = filter.containsKey("city") ? filter.get("city") : city;
        Map<String, String> sort = new HashMap<>(filter);
        sort.put("sort", "publish_time");
        sort.put("seq", "desc");
        List<JsonObject> found = data.search(sort, c == null || "全国".equals(c) ? null : c);
        long since = s.get("created").getAsLong() - 24 * 3600 * 1000L;
        int fresh = 0;
        for (JsonObject car : found) {
            if (data.publishDate(car).getTime() >= since) {
                fresh++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("action_id", s.get("action_id").getAsInt());
        o.add("filter", s.getAsJsonObject("filter").deepCopy());
        JsonArray latest = new JsonArray();
        for (JsonObject car : page(found, 0, 3)) {
            latest.add(data.summary(car));
        }
        o.add("latest_car", latest);
        o.addProperty("new_car_count", fresh);
        o.addProperty("more", found.size() > 3 ? 1 : 0);
        return o;
    }

    private JsonObject subscriptions(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            if (r.isPost()) {
                Map<String, String> filter = filterOf(r);
                if (filter.isEmpty()) {
                    return error(1, "请选择订阅条件");
                }
                JsonObject f = new JsonObject();
                for (Map.Entry<String, String> e : filter.entrySet()) {
                    f.addProperty(e.getKey(), e.getValue());
                }
                for (JsonObject s : u.subscriptions) {
                    if (s.getAsJsonObject("filter").equals(f)) {
                        JsonObject o = error(2, "已订阅过该条件");
                        o.addProperty("action_id", s.get("action_id").getAsInt());
                        return o;
                    }
                }
                JsonObject s = new JsonObject();
                s.addProperty("action_id", users.nextActionId());
                s.add("filter", f);
                s.addProperty("created", System.currentTimeMillis());
                u.subscriptions.add(s);
                JsonObject o = ok();
                o.addProperty("action_id", s.get("action_id").getAsInt());
                return o;
            }
            if (r.isDelete()) {
                if (r.has("id")) {
                    List<String> ids = carIds(r.get("id"));
                    Iterator<JsonObject> it = u.subscriptions.iterator();
                    while (it.hasNext()) {
                        if (ids.contains(it.next().get("action_id").getAsString())) {
                            it.remove();
                        }
                    }
                } else {
                    u.subscriptions.clear();
                }
                return ok();
            }
            return subscriptionDetails(r);
        }
    }

    private JsonObject subscriptionDetails(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            List<JsonObject> list = new ArrayList<>(u.subscriptions);
            java.util.Collections.reverse(list);
            JsonArray out = new JsonArray();
            for (JsonObject s : page(list, r.getInt("start", 0), r.getInt("rows", 20))) {
                out.add(subscriptionView(s, city(r)));
            }
            JsonObject o = ok();
            o.add("subscriptions", out);
            o.addProperty("count", list.size());
            return o;
        }
    }

    private JsonObject statistics(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            int fresh = 0;
            int more = 0;
            for (JsonObject s : u.subscriptions) {
                JsonObject v = subscriptionView(s, city(r));
                fresh += v.get("new_car_count").getAsInt();
                more += v.get("more").getAsInt();
            }
            JsonObject subs = new JsonObject();
            subs.addProperty("count", u.subscriptions.size());
            subs.addProperty("more", more);
            subs.addProperty("new_car_count", fresh);
            JsonObject scan = new JsonObject();
            scan.addProperty("count", u.browse.size());
            JsonObject fav = new JsonObject();
            fav.addProperty("count", u.favorites.size());
            JsonObject o = ok();
            o.add("subscriptions", subs);
            o.add("scan", scan);
            o.add("favorite", fav);
            return o;
        }
    }

    /** Price drops of the user's favourite cars; PUT marks one (id) or all as read. */
    private JsonObject discountList(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            if ("PUT".equals(r.method) || r.isPost()) {
                if (r.has("id")) {
                    for (String id : carIds(r.get("id"))) {
                        u.readDiscounts.add(parseInt(id));
                    }
                } else {
                    u.readDiscounts.addAll(u.favorites.values());
                }
                return ok();
            }
            List<JsonObject> drops = new ArrayList<>();
            List<String> ids = new ArrayList<>(u.favorites.keySet());
            java.util.Collections.reverse(ids);
            for (String id : ids) {
                JsonObject car = data.car(id);
                if (car != null && CarData.num(car, "discount") > 0) {
                    JsonObject d = favoriteDetail(car, u.favorites.get(id));
                    d.addProperty("action_id", u.favorites.get(id));
                    d.addProperty("discount_for_user", CarData.num(car, "discount"));
                    d.addProperty("encrypt_car_id", Integer.toHexString(id.hashCode()));
                    d.addProperty("created_time", data.publishTime(car));
                    d.addProperty("discount_time", CarData.format(new Date(), "yyyy-MM-dd"));
                    d.addProperty("read", u.readDiscounts.contains(u.favorites.get(id)));
                    drops.add(d);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject d : page(drops, r.getInt("start", 0), r.getInt("rows", 10))) {
                list.add(d);
            }
            JsonObject body = new JsonObject();
            body.add("discount_list", list);
            JsonObject o = ok();
            o.add("body", body);
            return o;
        }
    }

    // ================================================================ coupons

    private JsonObject newCoupon(JsonObject template, String code) {
        JsonObject c = template.deepCopy();
        int days = c.remove("valid_days").getAsInt();
        c.addProperty("id", String.valueOf(users.nextActionId()));
        c.addProperty("code", code);
        // the app's Coupon reads start_time / end_time as epoch seconds
        c.addProperty("start_time", String.valueOf(System.currentTimeMillis() / 1000));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        c.addProperty("end_time", String.valueOf(end.getTimeInMillis() / 1000));
        c.addProperty("used", false);
        return c;
    }

    private static String couponState(JsonObject c) {
        if (c.get("used").getAsBoolean()) {
            return "used";
        }
        return Long.parseLong(CarData.str(c, "end_time")) < System.currentTimeMillis() / 1000
                ? "expired" : "availables";
    }

    private JsonObject coupons(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            JsonObject groups = new JsonObject();
            for (JsonObject c : u.coupons) {
                String state = couponState(c);
                if (!groups.has(state)) {
                    groups.add(state, new JsonArray());
                }
                JsonObject copy = c.deepCopy();
                copy.addProperty("status", state);
                groups.getAsJsonArray(state).add(copy);
            }
            JsonObject o = ok();
            o.add("coupon", groups);
            return o;
        }
    }

    private JsonObject couponDetail(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            for (JsonObject c : u.coupons) {
                if (CarData.str(c, "id").equals(r.get("id"))) {
                    JsonObject o = ok();
                    JsonObject copy = c.deepCopy();
                    copy.addProperty("status", couponState(c));
                    o.add("coupon", copy);
                    return o;
                }
            }
        }
        return error(1, "优惠券不存在");
    }

    /** Uses (writes off) the user's available coupon with the code, as its detail page does. */
    private JsonObject consumeCoupon(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        synchronized (u) {
            for (JsonObject c : u.coupons) {
                if (CarData.str(c, "code").equals(r.get("code")) && "availables".equals(couponState(c))) {
                    c.addProperty("used", true);
                    return ok();
                }
            }
        }
        return error(1, "优惠券不可用");
    }

    /** Redeems an exchange code into a new coupon of the user. */
    private JsonObject generateCoupon(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        String code = r.has("code") ? r.get("code").toUpperCase() : "";
        JsonObject template = data.coupons.getAsJsonObject("codes").getAsJsonObject(code);
        if (template == null) {
            return error(1, "兑换码无效");
        }
        synchronized (u) {
            for (JsonObject c : u.coupons) {
                if (code.equals(CarData.str(c, "code"))) {
                    return error(2, "该兑换码已使用");
                }
            }
            JsonObject c = newCoupon(template, code);
            u.coupons.add(c);
            JsonObject o = ok();
            JsonObject copy = c.deepCopy();
            copy.addProperty("status", couponState(c));
            o.add("coupon", copy);
            return o;
        }
    }

    // ================================================================ submissions

    /**
     * Asks a phone that repeats a submission for the captcha: 400 with a new picture when none
     * was sent back (or none is pending), 401 with a new picture when the code is wrong; null
     * when the submission may go on.
     */
    private JsonObject captchaGate(BackendServer.Req r, String kind, String phone, String carId) {
        // an SMS code may be asked for again after a minute without a captcha
        if (!users.isRepeat(kind, phone, carId, "sms".equals(kind) ? 60 * 1000L : 0)) {
            return null;
        }
        String code = r.get("verify_code");
        boolean sent = code != null && !code.isEmpty() && !"null".equals(code);
        if (sent && users.checkCaptcha(phone, code)) {
            return null;
        }
        JsonObject o = error(sent ? 401 : 400, sent ? "验证码错误" : "请输入图片验证码");
        o.addProperty("image", data.image("captcha/" + users.newCaptcha(phone) + ".png"));
        return o;
    }

    /** Checks phone and required fields, runs the captcha gate and records the submission. */
    private JsonObject submit(BackendServer.Req r, String kind, String phone, String carId,
                              boolean gated, String... required) {
        if (!UserData.isPhone(phone)) {
            return error(1, "手机号格式不正确");
        }
        for (String k : required) {
            if (!r.has(k)) {
                return error(1, "缺少参数: " + k);
            }
        }
        if (carId != null && data.car(carId) == null) {
            return error(1, "车辆不存在");
        }
        if (gated) {
            JsonObject check = captchaGate(r, kind, phone, carId);
            if (check != null) {
                return check;
            }
        }
        Map<String, String> params = new HashMap<>(r.params);
        params.remove("verify_code");
        params.remove("secret");
        JsonObject rec = users.record(kind, phone, params);
        System.out.println("[backend] recorded " + kind + " from " + phone + ": " + rec);
        JsonObject o = ok();
        o.addProperty("order_no", CarData.str(rec, "order_no"));
        return o;
    }

    /** The phone a request names, else the logged-in user's. */
    private String phoneOf(BackendServer.Req r, String key) {
        if (UserData.isPhone(r.get(key))) {
            return r.get(key);
        }
        UserData.User u = user(r);
        return u == null ? r.get(key) : u.phone;
    }

    private JsonObject submitC1(BackendServer.Req r) {
        return submit(r, "c1", r.get("mobile_number"), null, true, "city");
    }

    private JsonObject submitC1Extra(BackendServer.Req r) {
        if (r.has("mileage") && (number(r.get("mileage")) == null || number(r.get("mileage")) < 0)) {
            return error(1, "里程格式不正确");
        }
        if (r.has("licensed_year")) {
            Double y = number(r.get("licensed_year"));
            if (y == null || y < 1990 || y > Calendar.getInstance().get(Calendar.YEAR)) {
                return error(1, "上牌年份不正确");
            }
        }
        String phone = phoneOf(r, "mobile_number");
        JsonObject o = submit(r, "c1_extra", phone, null, false);
        if (o.get("status").getAsInt() == 0) {
            fillSellOrder(phone, CarData.str(o, "order_no"));
            String city = r.has("inspect_city") ? r.get("inspect_city") : r.get("licensed_city");
            o.addProperty("direct_inspect", city != null && data.provinceOf(city) != null);
        }
        return o;
    }

    private static int emissionLevel(String name) {
        return name.contains("六") ? 6 : name.contains("五") ? 5 : 4;
    }

    private JsonObject submitC2Extra(BackendServer.Req r) {
        if (r.has("price") && number(r.get("price")) == null) {
            return error(1, "价格格式不正确");
        }
        JsonObject o = submit(r, "c2_extra", phoneOf(r, "phone"), r.get("car_id"), false, "car_id", "product");
        if (o.get("status").getAsInt() == 0) {
            JsonObject car = data.car(r.get("car_id"));
            String city = r.has("licensed_city") ? r.get("licensed_city") : CarData.str(car, "city");
            // the big cities take only the newest emission standard
            String[] strict = {"北京", "上海", "广州", "深圳", "杭州", "天津"};
            int need = java.util.Arrays.asList(strict).contains(city) ? 6 : 5;
            o.addProperty("meet_emission", emissionLevel(CarData.str(car, "emission")) >= need);
            o.addProperty("city_emission", need);
            o.addProperty("city_emission_name", need == 6 ? "国六" : "国五");
        }
        return o;
    }

    private JsonObject submitAppointment(BackendServer.Req r) {
        if (r.has("price") && number(r.get("price")) == null) {
            return error(1, "价格格式不正确");
        }
        JsonObject o = submit(r, "appointment", phoneOf(r, "phone"), r.get("car_id"), true, "car_id");
        if (o.get("status").getAsInt() == 0) {
            o.addProperty("notice_message", "预约成功，顾问将尽快与您联系");
        }
        return withIntentCar(o, r.get("car_id"));
    }

    private JsonObject submitBargain(BackendServer.Req r) {
        JsonObject car = data.car(r.get("car_id"));
        if (car == null) {
            return error(1, "车辆不存在");
        }
        Double price = number(r.get("price"));
        if (price == null || price <= 0) {
            return error(1, "请输入出价");
        }
        double asking = CarData.num(car, "price");
        if (price >= asking) {
            return error(1, "出价不能高于车主报价");
        }
        if (price < asking * 0.8) {
            JsonObject o = error(2, "出价过低");
            o.addProperty("price_low", true);
            o.addProperty("notice_message", "您的出价低于车主底价，建议出价不低于%s");
            o.addProperty("special_notice", round1(asking * 0.8) + "万");
            return o;
        }
        JsonObject o = submit(r, "bargain", phoneOf(r, "phone"), r.get("car_id"), true, "car_id", "price");
        if (o.get("status").getAsInt() == 0) {
            o.addProperty("price_low", false);
            o.addProperty("notice_message", "出价成功，已通知车主");
            o.addProperty("special_notice", "");
            o.addProperty("need_extra_info", true);
        }
        return withIntentCar(o, r.get("car_id"));
    }

    /** The seller accepts a buyer's offer on the seller's car. */
    private JsonObject acceptOffer(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        if (!r.has("buyer_id") || !r.has("car_id") || number(r.get("price")) == null) {
            return error(1, "缺少参数");
        }
        boolean seller = false;
        for (JsonObject s : users.submissionsOf(u.phone, "c1")) {
            seller |= CarData.str(s, "car_id").equals(r.get("car_id"));
        }
        if (!seller) {
            return error(1, "报价不存在");
        }
        for (JsonObject offer : users.submissionsOf(null, "bargain")) {
            if (CarData.str(offer, "id").equals(r.get("buyer_id"))
                    && CarData.str(offer, "car_id").equals(r.get("car_id"))) {
                return submit(r, "acceptance", u.phone, r.get("car_id"), false);
            }
        }
        return error(1, "报价不存在");
    }

    /**
     * The user's offers, one row per car (its newest offer), newest first: with the count of
     * buyers who made offers on the car, and the intent (1 viewing booked, -1 another buyer's
     * offer accepted, 0 offered).
     */
    private JsonObject bargainHistory(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        List<JsonObject> mine = users.submissionsOf(u.phone, "bargain");
        Map<String, JsonObject> newest = new LinkedHashMap<>();
        for (JsonObject s : mine) {
            if (!newest.containsKey(CarData.str(s, "car_id"))) {
                newest.put(CarData.str(s, "car_id"), s);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : newest.values()) {
            String carId = CarData.str(s, "car_id");
            JsonObject car = data.car(carId);
            if (car == null) {
                continue;
            }
            List<String> buyers = new ArrayList<>();
            for (JsonObject offer : users.submissionsOf(null, "bargain")) {
                if (carId.equals(CarData.str(offer, "car_id")) && !buyers.contains(CarData.str(offer, "phone"))) {
                    buyers.add(CarData.str(offer, "phone"));
                }
            }
            int intent = 0;
            for (JsonObject a : users.submissionsOf(u.phone, "appointment")) {
                if (carId.equals(CarData.str(a, "car_id"))) {
                    intent = 1;
                }
            }
            if (intent == 0) {
                for (JsonObject a : users.submissionsOf(null, "acceptance")) {
                    if (carId.equals(CarData.str(a, "car_id"))) {
                        intent = -1;
                        for (JsonObject offer : mine) {
                            if (CarData.str(offer, "id").equals(CarData.str(a, "buyer_id"))) {
                                intent = 0;
                            }
                        }
                    }
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", carId);
            item.addProperty("title", CarData.str(car, "title"));
            item.addProperty("price", CarData.num(car, "price"));
            item.addProperty("sold_price", CarData.num(car, "sold_price"));
            item.addProperty("sold", String.valueOf(CarData.sold(car)));
            item.addProperty("search_image_url", data.images(car).get(0));
            item.addProperty("licensed_date", CarData.str(car, "licensed_date"));
            item.addProperty("mileage", CarData.num(car, "mileage"));
            item.addProperty("city", CarData.str(car, "city"));
            item.addProperty("last_offer", CarData.num(s, "price"));
            item.addProperty("discount", CarData.num(car, "discount"));
            item.addProperty("offer_count", buyers.size());
            item.addProperty("intent_status", intent);
            list.add(item);
        }
        JsonObject o = ok();
        o.add("bargain_history", list);
        return o;
    }

    private JsonObject submitBuyer(BackendServer.Req r) {
        if (r.has("price") && CarData.range(r.get("price")) == null && number(r.get("price")) == null) {
            return error(1, "价格格式不正确");
        }
        return submit(r, "buyer", phoneOf(r, "phone"), null, true, "city");
    }

    private JsonObject submitInstallment(BackendServer.Req r, boolean extra) {
        Double amount = number(r.get("amount"));
        if (amount == null || amount <= 0) {
            return error(1, "请输入贷款金额");
        }
        String phone = phoneOf(r, "mobile_number");
        JsonObject o = extra
                ? submit(r, "installment_extra", phone, null, false, "worked_in", "salary", "credit",
                        "social_security", "housing")
                : submit(r, "installment", phone, null, true);
        if (o.get("status").getAsInt() != 0) {
            return o;
        }
        // the answers (1-based option numbers of the app's questionnaire): these, or the phone's
        // last ones; with none yet there is no evaluation and the app asks them
        JsonObject answers;
        if (extra) {
            answers = new JsonObject();
            for (String k : new String[]{"salary", "social_security", "housing"}) {
                answers.addProperty(k, r.get(k));
            }
        } else {
            List<JsonObject> done = users.submissionsOf(phone, "installment_extra");
            if (done.isEmpty()) {
                return o;
            }
            answers = done.get(0);
        }
        // income bands: under 3000, 3000-5000, 5000-10000, over 10000
        int salary = (int) Math.max(1, Math.min(4, number(CarData.str(answers, "salary")) == null
                ? 1 : number(CarData.str(answers, "salary"))));
        double factor = 0.2 + 0.2 * salary;
        if ("1".equals(CarData.str(answers, "housing"))) {
            factor = Math.min(1.0, factor + 0.2);
        }
        // the lowest income without social insurance gets no loan
        int condition = salary == 1 && "2".equals(CarData.str(answers, "social_security")) ? 0 : 1;
        double loan = round1(amount * (1 - data.config.getAsJsonObject("installment").get("down_percent").getAsDouble()) * factor);
        JsonObject d = new JsonObject();
        d.addProperty("match_condition", condition);
        d.addProperty("loanAmount", condition == 0 ? 0 : loan);
        JsonObject filter = new JsonObject();
        filter.addProperty("price", "0-" + (int) Math.ceil(condition == 0 ? amount : loan / 0.7));
        filter.addProperty("special_tags", "installment");
        d.add("filter", filter);
        o.add("data", d);
        return o;
    }

    private JsonObject joinActivity(BackendServer.Req r) {
        JsonObject o = submit(r, "activity_" + (r.has("activity_type") ? r.get("activity_type") : ""),
                phoneOf(r, "phone"), r.get("car_id"), true, "car_id", "activity_type");
        if (o.get("status").getAsInt() == 0) {
            o.addProperty("participate_status", 1);
        }
        return withIntentCar(o, r.get("car_id"));
    }

    // ================================================================ trades and records

    private JsonObject orderView(JsonObject s, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("order_no", CarData.str(s, "order_no"));
        o.addProperty("title", type == 0 ? "卖车预约" : "看车预约");
        JsonObject car = data.car(CarData.str(s, "car_id"));
        // a sell order with a direct inspection leads to the place booked for it
        boolean inspection = type == 0 && s.has("inspect_address");
        String city = inspection ? CarData.str(s, "inspect_city") : car != null ? CarData.str(car, "city")
                : s.has("city") ? CarData.str(s, "city") : CarData.str(s, "inspect_city");
        o.addProperty("destination", inspection ? city + CarData.str(s, "inspect_address")
                : city + (car != null ? CarData.str(car, "district") : "") + "服务中心");
        JsonArray staff = data.phones.getAsJsonArray("service_staff");
        JsonObject who = staff.get(type % staff.size()).getAsJsonObject();
        o.addProperty("server_name", CarData.str(who, "name"));
        o.addProperty("server_tel", CarData.str(who, "tel"));
        o.addProperty("server_identity", CarData.str(who, "identity"));
        o.addProperty("remark", s.has("quiz_description") ? CarData.str(s, "quiz_description") : "");
        long time = s.get("time").getAsLong();
        o.addProperty("order_time", time);
        o.addProperty("appointment_time", time + 24 * 3600);
        JsonArray cars = new JsonArray();
        if (car != null) {
            cars.add(carSummaryShort(car));
        }
        o.add("cars", cars);
        JsonObject nav = new JsonObject();
        // "lng,lat" per map app key (MapApp.MapType keys), Baidu's (BD-09) as given, else the
        // city's centre, and Gaode's (GCJ-02) worked out from it
        JsonArray center = data.cities.getAsJsonObject("centers").getAsJsonArray(city);
        double lng = s.has("lng") ? Double.parseDouble(CarData.str(s, "lng"))
                : center != null ? center.get(1).getAsDouble() : 116.40;
        double lat = s.has("lat") ? Double.parseDouble(CarData.str(s, "lat"))
                : center != null ? center.get(0).getAsDouble() : 39.90;
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        JsonObject coordinate = new JsonObject();
        coordinate.addProperty("baidu", lng + "," + lat);
        coordinate.addProperty("amap", String.format(java.util.Locale.US, "%.6f,%.6f",
                z * Math.cos(theta), z * Math.sin(theta)));
        nav.add("coordinate", coordinate);
        nav.addProperty("poiname", o.get("destination").getAsString());
        o.add("navigation", nav);
        JsonObject extra = new JsonObject();
        // the app adds "&login_token=..." to this address
        extra.addProperty("url", link("pages/guide.html") + "?type=" + type);
        extra.addProperty("tel", CarData.str(who, "tel"));
        extra.addProperty("desc", "交易须知");
        o.add("extra_module", extra);
        // a trade done (its car sold) has a postcard the app opens by its route
        if (car != null && CarData.sold(car)) {
            JsonObject postcard = new JsonObject();
            postcard.addProperty("url", "rrc://user/postcard/" + (type == 0 ? "c1/" : "c2/") + CarData.str(car, "id"));
            postcard.addProperty("desc", "交易明信片");
            o.add("postcard_url", postcard);
        }
        return o;
    }

    private JsonObject orderProcess(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        JsonArray c1 = new JsonArray();
        for (JsonObject s : users.submissionsOf(u.phone, "c1")) {
            c1.add(orderView(s, 0));
        }
        JsonArray c2 = new JsonArray();
        for (JsonObject s : users.submissionsOf(u.phone, "appointment", "c2_extra")) {
            c2.add(orderView(s, 1));
        }
        JsonObject o = ok();
        o.add("c1_order_process", c1);
        o.add("c2_order_process", c2);
        return o;
    }

    private JsonObject appointmentRecords(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        JsonArray body = new JsonArray();
        for (JsonObject s : users.submissionsOf(u.phone, "appointment", "c2_extra")) {
            body.add(orderView(s, 1));
        }
        JsonObject o = ok();
        o.add("body", body);
        return o;
    }

    /**
     * Trades that ended, as TransactionHistoryItem rows under "transaction": the sold cars the user
     * booked (buy) and the sold cars whose offer the user accepted (sell), one row per car and side.
     */
    private JsonObject transactions(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject s : users.submissionsOf(u.phone, "appointment", "c2_extra", "acceptance")) {
            JsonObject car = data.car(CarData.str(s, "car_id"));
            String type = "acceptance".equals(CarData.str(s, "kind")) ? "sell" : "buy";
            if (car == null || !CarData.sold(car) || seen.contains(type + CarData.str(car, "id"))) {
                continue;
            }
            seen.add(type + CarData.str(car, "id"));
            JsonObject t = new JsonObject();
            t.addProperty("car_id", CarData.str(car, "id"));
            t.addProperty("img_url", data.images(car).get(0));
            t.addProperty("title", CarData.str(car, "title"));
            t.addProperty("sold_price", CarData.str(car, "sold_price"));
            t.addProperty("trans_date", data.soldDate(car));
            t.addProperty("licensed_date", CarData.str(car, "licensed_date"));
            t.addProperty("mileage", CarData.num(car, "mileage"));
            t.addProperty("type", type);
            list.add(t);
        }
        JsonObject o = ok();
        o.add("transaction", list);
        return o;
    }

    /**
     * The trade postcard of /share/trade/{c1|c2}/{car id}: the sold car as the buyer (c2: image,
     * sold time, series) or the seller (c1: owner's sex, years of use, mileage, series) tells it.
     */
    private JsonObject shareTrade(BackendServer.Req r, String route) {
        String[] parts = route.startsWith("/") ? route.substring(1).split("/") : new String[0];
        JsonObject car = parts.length == 2 ? data.car(parts[1]) : null;
        if (car == null || !CarData.sold(car) || !("c1".equals(parts[0]) || "c2".equals(parts[0]))) {
            return error(1, "交易不存在");
        }
        JsonObject o = ok();
        o.addProperty("image_url", data.images(car).get(0));
        o.addProperty("car_series", CarData.str(car, "car_series"));
        if ("c2".equals(parts[0])) {
            try {
                o.addProperty("sold_time", new java.text.SimpleDateFormat("yyyy-MM-dd")
                        .parse(data.soldDate(car)).getTime() / 1000);
            } catch (java.text.ParseException e) {
                return error(1, "成交日期不正确");
            }
        } else {
            JsonObject owner = car.getAsJsonObject("owner");
            o.addProperty("sex", owner == null ? "" : CarData.str(owner, "sex"));
            int licensed = Integer.parseInt(CarData.str(car, "licensed_date").substring(0, 4));
            o.addProperty("usage", Math.max(1, Calendar.getInstance().get(Calendar.YEAR) - licensed) + "年");
            o.addProperty("mileage", CarData.str(car, "mileage"));
        }
        return o;
    }

    /**
     * Offers made on the car that the user's sell order (its model_id as sales() gives it) listed,
     * with the newest and the highest marked; only the seller gets them.
     */
    private JsonObject offerRecords(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        JsonObject order = null;
        for (JsonObject s : users.submissionsOf(u.phone, "c1", "c1_extra")) {
            if (order == null && saleModelId(s).equals(r.get("model_id"))) {
                order = s;
            }
        }
        if (order == null) {
            return error(1, "卖车记录不存在");
        }
        String carId = CarData.str(order, "car_id");
        List<JsonObject> offers = new ArrayList<>();
        for (JsonObject s : users.submissionsOf(null, "bargain")) {
            if (!carId.isEmpty() && CarData.str(s, "car_id").equals(carId)) {
                offers.add(s);
            }
        }
        double highest = 0;
        for (JsonObject s : offers) {
            highest = Math.max(highest, CarData.num(s, "price"));
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < offers.size(); i++) {
            JsonObject s = offers.get(i);
            JsonObject offer = new JsonObject();
            offer.addProperty("buyer_id", CarData.str(s, "id"));
            offer.addProperty("car_id", carId);
            offer.addProperty("price", CarData.str(s, "price"));
            String phone = CarData.str(s, "phone");
            offer.addProperty("phone", phone.substring(0, 3) + "****" + phone.substring(7));
            offer.addProperty("newest", i == 0 ? 1 : 0);
            offer.addProperty("highest", CarData.num(s, "price") == highest ? 1 : 0);
            offer.addProperty("offer_time", CarData.format(new Date(s.get("time").getAsLong() * 1000), "yyyy-MM-dd HH:mm"));
            list.add(offer);
        }
        JsonObject o = ok();
        o.add("offer_record", list);
        return o;
    }

    /** The user's sell orders, newest first. */
    /**
     * The cars of the same series as a model (the model_id of the brand data, or of a car, or the
     * id of a car, or a sale record's order number): the platform's own, on sale and sold, with
     * their price range, and their trade records.
     */
    private JsonObject sameCar(BackendServer.Req r) {
        String key = r.get("model_id");
        if (key == null || key.isEmpty()) {
            return error(1, "缺少参数: model_id");
        }
        String series = null;
        for (JsonElement b : data.brands.getAsJsonArray("brands")) {
            for (JsonElement e : b.getAsJsonObject().getAsJsonArray("series")) {
                for (JsonElement m : e.getAsJsonObject().getAsJsonArray("models")) {
                    if (key.equals(CarData.str(m.getAsJsonObject(), "model_id"))) {
                        series = CarData.str(e.getAsJsonObject(), "name");
                    }
                }
            }
        }
        if (series == null && data.car(key) != null) {
            series = CarData.str(data.car(key), "car_series");
        }
        if (series == null) {
            for (JsonObject s : users.submissionsOf(null, "c1", "c1_extra")) {
                if (key.equals(CarData.str(s, "order_no")) && s.has("car_series")) {
                    series = CarData.str(s, "car_series");
                }
            }
        }
        if (series == null) {
            return error(1, "车型不存在");
        }
        JsonArray own = new JsonArray();
        JsonArray history = new JsonArray();
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonObject car : data.cars) {
            if (!series.equals(CarData.str(car, "car_series"))) {
                continue;
            }
            boolean sold = CarData.sold(car);
            double price = sold ? CarData.num(car, "sold_price") : CarData.num(car, "price");
            JsonObject item = new JsonObject();
            item.addProperty("id", CarData.str(car, "id"));
            item.addProperty("title", CarData.str(car, "title"));
            item.addProperty("image_url", data.summary(car).get("image_url").getAsString());
            item.addProperty("price", price);
            item.addProperty("licensed_date", CarData.str(car, "licensed_date"));
            item.addProperty("mileage", CarData.num(car, "mileage"));
            item.addProperty("sold", sold ? 1 : 0);
            item.addProperty("sold_date", data.soldDate(car));
            own.add(item);
            if (sold) {
                JsonObject trade = new JsonObject();
                trade.addProperty("licensed_date", CarData.str(car, "licensed_date"));
                trade.addProperty("mileage", CarData.num(car, "mileage"));
                trade.addProperty("price", price);
                trade.addProperty("sold_date", data.soldDate(car));
                history.add(trade);
            }
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        JsonObject o = ok();
        o.addProperty("car_count", own.size());
        o.addProperty("min_price", own.size() == 0 ? "" : String.valueOf(round1(min)));
        o.addProperty("max_price", own.size() == 0 ? "" : String.valueOf(round1(max)));
        o.add("rrc_samecar", own);
        o.add("online_samecar", history);
        return o;
    }

    private JsonObject sales(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : users.submissionsOf(u.phone, "c1", "c1_extra")) {
            // a supplement or booking that went into its order is no order of its own
            if (s.has("sell_order")) {
                continue;
            }
            JsonObject sale = new JsonObject();
            sale.addProperty("order_no", CarData.str(s, "order_no"));
            sale.addProperty("model_id", saleModelId(s));
            for (String k : new String[]{"brand", "car_series", "car_model", "city", "mileage",
                    "licensed_year", "licensed_month", "price"}) {
                if (s.has(k)) {
                    sale.addProperty(k, CarData.str(s, k));
                }
            }
            JsonObject car = data.car(CarData.str(s, "car_id"));
            if (car != null) {
                sale.addProperty("price", CarData.num(car, "price"));
                sale.addProperty("search_image_url", data.images(car).get(0));
                sale.addProperty("status", "PUBLISHED");
            }
            sale.addProperty("order_time", s.get("time").getAsLong());
            list.add(sale);
        }
        JsonObject o = ok();
        o.add("salerecord", list);
        return o;
    }

    /**
     * Changes the asking price of the user's sell order (its model_id as sales() gives it); a
     * repeated change asks for the captcha like the other submissions.
     */
    private JsonObject adjustPrice(BackendServer.Req r) {
        UserData.User u = user(r);
        if (u == null) {
            return notLoggedIn();
        }
        Double price = number(r.get("price"));
        if (price == null || price <= 0) {
            return error(1, "价格格式不正确");
        }
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject s : users.submissionsOf(u.phone, "c1", "c1_extra")) {
            if (saleModelId(s).equals(r.get("model_id"))) {
                orders.add(s);
            }
        }
        if (orders.isEmpty()) {
            return error(1, "卖车记录不存在");
        }
        JsonObject o = submit(r, "price", u.phone, null, true, "model_id");
        if (o.get("status").getAsInt() == 0) {
            synchronized (users) {
                for (JsonObject s : orders) {
                    s.addProperty("price", r.get("price"));
                    JsonObject car = data.car(CarData.str(s, "car_id"));
                    if (car != null) {
                        car.addProperty("price", price);
                    }
                }
            }
        }
        return o;
    }

    /** A sale's model_id: the id of the car its order listed, else the one sent, else the order number. */
    private static String saleModelId(JsonObject order) {
        return order.has("car_id") ? CarData.str(order, "car_id")
                : order.has("model_id") ? CarData.str(order, "model_id") : CarData.str(order, "order_no");
    }

    /** What the supplement and the direct-inspection booking tell of a sell order. */
    private static final String[] SELL_ORDER_KEYS = {"brand", "car_series", "car_model", "model_id",
            "licensed_year", "licensed_month", "licensed_city", "transfer_times",
            "last_transfer_date", "car_condition", "mileage", "plan", "inspect_city",
            "inspect_district", "inspect_street", "inspect_address", "inspect_datetime",
            "special_inspect_time", "lng", "lat"};

    /**
     * A supplement or direct-inspection booking (c1_extra, by its order number) goes into the
     * phone's latest sell order (c1); once the order names its series, its car goes on sale.
     */
    private void fillSellOrder(String phone, String extraNo) {
        List<JsonObject> orders = users.submissionsOf(phone, "c1");
        if (orders.isEmpty()) {
            return;
        }
        JsonObject order = orders.get(0);
        synchronized (users) {
            for (JsonObject extra : users.submissionsOf(phone, "c1_extra")) {
                if (CarData.str(extra, "order_no").equals(extraNo)) {
                    for (String k : SELL_ORDER_KEYS) {
                        if (extra.has(k)) {
                            order.addProperty(k, CarData.str(extra, k));
                        }
                    }
                    extra.addProperty("sell_order", CarData.str(order, "order_no"));
                }
            }
            if (!order.has("car_id") && !CarData.str(order, "car_series").isEmpty()) {
                order.addProperty("car_id", listSellOrderCar(order));
            }
        }
    }

    /**
     * Puts a sell order's car on sale: the order's details over a catalogue car of its series
     * (else of its brand, else the first); returns the new car's id.
     */
    private String listSellOrderCar(JsonObject order) {
        JsonObject template = null;
        for (String key : new String[]{"car_series", "brand"}) {
            for (JsonObject car : data.cars) {
                if (template == null && CarData.str(car, key).equals(CarData.str(order, key))) {
                    template = car;
                }
            }
        }
        JsonObject car = (template != null ? template : data.cars.get(0)).deepCopy();
        String id = String.valueOf(20000 + users.nextActionId());
        car.addProperty("id", id);
        car.addProperty("brand", CarData.str(order, "brand"));
        car.addProperty("car_series", CarData.str(order, "car_series"));
        car.addProperty("title", (CarData.str(order, "brand") + " " + CarData.str(order, "car_series")
                + " " + CarData.str(order, "car_model")).trim());
        if (order.has("inspect_city")) {
            car.addProperty("city", CarData.str(order, "inspect_city"));
            car.addProperty("district", CarData.str(order, "inspect_district"));
        }
        if (order.has("licensed_city")) {
            car.addProperty("licensed_city", CarData.str(order, "licensed_city"));
        }
        if (number(CarData.str(order, "mileage")) != null) {
            car.addProperty("mileage", number(CarData.str(order, "mileage")));
        }
        if (order.has("licensed_year")) {
            String month = order.has("licensed_month") ? CarData.str(order, "licensed_month") : "1";
            car.addProperty("licensed_date", CarData.str(order, "licensed_year") + "-"
                    + (month.length() == 1 ? "0" + month : month));
        }
        if (number(CarData.str(order, "price")) != null) {
            car.addProperty("price", number(CarData.str(order, "price")));
        }
        car.addProperty("sold", false);
        car.addProperty("sold_price", 0);
        car.addProperty("sold_days_ago", 0);
        car.addProperty("days_on_sale", 0);
        car.addProperty("concern_num", 0);
        car.addProperty("discount", 0.0);
        data.addCar(car);
        return id;
    }

    /**
     * Cars on sale in the request's city related to the user's latest sell order: of its series,
     * else of its brand, else any (the newest first, at most 10).
     */
    private JsonObject references(BackendServer.Req r) {
        UserData.User u = user(r);
        List<JsonObject> orders = u == null ? new ArrayList<JsonObject>()
                : users.submissionsOf(u.phone, "c1", "c1_extra");
        List<JsonObject> found = new ArrayList<>();
        for (String key : new String[]{"car_series", "brand", null}) {
            Map<String, String> filter = new HashMap<>();
            if (key != null) {
                for (JsonObject s : orders) {
                    if (!filter.containsKey(key) && !CarData.str(s, key).isEmpty()) {
                        filter.put(key, CarData.str(s, key));
                    }
                }
                if (filter.isEmpty()) {
                    continue;
                }
            }
            found = data.search(filter, city(r));
            if (!found.isEmpty()) {
                break;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject car : page(found, 0, 10)) {
            list.add(carSummaryShort(car));
        }
        JsonObject o = ok();
        o.add("related_recommend", list);
        o.addProperty("log_id", users.randomHex(8));
        o.addProperty("traffic", "references");
        o.addProperty("dfr", r.has("dfr") ? r.get("dfr") : "");
        return o;
    }
}
