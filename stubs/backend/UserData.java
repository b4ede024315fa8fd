/*
 * Stand-in for the user side of the app's backend server (api.carservice.example), which can't
 * be had: secret tokens, SMS codes, login tokens, and each user's favourites, comparisons,
 * browse records, subscriptions, coupons, submissions (appointments, offers, sell orders) and
 * captchas, kept in memory while the server runs.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UserData {
    /** An SMS code stays valid this long. */
    private static final long SMS_VALID_MS = 10 * 60 * 1000L;

    /** One user, found by phone; every login token of the phone points here. */
    static class User {
        final String phone;
        final String userId;
        final long registered = System.currentTimeMillis();
        /** car id → action id, in the order added. */
        final Map<String, Integer> favorites = new LinkedHashMap<>();
        final Map<String, Integer> compares = new LinkedHashMap<>();
        /** car ids, most recent first. */
        final List<String> browse = new ArrayList<>();
        final List<JsonObject> subscriptions = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
        /** Price-drop notices the user has read, by action id. */
        final Set<Integer> readDiscounts = new HashSet<>();

        User(String phone, String userId) {
            this.phone = phone;
            this.userId = userId;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Set<String> secretTokens = new HashSet<>();
    private final Map<String, String> loginTokens = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    /** phone → {code, time sent}. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** Every accepted submission, in order; each holds kind, phone and its params. */
    final List<JsonObject> submissions = new ArrayList<>();
    /** phone → captcha code the phone must send back as verify_code. */
    private final Map<String, String> captchaByPhone = new HashMap<>();
    /** captcha id → code, for the picture. */
    private final Map<String, String> captchaImages = new HashMap<>();
    /** uuid → feedback messages. */
    final Map<String, List<JsonObject>> feedback = new HashMap<>();
    /** Push registrations and share logins, as sent. */
    final List<Map<String, String>> registrations = new ArrayList<>();
    private int nextActionId = 1;
    private int nextUserId = 1000;

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    synchronized int nextActionId() {
        return nextActionId++;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    // ---------------------------------------------------------------- secret token

    synchronized String issueSecretToken() {
        String token = randomHex(16);
        secretTokens.add(token);
        return token;
    }

    /** True when secret is the HmacSHA256 (lower-case hex) of signed under an issued token. */
    synchronized boolean verifies(String secret, String signed) {
        for (String token : secretTokens) {
            if (hmacHex(token, signed).equals(secret)) {
                return true;
            }
        }
        return false;
    }

    static String md5Hex(String text) {
        try {
            return md5Hex(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmacHex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- login

    /** Issues a new SMS code for the phone and prints it to the log. */
    synchronized String sendSms(String phone) {
        String code = digits(4);
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The code last sent to the phone and not yet used, or null (what the SMS would show). */
    synchronized String pendingSms(String phone) {
        String[] sent = smsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    /** Returns a login token when the code matches the last one sent to the phone. */
    synchronized String login(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        if (sent == null || code == null || !sent[0].equals(code.trim())
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS) {
            return null;
        }
        smsCodes.remove(phone);
        String token = randomHex(20);
        loginTokens.put(token, phone);
        userByPhone(phone);
        return token;
    }

    synchronized User userByPhone(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(phone, String.valueOf(nextUserId++));
            usersByPhone.put(phone, user);
        }
        return user;
    }

    synchronized User user(String loginToken) {
        String phone = loginToken == null ? null : loginTokens.get(loginToken);
        return phone == null ? null : usersByPhone.get(phone);
    }

    synchronized boolean logout(String loginToken) {
        return loginToken != null && loginTokens.remove(loginToken) != null;
    }

    // ---------------------------------------------------------------- submissions and captcha

    /**
     * True when the phone already made this submission (same kind, same car) within the last
     * withinMs milliseconds (0: ever).
     */
    synchronized boolean isRepeat(String kind, String phone, String carId, long withinMs) {
        long since = withinMs <= 0 ? 0 : System.currentTimeMillis() / 1000 - withinMs / 1000;
        for (JsonObject s : submissions) {
            if (kind.equals(CarData.str(s, "kind")) && phone.equals(CarData.str(s, "phone"))
                    && (carId == null || carId.equals(CarData.str(s, "car_id")))
                    && s.get("time").getAsLong() >= since) {
                return true;
            }
        }
        return false;
    }

    /** Makes a new captcha for the phone; returns its picture id. */
    synchronized String newCaptcha(String phone) {
        String code = digits(4);
        String id = randomHex(8);
        captchaByPhone.put(phone, code);
        captchaImages.put(id, code);
        System.out.println("[backend] captcha for " + phone + ": " + code);
        return id;
    }

    /** The captcha code the phone was last shown and has not yet answered, or null. */
    synchronized String pendingCaptcha(String phone) {
        return captchaByPhone.get(phone);
    }

    synchronized boolean checkCaptcha(String phone, String verifyCode) {
        String code = captchaByPhone.get(phone);
        if (code != null && verifyCode != null && code.equals(verifyCode.trim())) {
            captchaByPhone.remove(phone);
            return true;
        }
        return false;
    }

    synchronized String captchaCode(String id) {
        return captchaImages.get(id);
    }

    synchronized JsonObject record(String kind, String phone, Map<String, String> params) {
        JsonObject s = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            s.addProperty(e.getKey(), e.getValue());
        }
        s.addProperty("kind", kind);
        s.addProperty("phone", phone);
        s.addProperty("id", nextActionId());
        s.addProperty("order_no", "RC" + System.currentTimeMillis() + s.get("id").getAsInt());
        s.addProperty("time", System.currentTimeMillis() / 1000);
        submissions.add(s);
        return s;
    }

    /** The phone's submissions of the given kinds, newest first. */
    synchronized List<JsonObject> submissionsOf(String phone, String... kinds) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = submissions.size() - 1; i >= 0; i--) {
            JsonObject s = submissions.get(i);
            for (String kind : kinds) {
                if (kind.equals(CarData.str(s, "kind"))
                        && (phone == null || phone.equals(CarData.str(s, "phone")))) {
                    out.add(s);
                }
            }
        }
        return out;
    }
}
