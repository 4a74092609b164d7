// Stand-in for the app's backend (the company server): products, schemes, testimonials, dealer
// stock, orders with their dispatches, payments (collections), the collection target and
// dealer-wise outstanding.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class SalesApi extends Api {

    SalesApi(Store db) {
        super(db);
    }

    @Override
    void register(Map<String, Endpoint> m) {
        m.put("getProductCategories", r -> productCategories());
        m.put("getProductSpecialityImages", this::specialityImages);
        m.put("getSchemes", this::schemes);
        m.put("getFarmerTestimonial", r -> testimonials());
        m.put("getProductsForStock", r -> categories());
        m.put("getProductStock", this::productStock);
        m.put("addStock", this::addStock);
        m.put("placeOrder", this::placeOrder);
        m.put("getOrderList", this::orderList);
        m.put("getDispatchDetails", this::dispatchList);
        m.put("getDealerwiseOutstanding", this::outstanding);
        m.put("submitPaymentDetails", this::submitPayment);
        m.put("getCollectionList", this::collections);
        m.put("getCollectionTargetAchievement", this::collectionTarget);
    }

    /** getProductCategories: the categories, each with its products (image and descriptions). */
    private Object productCategories() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : db.rows("product_categories")) {
            List<Map<String, Object>> products = new ArrayList<>();
            for (Map<String, Object> p : db.where("products", "fld_category_id", s(c.get("fld_category_id")))) {
                products.add(pick(p, "fld_product_id", "fld_product_name", "fld_product_path", "fld_product_contents",
                        "fld_product_content_marathi", "fld_product_content_hindi"));
            }
            Map<String, Object> row = pick(c, "fld_category_name", "fld_category_image");
            row.put("products", products);
            out.add(row);
        }
        return reply(!out.isEmpty(), out.isEmpty() ? "No Category Found..!" : out.size() + " category(ies)", out);
    }

    private Object specialityImages(Req r) {
        Map<String, Object> p = db.find("products", "fld_product_id", r.p("productId"));
        if (p == null) return reply(false, "Product not found", new ArrayList<>());
        List<Map<String, Object>> out = new ArrayList<>();
        if (p.get("speciality") instanceof List) for (Object img : (List<?>) p.get("speciality")) out.add(map("fld_image", s(img)));
        return reply(true, out.size() + " image(s)", out);
    }

    /** getSchemes(year, month, state): that month's schemes for the state (and those for every state). */
    private Object schemes(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sc : db.rows("schemes")) {
            String st = s(sc.get("state_id"));
            boolean stateOk = r.p("state").isEmpty() || st.isEmpty() || st.equals("0") || st.equals(r.p("state"));
            if (s(sc.get("year")).equals(r.p("year")) && (int) num(sc.get("month")) == r.i("month", -1) && stateOk) {
                out.add(pick(sc, "fld_scheme_id", "fld_image", "fld_remark"));
            }
        }
        return reply(true, out.isEmpty() ? "No scheme found" : out.size() + " scheme(s)", out);
    }

    private Object testimonials() {
        List<Map<String, Object>> out = new ArrayList<>(db.rows("testimonials"));
        Collections.reverse(out);
        return reply(true, out.size() + " testimonial(s)", out);
    }

    // ---------------------------------------------------------------- products and stock

    /** One entry per product packing, with the product's own fields. */
    private List<Map<String, Object>> packings(String categoryId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : db.rows("products")) {
            if (categoryId != null && !s(p.get("fld_category_id")).equals(categoryId)) continue;
            if (!(p.get("packings") instanceof List)) continue;
            for (Object o : (List<?>) p.get("packings")) {
                @SuppressWarnings("unchecked") Map<String, Object> k = (Map<String, Object>) o;
                Map<String, Object> e = map("fld_product_id", (long) num(p.get("fld_product_id")),
                        "fld_product_details_id", (long) num(k.get("fld_product_details_id")),
                        "fld_category_id", (long) num(p.get("fld_category_id")));
                e.putAll(pick(p, "fld_product_name", "fld_product_path", "fld_product_contents", "fld_product_content_marathi", "fld_product_content_hindi"));
                e.putAll(map("fld_packing", s(k.get("fld_packing")), "fld_unit", s(k.get("fld_unit")), "fld_mrp", num(k.get("fld_mrp")),
                        "fld_units_per_case", (long) Math.max(1, num(k.get("fld_units_per_case")))));
                out.add(e);
            }
        }
        return out;
    }

    private Map<String, Object> packing(String detailsId) {
        for (Map<String, Object> e : packings(null)) if (s(e.get("fld_product_details_id")).equals(detailsId)) return e;
        return null;
    }

    /** getProductsForStock: the product categories, each with its products (one per packing). */
    private Object categories() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : db.rows("product_categories")) {
            Map<String, Object> row = map("fld_category_id", (long) num(c.get("fld_category_id")));
            row.putAll(pick(c, "fld_category_name", "fld_category_image"));
            row.put("products", packings(s(c.get("fld_category_id"))));
            out.add(row);
        }
        return reply(!out.isEmpty(), out.isEmpty() ? "No categories" : "", out);
    }

    /** The dealer's closing stock (units) of a packing on or before a date, from the latest entry. */
    private long closingStock(String dealerId, String detailsId, LocalDate onOrBefore) {
        long units = 0;
        LocalDate best = null;
        for (Map<String, Object> e : db.where("stock_entries", "dealer_id", dealerId)) {
            LocalDate d = date(s(e.get("stock_date")), DMY);
            if (!s(e.get("product_details_id")).equals(detailsId) || d == null || d.isAfter(onOrBefore)) continue;
            if (best == null || !d.isBefore(best)) {
                best = d;
                units = (long) num(e.get("closing_units"));
            }
        }
        return units;
    }

    /**
     * getProductStock(dealerId, categoryId, stockDate dd-MM-yyyy): the category's products with the
     * dealer's last closing stock in units (fld_closing_stock and fld_closing_stock_units, which the
     * app shows as the opening stock) and in whole cases.
     */
    private Object productStock(Req r) {
        if (db.find("outlets", "fld_outlet_id", r.p("dealerId")) == null) return reply(false, "Dealer not found", null);
        LocalDate day = date(r.p("stockDate"), DMY);
        if (day == null) return reply(false, "Invalid stock date", null);
        List<Map<String, Object>> out = packings(r.p("categoryId"));
        for (Map<String, Object> e : out) {
            long units = closingStock(r.p("dealerId"), s(e.get("fld_product_details_id")), day);
            long perCase = (long) num(e.get("fld_units_per_case"));
            e.putAll(map("fld_closing_stock", units, "fld_closing_stock_units", units, "fld_closing_stock_cases", units / perCase));
        }
        return reply(true, out.size() + " product(s)", out);
    }

    /** addStock(empId, dealerId, categoryId, stockDate, productsJson, latitude, longitude, geoAddress, digitalSignature). */
    @SuppressWarnings("unchecked")
    private Object addStock(Req r) {
        if (user(r.p("empId")) == null) return reply(false, "Invalid user", null);
        if (db.find("outlets", "fld_outlet_id", r.p("dealerId")) == null) return reply(false, "Dealer not found", null);
        if (date(r.p("stockDate"), DMY) == null) return reply(false, "Invalid stock date", null);
        Object parsed = Json.tryParse(r.p("productsJson"));
        if (!(parsed instanceof List) || ((List<?>) parsed).isEmpty()) return reply(false, "No products in stock entry", null);
        Map<String, Object> head = map();
        head.putAll(r.params);
        head.put("created_at", today() + " " + now());
        String stockId = s(db.insert("stocks", "stock_id", head).get("stock_id"));
        for (Object o : (List<Object>) parsed) {
            Map<String, Object> p = (Map<String, Object>) o;
            String details = s(p.get("productDetailsId"));
            Object closing = p.containsKey("closingStockUnits") ? p.get("closingStockUnits") : p.get("closingStock");
            db.insert("stock_entries", "id", map("stock_id", stockId, "emp_id", r.p("empId"), "dealer_id", r.p("dealerId"),
                    "category_id", r.p("categoryId"), "stock_date", r.p("stockDate"), "product_details_id", details,
                    "product_id", s(p.get("productId")), "product_name", s(p.get("productName")), "closing_units", (long) num(closing)));
        }
        return reply(true, "Stock submitted successfully", "success");
    }

    // ---------------------------------------------------------------- orders and dispatch

    /** placeOrder: line amounts are worked out again from the product list's MRP; result "success". */
    @SuppressWarnings("unchecked")
    private Object placeOrder(Req r) {
        String userId = r.p("empId");
        if (user(userId) == null) return reply(false, "Invalid user", "error");
        Map<String, Object> outlet = db.find("outlets", "fld_outlet_id", r.p("orderTypeId"));
        if (outlet == null) return reply(false, "Dealer not found", "error");
        Object parsed = Json.tryParse(r.p("productJsonString"));
        if (!(parsed instanceof List) || ((List<?>) parsed).isEmpty()) return reply(false, "No products in order", "error");
        String orderId = db.nextId();
        long units = 0, cases = 0;
        double total = 0;
        for (Object o : (List<Object>) parsed) {
            Map<String, Object> c = (Map<String, Object>) o;
            String details = s(c.get("productDetailsId"));
            Map<String, Object> k = packing(details);
            long perCase = k != null ? (long) num(k.get("fld_units_per_case")) : Math.max(1, (long) num(c.get("unitsPerCase")));
            long lineCases = (long) num(c.get("caseQuantity"));
            long lineUnits = c.containsKey("quantity") ? (long) num(c.get("quantity")) : lineCases * perCase;
            if (lineUnits <= 0) return reply(false, "Quantity can not be zero for " + s(c.get("productName")), "error");
            double rate = k != null ? num(k.get("fld_mrp")) : num(c.get("mrp"));
            db.insert("order_lines", "fld_details_id", map("order_id", orderId, "product_details_id", details,
                    "product_name", k != null ? s(k.get("fld_product_name")) : s(c.get("productName")),
                    "packing", k != null ? s(k.get("fld_packing")) : s(c.get("packingSize")), "unit", k != null ? s(k.get("fld_unit")) : "",
                    "product_path", k != null ? s(k.get("fld_product_path")) : "", "units_per_case", perCase,
                    "qty", lineUnits, "cases", lineCases, "rate", rate, "amount", rate * lineUnits));
            units += lineUnits;
            cases += lineCases;
            total += rate * lineUnits;
        }
        String orderNo = "GA" + LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + orderId;
        db.insert("orders", "fld_order_id", map("fld_order_id", orderId, "fld_order_no", orderNo, "emp_id", userId,
                "outlet_id", r.p("orderTypeId"), "order_type", r.p("orderType"), "fld_order_date", LocalDate.now().format(DMY),
                "total_qty", units, "total_case_qty", cases, "grand_total", total, "posted_grand_total", r.p("grandTotal"),
                "digitalSignature", r.p("digitalSignature"), "status", "0"));
        addNotification(userId, "Order placed", "Order " + orderNo + " for " + s(outlet.get("fld_outlet_name")) + " placed, amount " + money(total));
        return reply(true, "Order placed successfully. Order No. " + orderNo, "success");
    }

    private long dispatched(String lineId) {
        long n = 0;
        for (Map<String, Object> d : db.where("dispatches", "line_id", lineId)) n += (long) num(d.get("qty"));
        return n;
    }

    /**
     * Dispatch status of an order: stored "3" (cancelled) or "4" (hold) stay; otherwise "5" when every
     * case went out, "2" when some did, else the stored "0" (pending) / "1" (approved).
     */
    private String dispatchStatus(Map<String, Object> order, long total, long sent) {
        String st = s(order.get("status"));
        if (st.equals("3") || st.equals("4")) return st;
        return sent >= total && total > 0 ? "5" : sent > 0 ? "2" : st;
    }

    /** getOrderList(empId): the user's orders, newest first; status 0 pending, 1 processing, 2 dispatched, 3 cancelled. */
    private Object orderList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : db.where("orders", "emp_id", r.p("empId"))) {
            List<Map<String, Object>> lines = new ArrayList<>();
            long total = 0, sent = 0;
            for (Map<String, Object> l : db.where("order_lines", "order_id", s(o.get("fld_order_id")))) {
                total += (long) num(l.get("cases"));
                sent += dispatched(s(l.get("fld_details_id")));
                lines.add(map("fld_details_id", s(l.get("fld_details_id")), "fld_product_path", s(l.get("product_path")),
                        "fld_product_name", s(l.get("product_name")), "fld_packing", s(l.get("packing")), "fld_unit", s(l.get("unit")),
                        "fld_qty", s(l.get("qty")), "fld_total_case_quantity", s(l.get("cases")), "fld_product_amt", money(num(l.get("amount")))));
            }
            String st = dispatchStatus(o, total, sent);
            String shown = st.equals("5") ? "2" : st.equals("3") ? "3" : st.equals("0") ? "0" : "1";
            out.add(map("fld_order_id", s(o.get("fld_order_id")), "fld_order_no", s(o.get("fld_order_no")),
                    "fld_outlet_name", nameOf("outlets", "fld_outlet_id", s(o.get("outlet_id")), "fld_outlet_name"),
                    "fld_order_date", s(o.get("fld_order_date")), "fld_total_qty", s(o.get("total_qty")),
                    "fld_total_case_qty", s(o.get("total_case_qty")), "fld_grand_total", money(num(o.get("grand_total"))),
                    "fld_status", shown, "orderDetails", lines));
        }
        Collections.reverse(out);
        return reply(!out.isEmpty(), out.isEmpty() ? "No Orders found.!" : out.size() + " order(s)", out);
    }

    /** getDispatchDetails(userId): the user's orders with ordered / dispatched / remaining cases per line. */
    private Object dispatchList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : db.where("orders", "emp_id", r.p("userId"))) {
            String orderId = s(o.get("fld_order_id"));
            List<Map<String, Object>> details = new ArrayList<>();
            long total = 0, sent = 0;
            String lastDispatch = "";
            for (Map<String, Object> l : db.where("order_lines", "order_id", orderId)) {
                String lineId = s(l.get("fld_details_id"));
                long lineSent = dispatched(lineId);
                StringBuilder remark = new StringBuilder();
                for (Map<String, Object> d : db.where("dispatches", "line_id", lineId)) {
                    if (!s(d.get("remark")).isEmpty()) remark.append(remark.length() > 0 ? "; " : "").append(s(d.get("remark")));
                    lastDispatch = s(d.get("id"));
                }
                total += (long) num(l.get("cases"));
                sent += lineSent;
                details.add(map("fld_details_id", lineId, "fld_order_id", orderId,
                        "fld_product_name", s(l.get("product_name")) + " " + s(l.get("packing")) + " " + s(l.get("unit")),
                        "fld_product_qty", (long) num(l.get("cases")), "fld_actual_dispatch_qty", lineSent, "fld_remark", remark.toString()));
            }
            out.add(map("fld_dispatch_order_id", lastDispatch, "fld_order_id", orderId, "fld_order_no", s(o.get("fld_order_no")),
                    "fld_outlet_name", nameOf("outlets", "fld_outlet_id", s(o.get("outlet_id")), "fld_outlet_name"),
                    "fld_status", dispatchStatus(o, total, sent), "fld_order_date", s(o.get("fld_order_date")),
                    "fld_total_qty", total, "fld_total_dispatch_qty", sent, "fld_remaining_dispatch_qty", Math.max(0, total - sent),
                    "dispatchDetails", details));
        }
        Collections.reverse(out);
        return reply(!out.isEmpty(), out.isEmpty() ? "No dispatch details found" : out.size() + " order(s)", out);
    }

    /** getDealerwiseOutstanding(empId): per dealer of the user's orders and payments, dispatched value and amount paid. */
    private Object outstanding(Req r) {
        Map<String, double[]> byDealer = new java.util.LinkedHashMap<>();
        for (Map<String, Object> o : db.where("orders", "emp_id", r.p("empId"))) {
            double[] t = byDealer.computeIfAbsent(s(o.get("outlet_id")), k -> new double[2]);
            for (Map<String, Object> l : db.where("order_lines", "order_id", s(o.get("fld_order_id")))) {
                t[0] += dispatched(s(l.get("fld_details_id"))) * num(l.get("units_per_case")) * num(l.get("rate"));
            }
        }
        for (Map<String, Object> p : db.where("payments", "user_id", r.p("empId"))) {
            if (!s(p.get("fld_status")).equals("2")) byDealer.computeIfAbsent(s(p.get("outlet_id")), k -> new double[2])[1] += num(p.get("amount"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, double[]> e : byDealer.entrySet()) {
            out.add(map("fld_dealer_id", e.getKey(), "fld_outlet_name", nameOf("outlets", "fld_outlet_id", e.getKey(), "fld_outlet_name"),
                    "dispatchAmount", money(e.getValue()[0]), "totalPaid", money(e.getValue()[1])));
        }
        return reply(true, out.isEmpty() ? "No Outstanding's Available.!" : out.size() + " dealer(s)", out);
    }

    /** submitPaymentDetails (multipart, photos in pictures[]): a collection from a dealer. */
    private Object submitPayment(Req r) {
        if (user(r.p("userId")) == null) return reply(false, "Invalid user", null);
        if (db.find("outlets", "fld_outlet_id", r.p("dealerId")) == null) return reply(false, "Dealer not found", null);
        if (r.d("strAmount") <= 0) return reply(false, "Enter a valid amount", null);
        String mode = r.p("strPaymentMode");
        if (!mode.matches("Cash|Cheque|RTGS|NEFT")) return reply(false, "Select a payment mode", null);
        if (mode.equals("Cheque") && !r.has("strChequeNumber")) return reply(false, "Cheque number is required", null);
        String id = db.nextId();
        List<String> images = new ArrayList<>();
        for (Req.Part f : r.files) images.add(db.saveFile("payment", id + "_" + f.fileName, f.data));
        Map<String, Object> row = map("fld_payment_id", id, "user_id", r.p("userId"), "outlet_id", r.p("dealerId"), "mode", mode,
                "amount", r.d("strAmount"), "fld_pc_payment_date", today(), "fld_status", "0", "images", images);
        row.putAll(r.params);
        db.insert("payments", "fld_payment_id", row);
        return reply(true, "Payment details submitted successfully", id);
    }

    /** getCollectionList(userId): the user's payments, newest first, under the app's fld_pc_* names. */
    private Object collections(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : db.where("payments", "user_id", r.p("userId"))) {
            out.add(map("fld_pc_user_id", s(p.get("user_id")),
                    "fld_outlet_name", nameOf("outlets", "fld_outlet_id", s(p.get("outlet_id")), "fld_outlet_name"),
                    "fld_pc_payment_mode", s(p.get("mode")), "fld_pc_payment_amount", money(num(p.get("amount"))),
                    "fld_pc_payment_date", s(p.get("fld_pc_payment_date")), "fld_status", s(p.get("fld_status")),
                    "fld_pc_cheque_no", s(p.get("strChequeNumber")), "fld_pc_cheque_date", s(p.get("strChequeDate")),
                    "fld_pc_bank_name", s(p.get("strBankName")), "fld_pc_deposit_bank_name", s(p.get("strDepositBankName")),
                    "fld_pc_branch_name", s(p.get("strDepositBrachName")), "fld_pc_rtgs_no", s(p.get("strRTGSNo")),
                    "fld_pc_neft_no", s(p.get("strNEFTNo")), "fld_remark", s(p.get("remark"))));
        }
        Collections.reverse(out);
        return reply(!out.isEmpty(), out.isEmpty() ? "No collections found" : out.size() + " collection(s)", out);
    }

    /**
     * getCollectionTargetAchievement(userId): the user's collection_target against the payments held
     * (rejected ones left out); pending never below 0, percentage of the target to 2 decimals.
     */
    private Object collectionTarget(Req r) {
        Map<String, Object> u = user(r.p("userId"));
        double target = u == null ? 0 : num(u.get("collection_target"));
        if (target <= 0) return reply(false, "No collection target assigned", null);
        double total = 0;
        for (Map<String, Object> p : db.where("payments", "user_id", r.p("userId"))) {
            if (!s(p.get("fld_status")).equals("2")) total += num(p.get("amount"));
        }
        return reply(true, "", map("assignedCollectionTarget", target, "TotalCollection", total,
                "pendingTarget", Math.max(0, target - total), "percentage", Math.round(total * 10000 / target) / 100.0));
    }
}
