// Stand-in for the app's backend (the company server): login, organisation pages and gallery,
// visitors' enquiries, device info, notifications and the master lists (states, districts,
// categories, crops, banks, vehicles, expense parameters, employees).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class AccountApi extends Api {

    AccountApi(Store db) {
        super(db);
    }

    @Override
    void register(Map<String, Endpoint> m) {
        m.put("user_login", this::login);
        m.put("getOrganizationDetails", r -> organization());
        m.put("updateMobileInfo", this::updateMobileInfo);
        m.put("getNotificationList", this::notifications);
        m.put("get_state", r -> statesOf(user(r.p("user_id"))));
        m.put("get_district_taluka", this::districts);
        m.put("get_person_category", r -> db.rows("person_categories"));
        m.put("getCropAndIrigationDetails", r -> cropsAndIrrigation());
        m.put("getBankDetails", r -> reply(true, "", db.rows("banks")));
        m.put("getVehicleType", this::vehicles);
        m.put("getExpenseParameters", r -> expenseParameters());
        m.put("getEmployeeList", r -> employees());
        m.put("getGalleryImages", r -> gallery());
        m.put("addEnquiry", this::addEnquiry);
    }

    /** getGalleryImages: the organisation's images (file names in the gallery folder). */
    private Object gallery() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : db.rows("gallery")) out.add(pick(g, "fld_image"));
        return reply(!out.isEmpty(), out.isEmpty() ? "No Images Found..!" : out.size() + " image(s)", out);
    }

    /** addEnquiry(name, mobile, message): a visitor's enquiry, kept for the office. */
    private Object addEnquiry(Req r) {
        if (!r.has("name") || !r.has("mobile") || !r.has("message")) return reply(false, "Name, mobile number and enquiry are required", null);
        Map<String, Object> e = db.insert("enquiries", "fld_enquiry_id", map("name", r.p("name"), "mobile", r.p("mobile"),
                "message", r.p("message"), "date", today(), "time", now()));
        return reply(true, "Thank you, we will contact you soon.", s(e.get("fld_enquiry_id")));
    }

    /** user_login(username, password, mobileInfo): a "status" string, plus the session values. */
    private Object login(Req r) {
        Map<String, Object> u = null;
        for (Map<String, Object> row : db.rows("users")) if (s(row.get("user_name")).equalsIgnoreCase(r.p("username"))) u = row;
        if (u == null || !s(u.get("password")).equals(r.p("password"))) return map("status", "invalid_user");
        String status = s(u.get("status"));
        if (status.equals("left")) return map("status", "user_left");
        if (status.equals("deactivated")) return map("status", "deactive_user");
        u.put("last_login", today() + " " + now());
        u.put("last_mobile_info", r.p("mobileInfo"));
        String id = s(u.get("user_id"));
        Map<String, Object> out = map("status", "success", "user_id", id, "user_name", s(u.get("user_name")), "user_type", s(u.get("user_type")));
        if (s(u.get("user_type")).equals("Dealer")) return out;
        double lastLat = 0, lastLng = 0;
        for (Map<String, Object> v : db.where("visits", "user_id", id)) {
            lastLat = num(v.get("latitude"));
            lastLng = num(v.get("longitude"));
        }
        out.putAll(map("shopInOutDistance", s(u.getOrDefault("shopInOutDistance", "50")),
                "daKm", s(u.get("daKm")), "daRate", s(u.get("daRate")), "haltAtDaRate", s(u.get("haltAtDaRate")),
                "assignedStates", Json.write(statesOf(u)),
                "minLocationRadius", (long) num(u.getOrDefault("minLocationRadius", 50)),
                "minLocationCheckCount", (long) num(u.getOrDefault("minLocationCheckCount", 3)),
                "lastLatitude", lastLat, "lastLongitude", lastLng,
                "locationTryTimeout", (long) num(u.getOrDefault("locationTryTimeout", 30)),
                "inPunch", String.valueOf(punchedIn(id))));
        return out;
    }

    /** getOrganizationDetails: the nine organisation keys plus organizationUserGuide, as one object. */
    private Object organization() {
        Map<String, Object> org = db.section("organization");
        Map<String, Object> out = map();
        for (String k : new String[]{"organizationName", "organizationAddress", "organizationEmail", "organizationContact",
                "organizationLat", "organizationLang", "organizationHome", "organizationContactUs", "organizationAboutUs",
                "organizationUserGuide"}) {
            out.put(k, s(org.get(k)));
        }
        return out;
    }

    /** updateMobileInfo: keeps the latest device info per user. */
    private Object updateMobileInfo(Req r) {
        if (user(r.p("user_id")) == null) return reply(false, "Invalid user", null);
        db.rows("device_infos").removeIf(row -> s(row.get("user_id")).equals(r.p("user_id")));
        Map<String, Object> row = map();
        row.putAll(r.params);
        row.put("updated_at", today() + " " + now());
        db.insert("device_infos", "id", row);
        return reply(true, "Mobile info saved", null);
    }

    /** getNotificationList(userId, isLogin): a top-level array, newest first (broadcast ones, and a logged-in user's own). */
    private Object notifications(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : db.rows("notifications")) {
            String to = s(n.get("user_id"));
            if (to.isEmpty() || to.equals("0") || (r.p("isLogin").equals("true") && to.equals(r.p("userId")))) {
                out.add(pick(n, "fld_notification_id", "fld_title", "fld_message", "notificationDate", "notificationTime"));
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** get_district_taluka(user_id, state_id): the state's districts, each with its talukas. */
    private Object districts(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : db.where("districts", "fld_state_id", r.p("state_id"))) {
            List<Map<String, Object>> talukas = new ArrayList<>();
            for (Map<String, Object> t : db.where("talukas", "fld_dist_id", s(d.get("fld_dist_id")))) talukas.add(pick(t, "fld_taluka_id", "fld_name"));
            Map<String, Object> row = pick(d, "fld_dist_id", "fld_dist_name");
            row.put("taluka", talukas);
            out.add(row);
        }
        return out;
    }

    private Object cropsAndIrrigation() {
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> p : db.rows("products")) products.add(pick(p, "fld_product_id", "fld_product_name"));
        return map("cropDetailsData", db.rows("crops"), "cattleDetailsData", db.rows("cattle"),
                "irrigationDetailsData", db.rows("irrigation"), "productDetailsData", products);
    }

    /**
     * getVehicleType(userId): every vehicle type; the one assigned to the user carries
     * fld_vehicle_type_id_admin and the user's rate. The starting km is the closing km of the user's
     * last expense with that vehicle.
     */
    private Object vehicles(Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return reply(false, "Invalid user", null);
        String assigned = s(u.get("vehicle_type_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : db.rows("vehicles")) {
            String id = s(v.get("fld_vehicle_type_id"));
            String lastClosing = "";
            for (Map<String, Object> e : db.where("expenses", "user_id", s(u.get("user_id")))) {
                if (s(e.get("travaling_mode")).equals(s(v.get("fld_vehicle_type")))) lastClosing = s(e.get("closing_kilometer"));
            }
            boolean mine = id.equals(assigned);
            Map<String, Object> row = pick(v, "fld_vehicle_type_id", "fld_vehicle_type", "fld_opening_closing_km");
            row.putAll(map("fld_vehicle_type_id_admin", mine ? id : "0",
                    "fld_vehicle_rate_admin", mine && u.get("vehicle_rate") != null ? s(u.get("vehicle_rate")) : s(v.get("fld_rate")),
                    "fld_starting_km", lastClosing, "fld_closing_km", ""));
            out.add(row);
        }
        return reply(true, out.size() + " vehicle(s)", out);
    }

    private Object expenseParameters() {
        List<Map<String, Object>> rows = db.rows("expense_parameters");
        return reply(!rows.isEmpty(), rows.isEmpty() ? "No expense parameters" : "", rows);
    }

    /** getEmployeeList: field staff who have not left. */
    private Object employees() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : db.rows("users")) {
            if (isAdmin(u) || s(u.get("user_type")).equals("Dealer") || s(u.get("status")).equals("left")) continue;
            out.add(map("empId", s(u.get("user_id")), "empName", personName(s(u.get("user_id")))));
        }
        return reply(!out.isEmpty(), out.isEmpty() ? "No employees" : "", out);
    }
}
