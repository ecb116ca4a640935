package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/** Server replacement (see ApiServer): routes of the start, the login and the jobs every user type shares (profile, feedback, notifications). */
final class CommonRoutes {

    private final Store st;

    CommonRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("verify_current_version", this::verifyCurrentVersion);
        s.route("send_otp", this::sendOtp);
        s.route("verify_otp", this::verifyOtp);
        s.route("get_user_profile", this::getUserProfile);
        s.route("edit_profile", this::editProfile);
        s.route("user_signout", this::userSignout);
        s.route("write_to_us", this::writeToUs);
        s.route("user_notification", this::userNotification);
        s.route("change_device_token", this::changeDeviceToken);
    }

    /** isUpdated: the app's version is at least the latest one for its device type. */
    JsonObject verifyCurrentVersion(ApiServer.Req r) throws ApiServer.Fail {
        String latest = s(st.config.getAsJsonObject("latestVersion"), r.f("deviceType"));
        if (latest.isEmpty()) throw new ApiServer.Fail(400, "Unknown device type");
        JsonObject result = new JsonObject();
        result.addProperty("isUpdated", compareVersions(r.f("version"), latest) >= 0);
        return ok("Version checked", result);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Makes a 4-digit code for the number and "sends" it, as the SMS gateway would. */
    JsonObject sendOtp(ApiServer.Req r) throws ApiServer.Fail {
        String mobile = r.f("mobileNumber");
        if (!mobile.matches("\\d{8,10}")) throw new ApiServer.Fail(400, "Please enter a valid mobile number");
        String code = Store.code();
        st.otps.put(mobile, code);
        if (!r.f("deviceId").isEmpty()) st.devices.put(r.f("deviceId"), r.f("deviceToken"));
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("OTP sent to " + mobile);
    }

    /** Checks the code; opens a session for the number's user (a new buyer when unknown). */
    JsonObject verifyOtp(ApiServer.Req r) throws ApiServer.Fail {
        String mobile = r.f("mobileNumber");
        String code = st.otps.get(mobile);
        if (code == null || !code.equals(r.f("OTP"))) throw new ApiServer.Fail(400, "Invalid OTP");
        st.otps.remove(mobile);
        JsonObject u = st.byMobile(mobile);
        if (u == null) u = st.addUser(mobile, Store.BUYER);
        u.addProperty("accessToken", Store.token());
        u.addProperty("deviceId", r.f("deviceId"));
        u.addProperty("deviceToken", r.f("deviceToken"));
        JsonObject result = Store.pick(u, "userId", "accessToken", "userType", "mobileNumber", "userName", "emailId",
                "userAddress", "userAbout", "lat", "lng", "buildingNum", "zone", "street", "companyName", "companyId");
        result.addProperty("userImagePath", st.imageUrl(s(u, "userImage")));
        return ok("Logged in successfully", result);
    }

    private JsonObject profile(JsonObject u) {
        JsonObject p = Store.pick(u, "userName", "emailId", "mobileNumber", "userAddress", "userImage", "userType", "dob",
                "cardExpiry", "idNumber");
        p.addProperty("userLat", s(u, "lat"));
        p.addProperty("userLng", s(u, "lng"));
        p.addProperty("userImagePath", st.imageUrl(s(u, "userImage")));
        return p;
    }

    JsonObject getUserProfile(ApiServer.Req r) throws ApiServer.Fail {
        return ok("Profile", profile(st.user(r)));
    }

    /** Multipart: the editable fields and an optional new picture (part "userImage"). */
    JsonObject editProfile(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        u.addProperty("userName", r.f("name"));
        u.addProperty("userAddress", r.f("userAddress"));
        u.addProperty("emailId", r.f("emailId"));
        u.addProperty("idNumber", r.f("idNumber"));
        u.addProperty("cardExpiry", r.f("cardExpiry"));
        u.addProperty("dob", r.f("dob"));
        byte[] image = r.files.get("userImage");
        if (image != null && image.length > 0) {
            String name = "user_" + s(u, "userId") + "_" + st.nextId() + ".jpg";
            st.images.put(name, image);
            u.addProperty("userImage", name);
        }
        return ok("Profile updated successfully", profile(u));
    }

    /** Ends the session: the token stops working. */
    JsonObject userSignout(ApiServer.Req r) throws ApiServer.Fail {
        st.user(r).addProperty("accessToken", "");
        return ok("Signed out successfully");
    }

    /** Keeps the message; a guest (no userId) may write too. */
    JsonObject writeToUs(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.userOrGuest(r);
        if (r.f("message").isEmpty()) throw new ApiServer.Fail(400, "Please enter the message");
        JsonObject m = new JsonObject();
        m.addProperty("userId", u == null ? "" : s(u, "userId"));
        m.addProperty("message", r.f("message"));
        m.addProperty("createdAt", Store.now());
        st.feedback.add(m);
        return ok("Thank you for writing to us. We will get back to you soon.");
    }

    /** The user's notifications, newest first, limit/offset paged. */
    JsonObject userNotification(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        List<JsonObject> mine = new ArrayList<>();
        for (int i = st.notifications.size() - 1; i >= 0; i--) {
            JsonObject n = st.notifications.get(i);
            if (!s(n, "userId").equals(s(u, "userId"))) continue;
            JsonObject row = Store.pick(n, "orderId", "title", "notificationType", "message", "createdAt");
            for (JsonObject o : st.ordersWhere("orderId", s(n, "orderId"))) {
                row.addProperty("ownerId", s(o, "userId"));
                row.addProperty("driverId", s(o, "driverId"));
            }
            mine.add(row);
        }
        JsonArray result = Store.page(mine, r.num("offset", 0), r.num("limit", 10));
        return ok(result.size() == 0 ? "No notifications" : "Notifications", result);
    }

    /** Remembers the device's push token (and updates the users signed in on that device). */
    JsonObject changeDeviceToken(ApiServer.Req r) throws ApiServer.Fail {
        if (r.f("deviceId").isEmpty()) throw new ApiServer.Fail(400, "deviceId is required");
        st.devices.put(r.f("deviceId"), r.f("deviceToken"));
        for (JsonObject u : st.users.values()) {
            if (s(u, "deviceId").equals(r.f("deviceId"))) u.addProperty("deviceToken", r.f("deviceToken"));
        }
        return ok("Device token updated");
    }
}
