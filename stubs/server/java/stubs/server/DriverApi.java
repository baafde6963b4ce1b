// Stand-in for the taxi service's backend (part of the replacement server, see TaxiServer): the
// driver API under /taxiii/apis/driver/v1/, the rider's part (/stub/...), place search (/places/...)
// and the wallet recharge pages. Every answer is computed from what was sent and what it holds; the
// JSON keys are the app models' field names.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import stubs.server.TaxiServer.Fail;
import stubs.server.TaxiServer.Req;

class DriverApi {

    static class Reply {
        final String message;
        final JsonElement data;

        Reply(String message, JsonElement data) {
            this.message = message;
            this.data = data;
        }
    }

    static class Driver {
        JsonObject u;
        long id;
        double lat, lng;
        boolean located;
        JsonObject taxi;
        String running = "", otp = "";
        double wallet;
        final List<JsonObject> notes = new ArrayList<>();
    }

    private static final List<String> PUBLIC = Arrays.asList("countries", "states", "cities", "new_driver",
            "verify_otp", "resend_otp", "forgot_password", "login", "gettolls", "get_playstore_app_version",
            "stub", "places");
    private static final String[] STATUS = {"expired", "waiting for a driver", "accepted", "", "at the pickup",
            "on its trip", "completed", "cancelled by the rider", "cancelled by you"};
    private static final Pattern PHONE = Pattern.compile("\\d{6,15}");
    private static final int PAGE = 10;

    private final JsonArray countries, states, cities, types, brands, models, colors, tolls, places;
    private final JsonObject version;
    private final Random random = new Random();
    private long clock, nextDriver = 1, nextTaxi = 1, nextBooking = 1001, nextRider = 1, nextNote = 1;
    private final Map<Long, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> signups = new HashMap<>();
    private final Map<Long, JsonObject> taxis = new LinkedHashMap<>(), bookings = new LinkedHashMap<>();
    private final Map<Long, Long> offeredTo = new HashMap<>();
    private final Map<Long, String> riderOtp = new HashMap<>();
    private final Map<String, JsonObject> riders = new HashMap<>();
    private final Map<Long, JsonArray> routes = new HashMap<>();
    private final Map<String, byte[]> files;

    DriverApi(Path dir, Map<String, byte[]> files) throws IOException {
        this.files = files;
        countries = TaxiServer.load(dir, "countries.json").getAsJsonArray();
        states = TaxiServer.load(dir, "states.json").getAsJsonArray();
        cities = TaxiServer.load(dir, "cities.json").getAsJsonArray();
        JsonObject v = TaxiServer.load(dir, "vehicles.json").getAsJsonObject();
        types = v.getAsJsonArray("vehicle_types");
        brands = v.getAsJsonArray("brands");
        models = v.getAsJsonArray("models");
        colors = v.getAsJsonArray("colors");
        tolls = TaxiServer.load(dir, "tolls.json").getAsJsonArray();
        places = TaxiServer.load(dir, "places.json").getAsJsonArray();
        version = TaxiServer.load(dir, "app_version.json").getAsJsonObject();
    }

    synchronized void advance(long seconds) {
        clock += seconds;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clock;
    }

    synchronized Reply handle(Req r) {
        String a = r.seg[0];
        JsonObject b = r.body;
        Driver d = PUBLIC.contains(a) ? null : auth(r);
        if (a.equals("stub") || a.equals("places")) a += "/" + seg(r, 1);
        switch (a) {
            case "countries":
                return ok(countries.size() + " countries", countries);
            case "states":
                return ok("States", list(states, "country_id", find(countries, "country_id", num(r, 1), "country").get("country_id")));
            case "cities":
                return ok("Cities", list(cities, "state_id", find(states, "state_id", num(r, 1), "state").get("state_id")));
            case "new_driver":
                return newDriver(b);
            case "verify_otp":
                return verifyOtp(b);
            case "resend_otp":
            case "forgot_password":
                return sendOtp(b, a.equals("forgot_password") ? "F" : s(b, "type"));
            case "login":
                return login(b);
            case "logout":
                d.u.addProperty("is_login", "N");
                d.u.addProperty("is_online", "N");
                d.taxi = null;
                return ok("You are logged out", null);
            case "get_driver_detail":
                return ok("Your details", user(d));
            case "update_profile":
                return updateProfile(d, b);
            case "update_driver_documents":
                return driverDocument(d, b);
            case "brand_list":
                return ok("Brands", brands);
            case "model_list":
                return ok("Models", list(models, "brand_id", find(brands, "brand_id", num(r, 1), "brand").get("brand_id")));
            case "color_list":
                return ok("Colours", colors);
            case "add_taxi":
            case "update_taxi":
                return saveTaxi(d, b, a.equals("update_taxi"));
            case "update_taxi_documents":
                return taxiDocument(d, b);
            case "taxi_list":
            case "precheckonline":
                return taxiList(d, r, a.equals("precheckonline"));
            case "delete_taxi": {
                JsonObject t = myTaxi(d, num(r, 1));
                if (t == d.taxi) throw new Fail(409, "Go offline before you delete the vehicle you are driving");
                taxis.remove(l(t, "taxi_id"));
                return ok("Vehicle " + s(t, "license_plate_no") + " deleted", null);
            }
            case "onlineoffline":
                return onlineOffline(d, r);
            case "updatedriverlocation":
                return location(d, b);
            case "update_token":
                d.u.addProperty("device_token", s(b, "device_token"));
                return ok("Notification token saved", null);
            case "update_home_address":
                return homeAddress(d, b);
            case "enable_go_to_home":
                return goToHome(d, b);
            case "gettolls": {
                double area = num(r, 1) > 0 ? num(r, 1) : 50, lat = num(r, 2), lng = num(r, 3);
                JsonArray near = new JsonArray();
                for (JsonElement t : tolls) if (km(t.getAsJsonObject(), lat, lng) <= area) near.add(t);
                return ok(near.size() + " tolls within " + fmt(area) + " km", near);
            }
            case "check_fare":
            case "book_cab":
                return bookCab(d, b, a.equals("book_cab"));
            case "verify_booking_otp":
                return verifyBookingOtp(d, b);
            case "booking_resend_otp":
                return resendBookingOtp(d, b);
            case "accept_trip":
            case "decline_trip":
                return answerOffer(d, l(b, "booking_id"), a.equals("accept_trip"));
            case "driver_arrived": {
                JsonObject bk = step(d, l(b, "booking_id"), 3, 1);
                put(bk, "status", 3);
                return ok("The rider knows you have arrived", bk);
            }
            case "start_booking":
                return startTrip(d, b);
            case "end_trip":
                return endTrip(d, b);
            case "cancel_accepted_trip": {
                if (s(b, "reason").isEmpty()) throw bad("Choose why you cancel");
                JsonObject bk = step(d, l(b, "booking_id"), 7, 1, 3);
                put(bk, "status", 7, "cancel_reason", s(b, "reason"), "cancel_time", now());
                return ok("Booking #" + l(bk, "booking_id") + " cancelled", bk);
            }
            case "get_bookings_detail":
                return ok("Booking", visible(d, num(r, 1)));
            case "get_current_booking":
                return ok("Running bookings", mine(d, Arrays.asList(0, 1, 3, 4), 0, Long.MAX_VALUE, true));
            case "get_bookings_history": {
                List<Integer> st = new ArrayList<>();
                for (String x : seg(r, 1).split(",")) st.add((int) parse(x));
                return ok("Trips", page(mine(d, st, 0, Long.MAX_VALUE, false), (int) num(r, 2)));
            }
            case "driver_day_payout": {
                long day = LocalDate.ofInstant(Instant.ofEpochSecond(now()), zone(d)).atStartOfDay(zone(d)).toEpochSecond();
                return ok("Today's payout", payout(d, day, day + 86400, 0));
            }
            case "driver_search_payout":
                return searchPayout(d, r);
            case "get_driver_wallet_detail":
                return ok("Wallet", wallet(d));
            case "get_notification": {
                long before = (long) num(r, 1);
                JsonArray out = new JsonArray();
                for (int i = d.notes.size() - 1; i >= 0 && out.size() < PAGE; i--) {
                    if (before <= 0 || l(d.notes.get(i), "id") < before) out.add(d.notes.get(i));
                }
                return ok("Notifications", out);
            }
            case "give_rating":
                return rate(d, b);
            case "booking_route_image_save":
                return routeImage(d, r);
            case "sos": {
                JsonObject bk = step(d, l(b, "booking_id"), 4, 4);
                note(d, "SOS sent", "SOS for booking #" + l(bk, "booking_id") + " at " + d(b, "lat") + ", " + d(b, "lng"));
                return ok("Your SOS was sent: help is on the way", null);
            }
            case "get_playstore_app_version":
                return ok("Latest version " + s(version, "version_name"), version);
            case "stub/ride_request":
                return rideRequest(b);
            case "stub/ride_cancel":
                return riderCancel(b);
            case "stub/rider_otp": {
                long id = (long) num(r, 2);
                if (!riderOtp.containsKey(id)) throw new Fail(404, "No rider OTP for booking #" + id);
                return ok("The rider's OTP", obj("booking_id", id, "otp", riderOtp.get(id)));
            }
            case "places/autocomplete":
                return autocomplete(s(b, "input"));
            case "places/details":
                return ok("Place", find(places, "place_id", s(b, "place_id"), "place"));
            default:
                throw new Fail(404, "Unknown path " + r.path);
        }
    }

    private Driver auth(Req r) {
        for (Driver d : drivers.values()) {
            if ((s(d.u, "mobile_code") + s(d.u, "phone")).equals(r.user) && raw(d.u, "password").equals(r.pass)) {
                if (!s(d.u, "is_login").equals("Y")) throw new Fail(401, "You are logged out: log in again");
                return d;
            }
        }
        throw new Fail(401, "Your login is no longer valid: log in again");
    }

    private Driver byPhone(String code, String phone) {
        for (Driver d : drivers.values()) {
            if (s(d.u, "phone").equals(phone) && (code.isEmpty() || s(d.u, "mobile_code").equals(code))) return d;
        }
        return null;
    }

    private Reply newDriver(JsonObject b) {
        need(b, "firstname", "first name", "lastname", "last name", "mobile_code", "mobile code", "mobileno", "mobile number");
        checkPhone(s(b, "mobileno"));
        checkPassword(raw(b, "password"));
        if (!raw(b, "confirm_password").equals(raw(b, "password"))) {
            throw bad("The password and its confirmation differ");
        }
        JsonObject city = find(cities, "city_id", l(b, "city_id"), "city");
        JsonObject state = find(states, "state_id", l(city, "state_id"), "state");
        if (l(state, "state_id") != l(b, "state_id") || l(state, "country_id") != l(b, "country_id")) {
            throw bad("Choose your country, state and city again: they don't match");
        }
        if (byPhone(s(b, "mobile_code"), s(b, "mobileno")) != null) {
            throw new Fail(409, "This mobile number is already registered: log in instead");
        }
        checkEmail(s(b, "email"), null);
        b.addProperty("otp", otp());
        signups.put(s(b, "mobile_code") + s(b, "mobileno"), b);
        return ok("We sent an OTP to " + s(b, "mobile_code") + " " + s(b, "mobileno"), new JsonPrimitive(s(b, "otp")));
    }

    private Reply verifyOtp(JsonObject b) {
        String code = s(b, "mobile_code"), phone = s(b, "mobileno"), type = s(b, "type");
        if (type.equals("V")) {
            JsonObject p = signups.get(code + phone);
            if (p == null) throw new Fail(404, "No sign-up is waiting for " + code + " " + phone);
            if (!s(p, "otp").equals(s(b, "otp"))) throw bad("The OTP is not correct");
            signups.remove(code + phone);
            Driver d = new Driver();
            long id = d.id = nextDriver++;
            JsonObject city = find(cities, "city_id", l(p, "city_id"), "city");
            JsonObject state = find(states, "state_id", l(city, "state_id"), "state");
            d.u = obj("driver_id", id, "firstname", s(p, "firstname"), "lastname", s(p, "lastname"),
                    "password", raw(p, "password"), "phone", phone, "mobile_code", code, "email", s(p, "email"),
                    "referral_code", "DRV" + (1000 + id),
                    "country", find(countries, "country_id", l(state, "country_id"), "country"), "state", state,
                    "city", city, "home_enable", "N", "home_enable_created", 0, "is_login", "Y", "is_online", "N",
                    "device_token", s(p, "device_token"));
            drivers.put(id, d);
            note(d, "Welcome", "Welcome aboard, " + s(p, "firstname") + ": upload your documents and add your vehicle to start driving");
            return ok("Your number is verified: welcome!", user(d));
        }
        if (!type.equals("F")) throw bad("Unknown OTP type " + type);
        Driver d = byPhone(code, phone);
        if (d == null || d.otp.isEmpty()) throw new Fail(404, "Ask for an OTP first");
        if (!d.otp.equals(s(b, "otp"))) throw bad("The OTP is not correct");
        checkPassword(raw(b, "password"));
        d.u.addProperty("password", raw(b, "password"));
        d.otp = "";
        return ok("Your password is changed: log in with it", null);
    }

    private Reply sendOtp(JsonObject b, String type) {
        String code = s(b, "mobile_code"), phone = s(b, "mobileno");
        JsonObject p = signups.get(code + phone);
        if (p != null && !type.equals("F")) {
            p.addProperty("otp", otp());
            return ok("We sent a new OTP to " + code + " " + phone, new JsonPrimitive(s(p, "otp")));
        }
        Driver d = byPhone(code, phone);
        if (d == null) throw new Fail(404, "No driver is registered with " + code + " " + phone);
        d.otp = otp();
        return ok("We sent an OTP to " + code + " " + phone, new JsonPrimitive(d.otp));
    }

    private Reply login(JsonObject b) {
        String id = s(b, "email");
        if (id.isEmpty()) throw bad("Enter your email or mobile number");
        Driver d = null;
        for (Driver x : drivers.values()) {
            if (id.equalsIgnoreCase(s(x.u, "email")) || id.equals(s(x.u, "mobile_code") + s(x.u, "phone"))) d = x;
        }
        if (d == null) throw new Fail(404, "No driver is registered with " + id);
        if (!raw(d.u, "password").equals(raw(b, "password"))) throw bad("The password is not correct");
        d.u.addProperty("is_login", "Y");
        d.u.addProperty("device_token", s(b, "device_token"));
        return ok("Welcome back, " + s(d.u, "firstname"), user(d));
    }

    private Reply updateProfile(Driver d, JsonObject b) {
        need(b, "firstname", "first name", "lastname", "last name", "mobile_code", "mobile code", "phone", "mobile number");
        checkPhone(s(b, "phone"));
        Driver other = byPhone(s(b, "mobile_code"), s(b, "phone"));
        if (other != null && other != d) throw new Fail(409, "Another driver has this mobile number");
        checkEmail(s(b, "email"), d);
        if (!raw(b, "password").isEmpty()) checkPassword(raw(b, "password"));
        for (String k : new String[]{"firstname", "lastname", "email", "mobile_code", "phone"}) d.u.addProperty(k, s(b, k));
        if (!raw(b, "password").isEmpty()) d.u.addProperty("password", raw(b, "password"));
        if (!s(b, "profile_image").isEmpty()) d.u.add("driver_image", doc("PI", s(b, "profile_image"), "", 0));
        return ok("Your profile is saved", user(d));
    }

    private Reply driverDocument(Driver d, JsonObject b) {
        String type = s(b, "document_type");
        String key = type.equals("DL") ? "driving_license" : type.equals("AA") ? "driver_aadhar_image" : type.equals("PC") ? "driver_pancard_image" : null;
        if (key == null) throw bad("Unknown document type " + type);
        String image = s(b, "image").isEmpty() ? s(o(d.u, key), "image") : s(b, "image");
        if (image.isEmpty()) throw bad("Add a photo of the document");
        if (s(b, "document_number").isEmpty()) throw bad("Enter the document number");
        if (type.equals("DL") && l(b, "document_expiry") <= now()) throw bad("Enter the licence's expiry date: it must be in the future");
        JsonObject doc = doc(type, image, s(b, "document_number"), l(b, "document_expiry"));
        d.u.add(key, doc);
        note(d, "Document in review", "Your " + key.replace('_', ' ') + " was received and is in review");
        return ok("Document saved: it is in review", doc);
    }

    private static JsonObject doc(String type, String image, String number, long expiry) {
        return obj("type", type, "image", image, "document_number", number, "expiry", expiry, "status", "P");
    }

    /** A document counts once uploaded (its photo and number were checked then) and, where it expires, until it does. */
    private boolean valid(JsonObject doc, boolean expires) {
        return doc != null && (!expires || l(doc, "expiry") > now());
    }

    /** The profile with its computed parts: verified, vehicle count, wallet, the online taxi. */
    private JsonObject user(Driver d) {
        JsonObject u = d.u;
        boolean ok = valid(o(u, "driver_image"), false) && valid(o(u, "driving_license"), true)
                && valid(o(u, "driver_aadhar_image"), false) && valid(o(u, "driver_pancard_image"), false);
        int count = 0;
        for (JsonObject t : taxis.values()) if (l(t, "driver_id") == d.id) count++;
        put(u, "is_verified", ok ? "Y" : "N", "total_vehicle_count", count, "wallet", wallet(d));
        JsonObject online = d.taxi == null ? null : d.taxi.deepCopy();
        if (online != null) online.add("selected_vehicle_running_type", runningType(online, d.running));
        u.add("onlineTaxi", online);
        return u;
    }

    /** The taxi's running type {type, name} of that type, or null. */
    private static JsonElement runningType(JsonObject taxi, String type) {
        for (JsonElement e : taxi.getAsJsonArray("vehicle_running_types")) if (s(e.getAsJsonObject(), "type").equals(type)) return e;
        return null;
    }

    private JsonObject myTaxi(Driver d, double id) {
        JsonObject t = taxis.get((long) id);
        if (t == null || l(t, "driver_id") != d.id) throw new Fail(404, "You have no vehicle #" + (long) id);
        return t;
    }

    private Reply saveTaxi(Driver d, JsonObject b, boolean update) {
        JsonObject t = update ? myTaxi(d, l(b, "taxi_id")) : new JsonObject();
        JsonObject brand = find(brands, "brand_id", l(b, "brand_id"), "brand");
        JsonObject model = find(models, "model_id", l(b, "model_id"), "model");
        if (l(model, "brand_id") != l(brand, "brand_id")) throw bad("Choose a model of " + s(brand, "brand_name"));
        String plate = s(b, "license_plate_no").toUpperCase();
        if (plate.isEmpty()) throw bad("Enter the licence plate number");
        checkPlate(plate, t);
        long year = parse(s(b, "year"));
        if (year < 1990 || year > LocalDate.now().getYear() + 1) throw bad("Enter the year the vehicle was made");
        if (s(b, "color").isEmpty()) throw bad("Choose the vehicle's colour");
        String image = s(b, "taxi_image");
        if (image.isEmpty() && !t.has("taxi_image")) throw bad("Add a photo of the vehicle");
        JsonObject type = find(types, "vehicle_type_id", l(model, "vehicle_type_id"), "vehicle type");
        if (!update) put(t, "taxi_id", nextTaxi++, "driver_id", d.id, "is_verified", "N");
        put(t, "brand", brand, "model", obj("model_id", l(model, "model_id"), "model_name", s(model, "model_name")),
                "color", obj("name", s(b, "color"), "hexcode", s(b, "taxi_color_hex_code")),
                "license_plate_no", plate, "year", year);
        for (String k : type.keySet()) t.add(k, type.get(k));
        if (!image.isEmpty()) t.add("taxi_image", doc("IM", image, "", 0));
        taxis.put(l(t, "taxi_id"), t);
        verifyTaxi(d, t);
        JsonArray out = new JsonArray();
        out.add(t);
        return ok(update ? "Vehicle saved" : "Vehicle added: now upload its documents", out);
    }

    private void checkPlate(String plate, JsonObject self) {
        for (JsonObject o : taxis.values()) {
            if (o != self && s(o, "license_plate_no").equalsIgnoreCase(plate)) throw new Fail(409, "Another vehicle has the plate " + plate);
        }
    }

    private Reply taxiDocument(Driver d, JsonObject b) {
        String type = s(b, "ducument_type");
        int i = Arrays.asList("RE", "IN", "PE", "PO").indexOf(type);
        if (i < 0) throw bad("Unknown document type " + type);
        String key = new String[]{"registration_image", "insurance_image", "permit_image", "polution_image"}[i];
        JsonObject t = myTaxi(d, l(b, "taxi_id"));
        String image = s(b, "image").isEmpty() ? s(o(t, key), "image") : s(b, "image");
        if (image.isEmpty()) throw bad("Add a photo of the document");
        if (i == 0) {
            if (s(b, "document_number").isEmpty()) throw bad("Enter the registration number");
            checkPlate(s(b, "document_number").toUpperCase(), t);
            t.addProperty("license_plate_no", s(b, "document_number").toUpperCase());
        } else if (l(b, "document_expiry") <= now()) {
            throw bad("Enter the document's expiry date: it must be in the future");
        }
        JsonObject doc = doc(type, image, s(b, "document_number").toUpperCase(), l(b, "document_expiry"));
        t.add(key, doc);
        verifyTaxi(d, t);
        return ok("Document saved: it is in review", doc);
    }

    /** A vehicle is verified once its photo and its four documents (registration, insurance, permit, pollution) count. */
    private void verifyTaxi(Driver d, JsonObject t) {
        boolean ok = valid(o(t, "taxi_image"), false) && valid(o(t, "registration_image"), false)
                && valid(o(t, "insurance_image"), true) && valid(o(t, "permit_image"), true) && valid(o(t, "polution_image"), true);
        if (ok && !s(t, "is_verified").equals("Y")) {
            note(d, "Vehicle verified", "Your vehicle " + s(t, "license_plate_no") + " is verified: you can go online with it");
        }
        t.addProperty("is_verified", ok ? "Y" : "N");
    }

    private Reply taxiList(Driver d, Req r, boolean precheck) {
        if (precheck) find(cities, "city_id", num(r, 1), "service city");
        JsonArray out = new JsonArray();
        for (JsonObject t : taxis.values()) {
            if (l(t, "driver_id") != d.id) continue;
            verifyTaxi(d, t);
            if (!precheck || s(t, "is_verified").equals("Y")) out.add(t);
        }
        if (precheck && out.size() == 0) throw bad("You have no verified vehicle: add one and upload its documents");
        return ok(out.size() + " vehicles", out);
    }

    private Reply onlineOffline(Driver d, Req r) {
        String status = seg(r, 1), running = seg(r, 2);
        if (status.equals("N")) {
            if (!mine(d, Arrays.asList(1, 3, 4), 0, Long.MAX_VALUE, true).isEmpty()) {
                throw new Fail(409, "Finish your running trips before you go offline");
            }
            d.u.addProperty("is_online", "N");
            d.taxi = null;
            return ok("You are offline", user(d));
        }
        if (!status.equals("Y")) throw bad("Unknown status " + status);
        JsonObject t = myTaxi(d, num(r, 3));
        if (!s(t, "is_verified").equals("Y")) throw bad("Vehicle " + s(t, "license_plate_no") + " is not verified yet");
        if (l(t, "vehicle_type_id") != (long) num(r, 4)) throw bad("The vehicle type doesn't match vehicle " + s(t, "license_plate_no"));
        if (runningType(t, running) == null) throw bad(s(t, "vehicle_type_name") + " vehicles can't run as " + running);
        d.u.addProperty("is_online", "Y");
        d.taxi = t;
        d.running = running;
        return ok("You are online with " + s(t, "license_plate_no"), user(d));
    }

    private Reply location(Driver d, JsonObject b) {
        double lat = d(b, "latitude"), lng = d(b, "longitude");
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0)) throw bad("The position is not valid");
        d.lat = lat;
        d.lng = lng;
        d.located = true;
        JsonObject toll = l(b, "paid_toll_id") > 0 ? find(tolls, "id", l(b, "paid_toll_id"), "toll") : null;
        List<JsonObject> started = new ArrayList<>();
        for (String id : s(b, "booking_id").split(",")) {
            JsonObject bk = bookings.get(parse(id));
            if (bk != null && l(bk, "driver_id") == d.id && i(bk, "status") == 4) {
                started.add(bk);
                routes.get(l(bk, "booking_id")).add(obj("latitude", lat, "longitude", lng));
            }
        }
        if (toll != null && km(toll, lat, lng) < 1) {
            for (JsonObject bk : started) {
                JsonObject total = o(bk, "total_tolls");
                double share = r2(d(toll, "toll_fare") / started.size());
                total.getAsJsonArray("tolls").add(obj("id", l(toll, "id"), "name", s(toll, "name"), "toll_fare", share,
                        "latitude", d(toll, "latitude"), "longitude", d(toll, "longitude")));
                total.addProperty("toll_fare", r2(d(total, "toll_fare") + share));
            }
        }
        JsonObject home = o(d.u, "home_address");
        if (s(d.u, "home_enable").equals("Y") && home != null && km(home, lat, lng) < 0.5) {
            d.u.addProperty("home_enable", "N");
            note(d, "Go-to-home off", "You reached home, so go-to-home is off");
        }
        return ok("Position saved", user(d));
    }

    private Reply homeAddress(Driver d, JsonObject b) {
        JsonObject home = b.get("home_address") != null && b.get("home_address").isJsonObject() ? b.getAsJsonObject("home_address") : null;
        if (home == null || s(home, "fulladdress").isEmpty()) throw bad("Choose your home address");
        d.u.add("home_address", home);
        return ok("Home address saved", user(d));
    }

    private Reply goToHome(Driver d, JsonObject b) {
        String on = s(b, "home_enable");
        if (!on.equals("Y") && !on.equals("N")) throw bad("Say Y or N for go-to-home");
        if (on.equals("Y") && s(o(d.u, "home_address"), "fulladdress").isEmpty()) throw bad("Save your home address first");
        d.u.addProperty("home_enable", on);
        if (on.equals("Y")) d.u.addProperty("home_enable_created", now());
        return ok(on.equals("Y") ? "Go-to-home is on: you get rides towards home" : "Go-to-home is off", user(d));
    }

    /** The booking, turned to expired (-1) when its offer or its rider's OTP waited too long. */
    private JsonObject booking(long id) {
        JsonObject bk = bookings.get(id);
        if (bk != null && i(bk, "status") == 0 && now() - l(bk, "notification_time") >= (s(bk, "is_from_rider").equals("Y") ? 30 : 600)) {
            put(bk, "status", -1, "cancel_time", now());
        }
        return bk;
    }

    private JsonObject visible(Driver d, double id) {
        JsonObject bk = booking((long) id);
        long me = d.id;
        if (bk == null || (l(bk, "driver_id") != me && !Long.valueOf(me).equals(offeredTo.get((long) id)))) {
            throw new Fail(404, 42, "Booking #" + (long) id + " is not yours", null);
        }
        return bk;
    }

    /** The driver's own booking, moving on only from the given statuses; any other step is refused. */
    private JsonObject step(Driver d, long id, int to, int... from) {
        JsonObject bk = visible(d, id);
        int st = i(bk, "status");
        for (int f : from) if (st == f && l(bk, "driver_id") == d.id) return bk;
        boolean gone = st == -1 || st >= 5 || l(bk, "driver_id") != d.id;
        throw new Fail(409, gone ? 42 : 409, "Booking #" + id + " is " + STATUS[st + 1] + ": it can't be " + STATUS[to + 1] + " now", bk);
    }

    private JsonArray mine(Driver d, List<Integer> statuses, long from, long to, boolean oldestFirst) {
        JsonArray out = new JsonArray();
        List<Long> ids = new ArrayList<>(bookings.keySet());
        if (!oldestFirst) java.util.Collections.reverse(ids);
        for (long id : ids) {
            JsonObject bk = booking(id);
            if (l(bk, "driver_id") == d.id && statuses.contains(i(bk, "status"))
                    && l(bk, "booking_date") >= from && l(bk, "booking_date") < to) out.add(bk);
        }
        return out;
    }

    private static JsonArray page(JsonArray all, int page) {
        JsonArray out = new JsonArray();
        for (int k = (Math.max(page, 1) - 1) * PAGE; k < all.size() && out.size() < PAGE; k++) out.add(all.get(k));
        return out;
    }

    private JsonObject cityAt(double lat, double lng) {
        for (JsonElement c : cities) {
            JsonArray path = c.getAsJsonObject().getAsJsonArray("path");
            boolean in = false;
            for (int k = 0, j = path.size() - 1; k < path.size(); j = k++) {
                JsonArray p = path.get(k).getAsJsonArray(), q = path.get(j).getAsJsonArray();
                double pa = p.get(0).getAsDouble(), pn = p.get(1).getAsDouble(), qa = q.get(0).getAsDouble(), qn = q.get(1).getAsDouble();
                if ((pa > lat) != (qa > lat) && lng < (qn - pn) * (lat - pa) / (qa - pa) + pn) in = !in;
            }
            if (in) return c.getAsJsonObject();
        }
        throw bad("The pickup is outside our service area");
    }

    /** A new booking from the request's pickup and drop, its distance and time estimated (25 km/h, straight line). */
    private JsonObject draft(JsonObject b, String from) {
        double lat = d(b, "latitude_from"), lng = d(b, "longitude_from");
        if (lat == 0 && lng == 0) throw bad("Choose the pickup");
        JsonObject city = cityAt(lat, lng);
        String type = s(b, "booking_running_type").isEmpty() ? "I" : s(b, "booking_running_type");
        if (!type.equals("I") && !type.equals("S")) throw bad("A booking is individual (I) or sharing (S)");
        int seats = type.equals("I") ? 1 : Math.max(1, (int) l(b, "seat_no_count"));
        if (type.equals("S") && !s(b, "seat_no").isEmpty()) seats = s(b, "seat_no").split(",").length;
        JsonObject bk = obj("status", 0, "is_from_rider", from, "booking_running_type", type, "seat_no", s(b, "seat_no"),
                "seat_no_count", seats, "pickup_address", s(b, "pickup_address"), "latitude_from", lat, "longitude_from", lng,
                "drop_address", s(b, "drop_address"), "latitude_to", d(b, "latitude_to"), "longitude_to", d(b, "longitude_to"),
                "city_id", l(city, "city_id"), "booking_date", now(), "notification_time", now(), "paymentmethod", "Cash",
                "toll_area_distance", d(o(city, "fare_rules"), "toll_area_distance"),
                "total_tolls", obj("toll_fare", 0, "tolls", new JsonArray()));
        double km = hasDrop(bk) ? km(lat, lng, d(b, "latitude_to"), d(b, "longitude_to")) : 0;
        return put(bk, "total_distance", r2(km), "total_travel_time", (long) Math.ceil(km / 25 * 60));
    }

    /** Fare of the booking's distance and time by the city's rules for the vehicle type: base (per seat), distance, time, peak and night, minimum, fee, tax, tolls. */
    private void fare(JsonObject bk, long vehicleType) {
        double km = d(bk, "total_distance");
        long minutes = l(bk, "total_travel_time");
        JsonObject city = find(cities, "city_id", l(bk, "city_id"), "city"), rules = o(city, "fare_rules");
        JsonObject f = find(city.getAsJsonArray("fares"), "vehicle_type_id", vehicleType, "fare for this vehicle type");
        int seats = (int) l(bk, "seat_no_count");
        int hour = (int) (((l(bk, "booking_date") + l(city, "utc_offset") * 60) / 3600) % 24);
        double base = d(f, "base_fare") * seats, kmCharge = r2(km * d(f, "km_charge")), timeCharge = r2(minutes * d(f, "minute_charge"));
        double trip = base + kmCharge + timeCharge, peak = 0, night = 0;
        for (JsonElement p : rules.getAsJsonArray("peak_hours")) {
            if (hour >= p.getAsJsonArray().get(0).getAsInt() && hour < p.getAsJsonArray().get(1).getAsInt()) peak = r2(trip * d(rules, "peak_percent") / 100);
        }
        JsonArray n = rules.getAsJsonArray("night_hours");
        if (hour >= n.get(0).getAsInt() || hour < n.get(1).getAsInt()) night = r2(trip * d(rules, "night_percent") / 100);
        double tripFare = r2(trip + peak + night), applied = Math.max(tripFare, d(f, "minimum_charge") * seats);
        double tax = r2(applied * d(rules, "tax_percent") / 100), tollFare = d(o(bk, "total_tolls"), "toll_fare");
        double payable = r2(applied + d(rules, "booking_fee") + tax + tollFare);
        bk.add("fare", obj("trip_fare", tripFare, "applied_fare", applied, "minimum_charge", d(f, "minimum_charge"),
                "base_fare", d(f, "base_fare"), "km_charges", kmCharge, "time_charges", timeCharge,
                "booking_fee", d(rules, "booking_fee"), "payble_fare", payable, "final_payble_fare", payable,
                "peak_hour_charge", peak > 0 ? obj("peak_hour_charge_amount", peak) : null,
                "night_charge", night > 0 ? obj("night_charge_amount", night) : null));
        bk.add("total_tax", obj("tax_amount", tax));
        put(bk, "currency", s(city, "currency"), "driver_commission", r2(applied * (1 - d(rules, "commission_percent") / 100) + tollFare));
    }

    private static boolean hasDrop(JsonObject bk) {
        return d(bk, "latitude_to") != 0 || d(bk, "longitude_to") != 0;
    }

    private JsonObject onlineTaxi(Driver d, String type) {
        if (d.taxi == null || !s(d.u, "is_online").equals("Y")) throw new Fail(400, 39, "Go online first", null);
        if (!d.running.equals("B") && !d.running.equals(type)) {
            throw new Fail(400, 39, "You are online for " + (d.running.equals("S") ? "sharing" : "individual") + " rides only", null);
        }
        return d.taxi;
    }

    /** Free seats for new bookings: none while an individual booking runs. */
    private List<String> freeSeats(Driver d) {
        List<String> free = new ArrayList<>();
        for (int k = 1; k <= l(d.taxi, "seating_capacity"); k++) free.add("" + k);
        for (JsonElement e : mine(d, Arrays.asList(0, 1, 3, 4), 0, Long.MAX_VALUE, true)) {
            if (s(e.getAsJsonObject(), "booking_running_type").equals("I")) return new ArrayList<>();
            free.removeAll(Arrays.asList(s(e.getAsJsonObject(), "seat_no").split(",")));
        }
        return free;
    }

    private void seat(Driver d, JsonObject bk) {
        List<String> free = freeSeats(d);
        int n = (int) l(bk, "seat_no_count");
        String chosen = s(bk, "seat_no");
        if (s(bk, "booking_running_type").equals("I")) {
            if (free.size() < l(d.taxi, "seating_capacity")) throw new Fail(409, 39, "Finish your running trips first", bk);
            chosen = "1";
        } else if (chosen.isEmpty()) {
            if (free.size() < n) throw new Fail(409, 39, "Only " + free.size() + " seats are free", bk);
            chosen = String.join(",", free.subList(0, n));
        } else if (!free.containsAll(Arrays.asList(chosen.split(",")))) {
            throw new Fail(409, 39, "Seat " + chosen + " is taken", bk);
        }
        bk.addProperty("seat_no", chosen);
    }

    private void assign(Driver d, JsonObject bk) {
        JsonObject t = d.taxi;
        put(bk, "driver_id", d.id, "driver", obj("driver_id", d.id),
                "taxi", obj("license_plate_no", s(t, "license_plate_no"), "vehicle_type_id", l(t, "vehicle_type_id")));
    }

    private JsonObject rider(String name, String code, String phone) {
        if (name.isEmpty()) throw bad("Enter the rider's name");
        checkPhone(phone);
        JsonObject rider = riders.computeIfAbsent(code + phone, k -> obj("rider_id", nextRider++, "image", ""));
        put(rider, "name", name, "mobile_code", code, "phone", phone);
        return rider;
    }

    private Reply bookCab(Driver d, JsonObject b, boolean book) {
        JsonObject taxi = onlineTaxi(d, s(b, "booking_running_type").equals("S") ? "S" : "I"), bk = draft(b, "N");
        fare(bk, l(taxi, "vehicle_type_id"));
        assign(d, bk);
        seat(d, bk);
        if (!book) return ok("Estimated fare " + s(bk, "currency") + " " + fmt(d(o(bk, "fare"), "final_payble_fare")), o(bk, "fare"));
        bk.add("rider", rider(s(b, "mobile_code") + " " + s(b, "mobileno"), s(b, "mobile_code"), s(b, "mobileno")).deepCopy());
        long id = nextBooking++;
        bk.addProperty("booking_id", id);
        bookings.put(id, bk);
        riderOtp.put(id, otp());
        return ok("We sent an OTP to the rider's phone: enter it to confirm the booking", bk);
    }

    private JsonObject driverBooking(Driver d, JsonObject b) {
        JsonObject bk = step(d, l(b, "booking_id"), 1, 0);
        if (s(bk, "is_from_rider").equals("Y")) throw new Fail(409, 42, "Booking #" + l(bk, "booking_id") + " was not booked by you", bk);
        return bk;
    }

    private Reply verifyBookingOtp(Driver d, JsonObject b) {
        JsonObject bk = driverBooking(d, b);
        if (!riderOtp.get(l(bk, "booking_id")).equals(s(b, "otp"))) throw new Fail(400, 400, "The OTP is not correct", bk);
        put(bk, "status", 1);
        return ok("Rider verified: the booking is yours", bk);
    }

    private Reply resendBookingOtp(Driver d, JsonObject b) {
        JsonObject bk = driverBooking(d, b), rider = o(bk, "rider");
        if (!s(rider, "phone").equals(s(b, "mobileno")) || !s(rider, "mobile_code").equals(s(b, "mobile_code"))) {
            throw bad("That is not the rider's number");
        }
        riderOtp.put(l(bk, "booking_id"), otp());
        bk.addProperty("notification_time", now());
        return ok("We sent a new OTP to the rider", new JsonPrimitive(riderOtp.get(l(bk, "booking_id"))));
    }

    private Reply answerOffer(Driver d, long id, boolean accept) {
        JsonObject bk = booking(id);
        long me = d.id;
        if (bk == null) throw new Fail(404, 42, "Booking #" + id + " doesn't exist", null);
        int st = i(bk, "status");
        if (st == 0 && !Long.valueOf(me).equals(offeredTo.get(id))) {
            throw new Fail(409, 44, "Booking #" + id + " was offered to another driver", bk);
        }
        if (st != 0) {
            if (!accept && st == -1) return ok("Booking #" + id + " had already expired", bk);
            boolean other = l(bk, "driver_id") > 0 && l(bk, "driver_id") != me;
            throw new Fail(409, st == -1 || st >= 5 ? 42 : 44, "Booking #" + id + " is " + (other ? "taken by another driver" : STATUS[st + 1]), bk);
        }
        if (!accept) {
            put(bk, "status", -1, "cancel_time", now());
            return ok("Booking declined", bk);
        }
        onlineTaxi(d, s(bk, "booking_running_type"));
        seat(d, bk);
        assign(d, bk);
        put(bk, "status", 1);
        return ok("Booking accepted: head to the pickup", bk);
    }

    private Reply startTrip(Driver d, JsonObject b) {
        JsonObject bk = step(d, l(b, "booking_id"), 4, 3);
        if (s(bk, "is_from_rider").equals("Y") && !riderOtp.get(l(bk, "booking_id")).equals(s(b, "otp"))) {
            throw new Fail(400, 400, "The OTP is not correct: ask the rider for the code in their app", bk);
        }
        put(bk, "status", 4, "start_lat", d(b, "start_lat"), "start_lng", d(b, "start_lng"),
                "start_address", s(b, "start_address"), "start_time", now());
        JsonArray route = new JsonArray();
        route.add(obj("latitude", d(b, "start_lat"), "longitude", d(b, "start_lng")));
        routes.put(l(bk, "booking_id"), route);
        return ok("Trip started", bk);
    }

    /** Ends the trip: distance from the route sent (else the one the positions drew, else travel_distance), time from start to end. */
    private Reply endTrip(Driver d, JsonObject b) {
        JsonObject bk = step(d, l(b, "booking_id"), 5, 4);
        long id = l(bk, "booking_id");
        JsonArray route = b.get("travel_route") != null && b.get("travel_route").isJsonArray() && b.getAsJsonArray("travel_route").size() > 1
                ? b.getAsJsonArray("travel_route") : routes.get(id);
        route.add(obj("latitude", d(b, "end_lat"), "longitude", d(b, "end_lng")));
        JsonArray points = new JsonArray();
        for (JsonElement e : route) if (d(e.getAsJsonObject(), "latitude") != 0 || d(e.getAsJsonObject(), "longitude") != 0) points.add(e);
        routes.put(id, points);
        double km = 0;
        for (int k = 1; k < points.size(); k++) {
            JsonObject p = points.get(k - 1).getAsJsonObject(), q = points.get(k).getAsJsonObject();
            km += km(p, d(q, "latitude"), d(q, "longitude"));
        }
        if (km < 0.1) km = d(b, "travel_distance");
        long minutes = (long) Math.ceil((now() - l(bk, "start_time")) / 60.0);
        put(bk, "total_distance", r2(km), "total_travel_time", minutes);
        fare(bk, l(o(bk, "taxi"), "vehicle_type_id"));
        put(bk, "status", 5, "end_address", s(b, "end_address"), "end_time", now());
        JsonObject fare = o(bk, "fare");
        double earned = d(bk, "driver_commission"), owed = r2(d(fare, "final_payble_fare") - earned);
        d.wallet = r2(d.wallet - owed);
        note(d, "Trip completed", "Booking #" + id + ": you earned " + fmt(earned) + "; " + fmt(owed) + " of commission, fee and tax was taken from your wallet");
        return ok("Trip completed: collect " + s(bk, "currency") + " " + fmt(d(fare, "final_payble_fare")) + " in cash", bk);
    }

    private Reply rate(Driver d, JsonObject b) {
        JsonObject bk = step(d, l(b, "booking_id"), 5, 5), rider = o(bk, "rider");
        double rating = d(b, "rating");
        if (rating < 1 || rating > 5) throw bad("Give the rider 1 to 5 stars");
        if (rider == null || l(rider, "rider_id") != l(b, "rider_id")) throw bad("That is not this trip's rider");
        if (bk.has("rider_rating")) throw new Fail(409, "You already rated this trip");
        bk.add("rider_rating", obj("rating", rating, "reviews", s(b, "reviews")));
        return ok("Thanks for rating " + s(rider, "name"), null);
    }

    private Reply routeImage(Driver d, Req r) {
        JsonObject bk = step(d, (long) num(r, 1), 5, 5);
        long id = l(bk, "booking_id");
        JsonArray route = routes.get(id);
        JsonObject first = route.get(0).getAsJsonObject();
        double span = 1e-4;
        for (JsonElement e : route) span = Math.max(span, km(first, d(e.getAsJsonObject(), "latitude"), d(e.getAsJsonObject(), "longitude")) / 111);
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2E6));
        g.fillRect(0, 0, 400, 400);
        g.setStroke(new BasicStroke(4));
        g.setColor(new Color(0x1565C0));
        int[] xs = new int[route.size()], ys = new int[route.size()];
        for (int k = 0; k < route.size(); k++) {
            JsonObject p = route.get(k).getAsJsonObject();
            xs[k] = (int) (200 + (d(p, "longitude") - d(first, "longitude")) / span * 180);
            ys[k] = (int) (200 - (d(p, "latitude") - d(first, "latitude")) / span * 180);
        }
        g.drawPolyline(xs, ys, xs.length);
        g.fillOval(xs[xs.length - 1] - 8, ys[ys.length - 1] - 8, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = "/route_images/" + id + ".png";
        files.put(path, out.toByteArray());
        bk.addProperty("travel_route_map", "http://" + r.host + path);
        return ok("Route map saved", new JsonPrimitive(s(bk, "travel_route_map")));
    }

    private java.time.ZoneId zone(Driver d) {
        return ZoneOffset.ofTotalSeconds((int) l(o(d.u, "city"), "utc_offset") * 60);
    }

    private Reply searchPayout(Driver d, Req r) {
        long from, to;
        try {
            from = LocalDate.parse(seg(r, 1)).atStartOfDay(zone(d)).toEpochSecond();
            to = LocalDate.parse(seg(r, 2)).plusDays(1).atStartOfDay(zone(d)).toEpochSecond();
        } catch (java.time.format.DateTimeParseException e) {
            throw bad("Dates are written yyyy-MM-dd");
        }
        if (from >= to) throw bad("The first date comes after the second");
        return ok("Payout", payout(d, from, to, (int) num(r, 3)));
    }

    /** Totals over the bookings ended or cancelled in [from, to), with one page of them (page 0: all). */
    private JsonObject payout(Driver d, long from, long to, int page) {
        JsonArray all = mine(d, Arrays.asList(5, 6, 7), from, to, false);
        double earned = 0, km = 0;
        long done = 0, minutes = 0;
        for (JsonElement e : all) {
            JsonObject bk = e.getAsJsonObject();
            if (i(bk, "status") != 5) continue;
            done++;
            earned += d(bk, "driver_commission");
            km += d(bk, "total_distance");
            minutes += l(bk, "total_travel_time");
        }
        return obj("payout", obj("driver_commission", r2(earned), "total_bookings", all.size(), "total_completed_bookings", done,
                "total_cancelled_bookings", all.size() - done, "total_distance", r2(km), "total_time", minutes),
                "bookings", page > 0 ? page(all, page) : all);
    }

    private JsonObject wallet(Driver d) {
        return obj("wallet_amount", d.wallet);
    }

    private void note(Driver d, String title, String message) {
        d.notes.add(obj("id", nextNote++, "title", title, "message", message, "created", now()));
    }

    /** The recharge page posts itself to the callback, which answers unpaid: no payment gateway here. */
    synchronized String recharge(Req r) {
        double amount = d(r.body, "amount");
        Driver d = drivers.get(l(r.body, "userid"));
        String envelope;
        if (d == null || amount <= 0) {
            envelope = new String(TaxiServer.envelope(true, 400, d == null ? "Unknown driver" : "Enter an amount to recharge", null), StandardCharsets.UTF_8);
        } else {
            envelope = new String(TaxiServer.envelope(true, 402, "The payment of " + fmt(amount)
                    + " was not made: your wallet is not recharged", wallet(d)), StandardCharsets.UTF_8);
        }
        if (r.path.endsWith("wallet_callback")) return "<html><body>" + envelope + "</body></html>";
        return "<html><body><p>Recharge " + fmt(amount) + "</p><form id=\"pay\" method=\"post\" action=\"" + TaxiServer.API
                + "wallet_callback\"><input type=\"hidden\" name=\"amount\" value=\"" + fmt(amount)
                + "\"><input type=\"hidden\" name=\"userid\" value=\"" + l(r.body, "userid")
                + "\"></form><script>document.getElementById('pay').submit();</script></body></html>";
    }

    /** A rider asks for a ride: the nearest online driver who can take it gets a pending booking. */
    private Reply rideRequest(JsonObject b) {
        JsonObject bk = draft(b, "Y");
        String type = s(bk, "booking_running_type");
        JsonObject rider = rider(s(b, "name"), s(b, "mobile_code"), s(b, "phone"));
        double lat = d(bk, "latitude_from"), lng = d(bk, "longitude_from");
        Driver best = null;
        double bestKm = 10;
        for (Driver d : drivers.values()) {
            if (!d.located || d.taxi == null || !s(d.u, "is_online").equals("Y") || !s(d.u, "is_login").equals("Y")) continue;
            if (!d.running.equals("B") && !d.running.equals(type)) continue;
            if (pendingOffer(d)) continue;
            List<String> free = freeSeats(d);
            if (type.equals("I") ? free.size() < l(d.taxi, "seating_capacity") : free.size() < l(bk, "seat_no_count")) continue;
            JsonObject home = o(d.u, "home_address");
            if (s(d.u, "home_enable").equals("Y") && home != null && hasDrop(bk)
                    && km(home, d(bk, "latitude_to"), d(bk, "longitude_to")) >= km(home, lat, lng)) continue;
            double km = km(lat, lng, d.lat, d.lng);
            if (km < bestKm) {
                best = d;
                bestKm = km;
            }
        }
        if (best == null) throw new Fail(404, "No driver is online near the pickup");
        fare(bk, l(best.taxi, "vehicle_type_id"));
        long id = nextBooking++;
        bk.addProperty("booking_id", id);
        bk.add("rider", rider.deepCopy());
        bookings.put(id, bk);
        offeredTo.put(id, best.id);
        riderOtp.put(id, otp());
        return ok("Offered to driver #" + best.id, obj("noti_type", "new_booking", "title", "New ride request",
                "message", s(rider, "name") + " waits at " + s(bk, "pickup_address"), "booking_id", "" + id,
                "driver_id", "" + best.id, "latitude_from", "" + lat, "longitude_from", "" + lng,
                "pickupaddress", s(bk, "pickup_address"), "booking_date", "" + l(bk, "booking_date"),
                "noti_time", "" + l(bk, "notification_time"), "status", "0"));
    }

    private boolean pendingOffer(Driver d) {
        for (Map.Entry<Long, Long> e : new ArrayList<>(offeredTo.entrySet())) {
            if (e.getValue() == d.id && i(booking(e.getKey()), "status") == 0) return true;
        }
        return false;
    }

    private Reply riderCancel(JsonObject b) {
        long id = l(b, "booking_id");
        JsonObject bk = booking(id);
        if (bk == null) throw new Fail(404, "No booking #" + id);
        int st = i(bk, "status");
        if (st != 0 && st != 1 && st != 3) throw new Fail(409, "Booking #" + id + " is " + STATUS[st + 1] + ": the rider can't cancel it");
        Long driver = l(bk, "driver_id") > 0 ? Long.valueOf(l(bk, "driver_id")) : offeredTo.get(id);
        put(bk, "status", 6, "cancel_time", now());
        return ok("The rider cancelled booking #" + id, obj("noti_type", "ridercancel_booking", "title", "Booking cancelled",
                "message", "The rider cancelled booking #" + id, "booking_id", "" + id, "driver_id", "" + driver,
                "noti_time", "" + now(), "status", "6"));
    }

    private Reply autocomplete(String input) {
        if (input.isEmpty()) throw bad("Type part of a place's name");
        JsonArray out = new JsonArray();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            String text = (s(p, "name") + " " + s(p, "fulladdress")).toLowerCase();
            boolean all = true;
            for (String w : input.toLowerCase().split("\\s+")) all &= text.contains(w);
            if (all && out.size() < 5) out.add(obj("place_id", s(p, "place_id"), "name", s(p, "name"), "fulladdress", s(p, "fulladdress")));
        }
        return ok(out.size() + " places", out);
    }

    /** A copy of the data, so the reply is written after the lock without racing the next request. */
    private static Reply ok(String message, JsonElement data) {
        return new Reply(message, data == null ? null : data.deepCopy());
    }

    private static Fail bad(String message) {
        return new Fail(400, message);
    }

    private String otp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private static void need(JsonObject b, String... keyAndLabel) {
        for (int k = 0; k < keyAndLabel.length; k += 2) {
            if (s(b, keyAndLabel[k]).isEmpty()) throw bad("Enter your " + keyAndLabel[k + 1]);
        }
    }

    private static void checkPhone(String phone) {
        if (!PHONE.matcher(phone).matches()) throw bad("Enter a mobile number of 6 to 15 digits");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 30) throw bad("The password needs 6 to 30 characters");
    }

    private void checkEmail(String email, Driver self) {
        if (email.isEmpty()) return;
        if (!email.contains("@")) throw bad("Enter a valid email address");
        for (Driver d : drivers.values()) {
            if (d != self && s(d.u, "email").equalsIgnoreCase(email)) throw new Fail(409, "Another driver has this email");
        }
    }

    private static String seg(Req r, int k) {
        return k < r.seg.length ? r.seg[k] : "";
    }

    private static double num(Req r, int k) {
        return num(seg(r, k));
    }

    private static double num(String x) {
        try {
            return Double.parseDouble(x.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parse(String x) {
        return (long) num(x);
    }

    static String s(JsonObject o, String k) {
        return raw(o, k).trim();
    }

    private static String raw(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String k) {
        return num(raw(o, k));
    }

    private static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    private static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static double r2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    private static String fmt(double x) {
        return String.format(java.util.Locale.ROOT, "%.2f", x);
    }

    /** Great-circle distance in km from o's latitude/longitude to (lat, lng). */
    private static double km(JsonObject o, double lat, double lng) {
        return km(d(o, "latitude"), d(o, "longitude"), lat, lng);
    }

    private static double km(double lat1, double lng1, double lat, double lng) {
        double la1 = Math.toRadians(lat1), la2 = Math.toRadians(lat), dLng = Math.toRadians(lng - lng1);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static JsonArray list(JsonArray all, String key, JsonElement value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (e.getAsJsonObject().get(key).equals(value)) out.add(e);
        return out;
    }

    private static JsonObject find(JsonArray all, String key, Object value, String what) {
        for (JsonElement e : all) {
            String v = s(e.getAsJsonObject(), key);
            if (value instanceof Number ? !v.isEmpty() && num(v) == ((Number) value).doubleValue() : v.equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(404, "No such " + what);
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof String) o.addProperty(key, (String) v);
            else o.add(key, JsonNull.INSTANCE);
        }
        return o;
    }
}
