// Stand-in for the app's backend (the company server): daily expenses (with Base64 bill images) and
// their monthly allowances, leaves, and the admin's day route of an employee.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OfficeApi extends Api {

    OfficeApi(Store db) {
        super(db);
    }

    @Override
    void register(Map<String, Endpoint> m) {
        m.put("add_expense_details", this::addExpense);
        m.put("getMonthlyExpense", this::monthlyExpense);
        m.put("addLeaveDetails", this::addLeave);
        m.put("getLeaveDetails", this::leaves);
        m.put("getUserWiseLocationDetails", this::dayRoute);
    }

    /**
     * add_expense_details: one expense per user and day. expenseJson rows (fld_exp_id, fld_exp_name,
     * Amount, fldImageName = Base64 image) become expense items; images are kept under expense/.
     */
    @SuppressWarnings("unchecked")
    private Object addExpense(Req r) {
        String userId = r.p("user_id");
        if (user(userId) == null) return reply(false, "Invalid user", null);
        LocalDate day = date(r.p("expenses_date"), ISO);
        if (day == null) return reply(false, "Invalid expense date", null);
        for (Map<String, Object> e : db.where("expenses", "user_id", userId)) {
            if (s(e.get("expenses_date")).equals(r.p("expenses_date"))) return reply(false, "Expense for " + day.format(DMY) + " is already submitted", null);
        }
        if (r.has("closing_kilometer") && r.d("closing_kilometer") < r.d("starting_kilometer")) {
            return reply(false, "Closing KM cannot be less than Starting KM", null);
        }
        Object items = r.has("expenseJson") ? Json.tryParse(r.p("expenseJson")) : new ArrayList<>();
        if (!(items instanceof List)) return reply(false, "Invalid expense details", null);
        String id = db.nextId();
        double sum = 0;
        for (Object o : (List<Object>) items) {
            Map<String, Object> it = (Map<String, Object>) o;
            String image = "";
            String b64 = s(it.get("fldImageName"));
            if (!b64.isEmpty()) {
                try {
                    image = db.saveFile("expense", id + "_" + s(it.get("fld_exp_id")) + ".jpg", Base64.getMimeDecoder().decode(b64));
                } catch (IllegalArgumentException e) {
                    return reply(false, "Invalid image for " + s(it.get("fld_exp_name")), null);
                }
            }
            sum += num(it.get("Amount"));
            db.insert("expense_items", "id", map("expense_id", id, "fld_exp_id", s(it.get("fld_exp_id")),
                    "fld_exp_name", s(it.get("fld_exp_name")), "amount", num(it.get("Amount")), "image", image));
        }
        Map<String, Object> e = map("expense_id", id);
        e.putAll(r.params);
        e.remove("expenseJson");
        e.putAll(map("items_total", sum, "submitted_at", today() + " " + now()));
        db.insert("expenses", "expense_id", e);
        return reply(true, "Expense submitted successfully", id);
    }

    /**
     * getMonthlyExpense(userId): the allowances of the current month worked out from the expenses
     * held: the user's daRate for every day with an expense, and haltAtDaRate for every such day
     * with a lodging amount (a night's halt).
     */
    private Object monthlyExpense(Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return reply(false, "Invalid user", null);
        String month = today().substring(0, 7);
        int days = 0, halts = 0;
        for (Map<String, Object> e : db.where("expenses", "user_id", r.p("userId"))) {
            if (!s(e.get("expenses_date")).startsWith(month)) continue;
            days++;
            for (Map<String, Object> it : db.where("expense_items", "expense_id", s(e.get("expense_id")))) {
                if (s(it.get("fld_exp_name")).equalsIgnoreCase("Lodging") && num(it.get("amount")) > 0) {
                    halts++;
                    break;
                }
            }
        }
        return reply(true, days + " expense day(s), " + halts + " halt(s)", map("monthlyHaltExpense", money(halts * num(u.get("haltAtDaRate"))),
                "monthlyDAExpense", money(days * num(u.get("daRate")))));
    }

    /** addLeaveDetails(userId, fromdate, todate dd-MM-yyyy, leavetype, reason, leaveDays): refuses overlapping leaves. */
    private Object addLeave(Req r) {
        String userId = r.p("userId");
        if (user(userId) == null) return reply(false, "Invalid user", null);
        LocalDate from = date(r.p("fromdate"), DMY), to = date(r.p("todate"), DMY);
        if (from == null || to == null || to.isBefore(from)) return reply(false, "Invalid leave dates", null);
        if (!r.has("reason")) return reply(false, "Reason is required", null);
        for (Map<String, Object> l : db.where("leaves", "user_id", userId)) {
            LocalDate f = date(s(l.get("fld_from_date")), DMY), t = date(s(l.get("fld_to_date")), DMY);
            if (!s(l.get("fld_status")).equals("2") && f != null && t != null && !from.isAfter(t) && !to.isBefore(f)) {
                return reply(false, "Leave is already applied for these dates", null);
            }
        }
        Map<String, Object> l = db.insert("leaves", "fld_leave_id", map("user_id", userId, "fld_from_date", r.p("fromdate"),
                "fld_to_date", r.p("todate"), "fld_leave_type", r.p("leavetype"), "fld_leave_days", r.p("leaveDays"),
                "fld_remark", r.p("reason"), "fld_status", "0", "applied_on", today()));
        return reply(true, "Leave applied successfully", s(l.get("fld_leave_id")));
    }

    /** getLeaveDetails(userId): newest first; fld_status 0 pending, 1 approved, 2 rejected. */
    private Object leaves(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : db.where("leaves", "user_id", r.p("userId"))) {
            out.add(pick(l, "fld_leave_id", "fld_from_date", "fld_to_date", "fld_leave_type", "fld_leave_days", "fld_remark", "fld_status"));
        }
        Collections.reverse(out);
        return reply(!out.isEmpty(), out.isEmpty() ? "No leave records found" : out.size() + " leave(s)", out);
    }

    /**
     * getUserWiseLocationDetails(date yyyy-MM-dd, userId): that day's visits (punches, pins, dealer and
     * farmer entries) in time order, and the route points recorded that day or sent with those visits.
     */
    private Object dayRoute(Req r) {
        String userId = r.p("userId"), day = r.p("date");
        List<Map<String, Object>> details = new ArrayList<>();
        Set<String> tranIds = new HashSet<>();
        for (Map<String, Object> v : db.where("visits", "user_id", userId)) {
            if (!day.equals(v.get("date"))) continue;
            tranIds.add(s(v.get("fld_daily_tran_id")));
            details.add(map("fld_latitude", num(v.get("latitude")), "fld_longitude", num(v.get("longitude")),
                    "fld_outlet_name", s(v.get("label")), "fld_date", s(v.get("date")), "fld_time", s(v.get("time")),
                    "fld_daily_tran_id", s(v.get("fld_daily_tran_id"))));
        }
        details.sort(Comparator.comparing(x -> s(x.get("fld_time"))));
        List<Map<String, Object>> points = new ArrayList<>();
        List<Map<String, Object>> held = new ArrayList<>(db.where("route_points", "user_id", userId));
        held.sort(Comparator.comparingDouble(p -> num(p.get("time"))));
        for (Map<String, Object> p : held) {
            if (!day.equals(p.get("date")) && !tranIds.contains(s(p.get("fld_daily_tran_id")))) continue;
            points.add(map("fld_latitude", num(p.get("latitude")), "fld_longitude", num(p.get("longitude")),
                    "fld_distance", num(p.get("distance")), "fld_daily_tran_id", s(p.get("fld_daily_tran_id"))));
        }
        if (details.isEmpty() && points.isEmpty()) return reply(false, "No records found", null);
        return reply(true, details.size() + " visit(s), " + points.size() + " point(s)", map("locationDetails", details, "locationPoint", points));
    }
}
