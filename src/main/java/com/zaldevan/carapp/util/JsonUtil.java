/*
 * Converts between JSON text and objects with Gson, and pulls single top-level values out of a
 * JSON object without full parsing. Every parse or encode builds a fresh Gson through gson(), so
 * all calls share the same settings: the listed field modifiers are skipped, nulls are written,
 * dates use "yyyy-MM-dd HH:mm:ss" and HTML characters are not escaped. Parse failures never reach
 * the caller, who gets null instead. The stack trace goes to LogUtil.logValue and, when reporting
 * is on, a json_parse_error statistics event carries the exception text, the raw JSON and the
 * target type name.
 */
package com.zaldevan.carapp.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * 将Json字符串转换为指定类型的实体对象
     *
     * @param json          需要转换的Json字符串
     * @param classOfEntity 需要转换的对象的Class
     * @param <T>           泛型类型
     * @return 对象, 可能为null
     */
    @Nullable
    public static <T> T fromJson(String json, Class<T> classOfEntity) {
        // Reports parse failures by default; pass false to the three-argument form to only log
        // them.
        return fromJson(json, classOfEntity, true);
    }

    /**
     * 将Json字符串转换为指定类型的实体对象
     *
     * @param json          需要转换的Json字符串
     * @param classOfEntity 需要转换的对象的Class
     * @param <T>           泛型类型
     * @return 对象, 可能为null
     */
    @Nullable
    public static <T> T fromJson(String json, Class<T> classOfEntity, boolean report) {
        T entity = null;
        // Null or empty input returns null without calling Gson or reporting anything.
        if (!TextUtils.isEmpty(json)) {
            try {
                entity = gson().fromJson(json, classOfEntity);
            } catch (Exception e) {
                LogUtil.logValue(TAG, Log.getStackTraceString(e));
                if (report) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("json_parse_stack", e.toString());
                    // The whole input string is attached to the event, whatever its length.
                    params.put("json_parse_data", json);
                    params.put("json_parse_class", classOfEntity.getName());
                    StatisticUtils.logEventWithParams("json_parse_error", params);
                }
            }
        }
        return entity;
    }

    /**
     * A new builder and Gson instance are made on each call; nothing is kept between calls.
     */
    private static Gson gson() {
        return new GsonBuilder().excludeFieldsWithModifiers(new int[]{16, 128, 8})
                .serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .disableHtmlEscaping()
                .create();
    }

    /**
     * 将Json字符串转换为指定类型的实体对象
     * <p/>
     * <p>
     * For example:
     * <p/>
     * <pre>
     * Type type = new TypeToken&lt;List&lt;String&gt;&gt;() {
     * }.getType();
     * </pre>
     *
     * @param json       需要转换的Json字符串
     * @param typeOfBean 需要转换的对象的Type
     * @param <T>        泛型类型
     * @return 对象, 可能为null
     */
    @Nullable
    public static <T> T fromJson(String json, Type typeOfBean, boolean report) {
        T entity = null;
        // Null or empty input returns null without calling Gson or reporting anything.
        if (!TextUtils.isEmpty(json)) {
            try {
                entity = gson().fromJson(json, typeOfBean);
            } catch (Exception e) {
                LogUtil.logValue(TAG, Log.getStackTraceString(e));
                if (report) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("json_parse_stack", e.toString());
                    params.put("json_parse_data", json);
                    // A plain Class reports its binary name, while a parameterized type such as
                    // one from a TypeToken reports its toString form.
                    params.put("json_parse_class", typeOfBean instanceof Class ? ((Class<?>) typeOfBean).getName() : String.valueOf(typeOfBean));
                    StatisticUtils.logEventWithParams("json_parse_error", params);
                }
            }
        }
        return entity;
    }

    /**
     * 将Json字符串转换为指定类型的对象
     * <p/>
     * <p>
     * For example:
     * <p/>
     * <pre>
     * Type type = new TypeToken&lt;List&lt;String&gt;&gt;() {
     * }.getType();
     * </pre>
     *
     * @param json       需要转换的Json字符串
     * @param typeOfBean 需要转换的对象的Type
     * @param <T>        泛型类型
     * @return 对象, 可能为null
     */
    @Nullable
    public static <T> T fromJson(String json, Type typeOfBean) {
        return fromJson(json, typeOfBean, true);
    }

    /**
     * 将一个对象转换成Json字符串
     *
     * @param object 实体对象
     * @return Json字符串
     */
    public static String toJson(Object object) {
        // Null input and any encoding error both give null; errors go to the log under TAG.
        String json = null;
        if (object != null) {
            try {
                json = gson().toJson(object);
            } catch (Exception e) {
                Log.e(TAG, "encode error", e);
            }
        }
        return json;
    }

    @NonNull
    public static String extractValue(@Nullable String response, @Nullable String key) {
        String result = "";
        // Returns "" for missing input, a missing key, text whose root is not a JSON object, or
        // any read failure.
        if (TextUtils.isEmpty(response) || TextUtils.isEmpty(key)) {
            return result;
        }

        try {
            // Only top-level keys are compared. Values under other keys, including nested objects
            // and arrays, are passed over whole by skipValue, and the first matching key wins.
            JsonReader jsonReader = new JsonReader(new StringReader(response));
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                if (TextUtils.equals(jsonReader.nextName(), key)) {
                    // nextString also returns a number value as its text, e.g. {"id":42} gives
                    // "42". An object, array, boolean or null value throws, and the catch leaves
                    // the result as "".
                    result = jsonReader.nextString();
                    if (result == null) {
                        result = "";
                    }
                    return result;
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            LogUtil.log("parseRelaxResponse fail " + e.toString());
        }
        return result;
    }
}
