// Stand-in for the app's backend (the company server): base of the endpoint groups, with the
// helpers they share (reply envelopes, users, dates, distances, visits).
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract class Api {

    /** One endpoint: reads the request and returns the reply object (written out as JSON). */
    interface Endpoint {
        Object handle(Req r) throws Exception;
    }

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    protected final Store db;

    Api(Store db) {
        this.db = db;
    }

    /** Adds this group's endpoints, keyed by the path the app calls. */
    abstract void register(Map<String, Endpoint> m);

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The Retrofit envelope the app's BaseRetroResponse reads. */
    static Map<String, Object> reply(boolean status, String message, Object result) {
        return map("status", status, "message", message, "result", result);
    }

    static String s(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o) ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
    }

    static double num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o).trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** Copies the named keys of a row (missing ones as ""). */
    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.get(k) == null ? "" : row.get(k));
        return m;
    }

    static boolean matches(String needle, Object... hay) {
        String n = needle.toLowerCase();
        for (Object h : hay) if (s(h).toLowerCase().contains(n)) return true;
        return false;
    }

    static <T> List<T> page(List<T> all, int start, int size) {
        return new ArrayList<>(all.subList(Math.min(Math.max(start, 0), all.size()), Math.min(Math.max(start, 0) + size, all.size())));
    }

    static String today() {
        return LocalDate.now().format(ISO);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Parses a date in the given pattern; null when it is not one. */
    static LocalDate date(String text, DateTimeFormatter f) {
        try {
            return LocalDate.parse(text.trim(), f);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Map<String, Object> user(String id) {
        return id.isEmpty() ? null : db.find("users", "user_id", id);
    }

    boolean isAdmin(Map<String, Object> u) {
        return u != null && (s(u.get("user_name")).equalsIgnoreCase("admin") || s(u.get("user_type")).equalsIgnoreCase("admin"));
    }

    String personName(String userId) {
        Map<String, Object> u = user(userId);
        if (u == null) return "";
        return u.get("emp_name") != null ? s(u.get("emp_name")) : s(u.get("user_name"));
    }

    /** The state rows a user works in: the assigned ones, or all for admins and users without any. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> statesOf(Map<String, Object> u) {
        List<Object> ids = u == null || isAdmin(u) || !(u.get("assigned_states") instanceof List) ? List.of() : (List<Object>) u.get("assigned_states");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> st : db.rows("states")) {
            if (ids.isEmpty() || ids.stream().anyMatch(x -> s(x).equals(s(st.get("fld_state_id"))))) out.add(pick(st, "fld_state_id", "fld_name"));
        }
        return out;
    }

    String nameOf(String table, String idKey, String id, String nameKey) {
        Map<String, Object> row = db.find(table, idKey, id);
        return row == null ? "" : s(row.get(nameKey));
    }

    /** True when the user's last in/out punch today is an IN. */
    boolean punchedIn(String userId) {
        String last = "2";
        for (Map<String, Object> v : db.where("visits", "user_id", userId)) {
            String st = s(v.get("in_out_status"));
            if (today().equals(v.get("date")) && (st.equals("1") || st.equals("2"))) last = st;
        }
        return last.equals("1");
    }

    /**
     * Records a visit (the server's daily transaction): every punch, pin, dealer or farmer entry made
     * at the user's position. Its id is the "dailyTranId" the app tags later route uploads with.
     */
    Map<String, Object> visit(Req r, String userId, String id, String kind, String label) {
        Map<String, Object> v = new LinkedHashMap<>(r.params);
        v.putAll(map("fld_daily_tran_id", id, "user_id", userId, "kind", kind, "label", label,
                "latitude", r.d("latitude"), "longitude", r.d("longitude"), "date", today(), "time", now()));
        db.insert("visits", "fld_daily_tran_id", v);
        addRoutePoints(userId, id, r.p("locationHistoryString"));
        return v;
    }

    /**
     * Stores route points sent as a JSON array of the app's location rows (latitude, longitude, time
     * or dateTime, accuracy, provider, address, distance in metres from the previous point), under the
     * visit id they were sent with. Points already held (same user, time and position) are skipped.
     * Returns how many were added; -1 when the text is not such an array.
     */
    @SuppressWarnings("unchecked")
    int addRoutePoints(String userId, String tranId, String text) {
        Object parsed = Json.tryParse(text);
        if (!(parsed instanceof List)) return -1;
        List<Map<String, Object>> mine = db.where("route_points", "user_id", userId);
        int added = 0;
        for (Object o : (List<Object>) parsed) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> p = (Map<String, Object>) o;
            double lat = num(p.containsKey("latitude") ? p.get("latitude") : p.get("lat"));
            double lng = num(p.containsKey("longitude") ? p.get("longitude") : p.get("lng"));
            long time = (long) num(p.get("time"));
            if (time == 0 && p.get("dateTime") != null) { // route history rows: "yyyy-MM-dd HH:mm:ss"
                try {
                    time = LocalDateTime.parse(s(p.get("dateTime")).replace(' ', 'T')).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                } catch (RuntimeException ignored) {
                }
            }
            if (lat == 0 && lng == 0) continue;
            long t = time;
            boolean held = mine.stream().anyMatch(q -> num(q.get("time")) == t && num(q.get("latitude")) == lat && num(q.get("longitude")) == lng);
            if (held) continue;
            double dist = num(p.get("distance"));
            if (dist <= 0 && !mine.isEmpty()) {
                Map<String, Object> prev = mine.get(mine.size() - 1);
                dist = metres(num(prev.get("latitude")), num(prev.get("longitude")), lat, lng);
            }
            String day = time > 0 ? java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneId.systemDefault()).toLocalDate().format(ISO) : today();
            Map<String, Object> row = db.insert("route_points", "id", map("user_id", userId, "fld_daily_tran_id", tranId,
                    "latitude", lat, "longitude", lng, "time", time, "date", day, "distance", dist,
                    "accuracy", s(p.get("accuracy")), "provider", s(p.get("provider")), "address", s(p.get("address"))));
            mine.add(row);
            added++;
        }
        return added;
    }

    void addNotification(String userId, String title, String message) {
        db.insert("notifications", "fld_notification_id", map("user_id", userId, "fld_title", title, "fld_message", message,
                "notificationDate", LocalDate.now().format(DMY), "notificationTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US))));
    }
}
