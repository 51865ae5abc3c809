/*
 * Stands in for the app's server, which can't be had here. It answers every call of shared/API.md as a POST to
 * /api/<name> from what it holds in memory and the catalogue beside it (catalogue.json). One change to that API: a one-time
 * code is never sent back in a reply (it goes to the mobile number, see otp()); confirm_user and updatePasswordotp take it
 * as the field otp and check it.
 */
package com.teldatra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HealthStoreServer {

    /** What the server was sent, for tests to read: the fields of each call, without secret_key. */
    public final List<Map<String, String>> contactMessages = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> emergencyCalls = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Map<String, String>> bookings = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<Prescription> prescriptions = new CopyOnWriteArrayList<Prescription>();
    /** Each order: order_id, user_id, address_id, total_amount, razorpay_payment_id, razorpay_order_id, OrderItem. */
    public final List<JsonObject> orders = new CopyOnWriteArrayList<JsonObject>();
    public final Set<String> uniqueCodes = new CopyOnWriteArraySet<String>();

    public static class Prescription {
        public final String userId, zip, days, serviceId;
        public final byte[] image;

        Prescription(String userId, String zip, String days, String serviceId, byte[] image) {
            this.userId = userId;
            this.zip = zip;
            this.days = days;
            this.serviceId = serviceId;
            this.image = image;
        }
    }

    private static class User {
        String id, name, email, mobile, password, otp;
        boolean confirmed;
    }

    private static final String[] ADDRESS_FIELDS = {"shipping_address", "shipping_address2", "shipping_city",
            "shipping_zip", "shipping_state", "shipping_country", "primary_address"};
    private static final Pattern TIME = Pattern.compile(
            "\\s*(\\d{1,2})-(\\d{1,2})-(\\d{4})\\s+(\\d{1,2}):(\\d{1,2})\\s*([AaPp])[Mm]\\s*");

    private final JsonObject catalogue;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, List<JsonObject>> carts = new HashMap<String, List<JsonObject>>();
    private final Map<String, List<JsonObject>> addressBooks = new HashMap<String, List<JsonObject>>();
    private final Random random = new Random();
    private int lastId = 0;
    private HttpServer server;

    private HealthStoreServer() throws IOException {
        InputStream in = HealthStoreServer.class.getResourceAsStream("catalogue.json");
        try {
            catalogue = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    public static HealthStoreServer start(int port) throws IOException {
        final HealthStoreServer stub = new HealthStoreServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String call = exchange.getRequestURI().getPath().substring("/api/".length());
                    InputStream in = exchange.getRequestBody();
                    JsonElement reply = stub.answer(call, parseForm(new String(in.readAllBytes(), "UTF-8")));
                    byte[] body = reply == null ? new byte[0] : reply.toString().getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The one-time code last sent to a user, found by user id or mobile number, as a person reads an SMS. */
    public synchronized String otp(String userIdOrMobile) {
        for (User u : users.values()) {
            if (userIdOrMobile.equals(u.id) || userIdOrMobile.equals(u.mobile)) {
                return u.otp;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        HealthStoreServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(stub.baseUrl());
    }

    private synchronized JsonElement answer(String call, Map<String, String> p) {
        User user = users.get(p.get("user_id"));
        switch (call) {
            case "login": {
                User u = findUser(p.get("username"));
                if (u == null || !u.password.equals(p.get("password"))) {
                    return result(0, "Invalid username or password.");
                }
                if (!u.confirmed) {
                    return result(0, "Please verify your mobile number first.");
                }
                return withUser(result(1, "Login successful."), u);
            }
            case "register": {
                String mobile = p.get("mobile_number");
                if (mobile == null || findUser(mobile) != null) {
                    return result(0, "This mobile number is already registered.");
                }
                User u = new User();
                u.id = newId();
                u.name = p.get("name");
                u.email = p.get("email");
                u.mobile = mobile;
                u.password = p.get("password");
                u.otp = newOtp();
                users.put(u.id, u);
                JsonObject o = withUser(result(1, "A code is sent to your mobile number."), u);
                o.addProperty("verification_id", mobile);
                return o;
            }
            case "confirm_user": {
                User u = byMobile(p.get("mobile_number"));
                if (u == null) {
                    return result(0, "This mobile number is not registered.");
                }
                if (!u.otp.equals(p.get("otp"))) {
                    return result(0, "Entered OTP is not correct.");
                }
                u.confirmed = true;
                return result(1, "Your mobile number is verified.");
            }
            case "sendfpasswordotp": {
                User u = byMobile(p.get("mobile_number"));
                if (u == null) {
                    return result(0, "This mobile number is not registered.");
                }
                u.otp = newOtp();
                JsonObject o = result(1, "A code is sent to your mobile number.");
                o.addProperty("user_id", u.id);
                return o;
            }
            case "updatePasswordotp":
                if (user == null) {
                    return unknownUser();
                }
                if (!user.otp.equals(p.get("otp"))) {
                    return result(0, "OTP not matches.");
                }
                user.password = p.get("password");
                return result(1, "Your password is updated.");
            case "latestProduct":
                return productList("products");
            case "labProduct":
                return productList("lab_products");
            case "productDetail": {
                JsonObject product = product(p.get("product_id"));
                if (product == null) {
                    return result(0, "Product not found.");
                }
                product.addProperty("views", product.get("views").getAsInt() + 1);
                JsonObject o = result(1, "Product details.");
                JsonObject r = new JsonObject();
                r.add("product", product);
                o.add("result", r);
                return o;
            }
            case "addToCart": {
                if (user == null) {
                    return unknownUser();
                }
                JsonObject item = new JsonObject();
                if ("null".equals(p.get("product_id"))) {
                    JsonObject service = service(p.get("service_id"));
                    if (service == null) {
                        return result(0, "Service not found.");
                    }
                    item.addProperty("product_id", "null");
                    item.addProperty("service_id", p.get("service_id"));
                    item.addProperty("name", service.get("name").getAsString());
                    item.addProperty("price", service.get("price").getAsString());
                } else {
                    JsonObject product = product(p.get("product_id"));
                    if (product == null) {
                        return result(0, "Product not found.");
                    }
                    item.addProperty("product_id", product.get("id").getAsString());
                    item.addProperty("service_id", "0");
                    item.addProperty("name", product.get("name").getAsString());
                    item.addProperty("price", product.get("price").getAsString());
                }
                list(carts, user.id).add(item);
                return result(1, "Added to cart.");
            }
            case "removeCart":
                if (user == null) {
                    return unknownUser();
                }
                for (Iterator<JsonObject> it = list(carts, user.id).iterator(); it.hasNext(); ) {
                    if (it.next().get("product_id").getAsString().equals(p.get("product_id"))) {
                        it.remove();
                        return result(1, "Removed from cart.");
                    }
                }
                return result(0, "This product is not in your cart.");
            case "cartSummery": {
                if (user == null) {
                    return unknownUser();
                }
                List<JsonObject> cart = list(carts, user.id);
                if (cart.isEmpty()) {
                    return result(0, "Your cart is empty.");
                }
                JsonObject o = result(1, "Cart items.");
                o.add("cart_items", array(cart));
                return o;
            }
            case "getAddress": {
                if (user == null) {
                    return unknownUser();
                }
                List<JsonObject> book = list(addressBooks, user.id);
                if (book.isEmpty()) {
                    return result(0, "No address found.");
                }
                JsonObject o = result(1, "Addresses.");
                o.add("addresses", array(book));
                return o;
            }
            case "addAddress": {
                if (user == null) {
                    return unknownUser();
                }
                JsonObject a = new JsonObject();
                a.addProperty("id", newId());
                for (String field : ADDRESS_FIELDS) {
                    a.addProperty(field, p.get(field));
                }
                list(addressBooks, user.id).add(a);
                return result(1, "Address added.");
            }
            case "editAddress": {
                if (user == null) {
                    return unknownUser();
                }
                JsonObject a = address(user, p.get("address_id"));
                if (a == null) {
                    return result(0, "Address not found.");
                }
                for (String field : ADDRESS_FIELDS) {
                    a.addProperty(field, p.get(field));
                }
                return result(1, "Address updated.");
            }
            case "addUnique":
                if (user == null) {
                    return unknownUser();
                }
                if (!uniqueCodes.add(String.valueOf(p.get("unique_id")))) {
                    return result(0, "This code is already used. Please try again.");
                }
                return result(1, "Code added.");
            case "serviceCart": {
                if (user == null) {
                    return unknownUser();
                }
                if (address(user, p.get("address_id")) == null) {
                    return result(0, "Address not found.");
                }
                String serviceId = p.get("service_id");
                String slot = slot(p.get("service_time"));
                if (service(serviceId) == null || slot == null) {
                    return result(0, "Service or time not valid.");
                }
                if (taken(serviceId, slot)) {
                    return result(0, "This time is already booked.");
                }
                bookings.add(fields(p));
                for (Iterator<JsonObject> it = list(carts, user.id).iterator(); it.hasNext(); ) {
                    JsonObject item = it.next();
                    if (serviceId.equals(item.get("service_id").getAsString())) {
                        it.remove();
                        break;
                    }
                }
                return result(1, "Your service is booked.");
            }
            case "productCart": {
                JsonObject data;
                try {
                    data = new JsonParser().parse(p.get("cartdata")).getAsJsonObject();
                } catch (RuntimeException e) {
                    return result(0, "Cart data not valid.");
                }
                User u = users.get(string(data, "user_id"));
                if (u == null) {
                    return unknownUser();
                }
                if (address(u, string(data, "address_id")) == null) {
                    return result(0, "Address not found.");
                }
                List<JsonObject> cart = list(carts, u.id);
                if (cart.isEmpty()) {
                    return result(0, "Your cart is empty.");
                }
                String orderId = newId();
                JsonArray items = new JsonArray();
                for (JsonObject c : cart) {
                    JsonObject item = new JsonObject();
                    item.addProperty("order_id", orderId);
                    item.addProperty("name", c.get("name").getAsString());
                    item.addProperty("quantity", "1");
                    item.addProperty("price", c.get("price").getAsString());
                    JsonObject wrapped = new JsonObject();
                    wrapped.add("OrderItem", item);
                    items.add(wrapped);
                }
                JsonObject order = new JsonObject();
                order.addProperty("order_id", orderId);
                order.addProperty("user_id", u.id);
                for (String key : new String[]{"address_id", "total_amount", "razorpay_payment_id", "razorpay_order_id"}) {
                    order.addProperty(key, string(data, key));
                }
                order.add("OrderItem", items);
                orders.add(order);
                cart.clear();
                return result(1, "Order successfully received.");
            }
            case "contact":
                if (user == null) {
                    return unknownUser();
                }
                contactMessages.add(fields(p));
                return result(1, "Thank you. We will contact you shortly.");
            case "panicApi":
                if (user == null) {
                    return unknownUser();
                }
                emergencyCalls.add(fields(p));
                return result(1, "Help is on the way.");
            case "sliderImage":
                return catalogue.get("banners");
            case "doctorCategories":
                return catalogue.get("doctor_categories");
            case "nurseCategories":
                return catalogue.get("nurse_categories");
            case "checkDocNursePhyso": {
                boolean served = false;
                for (JsonElement zip : catalogue.getAsJsonArray("zip_codes")) {
                    served = served || zip.getAsString().equals(p.get("zip_code"));
                }
                if (!served) {
                    return result(0, "Sorry, we do not serve this zip code yet.");
                }
                String serviceId = p.get("service_id");
                JsonObject service = service(serviceId);
                String slot = slot(p.get("service_time"));
                if (service == null || slot == null) {
                    return result(0, "Service or time not valid.");
                }
                int from = catalogue.getAsJsonObject("hours").get("from").getAsInt();
                int to = catalogue.getAsJsonObject("hours").get("to").getAsInt();
                int hour = Integer.parseInt(slot.substring(11));
                JsonObject o = new JsonObject();
                if (hour >= from && hour < to && !taken(serviceId, slot)) {
                    o.addProperty("api_status", 1);
                    o.addProperty("service_price", service.get("price").getAsInt());
                    return o;
                }
                JsonArray free = new JsonArray();
                for (int h = from; h < to; h++) {
                    if (!taken(serviceId, slot.substring(0, 11) + String.format("%02d", h))) {
                        JsonObject t = new JsonObject();
                        t.addProperty("time_from", clock(h));
                        t.addProperty("time_to", clock(h + 1));
                        free.add(t);
                    }
                }
                o.addProperty("api_status", 2);
                o.add("time_data", free);
                return o;
            }
            case "uploadPrescription": {
                if (user == null) {
                    return unknownUser();
                }
                byte[] image;
                try {
                    image = Base64.getDecoder().decode(p.get("presc_image").replaceAll("\\s", ""));
                } catch (RuntimeException e) {
                    image = new byte[0];
                }
                if (image.length < 2 || (image[0] & 0xff) != 0xFF || (image[1] & 0xff) != 0xD8) {
                    return result(0, "Please upload a JPEG image.");
                }
                prescriptions.add(new Prescription(user.id, p.get("zip"), p.get("presc_days"), p.get("service_id"), image));
                return result(1, "Thank you for your order. We will call you shortly.");
            }
            case "orderHistory": {
                JsonArray list = new JsonArray();
                for (JsonObject order : orders) {
                    if (p.get("user_id") == null || p.get("user_id").equals(string(order, "user_id"))) {
                        list.add(order);
                    }
                }
                return list.size() > 0 ? list : result(0, "No orders found.");
            }
            default:
                return null;
        }
    }

    private static JsonObject result(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("api_status", status);
        o.addProperty("api_error", message);
        return o;
    }

    private static JsonObject unknownUser() {
        return result(0, "User not found.");
    }

    private static JsonObject withUser(JsonObject o, User u) {
        String name = u.name == null ? "" : u.name.trim();
        int space = name.indexOf(' ');
        o.addProperty("login_id", u.id);
        o.addProperty("user_id", u.id);
        o.addProperty("first_name", space < 0 ? name : name.substring(0, space));
        o.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
        o.addProperty("phone", u.mobile);
        o.addProperty("email", u.email);
        return o;
    }

    private User findUser(String username) {
        for (User u : users.values()) {
            if (username != null && (username.equals(u.mobile) || username.equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject productList(String key) {
        JsonArray products = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray(key)) {
            JsonObject product = new JsonObject();
            for (String field : new String[]{"id", "name", "price", "image"}) {
                product.add(field, e.getAsJsonObject().get(field));
            }
            products.add(product);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("products", products);
        return o;
    }

    private JsonObject product(String id) {
        for (String key : new String[]{"products", "lab_products"}) {
            for (JsonElement e : catalogue.getAsJsonArray(key)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject service(String id) {
        return id == null ? null : catalogue.getAsJsonObject("services").getAsJsonObject(id);
    }

    private JsonObject address(User u, String id) {
        for (JsonObject a : list(addressBooks, u.id)) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    private boolean taken(String serviceId, String slot) {
        for (Map<String, String> b : bookings) {
            if (serviceId.equals(b.get("service_id")) && slot.equals(slot(b.get("service_time")))) {
                return true;
            }
        }
        return false;
    }

    /** "dd-mm-yyyy h:m AM" (padding optional) as "yyyy-mm-dd HH", the hour of the day being booked; null if not that form. */
    private static String slot(String time) {
        Matcher m = time == null ? null : TIME.matcher(time);
        if (m == null || !m.matches()) {
            return null;
        }
        int hour = Integer.parseInt(m.group(4)) % 12 + (m.group(6).equalsIgnoreCase("P") ? 12 : 0);
        return String.format("%s-%02d-%02d %02d", m.group(3), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)), hour);
    }

    private static String clock(int hour) {
        return (hour % 12 == 0 ? 12 : hour % 12) + ":00 " + (hour < 12 ? "AM" : "PM");
    }

    private static <T> List<T> list(Map<String, List<T>> map, String userId) {
        if (!map.containsKey(userId)) {
            map.put(userId, new ArrayList<T>());
        }
        return map.get(userId);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> fields(Map<String, String> p) {
        Map<String, String> copy = new HashMap<String, String>(p);
        copy.remove("secret_key");
        return copy;
    }

    private String newId() {
        return String.valueOf(++lastId);
    }

    private String newOtp() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }
}
