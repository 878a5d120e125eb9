// Stands in for the courier backend's data and rules: drivers, login codes (sent by a stand-in SMS
// gateway that logs them), security keys, deliveries and their states, history and bills. Kept in
// memory, seeded from stubs/server/seed.json.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    static final ObjectMapper JSON = new ObjectMapper();

    // A delivery waits (REGISTERED) until a driver of its city accepts it (ACCEPTED), picks it up
    // (TAKEN) and ends it (ENDED). Its orders or destinations go from PENDING to DELIVERED.
    static final String WAITING = "REGISTERED", ACCEPTED = "ACCEPTED", TAKEN = "TAKEN", ENDED = "ENDED";
    static final String PENDING = "PENDING", DELIVERED = "DELIVERED";

    /** A refused request; its Persian message goes to ErrorMessage, retry (if set) to "retry". */
    static class Fail extends RuntimeException {
        final Boolean retry;

        Fail(String message) {
            this(message, null);
        }

        Fail(String message, Boolean retry) {
            super(message);
            this.retry = retry;
        }
    }

    static class Delivery {
        int id;
        String type, cityId, driver;
        ObjectNode json;

        String state() {
            return json.get("state").asText();
        }

        ArrayNode items() {
            return (ArrayNode) json.get(type.equals("food") ? "orders" : "destinations");
        }
    }

    static class Code {
        final String value;
        int wrong;

        Code(String value) {
            this.value = value;
        }
    }

    final JsonNode seed;
    final Path smsLog;
    final SecureRandom random = new SecureRandom();
    final Map<String, ObjectNode> drivers = new LinkedHashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> keys = new HashMap<>();
    final Map<Integer, Delivery> deliveries = new LinkedHashMap<>();
    final List<Delivery> ended = new ArrayList<>();
    int nextId;
    long changes;
    String lastChange;

    Store(Path seedFile, Path smsLog) throws IOException {
        this.smsLog = smsLog;
        seed = JSON.readTree(seedFile.toFile());
        for (JsonNode driver : seed.get("drivers")) {
            drivers.put(driver.get("phone").asText(), (ObjectNode) driver);
        }
        for (JsonNode node : seed.get("deliveries")) {
            Delivery d = new Delivery();
            d.json = node.deepCopy();
            d.cityId = d.json.remove("cityId").asText();
            JsonNode driver = d.json.remove("driver");
            d.driver = driver == null ? null : driver.asText();
            d.id = d.json.get("id").asInt();
            d.type = d.json.get("type").asText();
            deliveries.put(d.id, d);
            if (d.state().equals(ENDED)) {
                ended.add(d);
            }
            nextId = Math.max(nextId, d.id);
            for (JsonNode item : d.items()) {
                nextId = Math.max(nextId, item.get("id").asInt());
            }
        }
        changed();
    }

    void changed() {
        lastChange = System.currentTimeMillis() + "-" + (++changes);
    }

    /** Answers one endpoint of the app's contract as JSON text, or null for an unknown one. */
    synchronized String answer(String endpoint, Map<String, String> p) {
        ObjectNode out = JSON.createObjectNode();
        out.put("Error", "false");
        try {
            if (!endpoint(endpoint, p, out)) {
                return null;
            }
        } catch (Fail f) {
            out.put("Error", "true");
            out.put("ErrorMessage", f.getMessage());
            if (f.retry != null) {
                out.put("retry", f.retry.toString());
            }
        } catch (RuntimeException e) {
            out.put("Error", "true");
            out.put("ErrorMessage", "درخواست نامعتبر است.");
        }
        return out.toString();
    }

    boolean endpoint(String endpoint, Map<String, String> p, ObjectNode out) {
        switch (endpoint) {
            case "version":
                out.setAll((ObjectNode) seed.get("version"));
                return true;
            case "send-verify-code":
                sendCode(digits(p.get("phone")));
                return true;
            case "check-verify-code":
                checkCode(digits(p.get("phone")), digits(p.get("verifyCode")), out);
                return true;
            case "get-current-deliveries": {
                String phone = phone(p);
                ArrayNode list = out.putArray("currentDeliveries");
                for (Delivery d : deliveries.values()) {
                    if (phone.equals(d.driver) && !d.state().equals(ENDED)) {
                        list.add(d.json);
                    }
                }
                return true;
            }
            case "get-deliveries": {
                out.put("lastChange", lastChange);
                String phone = phone(p);
                String city = drivers.get(phone).get("cityId").asText();
                ArrayNode list = out.putArray("deliveries");
                for (Delivery d : deliveries.values()) {
                    if (phone.equals(d.driver) && !d.state().equals(ENDED)) {
                        list.add(d.json);
                    }
                }
                for (Delivery d : deliveries.values()) {
                    if (d.state().equals(WAITING) && d.cityId.equals(city)) {
                        list.add(d.json);
                    }
                }
                return true;
            }
            case "get-last-change":
                phone(p);
                out.put("lastChange", lastChange);
                return true;
            case "get-delivery-data": {
                String phone = phone(p);
                Delivery d = delivery(p);
                boolean offered = d.state().equals(WAITING) && d.cityId.equals(drivers.get(phone).get("cityId").asText());
                if (!offered && !phone.equals(d.driver)) {
                    throw new Fail("این سفر پیدا نشد.");
                }
                out.set("delivery", d.json);
                return true;
            }
            case "accept-delivery":
                accept(phone(p), delivery(p));
                return true;
            case "take-delivery":
                take(phone(p), delivery(p));
                return true;
            case "deliver-order":
                deliverOrder(phone(p), delivery(p), Integer.parseInt(p.get("orderId")));
                return true;
            case "end-delivery":
                end(phone(p), delivery(p));
                return true;
            case "cancel-delivery":
                cancel(phone(p), delivery(p));
                return true;
            case "get-info":
                out.set("driver", drivers.get(phone(p)));
                return true;
            case "get-history": {
                String phone = phone(p);
                List<JsonNode> mine = new ArrayList<>();
                for (Delivery d : ended) {
                    if (phone.equals(d.driver)) {
                        mine.add(d.json);
                    }
                }
                out.put("rate", drivers.get(phone).get("rate").asText());
                page(mine, p, out.putArray("deliveries"));
                return true;
            }
            case "get-bills": {
                List<JsonNode> bills = new ArrayList<>();
                seed.get("bills").path(phone(p)).forEach(bills::add);
                page(bills, p, out.putArray("bills"));
                return true;
            }
            default:
                return false;
        }
    }

    void sendCode(String phone) {
        if (!drivers.containsKey(phone)) {
            throw new Fail("این شماره موبایل در سامانه ثبت نشده است.");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, new Code(code));
        // The stand-in SMS gateway: a person reads the code on stdout, a test from the log file.
        System.out.println("SMS to " + phone + ": code " + code);
        try {
            Files.createDirectories(smsLog.getParent());
            Files.writeString(smsLog, phone + " " + code + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void checkCode(String phone, String code, ObjectNode out) {
        Code sent = codes.get(phone);
        if (sent == null) {
            throw new Fail("ابتدا کد تایید را دریافت کنید.", true);
        }
        if (!sent.value.equals(code)) {
            if (++sent.wrong < 3) {
                throw new Fail("کد تایید اشتباه است.", false);
            }
            codes.remove(phone);
            throw new Fail("کد تایید سه بار اشتباه وارد شد. کد تازه بگیرید.", true);
        }
        codes.remove(phone);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String key = HexFormat.of().formatHex(bytes);
        keys.put(key, phone);
        out.put("securityKey", key);
        out.put("cityId", drivers.get(phone).get("cityId").asText());
    }

    /** The phone of the driver whose securityKey the request carries. */
    String phone(Map<String, String> p) {
        String phone = keys.get(p.get("securityKey"));
        if (phone == null) {
            throw new Fail("کلید امنیتی نامعتبر است. دوباره وارد شوید.");
        }
        return phone;
    }

    Delivery delivery(Map<String, String> p) {
        Delivery d = deliveries.get(Integer.valueOf(p.get("deliveryId")));
        if (d == null || !d.type.equals(p.get("type"))) {
            throw new Fail("این سفر پیدا نشد.");
        }
        return d;
    }

    void accept(String phone, Delivery d) {
        if (phone.equals(d.driver) && !d.state().equals(ENDED)) {
            throw new Fail("شما این سفارش را تایید کرده اید.");
        }
        if (!d.cityId.equals(drivers.get(phone).get("cityId").asText())) {
            throw new Fail("این سفر پیدا نشد.");
        }
        if (!d.state().equals(WAITING)) {
            throw new Fail("این سفر دیگر در دسترس نیست.");
        }
        d.driver = phone;
        setState(d, ACCEPTED);
    }

    void take(String phone, Delivery d) {
        if (!phone.equals(d.driver)) {
            throw new Fail("ابتدا این سفر را قبول کنید.");
        }
        if (d.state().equals(TAKEN)) {
            throw new Fail("خطای ۶۲۹!");
        }
        if (!d.state().equals(ACCEPTED)) {
            throw new Fail("این سفر به پایان رسیده است.");
        }
        setState(d, TAKEN);
    }

    void deliverOrder(String phone, Delivery d, int orderId) {
        if (!phone.equals(d.driver)) {
            throw new Fail("ابتدا این سفر را قبول کنید.");
        }
        for (JsonNode item : d.items()) {
            if (item.get("id").asInt() == orderId) {
                if (item.get("state").asText().equals(DELIVERED)) {
                    throw new Fail("خطای ۴۲۹!");
                }
                if (!d.state().equals(TAKEN)) {
                    throw new Fail("ابتدا مرسوله را از مبدأ تحویل بگیرید.");
                }
                ((ObjectNode) item).put("state", DELIVERED);
                changed();
                return;
            }
        }
        throw new Fail("این مقصد در سفر نیست.");
    }

    void end(String phone, Delivery d) {
        if (!phone.equals(d.driver)) {
            throw new Fail("ابتدا این سفر را قبول کنید.");
        }
        if (d.state().equals(ENDED)) {
            throw new Fail("خطای ۴۲۹!");
        }
        if (!d.state().equals(TAKEN)) {
            throw new Fail("ابتدا مرسوله را از مبدأ تحویل بگیرید.");
        }
        for (JsonNode item : d.items()) {
            if (!item.get("state").asText().equals(DELIVERED)) {
                throw new Fail("هنوز همه مقصدها تحویل نشده اند.");
            }
        }
        setState(d, ENDED);
        ended.add(0, d);
    }

    void cancel(String phone, Delivery d) {
        if (!phone.equals(d.driver) || d.state().equals(WAITING)) {
            throw new Fail("سفری که تایید نکرده اید را نمی توانید لغو کنید!");
        }
        if (!d.state().equals(ACCEPTED)) {
            throw new Fail("سفری که از مبدأ تحویل گرفته اید لغو نمی شود.");
        }
        d.driver = null;
        setState(d, WAITING);
    }

    void setState(Delivery d, String state) {
        d.json.put("state", state);
        changed();
    }

    /** Page `page` (1-based) of `pageCount` items; empty past the end. */
    static void page(List<JsonNode> all, Map<String, String> p, ArrayNode out) {
        int count = Integer.parseInt(p.get("pageCount"));
        int from = Math.max(0, (Integer.parseInt(p.get("page")) - 1) * count);
        for (int i = from; i < Math.min(all.size(), from + count); i++) {
            out.add(all.get(i));
        }
    }

    /** Persian and Arabic-Indic digits to ASCII, as the app does for the phone on its first step. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : String.valueOf(s).trim().toCharArray()) {
            b.append(c >= '۰' && c <= '۹' ? (char) (c - '۰' + '0') : c >= '٠' && c <= '٩' ? (char) (c - '٠' + '0') : c);
        }
        return b.toString();
    }

    /** A new waiting delivery for the city, made from the seed's shops or sources and customers. */
    synchronized Delivery add(String cityId, String type) {
        if (type == null || type.isEmpty()) {
            type = random.nextBoolean() ? "food" : "box";
        }
        if (!type.equals("food") && !type.equals("box")) {
            throw new Fail("نوع سفر نامعتبر است.");
        }
        boolean food = type.equals("food");
        List<JsonNode> origins = inCity(food ? "shops" : "sources", cityId);
        List<JsonNode> customers = inCity("customers", cityId);
        if (origins.isEmpty() || customers.isEmpty()) {
            throw new Fail("برای این شهر مبدأ یا مشتری ثبت نشده است.");
        }
        Delivery d = new Delivery();
        d.id = ++nextId;
        d.type = type;
        d.cityId = cityId;
        d.json = JSON.createObjectNode().put("id", d.id).put("type", type).put("state", WAITING);
        ObjectNode origin = origins.get(random.nextInt(origins.size())).deepCopy();
        origin.remove("cityId");
        d.json.set(food ? "shop" : "source", origin);
        ArrayNode items = d.json.putArray(food ? "orders" : "destinations");
        Collections.shuffle(customers, random);
        for (JsonNode c : customers.subList(0, 1 + random.nextInt(Math.min(3, customers.size())))) {
            ObjectNode item = items.addObject().put("id", ++nextId).put("address", c.get("address").asText());
            if (food) {
                item.put("userName", c.get("name").asText()).put("userPhone", c.get("phone").asText()).put("state", PENDING);
                item.putArray("location").add(c.get("longitude").asDouble()).add(c.get("latitude").asDouble());
                item.put("price", 1000 * (40 + random.nextInt(200)));
            } else {
                item.put("name", c.get("name").asText()).put("phone", c.get("phone").asText())
                        .put("description", c.get("description").asText()).put("state", PENDING)
                        .put("latitude", c.get("latitude").asText()).put("longitude", c.get("longitude").asText());
            }
        }
        if (!food) {
            d.json.put("price", 1000 * (30 + random.nextInt(60))).put("discount", 5000 * random.nextInt(2))
                    .put("paymentType", random.nextBoolean() ? "online" : "cash");
        }
        deliveries.put(d.id, d);
        changed();
        return d;
    }

    List<JsonNode> inCity(String list, String cityId) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode node : seed.get(list)) {
            if (node.get("cityId").asText().equals(cityId)) {
                found.add(node);
            }
        }
        return found;
    }
}
