// Stand-in for the app's backend (the company server): field work - punches (in/out/pin with
// selfies), route points, GPS events, dealers (outlets) with their remarks, locations and shop
// visits, farmers with their remarks.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class FieldApi extends Api {

    /** Outlet fields and the form fields pin_location / update_pin_location send them in. */
    private static final String[][] OUTLET_FIELDS = {
            {"fld_outlet_name", "outlet_name"}, {"fld_outlet_person", "contact_person"}, {"fld_gst_no", "gst_no"},
            {"fld_outletper_mobile", "mobile_no"}, {"fld_outlet_mobile", "mobile_no2"}, {"fld_outletper_email", "email_id"},
            {"fld_outlet_address", "address"}, {"fld_outlet_state", "state"}, {"fld_outlet_district", "district"},
            {"fld_outlet_taluka", "taluka"}, {"fld_outlet_city", "city"}, {"fld_remark", "remark"}, {"fld_code", "dealerCode"}};

    /** Extra outlet keys the diagnostic list reads; "" unless the data file sets them. */
    private static final String[] OUTLET_EXTRAS = {"fld_fertilizer_licence", "fld_pesticides_licence", "fld_dob",
            "fld_anniversary_date", "fld_company_details", "fld_turn_over", "fld_established_year", "fld_firm_type",
            "fld_accountant_name", "fld_accountant_email", "fld_registration_type", "fld_outlet_city", "fld_remark", "fld_code"};

    /** Farmer fields and the form fields add_farmer_details and update_farmer_details send them in. */
    private static final String[][] FARMER_FIELDS = {
            {"fld_farmer_name", "fld_farmer_name", "farmer_name"}, {"fld_address", "fld_address", "address"},
            {"fld_category_id", "fld_category_id", "category_id"}, {"state_id", "state", "state"},
            {"dist_id", "district", "district"}, {"taluka_id", "taluka", "taluka"},
            {"fld_mobile_no", "fld_mobile_no", "mobile_no"}, {"fld_mobile_no2", "fld_mobile_no2", "mobile_no2"},
            {"fld_email", "fld_email_id", "email_id"}, {"village", "fld_village", "village"},
            {"fld_total_acre", "fld_total_acre", "fld_total_acre"}, {"product_id", "selectedProductId", "selectedProductId"},
            {"crop_id", "selectedCropId", "selectedCropId"}, {"acre", "selectedAcers", "selectedAcers"},
            {"irrigation_id", "selectedIrrigationId", "selectedIrrigationId"}, {"fld_cattle_id", "selectedCattleId", "selectedCattleId"},
            {"fld_cattle_count", "selectedCattleCount", "selectedCattleCount"}, {"current_product_used", "currentProductUsed", "currentProductUsed"},
            {"fld_contact_person_name", "contactPersonName", "contactPersonName"}, {"fld_meeting_location", "meetingLocation", "meetingLocation"},
            {"fld_market_nearby", "marketNearby", "marketNearby"}, {"fld_aadhaar_no", "aadhaarNo", "aadhaarNo"}};

    private static final int PAGE = 15;

    FieldApi(Store db) {
        super(db);
    }

    @Override
    void register(Map<String, Endpoint> m) {
        m.put("addInoutDetails", this::punch);
        m.put("add_in_out_details", this::punch);
        m.put("addLocation", this::addLocation);
        m.put("addGpsInfo", this::addGpsInfo);
        m.put("pin_location", this::addOutlet);
        m.put("update_pin_location", this::updateOutlet);
        m.put("getNearByOutlets", this::nearByOutlets);
        m.put("diagnosePinLocation", this::diagnose);
        m.put("getDiagnosticNearByOutlets", this::diagnosticList);
        m.put("addExistingDealerLocation", this::setOutletLocation);
        m.put("addShopInOut", this::shopInOut);
        m.put("searchDealers", r -> dealerList(r.p("user_id"), r.p("searchText"), false));
        m.put("getTalukaWiseOutletForOrder", r -> dealerList(r.p("user_id"), "", true));
        m.put("remark_list", r -> remarks("outlet_remarks", "outlet_id", r.p("outlet_id"), "fld_outlet_name"));
        m.put("add_remark", r -> addRemark(r, "outlets", "fld_outlet_id", "outlet_id", "fld_outlet_name", "outlet_remarks"));
        m.put("getFarmerList", this::farmerList);
        m.put("add_farmer_details", this::addFarmer);
        m.put("update_farmer_details", this::updateFarmer);
        m.put("farmer_remark_list", r -> remarks("farmer_remarks", "farmer_id", r.p("farmer_id"), "fld_farmer_name"));
        m.put("add_remark_farmer", r -> addRemark(r, "farmers", "fld_farmer_id", "farmer_id", "fld_farmer_name", "farmer_remarks"));
    }

    /**
     * addInoutDetails (multipart, selfie in startingKmImage/closingKmImage) and add_in_out_details
     * (form): in_out_status 1 = in, 2 = out, 3 = pin. Reply message echoes the status, result is
     * "success-<dailyTranId>" ("error-0" when refused).
     */
    private Object punch(Req r) {
        String userId = r.p("user_id"), st = r.p("in_out_status");
        if (user(userId) == null) return reply(false, "Invalid user", "error-0");
        if (!st.matches("[123]")) return reply(false, "Invalid in/out status", "error-0");
        if (!st.equals("1") && !punchedIn(userId)) return reply(false, "You have not punched in today", "error-0");
        String id = db.nextId();
        String label = st.equals("1") ? "IN Punch" : st.equals("2") ? "OUT Punch" : r.has("pinRemark") ? "Pin: " + r.p("pinRemark") : "Pin";
        Map<String, Object> v = visit(r, userId, id, "punch", label);
        v.put("in_out_status", st);
        for (Req.Part f : r.files) v.put(f.field, db.saveFile("selfie", id + "_" + f.fileName, f.data));
        return reply(true, st, "success-" + id);
    }

    /** addLocation(userId, dailyTranId, strAllLocations): stores the route points. */
    private Object addLocation(Req r) {
        if (user(r.p("userId")) == null) return reply(false, "Invalid user", null);
        int n = addRoutePoints(r.p("userId"), r.has("dailyTranId") ? r.p("dailyTranId") : "0", r.p("strAllLocations"));
        return n < 0 ? reply(false, "Invalid location data", null) : reply(true, n + " location(s) saved", String.valueOf(n));
    }

    /** addGpsInfo(userId, strAllGpsInfo): stores the GPS on/off and network events as sent. */
    @SuppressWarnings("unchecked")
    private Object addGpsInfo(Req r) {
        if (user(r.p("userId")) == null) return reply(false, "Invalid user", null);
        Object parsed = Json.tryParse(r.p("strAllGpsInfo"));
        if (!(parsed instanceof List)) return reply(false, "Invalid GPS data", null);
        int n = 0;
        for (Object o : (List<Object>) parsed) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> row = map("user_id", r.p("userId"), "received_at", today() + " " + now());
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) row.put(e.getKey(), s(e.getValue()));
            db.insert("gps_events", "id", row);
            n++;
        }
        return reply(true, n + " GPS event(s) saved", String.valueOf(n));
    }

    // ---------------------------------------------------------------- dealers (outlets)

    private static String coord(double v) {
        return String.format(java.util.Locale.US, "%.8f", v);
    }

    /** Outlets a user may see: those in the user's states, plus those the user registered. */
    private List<Map<String, Object>> outletsOf(String userId) {
        List<Map<String, Object>> states = statesOf(user(userId));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : db.rows("outlets")) {
            boolean inState = states.stream().anyMatch(st -> s(st.get("fld_state_id")).equals(s(o.get("fld_outlet_state"))));
            if (inState || s(o.get("created_by")).equals(userId)) out.add(o);
        }
        return out;
    }

    private static boolean located(Map<String, Object> o) {
        return num(o.get("fld_latitude")) != 0 || num(o.get("fld_longitude")) != 0;
    }

    /** An outlet as the app reads it, with its distance in metres from (lat, lng) when known. */
    private Map<String, Object> outletView(Map<String, Object> o, String radius, Double distance) {
        Map<String, Object> v = pick(o, "fld_outlet_id", "fld_outlet_name", "fld_outlet_person", "fld_outletper_mobile",
                "fld_outlet_mobile", "fld_outletper_email", "fld_gst_no", "fld_outlet_address", "fld_outlet_state",
                "fld_outlet_district", "fld_outlet_taluka", "fld_latitude", "fld_longitude");
        v.putAll(pick(o, OUTLET_EXTRAS));
        v.put("fld_dist_name", nameOf("districts", "fld_dist_id", s(o.get("fld_outlet_district")), "fld_dist_name"));
        v.put("fld_name", nameOf("talukas", "fld_taluka_id", s(o.get("fld_outlet_taluka")), "fld_name"));
        v.put("definedRadius", radius);
        v.put("outletDistance", distance == null ? "" : money(distance));
        return v;
    }

    private String radiusOf(String userId) {
        Map<String, Object> u = user(userId);
        return u == null ? "50" : s(u.getOrDefault("shopInOutDistance", "50"));
    }

    /** pin_location: registers a dealer at the user's position; "success-<id>" (visit id = outlet id). */
    private Object addOutlet(Req r) {
        String userId = r.p("user_id");
        if (user(userId) == null) return map("status", "error-user");
        for (Map<String, Object> o : db.rows("outlets")) {
            boolean sameMobile = r.has("mobile_no") && r.p("mobile_no").equals(s(o.get("fld_outletper_mobile")));
            boolean sameGst = r.has("gst_no") && r.p("gst_no").equalsIgnoreCase(s(o.get("fld_gst_no")));
            if (sameMobile || sameGst) return map("status", "already_exists_delar");
        }
        String id = db.nextId();
        Map<String, Object> o = map("fld_outlet_id", id);
        for (String[] f : OUTLET_FIELDS) o.put(f[0], r.p(f[1]));
        o.putAll(map("fld_latitude", coord(r.d("latitude")), "fld_longitude", coord(r.d("longitude")),
                "fld_registration_type", r.p("registrationType"), "created_by", userId, "created_at", today() + " " + now()));
        db.insert("outlets", "fld_outlet_id", o);
        visit(r, userId, id, "dealer", r.p("outlet_name"));
        if (r.has("remark")) saveRemark(r, "outlet_remarks", "outlet_id", id, id);
        return map("status", "success-" + id);
    }

    /** update_pin_location: edits a dealer; the location only changes when one is sent. */
    private Object updateOutlet(Req r) {
        Map<String, Object> o = db.find("outlets", "fld_outlet_id", r.p("outlet_id"));
        if (o == null) return map("status", "error");
        for (Map<String, Object> other : db.rows("outlets")) {
            if (other == o) continue;
            if (r.has("gst_no") && r.p("gst_no").equalsIgnoreCase(s(other.get("fld_gst_no")))) return map("status", "gst_already_exists");
            if (r.has("mobile_no") && r.p("mobile_no").equals(s(other.get("fld_outletper_mobile")))) return map("status", "mobile_already_exists");
        }
        for (String[] f : OUTLET_FIELDS) if (r.params.containsKey(f[1]) && !(f[1].equals("remark") && !r.has("remark"))) o.put(f[0], r.p(f[1]));
        if (r.d("latitude") != 0 && r.d("longitude") != 0) {
            o.put("fld_latitude", coord(r.d("latitude")));
            o.put("fld_longitude", coord(r.d("longitude")));
        }
        o.put("updated_by", r.p("user_id"));
        return map("status", "success");
    }

    /**
     * getNearByOutlets(user_id, latitude, longitude, startLimit, searchText): the user's dealers
     * nearest first, 15 a page. Without search text only those within settings.nearByOutletKm.
     */
    private Object nearByOutlets(Req r) {
        String userId = r.p("user_id"), text = r.p("searchText");
        if (user(userId) == null) return reply(false, "Invalid user", null);
        double lat = r.d("latitude"), lng = r.d("longitude");
        double maxM = num(db.setting("nearByOutletKm", "50")) * 1000;
        List<Object[]> found = new ArrayList<>();
        for (Map<String, Object> o : outletsOf(userId)) {
            Double d = located(o) ? metres(lat, lng, num(o.get("fld_latitude")), num(o.get("fld_longitude"))) : null;
            if (!text.isEmpty() && !matches(text, o.get("fld_outlet_name"), o.get("fld_outlet_person"), o.get("fld_outletper_mobile"),
                    o.get("fld_code"), o.get("fld_outlet_address"))) continue;
            if (text.isEmpty() && (d == null || d > maxM)) continue;
            found.add(new Object[]{o, d});
        }
        found.sort(Comparator.comparingDouble(x -> x[1] == null ? Double.MAX_VALUE : (Double) x[1]));
        List<Map<String, Object>> out = new ArrayList<>();
        String radius = radiusOf(userId);
        for (Object[] x : page(found, r.i("startLimit", 0), PAGE)) out.add(outletView(cast(x[0]), radius, (Double) x[1]));
        return reply(true, out.isEmpty() ? "No Match Record Found" : out.size() + " dealer(s) found", out);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    /** diagnosePinLocation: how far the user stands from the dealer's pinned location (metres, as the result). */
    private Object diagnose(Req r) {
        Map<String, Object> o = db.find("outlets", "fld_outlet_id", r.p("dealerId"));
        if (o == null) return reply(false, "Dealer not found", "0");
        double d = located(o) ? metres(r.d("currentLat"), r.d("currentLong"), num(o.get("fld_latitude")), num(o.get("fld_longitude"))) : 0;
        Map<String, Object> row = map();
        row.putAll(r.params);
        row.putAll(map("distance", money(d), "date", today(), "time", now()));
        db.insert("pin_diagnoses", "id", row);
        return reply(true, located(o) ? "Dealer is " + money(d) + " m away" : "Dealer location is not set", money(d));
    }

    /** getDiagnosticNearByOutlets(user_id, outletId, outletDistance): dealers within that many metres of the dealer. */
    private Object diagnosticList(Req r) {
        Map<String, Object> o = db.find("outlets", "fld_outlet_id", r.p("outletId"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (o == null || !located(o)) return out;
        double limit = Math.max(num(r.p("outletDistance")), num(radiusOf(r.p("user_id"))));
        for (Map<String, Object> other : outletsOf(r.p("user_id"))) {
            if (!located(other)) continue;
            double d = metres(num(o.get("fld_latitude")), num(o.get("fld_longitude")), num(other.get("fld_latitude")), num(other.get("fld_longitude")));
            if (d <= limit) out.add(outletView(other, radiusOf(r.p("user_id")), d));
        }
        out.sort(Comparator.comparingDouble(x -> num(x.get("outletDistance"))));
        return out;
    }

    /** addExistingDealerLocation(dealerId, userId, latitude, longitude, ...): pins an existing dealer here. */
    private Object setOutletLocation(Req r) {
        Map<String, Object> o = db.find("outlets", "fld_outlet_id", r.p("dealerId"));
        if (o == null || user(r.p("userId")) == null) return reply(false, "Dealer not found", null);
        if (r.d("latitude") == 0 || r.d("longitude") == 0) return reply(false, "Location is required", null);
        o.put("fld_latitude", coord(r.d("latitude")));
        o.put("fld_longitude", coord(r.d("longitude")));
        String id = db.nextId();
        visit(r, r.p("userId"), id, "dealer", s(o.get("fld_outlet_name")));
        return reply(true, "Dealer location saved", "success-" + id);
    }

    /**
     * addShopInOut(userId, outletId, farmerId, shopInOutStatus 1 = in / 0 = out, latitude, longitude,
     * lastShopInOutStatus, lastOutletId, lastFarmerId, ...): keeps the shop visit as sent.
     */
    private Object shopInOut(Req r) {
        String userId = r.p("userId"), st = r.p("shopInOutStatus");
        if (user(userId) == null) return reply(false, "Invalid user", null);
        if (!st.matches("[01]")) return reply(false, "Invalid shop in/out status", null);
        Map<String, Object> o = db.find("outlets", "fld_outlet_id", r.p("outletId"));
        String id = db.nextId();
        visit(r, userId, id, st.equals("1") ? "shop_in" : "shop_out", o == null ? "" : s(o.get("fld_outlet_name")));
        return reply(true, st.equals("1") ? "Shop in saved" : "Shop out saved", "success-" + id);
    }

    /** searchDealers / getTalukaWiseOutletForOrder: the user's dealers (by name), optionally filtered. */
    @SuppressWarnings("unchecked")
    private Object dealerList(String userId, String text, boolean byTaluka) {
        Map<String, Object> u = user(userId);
        if (u == null) return reply(false, "Invalid user", null);
        List<Object> talukas = byTaluka && u.get("assigned_talukas") instanceof List ? (List<Object>) u.get("assigned_talukas") : List.of();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : outletsOf(userId)) {
            if (!talukas.isEmpty() && talukas.stream().noneMatch(t -> s(t).equals(s(o.get("fld_outlet_taluka"))))) continue;
            if (!text.isEmpty() && !matches(text, o.get("fld_outlet_name"), o.get("fld_outlet_person"), o.get("fld_outletper_mobile"),
                    o.get("fld_code"), o.get("fld_outlet_address"))) continue;
            out.add(outletView(o, radiusOf(userId), null));
        }
        out.sort(Comparator.comparing(x -> s(x.get("fld_outlet_name")).toLowerCase()));
        return reply(true, out.size() + " dealer(s) found", out);
    }

    // ---------------------------------------------------------------- remarks

    private Map<String, Object> saveRemark(Req r, String table, String refKey, String refId, String tranId) {
        return db.insert(table, "id", map(refKey, refId, "user_id", r.p("user_id"), "followUpDate", r.p("followUpDate"),
                "followUpType", r.p("followUpType"), "remark", r.p("remark"), "latitude", r.d("latitude"),
                "longitude", r.d("longitude"), "fld_daily_tran_id", tranId, "date", today(), "time", now()));
    }

    /** remark_list / farmer_remark_list: {"status":"success","data":[...]} newest first, or "no_records". */
    private Object remarks(String table, String refKey, String refId, String nameKey) {
        Map<String, Object> owner = table.equals("outlet_remarks") ? db.find("outlets", "fld_outlet_id", refId) : db.find("farmers", "fld_farmer_id", refId);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> rm : db.where(table, refKey, refId)) {
            data.add(map("fld_adm_name", personName(s(rm.get("user_id"))), nameKey, owner == null ? "" : s(owner.get(nameKey)),
                    "fld_date", s(rm.get("date")), "fld_time", s(rm.get("time")), "fld_remark", s(rm.get("remark")),
                    "followUpDate", s(rm.get("followUpDate")), "followUpType", s(rm.get("followUpType"))));
        }
        Collections.reverse(data);
        return data.isEmpty() ? map("status", "no_records") : map("status", "success", "data", data);
    }

    /** add_remark / add_remark_farmer: a remark made at the user's position; "success-<dailyTranId>". */
    private Object addRemark(Req r, String ownerTable, String ownerKey, String refKey, String nameKey, String table) {
        Map<String, Object> owner = db.find(ownerTable, ownerKey, r.p(refKey));
        if (owner == null || user(r.p("user_id")) == null) return map("status", "error-0");
        if (!r.has("remark")) return map("status", "error-0");
        String id = db.nextId();
        visit(r, r.p("user_id"), id, ownerTable.equals("outlets") ? "dealer" : "farmer", s(owner.get(nameKey)));
        saveRemark(r, table, refKey, r.p(refKey), id);
        return map("status", "success-" + id);
    }

    // ---------------------------------------------------------------- farmers

    private boolean mobileTaken(String mobile, Map<String, Object> except) {
        if (mobile.isEmpty()) return false;
        for (Map<String, Object> f : db.rows("farmers")) {
            if (f != except && (mobile.equals(s(f.get("fld_mobile_no"))) || mobile.equals(s(f.get("fld_mobile_no2"))))) return true;
        }
        return false;
    }

    /** add_farmer_details: "success-<dailyTranId>", or "already_exists_mobile". */
    private Object addFarmer(Req r) {
        String userId = r.p("user_id");
        if (user(userId) == null) return map("status", "error-user");
        if (mobileTaken(r.p("fld_mobile_no"), null)) return map("status", "already_exists_mobile");
        Map<String, Object> f = map("fld_farmer_id", db.nextId());
        for (String[] x : FARMER_FIELDS) f.put(x[0], r.p(x[1]));
        f.putAll(map("latitude", r.d("latitude"), "longitude", r.d("longitude"), "created_by", userId, "created_at", today() + " " + now()));
        db.insert("farmers", "fld_farmer_id", f);
        String id = db.nextId();
        visit(r, userId, id, "farmer", r.p("fld_farmer_name"));
        if (r.has("remark")) saveRemark(r, "farmer_remarks", "farmer_id", s(f.get("fld_farmer_id")), id);
        return map("status", "success-" + id);
    }

    /** update_farmer_details(farmerID, ...): "success", or "already_mobile_exists". */
    private Object updateFarmer(Req r) {
        Map<String, Object> f = db.find("farmers", "fld_farmer_id", r.p("farmerID"));
        if (f == null) return map("status", "error");
        if (mobileTaken(r.p("mobile_no"), f)) return map("status", "already_mobile_exists");
        for (String[] x : FARMER_FIELDS) if (r.params.containsKey(x[2])) f.put(x[0], r.p(x[2]));
        if (r.d("latitude") != 0 && r.d("longitude") != 0) {
            f.put("latitude", r.d("latitude"));
            f.put("longitude", r.d("longitude"));
        }
        f.put("updated_by", r.p("user_id"));
        return map("status", "success");
    }

    /** getFarmerList(user_id, startLimit, searchText): the user's farmers (all for admin), newest first, 15 a page. */
    private Object farmerList(Req r) {
        Map<String, Object> u = user(r.p("user_id"));
        if (u == null) return reply(false, "Invalid user", null);
        String text = r.p("searchText");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> f : db.rows("farmers")) {
            if (!isAdmin(u) && !s(f.get("created_by")).equals(r.p("user_id"))) continue;
            Map<String, Object> v = farmerView(f);
            if (!text.isEmpty() && !matches(text, v.get("fld_farmer_name"), v.get("fld_mobile_no"), v.get("village"),
                    v.get("dist_name"), v.get("taluka_name"))) continue;
            found.add(v);
        }
        Collections.reverse(found);
        List<Map<String, Object>> out = page(found, r.i("startLimit", 0), PAGE);
        return reply(!out.isEmpty(), out.isEmpty() ? "No Match Record Found" : out.size() + " farmer(s) found", out);
    }

    /** A farmer as the app reads it; crop, acre, irrigation and cattle lists joined with ", ", products with ",". */
    private Map<String, Object> farmerView(Map<String, Object> f) {
        Map<String, Object> v = pick(f, "fld_farmer_id");
        for (String[] x : FARMER_FIELDS) v.put(x[0], s(f.get(x[0])));
        for (String k : new String[]{"crop_id", "acre", "irrigation_id", "fld_cattle_id", "fld_cattle_count"}) {
            v.put(k, s(v.get(k)).replaceAll("\\s*,\\s*", ", "));
        }
        v.put("product_id", s(v.get("product_id")).replaceAll("\\s*,\\s*", ","));
        v.put("state_name", nameOf("states", "fld_state_id", s(f.get("state_id")), "fld_name"));
        v.put("dist_name", nameOf("districts", "fld_dist_id", s(f.get("dist_id")), "fld_dist_name"));
        v.put("taluka_name", nameOf("talukas", "fld_taluka_id", s(f.get("taluka_id")), "fld_name"));
        v.put("fld_latitude", s(f.get("latitude")));
        v.put("fld_longitude", s(f.get("longitude")));
        return v;
    }
}
