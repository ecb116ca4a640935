package com.dradato.server;

import com.google.gson.JsonObject;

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
}
