package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/** Server replacement (see ApiServer): routes of the company admin's and the company manager's homes. */
final class CompanyRoutes {

    private final Store st;

    CompanyRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("company_dashboard", this::companyDashboard);
        s.route("manager_dashboard", this::managerDashboard);
        s.route("managers", this::managers);
        s.route("add_manager", this::addManager);
        s.route("edit_manager", this::editManager);
        s.route("manager_change_status", this::managerChangeStatus);
        s.route("delete_manager", this::deleteManager);
        s.route("company_details", this::companyDetails);
        s.route("edit_company_details", this::editCompanyDetails);
        s.route("company_revenue", this::companyRevenue);
        s.route("drivers", this::drivers);
        s.route("add_driver", this::addDriver);
        s.route("edit_driver", this::editDriver);
        s.route("driver_change_status", this::driverChangeStatus);
        s.route("delete_driver", this::deleteDriver);
        s.route("get_driver_orders", this::getDriverOrders);
    }

    JsonObject companyDashboard(ApiServer.Req r) throws ApiServer.Fail {
        return dashboard(r);
    }

    JsonObject managerDashboard(ApiServer.Req r) throws ApiServer.Fail {
        return dashboard(r);
    }

    /** The company's drivers (online/all), managers, and today's deliveries, revenue and rated orders. */
    private JsonObject dashboard(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject company = st.companyOf(st.user(r), r);
        String companyId = s(company, "companyId");
        int online = 0, todayDeliveries = 0, feedbacks = 0;
        double todayRevenue = 0;
        for (JsonObject d : st.members(companyId, Store.DRIVER)) if (s(d, "serviceStatus").equals("1")) online++;
        for (JsonObject o : st.ordersWhere("companyId", companyId)) {
            if (s(o, "status").equals(Store.DELIVERED) && Store.today(o)) {
                todayDeliveries++;
                todayRevenue += Store.d(o, "deliveryCharge");
            }
            if (!s(o, "rating").isEmpty()) feedbacks++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("todayTotalDeliveries", String.valueOf(todayDeliveries));
        result.addProperty("onlineDriver", String.valueOf(online));
        result.addProperty("allDriver", String.valueOf(st.members(companyId, Store.DRIVER).size()));
        result.addProperty("todayRevenue", Store.money(todayRevenue));
        result.addProperty("driverFeedbacks", String.valueOf(feedbacks));
        result.addProperty("managersCount", String.valueOf(st.members(companyId, Store.COMPANY_MANAGER).size()));
        return ok("Dashboard", result);
    }

    /** The signed-in user's company, for a user of one of the given types (an admin or a manager). */
    private JsonObject company(ApiServer.Req r, String... types) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        for (String t : types) if (s(u, "userType").equals(t)) return st.companyOf(u, r);
        throw new ApiServer.Fail(400, "Not allowed for this user");
    }

    /** A user of the company with this type (a manager or a driver), named by the request's key. */
    private JsonObject member(JsonObject company, ApiServer.Req r, String key, String userType, String what) throws ApiServer.Fail {
        JsonObject u = st.users.get(r.f(key));
        if (u == null || !s(u, "userType").equals(userType) || !s(u, "companyId").equals(s(company, "companyId"))) {
            throw new ApiServer.Fail(400, "No such " + what);
        }
        return u;
    }

    /** A new company member (a manager or a driver) with this number, which must be a valid and new one. */
    private JsonObject newMember(JsonObject company, ApiServer.Req r, String userType) throws ApiServer.Fail {
        String mobile = r.f("mobileNumber");
        if (r.f("name").isEmpty()) throw new ApiServer.Fail(400, "Please enter the name");
        if (!mobile.matches("\\d{8,10}")) throw new ApiServer.Fail(400, "Please enter a valid mobile number");
        if (st.byMobile(mobile) != null) throw new ApiServer.Fail(400, "This mobile number is already registered");
        JsonObject u = st.addUser(mobile, userType);
        u.addProperty("companyId", s(company, "companyId"));
        u.addProperty("companyName", s(company, "companyName"));
        u.addProperty("status", "1");
        u.addProperty("createdAt", String.valueOf(Store.now()));
        return u;
    }

    /** "1" enabled (the default), "0" disabled. */
    private static String status(JsonObject u) {
        return s(u, "status").isEmpty() ? "1" : s(u, "status");
    }

    /** Sets the member's status from the request; a disabled member's session ends. */
    private static void setStatus(JsonObject u, ApiServer.Req r) throws ApiServer.Fail {
        String status = r.f("status");
        if (!status.equals("1") && !status.equals("0")) throw new ApiServer.Fail(400, "Invalid status");
        u.addProperty("status", status);
        if (status.equals("0")) u.addProperty("accessToken", "");
    }

    private static JsonObject managerRow(JsonObject u) {
        JsonObject m = new JsonObject();
        m.addProperty("managerId", s(u, "userId"));
        m.addProperty("name", s(u, "userName"));
        m.addProperty("mobileNumber", s(u, "mobileNumber"));
        m.addProperty("userAddress", s(u, "userAddress"));
        m.addProperty("about", s(u, "userAbout"));
        m.addProperty("status", status(u));
        m.addProperty("createdAt", s(u, "createdAt"));
        return m;
    }

    JsonObject managers(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject company = company(r, Store.COMPANY_ADMIN);
        JsonArray rows = new JsonArray();
        for (JsonObject u : st.members(s(company, "companyId"), Store.COMPANY_MANAGER)) rows.add(managerRow(u));
        return ok(rows.size() == 0 ? "No managers" : "Managers", rows);
    }

    /** A new manager of the admin's company, who can then log in with the number (user type 7). */
    JsonObject addManager(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = newMember(company(r, Store.COMPANY_ADMIN), r, Store.COMPANY_MANAGER);
        u.addProperty("userName", r.f("name"));
        u.addProperty("userAbout", r.f("about"));
        return ok("Manager added successfully", managerRow(u));
    }

    /** Name and about; the number stays. */
    JsonObject editManager(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = member(company(r, Store.COMPANY_ADMIN), r, "managerId", Store.COMPANY_MANAGER, "manager");
        if (r.f("name").isEmpty()) throw new ApiServer.Fail(400, "Please enter the name");
        u.addProperty("userName", r.f("name"));
        u.addProperty("userAbout", r.f("about"));
        return ok("Manager updated successfully", managerRow(u));
    }

    JsonObject managerChangeStatus(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = member(company(r, Store.COMPANY_ADMIN), r, "managerId", Store.COMPANY_MANAGER, "manager");
        setStatus(u, r);
        return ok(status(u).equals("1") ? "Manager enabled" : "Manager disabled");
    }

    JsonObject deleteManager(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = member(company(r, Store.COMPANY_ADMIN), r, "managerId", Store.COMPANY_MANAGER, "manager");
        st.users.remove(s(u, "userId"));
        return ok("Manager deleted successfully");
    }

    private static JsonObject details(JsonObject c) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"companyId", "companyName", "description", "qId", "visaId", "nameOnAccount", "bankName",
                "accountNumber", "referenceNumber"}) {
            d.addProperty(k, s(c, k));
        }
        d.addProperty("status", status(c));
        return d;
    }

    JsonObject companyDetails(ApiServer.Req r) throws ApiServer.Fail {
        return ok("Company details", details(company(r, Store.COMPANY_ADMIN)));
    }

    /** The form's fields replace the company's (the QID comes as "qid" and is read back as "qId"). */
    JsonObject editCompanyDetails(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject c = company(r, Store.COMPANY_ADMIN);
        if (r.f("companyName").isEmpty()) throw new ApiServer.Fail(400, "Please enter the company name");
        if (!r.f("status").equals("1") && !r.f("status").equals("0")) throw new ApiServer.Fail(400, "Invalid status");
        for (String k : new String[]{"companyName", "description", "status", "visaId", "nameOnAccount", "bankName",
                "accountNumber", "referenceNumber"}) {
            c.addProperty(k, r.f(k));
        }
        c.addProperty("qId", r.f("qid"));
        for (JsonObject u : st.users.values()) {
            if (s(u, "companyId").equals(s(c, "companyId"))) u.addProperty("companyName", s(c, "companyName"));
        }
        return ok("Company details updated successfully", details(c));
    }

    /** Delivery charges of the company's delivered orders per day, newest day first, offset/limit paged. */
    JsonObject companyRevenue(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject company = company(r, Store.COMPANY_ADMIN);
        Map<LocalDate, Double> days = new TreeMap<>();
        for (JsonObject o : st.ordersWhere("companyId", s(company, "companyId"))) {
            if (!s(o, "status").equals(Store.DELIVERED)) continue;
            LocalDate day = LocalDate.ofInstant(Instant.ofEpochSecond(o.get("createdAt").getAsLong()), ZoneId.systemDefault());
            days.merge(day, Store.d(o, "deliveryCharge"), Double::sum);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<LocalDate, Double> e : days.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("rdate", e.getKey().toString());
            row.addProperty("revenue", Store.money(e.getValue()));
            rows.add(0, row);
        }
        JsonArray page = Store.page(rows, r.num("offset", 0), r.num("limit", 10));
        return ok(page.size() == 0 ? "No revenue" : "Revenue", page);
    }

    private JsonObject driverRow(JsonObject u) {
        JsonObject d = Store.pick(u, "companyId", "mobileNumber", "emailId", "dob", "idNumber", "cardExpiry", "createdAt");
        d.addProperty("driverId", s(u, "userId"));
        d.addProperty("name", s(u, "userName"));
        d.addProperty("about", s(u, "userAbout"));
        d.addProperty("userImagePath", st.imageUrl(s(u, "userImage")));
        d.addProperty("status", status(u));
        String job = "offjob";
        for (JsonObject o : st.ordersWhere("driverId", s(u, "userId"))) {
            if (s(o, "status").equals("3") || s(o, "status").equals("4")) job = "onjob";
        }
        d.addProperty("jobStatus", job);
        return d;
    }

    JsonObject drivers(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject company = company(r, Store.COMPANY_MANAGER, Store.COMPANY_ADMIN);
        JsonArray rows = new JsonArray();
        for (JsonObject u : st.members(s(company, "companyId"), Store.DRIVER)) rows.add(driverRow(u));
        return ok(rows.size() == 0 ? "No drivers" : "Drivers", rows);
    }

    /** Multipart: the driver's profile fields and an optional picture (part "userImage"). */
    private void driverFields(JsonObject u, ApiServer.Req r) {
        u.addProperty("userName", r.f("name"));
        u.addProperty("emailId", r.f("emailId"));
        u.addProperty("idNumber", r.f("idNumber"));
        u.addProperty("cardExpiry", r.f("cardExpiry"));
        u.addProperty("dob", r.f("dob"));
        u.addProperty("userAbout", r.f("about"));
        byte[] image = r.files.get("userImage");
        if (image != null && image.length > 0) {
            String name = "user_" + s(u, "userId") + "_" + st.nextId() + ".jpg";
            st.images.put(name, image);
            u.addProperty("userImage", name);
        }
    }

    /** A new driver of the manager's company, who can then log in with the number (user type 3). */
    JsonObject addDriver(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = newMember(company(r, Store.COMPANY_MANAGER, Store.COMPANY_ADMIN), r, Store.DRIVER);
        driverFields(u, r);
        return ok("Driver added successfully", driverRow(u));
    }

    /** The profile fields and an optional new picture; the number stays. */
    JsonObject editDriver(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = member(company(r, Store.COMPANY_MANAGER, Store.COMPANY_ADMIN), r, "driverId", Store.DRIVER, "driver");
        if (r.f("name").isEmpty()) throw new ApiServer.Fail(400, "Please enter the name");
        driverFields(u, r);
        return ok("Driver updated successfully", driverRow(u));
    }

    JsonObject driverChangeStatus(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = member(company(r, Store.COMPANY_MANAGER, Store.COMPANY_ADMIN), r, "driverId", Store.DRIVER, "driver");
        setStatus(u, r);
        return ok(status(u).equals("1") ? "Driver enabled" : "Driver disabled");
    }

    JsonObject deleteDriver(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = member(company(r, Store.COMPANY_MANAGER, Store.COMPANY_ADMIN), r, "driverId", Store.DRIVER, "driver");
        st.users.remove(s(u, "userId"));
        return ok("Driver deleted successfully");
    }

    /** The driver's orders, newest first. */
    JsonObject getDriverOrders(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = member(company(r, Store.COMPANY_MANAGER, Store.COMPANY_ADMIN), r, "driverId", Store.DRIVER, "driver");
        List<JsonObject> mine = st.ordersWhere("driverId", s(u, "userId"));
        JsonArray rows = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject o = mine.get(i);
            JsonObject row = Store.pick(o, "orderId", "deliveryType", "senderLat", "senderLng", "senderAddress", "receiverLat",
                    "receiverLng", "receiverAddress", "status");
            row.addProperty("senderId", s(o, "userId"));
            row.addProperty("orderTime", s(o, "createdAt"));
            rows.add(row);
        }
        return ok(rows.size() == 0 ? "No orders" : "Orders", rows);
    }
}
