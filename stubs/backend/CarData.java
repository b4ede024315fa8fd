/*
 * Stand-in for the data side of the app's backend server (api.carservice.example), which can't
 * be had: loads the JSON files of stubs/backend/data (cities, brands and series, cars, filters,
 * banners, headlines, phone numbers, coupons) and answers car queries from them by the request's
 * parameters. Image paths in the data are made absolute against the stand-in's own address.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the JSON data files, each from the class path resource data/<name> first and otherwise
 * from the given directory (stubs/backend/data when that is null), and indexes the cars by id in
 * both a list and a map, which addCar also fills. search keeps unsold cars in the listed cities
 * that pass every exact, comma-alternative, range, tag and word filter, then sorts them, newest
 * first by default. Dates are not stored but derived from the load time: days_on_sale 3 and id 12
 * give 11:00, three days before loading. Image URLs are prefixed with the base from setImageBase,
 * so set the base before shaping any car.
 */
public class CarData {
    /** Filter keys that the list requests carry and that match a car field of the same name. */
    private static final String[] EXACT_KEYS = {"brand", "car_series", "level", "gearbox",
            "displacement", "emission", "car_color", "brand_country", "fuel_type", "drive",
            "carload"};

    private final File baseDir;
    final JsonObject cities;
    final JsonObject brands;
    final JsonObject filters;
    final JsonObject banners;
    final JsonObject headlines;
    final JsonObject phones;
    final JsonObject coupons;
    final JsonObject config;
    /** Sell orders put cars on sale while the server runs, so both are safe to read meanwhile. */
    final List<JsonObject> cars = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> carsById = new java.util.concurrent.ConcurrentHashMap<>();
    private String imageBase = "";
    private final long loadedAt = System.currentTimeMillis();

    /**
     * @param baseDir directory that holds the data files when they are not on the class path
     *                (stubs/backend/data); may be null
     */
    public CarData(File baseDir) throws IOException {
        this.baseDir = baseDir;
        cities = load("cities.json");
        brands = load("brands.json");
        filters = load("filters.json");
        banners = load("banners.json");
        headlines = load("headlines.json");
        phones = load("phones.json");
        coupons = load("coupons.json");
        config = load("config.json");
        for (JsonElement e : load("cars.json").getAsJsonArray("cars")) {
            JsonObject car = e.getAsJsonObject();
            cars.add(car);
            carsById.put(car.get("id").getAsString(), car);
        }
    }

    /** Reads data/name from the class path first, then from the base dir on disk. */
    private JsonObject load(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("data/" + name);
        if (in == null) {
            File dir = baseDir != null ? baseDir : new File("stubs/backend/data");
            in = new FileInputStream(new File(dir, name));
        }
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    void setImageBase(String base) {
        imageBase = base;
    }

    String image(String path) {
        return imageBase + "/" + path;
    }

    JsonObject car(String id) {
        return id == null ? null : carsById.get(id);
    }

    /** Puts a car on sale (a sell order's). */
    void addCar(JsonObject car) {
        cars.add(car);
        carsById.put(car.get("id").getAsString(), car);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean sold(JsonObject car) {
        return car.get("sold").getAsBoolean();
    }

    // ---------------------------------------------------------------- dates

    /** A car went on sale days_on_sale days before the data was loaded. */
    Date publishDate(JsonObject car) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(loadedAt);
        c.add(Calendar.DAY_OF_MONTH, -(int) num(car, "days_on_sale"));
        c.set(Calendar.HOUR_OF_DAY, 9 + (int) (num(car, "id") % 10));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    String publishTime(JsonObject car) {
        return format(publishDate(car), "yyyy-MM-dd HH:mm:ss");
    }

    String soldDate(JsonObject car) {
        if (!sold(car)) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(loadedAt);
        c.add(Calendar.DAY_OF_MONTH, -(int) num(car, "sold_days_ago"));
        return format(c.getTime(), "yyyy-MM-dd");
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Age in years from licensed_date ("yyyy-MM") to now. */
    static double age(JsonObject car) {
        String[] parts = str(car, "licensed_date").split("-");
        Calendar now = Calendar.getInstance();
        double years = now.get(Calendar.YEAR) - Integer.parseInt(parts[0]);
        if (parts.length > 1) {
            years += (now.get(Calendar.MONTH) + 1 - Integer.parseInt(parts[1])) / 12.0;
        }
        return years;
    }

    // ---------------------------------------------------------------- shapes

    JsonArray tags(JsonObject car) {
        JsonObject defs = filters.getAsJsonObject("tag_defs");
        JsonArray out = new JsonArray();
        for (JsonElement e : car.getAsJsonArray("tags")) {
            JsonObject def = defs.getAsJsonObject(e.getAsString());
            if (def != null) {
                JsonObject tag = new JsonObject();
                tag.addProperty("key", e.getAsString());
                tag.addProperty("txt", str(def, "txt"));
                tag.addProperty("color", str(def, "color"));
                out.add(tag);
            }
        }
        return out;
    }

    private boolean hasTag(JsonObject car, String key) {
        for (JsonElement e : car.getAsJsonArray("tags")) {
            if (e.getAsString().equals(key)) {
                return true;
            }
        }
        return false;
    }

    List<String> images(JsonObject car) {
        List<String> out = new ArrayList<>();
        int n = (int) num(car, "images");
        for (int i = 0; i < n; i++) {
            out.add(image("img/car/" + str(car, "id") + "_" + i + ".png"));
        }
        return out;
    }

    /** The fields that the summary-like models read (records, favourites, compares, picks). */
    JsonObject summary(JsonObject car) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(car, "id"));
        o.addProperty("title", str(car, "title"));
        o.addProperty("brand", str(car, "brand"));
        o.addProperty("car_series", str(car, "car_series"));
        o.addProperty("city", str(car, "city"));
        o.addProperty("district", str(car, "district"));
        o.addProperty("licensed_city", str(car, "licensed_city"));
        o.addProperty("licensed_date", str(car, "licensed_date"));
        o.addProperty("publish_time", publishTime(car));
        o.addProperty("mileage", num(car, "mileage"));
        o.addProperty("price", num(car, "price"));
        o.addProperty("newcar_price", num(car, "newcar_price"));
        o.addProperty("discount", num(car, "discount"));
        o.addProperty("sold", sold(car));
        o.addProperty("sold_price", num(car, "sold_price"));
        o.addProperty("sold_date", soldDate(car));
        String cover = images(car).get(0);
        o.addProperty("search_image_url", cover);
        o.addProperty("image_url", cover);
        o.addProperty("type", hasTag(car, "urgent") ? 1 : 0);
        o.addProperty("urgent_sale", hasTag(car, "urgent") ? 1 : 0);
        o.addProperty("grade", hasTag(car, "quasi_new") ? "A" : "B");
        o.addProperty("weight", (int) num(car, "concern_num"));
        o.addProperty("concern_num", (int) num(car, "concern_num"));
        o.addProperty("hot_tag", num(car, "concern_num") >= 100);
        JsonArray tags = tags(car);
        o.add("tags", tags);
        o.addProperty("car_tags", tags.toString());
        return o;
    }

    /** The list row (model.CarInfo): the image is a list there. */
    JsonObject listDoc(JsonObject car) {
        JsonObject o = summary(car);
        o.remove("search_image_url");
        JsonArray imgs = new JsonArray();
        imgs.add(images(car).get(0));
        o.add("search_image_url", imgs);
        o.addProperty("gearbox", str(car, "gearbox"));
        o.addProperty("displacement", str(car, "displacement"));
        o.addProperty("emission", str(car, "emission"));
        o.addProperty("car_color", str(car, "car_color"));
        o.addProperty("down_payment", Math.round(num(car, "price") * 30) / 100.0);
        o.addProperty("last_modified", publishTime(car));
        return o;
    }

    // ---------------------------------------------------------------- queries

    /** Parses "a-b", "a-" or "-b" into {low, high}; null when not a range. */
    static double[] range(String value) {
        if (value == null || value.indexOf('-') < 0) {
            return null;
        }
        String[] parts = value.split("-", -1);
        try {
            double low = parts[0].isEmpty() ? 0 : Double.parseDouble(parts[0]);
            double high = parts[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(parts[1]);
            return new double[]{low, high};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean inRange(String value, double x) {
        double[] r = range(value);
        return r == null || (x >= r[0] && x <= r[1]);
    }

    /** True when the car passes every filter the params carry (city is checked by the caller). */
    boolean matches(JsonObject car, Map<String, String> p) {
        for (String key : EXACT_KEYS) {
            String want = p.get(key);
            // Several values of one key come joined by commas; any of them matches.
            if (want != null && !want.isEmpty()
                    && !java.util.Arrays.asList(want.split(",")).contains(str(car, key))) {
                return false;
            }
        }
        if (!inRange(p.get("price"), num(car, "price"))
                || !inRange(p.get("age"), age(car))
                || !inRange(p.get("mileage"), num(car, "mileage"))) {
            return false;
        }
        String special = p.get("special_tags");
        if (special != null && !special.isEmpty()) {
            for (String tag : special.split(",")) {
                if (!hasTag(car, tag)) {
                    return false;
                }
            }
        }
        String wd = p.get("wd");
        if (wd != null && !wd.trim().isEmpty()) {
            String text = str(car, "title") + " " + str(car, "level") + " " + str(car, "brand_country");
            for (String word : wd.trim().split("\\s+")) {
                if (!text.contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean inCities(JsonObject car, String cities) {
        if (cities == null || cities.isEmpty()) {
            return true;
        }
        for (String c : cities.split(",")) {
            if (c.trim().equals(str(car, "city"))) {
                return true;
            }
        }
        return false;
    }

    /** Cars on sale in the given cities that match the filters, sorted by sort/seq. */
    List<JsonObject> search(Map<String, String> p, String cities) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject car : cars) {
            if (!sold(car) && inCities(car, cities) && matches(car, p)) {
                out.add(car);
            }
        }
        sort(out, p.get("sort"), p.get("seq"));
        return out;
    }

    void sort(List<JsonObject> list, String sort, final String seq) {
        final String key = sort == null || sort.isEmpty() ? "publish_time" : sort;
        final boolean asc = seq != null ? "asc".equals(seq) : "mileage".equals(key);
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c;
                if ("publish_time".equals(key)) {
                    c = publishDate(a).compareTo(publishDate(b));
                } else if ("licensed_date".equals(key)) {
                    c = str(a, key).compareTo(str(b, key));
                } else {
                    c = Double.compare(num(a, key), num(b, key));
                }
                if (c == 0) {
                    c = str(a, "id").compareTo(str(b, "id"));
                }
                return asc ? c : -c;
            }
        });
    }

    /** Province of a city, or null. */
    String provinceOf(String city) {
        for (JsonElement e : cities.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement c : p.getAsJsonArray("city_list")) {
                if (c.getAsString().equals(city)) {
                    return str(p, "province");
                }
            }
        }
        return null;
    }

    /** The other cities of the city's province, then every other city with cars. */
    List<String> nearbyCities(String city) {
        List<String> out = new ArrayList<>();
        String province = provinceOf(city);
        for (JsonElement e : cities.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (province != null && province.equals(str(p, "province"))) {
                for (JsonElement c : p.getAsJsonArray("city_list")) {
                    if (!c.getAsString().equals(city)) {
                        out.add(c.getAsString());
                    }
                }
            }
        }
        for (JsonObject car : cars) {
            String c = str(car, "city");
            if (!c.equals(city) && !out.contains(c)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Counts of matching cars per series, most first. */
    List<Map.Entry<String, Integer>> seriesCounts(List<JsonObject> list) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject car : list) {
            String key = str(car, "brand") + "\t" + str(car, "car_series");
            Integer n = counts.get(key);
            counts.put(key, n == null ? 1 : n + 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        return entries;
    }

    JsonObject series(String name) {
        for (JsonElement b : brands.getAsJsonArray("brands")) {
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("series")) {
                if (str(s.getAsJsonObject(), "name").equals(name)) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
