// Stand-in for the lab's server, used by tests and the launcher: the endpoints' logic over in-memory state.
package labserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Answers every API path and the two web pages from the state it holds; callers synchronize on it. */
class Lab {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM ''yy, EEEE", Locale.US);
    static final int BOOKED = 10, CANCELLED = 22, COLLECTED = 35, COMPLETED = 11;

    final JsonObject st;
    final String base;
    final Map<String, byte[]> media = new HashMap<>();

    /** A request as parsed by LabServer: query, form or multipart text fields, file parts, JSON body. */
    static class Req {
        String method, path, device;
        Map<String, String> q = new LinkedHashMap<>(), f = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        JsonElement json;
        String p(String k) { return f.containsKey(k) ? f.get(k) : q.get(k); }
    }

    record Part(String filename, byte[] data) {}

    record Page(String type, byte[] body) {}

    /** An answer other than 200: LabServer sends {"reason": message} with this status. */
    static class Refusal extends RuntimeException {
        final int status;
        Refusal(int status, String reason) { super(reason); this.status = status; }
    }

    static Refusal no(String reason) { return new Refusal(400, reason); }

    Lab(JsonObject seed, String base) {
        this.st = seed;
        this.base = base;
        for (JsonObject s : objs(st, "slots")) for (JsonObject o : objs(s, "vampire_orders")) normOrder(o);
        for (JsonObject c : objs(st, "partner_centers")) for (JsonObject o : objs(c, "_orders")) normOrder(o);
        media.put("seed-slip-902.png", png("seed-slip-902"));
    }

    // ---------------------------------------------------------------- the API

    Object api(Req r) {
        JsonObject dev = st.getAsJsonObject("devices").getAsJsonObject(r.device == null ? "" : r.device);
        if (dev == null) throw new Refusal(403, "Unknown device id " + r.device);
        boolean get = r.method.equals("GET");
        switch (r.path) {
            case "/vampire-type/": return obj("vampire_type", dev.get("vampire_type"));
            case "/get-constants/": {
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonElement> e : st.getAsJsonObject("constants").entrySet())
                    a.add(obj("key", e.getKey(), "value", e.getValue()));
                return a;
            }
            case "/send-slack-notification/": return message("slack", null, r.p("slack_message"));
            case "/healthiness-questionnaire/": return get ? strip(st.get("questionnaire")) : answers(r);
            case "/device-registration/":
                dev.addProperty("registration_id", need(r, "device_registration_id"));
                return new JsonObject();
            case "/start-shift/": return startShift(r, dev);
            case "/sync-shift/": return new JsonPrimitive(runningTrip(r.device) != null);
            case "/worklist/": return worklist(r);
            case "/worklist-item/": return item(slot(num(r, "slot_id")));
            case "/begin-trip/": case "/check-in/": case "/check-out/": return slotEvent(r);
            case "/doctor-consultation/": return doctor(r);
            case "/report-an-issue/": {
                JsonObject s = slot(num(r, "slot_id"));
                s.addProperty("reported_an_issue", true);
                add(s, "_issues", obj("issue", r.p("issue"), "issue_description", r.p("issue_description")));
                return new JsonObject();
            }
            case "/get-customer-number/": return new JsonPrimitive(str(slot(num(r, "slot_id")), "customer_phone"));
            case "/send-prnr-sms/": return message("prnr_sms", null, need(r, "random_id"));
            case "/update-phlebotomist-call-event/": {
                JsonObject s = slot(num(r, "slot_id"));
                add(s, "_call_events", obj("reason", need(r, "reason"), "time", now()));
                return result("Call outcome saved");
            }
            case "/cancel-orders/": {
                JsonObject s = slot(num(r, "slot_id"));
                for (JsonObject o : ordersOf(s, need(r, "order_ids"))) cancel(o, r.p("reason"));
                return result("Orders cancelled");
            }
            case "/postpone-request/": return postpone(r);
            case "/cancel-slot/": {
                JsonObject s = slot(num(r, "slot_id"));
                cancel(ordersOf(s, need(r, "order_id")).get(0), need(r, "cancellation_reason"));
                return result("Order " + r.p("order_id") + " cancelled");
            }
            case "/ppbs-slots/": return get ? ppbsSlots(order(need(r, "order_id"))) : bookPpbs(r);
            case "/update-order/": return updateOrder(r);
            case "/update-order-items/": return updateItems(r);
            case "/vacutainer-photo/": {
                JsonObject o = order(need(r, "public_id"));
                o.addProperty("_vacutainer_photo", store(r, "vacutainer_image", true));
                return new JsonObject();
            }
            case "/barcode-video-upload/": {
                JsonObject o = order(need(r, "orderId"));
                add(o, "_videos", obj("barcode", r.p("barcode"), "url", store(r, "video_file", true)));
                return new JsonObject();
            }
            case "/update-order-patient/": case "/change-order-person/": return patientUpdate(r);
            case "/get-addable-deals/": return addable(r, "deals");
            case "/get-addable-products/": return obj("term", r.q.get("term"), "addable_products", addable(r, "products"));
            case "/get-addable-health-checks/":
                return obj("term", r.q.get("term"), "addable_products", addable(r, "health_checks"));
            case "/add-order-to-slot/": return addOrder(r);
            case "/check-for-aadhar/": return obj("aadhar_on_file", flag(person(num(r, "person_id")), "_aadhar_on_file"));
            case "/send-aadhar-upload-link-sms/": {
                JsonObject p = person(num(r, "person_id"));
                return message("aadhar_link_sms", null, str(p, "phone"));
            }
            case "/upload-person-aadhar/": {
                JsonObject p = person(num(r, "person_id"));
                if (r.files.isEmpty()) throw no("Please attach the Aadhar image");
                for (String part : new ArrayList<>(r.files.keySet())) add(p, "_aadhar_images", new JsonPrimitive(store(r, part, true)));
                p.addProperty("_aadhar_on_file", true);
                return new JsonObject();
            }
            case "/payment-link/": return message("payment_link", slot(num(r, "slot_id")), null);
            case "/payment-receipt/": return message("payment_receipt", slot(num(r, "slot_id")), null);
            case "/update-report-type/": {
                JsonObject s = slot(num(r, "slot_id"));
                s.addProperty("courier_required", Boolean.parseBoolean(need(r, "require_courier")));
                return item(s);
            }
            case "/qr-code-generate/": return qrCode(slot(num(r, "slot_id")));
            case "/check-payment-status/": return paymentStatus(r);
            case "/get-collection-amounts/": return collections(dev);
            case "/get-collection-amounts-per-date/": {
                String date = need(r, "date").split(",")[0].trim();
                for (JsonObject c : objs(st, "collections"))
                    if (day(str(c, "day")).startsWith(date)) return c.get("items").deepCopy();
                return new JsonArray();
            }
            case "/rejected_deposits/": {
                JsonObject d = find(objs(st, "deposits"), "id", r.p("id"));
                if (d == null || !"rejected".equals(str(d, "status"))) throw new Refusal(404, "No rejected deposit " + r.p("id"));
                return obj("deposit_slip", url(str(d, "deposit_slip")), "date", day(str(d, "day")), "amount", d.get("amount"),
                        "deleted_reason", d.get("deleted_reason"));
            }
            case "/get-extra-fuel-cost/": return byMonth(objs(st, "fuel_costs"));
            case "/get-phlebotomist-fine-details/": return st.get("fines").deepCopy();
            case "/phlebotomist-deposit/": return deposit(r);
            case "/get-deposit-text/": return st.get("deposit_text").deepCopy();
            case "/phlebotomist-details/": return details(dev);
            case "/get-incentive-amounts/": return st.get("incentives").deepCopy();
            case "/phlebotomist_payslips/": return payslips(dev);
            case "/get-dropoffs/": return dropoffs(Boolean.parseBoolean(r.q.get("next_day")) ? 1 : 0);
            case "/put-dropoffs/": return putDropoff(r, dev);
            case "/undo-dropoff/": {
                JsonObject d = dropoff(num(r, "dropoff_id"));
                st.getAsJsonArray("dropoffs").remove(d);
                return result("Dropoff undone");
            }
            case "/dropoff-images/": {
                JsonObject d = dropoff(num(r, "dropoff_id"));
                if (get) return obj("partner_center_details", new JsonArray(), "vacutainers", vialsOf(d),
                        "pickup_persons", new JsonArray(), "dropoffs", arr(strip(d)));
                if (r.files.isEmpty()) throw no("Please take at least one photo of the vials");
                for (String part : new ArrayList<>(r.files.keySet())) add(d, "_images", new JsonPrimitive(store(r, part, true)));
                return new JsonObject();
            }
            case "/add-location/": return sync(r, "locations");
            case "/add-event/": return sync(r, "events");
            default: throw new Refusal(404, "No such path " + r.path);
        }
    }

    // ---------------------------------------------------------------- start, shift, sync

    JsonObject answers(Req r) {
        JsonObject qn = st.getAsJsonObject("questionnaire");
        JsonObject given;
        try {
            given = JsonParser.parseString(need(r, "answers")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw no("Answers are not readable");
        }
        boolean healthy = true;
        for (JsonObject q : objs(qn, "questions")) {
            String n = str(q, "number"), type = str(q, "answer_type");
            if ("File".equals(type)) {
                if (!r.files.containsKey("phlebotomist_picture")) throw no("Please upload your selfie");
                continue;
            }
            JsonElement a = given.get(n);
            if (a == null || a.isJsonNull()) throw no("Please answer question " + n);
            if ("Single Choice".equals(type)) healthy &= !Boolean.parseBoolean(a.getAsString());
            else if (a.getAsString().matches("\\d+(\\.\\d+)?")) healthy &= Double.parseDouble(a.getAsString()) < 100.4;
        }
        if (r.files.containsKey("phlebotomist_picture")) qn.addProperty("_selfie", store(r, "phlebotomist_picture", true));
        qn.add("_answers", given);
        qn.addProperty("answers_already_recorded", true);
        qn.addProperty("is_healthy", healthy);
        return new JsonObject();
    }

    JsonObject startShift(Req r, JsonObject dev) {
        JsonObject t = runningTrip(r.device);
        String msg = "Shift already running";
        if (t == null) {
            t = obj("trip_id", next("trip"), "_device", r.device, "trip_start_time", need(r, "trip_start_time").replaceAll("\\.0$", ""),
                    "trip_end_time", null, "phlebotomist_id", dev.get("phlebotomist_id"));
            st.getAsJsonArray("trips").add(t);
            msg = "Shift started";
        }
        JsonObject out = strip(t).getAsJsonObject();
        out.addProperty("success", true);
        out.addProperty("message", msg);
        return out;
    }

    JsonObject runningTrip(String device) {
        for (JsonObject t : objs(st, "trips")) if (device.equals(str(t, "_device")) && isNull(t, "trip_end_time")) return t;
        return null;
    }

    JsonObject sync(Req r, String key) {
        if (r.json == null || !r.json.isJsonArray()) throw no("Expected a JSON list");
        JsonArray ids = new JsonArray();
        for (JsonElement e : r.json.getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            if (isNull(row, "id")) continue;
            row.addProperty("_device", r.device);
            st.getAsJsonArray(key).add(row);
            ids.add(row.get("id"));
        }
        return obj("success", true, "message", ids.size() + " " + key + " stored", "ids", ids);
    }

    // ---------------------------------------------------------------- worklist and slots

    JsonObject worklist(Req r) {
        int day = Boolean.parseBoolean(r.q.get("next_day")) ? 1 : 0;
        String phone = r.q.get("phone");
        JsonArray items = new JsonArray();
        for (JsonObject s : objs(st, "slots"))
            if (num(s, "_day") == day && (phone == null || phone.equals(str(s, "customer_phone")))) items.add(item(s));
        JsonObject trip = runningTrip(r.device);
        return obj("worklist_items", items, "instructions", st.get("instructions"), "drop_of_center_name", st.get("drop_of_center_name"),
                "running_trip_id", trip == null ? null : trip.get("trip_id"), "distance_travelled", trip == null ? 0 : distance(trip));
    }

    long distance(JsonObject trip) {
        double km = 0;
        JsonObject prev = null;
        for (JsonObject l : objs(st, "locations")) {
            if (num(l, "trip_id") != num(trip, "trip_id")) continue;
            if (prev != null) {
                double la1 = Math.toRadians(dbl(prev, "latitude")), la2 = Math.toRadians(dbl(l, "latitude"));
                double dLa = la2 - la1, dLo = Math.toRadians(dbl(l, "longitude") - dbl(prev, "longitude"));
                double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
                km += 2 * 6371 * Math.asin(Math.sqrt(h));
            }
            prev = l;
        }
        return Math.round(km);
    }

    /** The slot as the app reads it (WorklistItem): orders, people, receipts and money computed from the orders. */
    JsonObject item(JsonObject s) {
        JsonObject w = strip(s).getAsJsonObject();
        int day = num(s, "_day");
        List<JsonObject> all = objs(s, "vampire_orders"), active = active(s);
        JsonArray orders = new JsonArray();
        for (JsonObject o : all) orders.add(orderOut(o, s));
        w.add("vampire_orders", orders);

        int courier = flag(s, "courier_required") ? fee("courier") : 0, doctor = flag(s, "doctor_consultation_added") ? fee("doctor_consultation") : 0;
        int extrasDue = Math.max(0, courier + doctor - num(s, "_paid_extras"));
        double total = courier + doctor, paid = courier + doctor - extrasDue, due = extrasDue;
        Map<Integer, List<JsonObject>> byPerson = new LinkedHashMap<>();
        List<String> ids = new ArrayList<>(), toPay = new ArrayList<>();
        for (JsonObject o : active) {
            total += total(o);
            paid += num(o, "amount_paid_online");
            due += toCollect(o);
            ids.add(str(o, "order_id"));
            if (toCollect(o) > 0 || extrasDue > 0) toPay.add(str(o, "order_id"));
            byPerson.computeIfAbsent(num(o, "_person"), k -> new ArrayList<>()).add(o);
        }
        JsonArray people = new JsonArray(), allPeople = new JsonArray(), receipts = new JsonArray(), amounts = new JsonArray();
        boolean first = true;
        for (Map.Entry<Integer, List<JsonObject>> e : byPerson.entrySet()) {
            people.add(patient(e.getKey(), s));
            receipts.add(receipt(s, e.getValue(), first ? courier : 0, first ? doctor : 0, first ? extrasDue : 0));
            JsonObject rc = receipts.get(receipts.size() - 1).getAsJsonObject();
            amounts.add(obj("person_name", rc.get("person_name"), "order_ids", rc.get("order_ids"), "total_amount", rc.get("total_payment")));
            first = false;
        }
        for (JsonObject p : objs(st, "persons"))
            if (str(p, "_customer") != null && str(p, "_customer").equals(str(s, "customer_random_id")))
                allPeople.add(patient(num(p, "person_id"), s));
        boolean cancelled = !all.isEmpty() && active.isEmpty();
        String status;
        if (all.isEmpty()) status = s.has("_postponed_to") ? "Postponed" : !flag(s, "can_add_test_at_home", true) ? "Drop-off"
                : day == 0 ? "Confirmed for today" : "Confirmed for tomorrow";
        else if (cancelled) status = "Cancelled";
        else if (flag(s, "is_checked_out")) status = "Completed";
        else if (flag(s, "is_checked_in")) status = "Checked in";
        else if (flag(s, "has_begun_trip")) status = "On the way";
        else status = day == 0 ? "Confirmed for today" : day == 1 ? "Confirmed for tomorrow" : "Confirmed";

        put(w, "postal_address", "", "directions_from_landmark", "None", "is_checked_out", false, "is_checked_in", false,
                "reported_an_issue", false, "courier_required", false, "has_begun_trip", false, "stay_healthy_program", false,
                "marked_stay_healthy", false, "can_add_test_at_home", true, "apply_booking_fee", false, "is_covid_slot", false,
                "show_doctor_consultation", false, "doctor_consultation_added", false, "is_vip", false, "booking_type", "Home Collection",
                "previous_order_count", 0, "latitude", null, "longitude", null, "bonus_text", null, "checked_out_string", null);
        set(w, "order_ids", String.join(",", ids), "order_ids_to_pay", String.join(",", toPay), "total_amount", total,
                "amount_to_collect", due, "amount_paid_online", paid, "amount_to_pay_online", due, "courier_cost", courier,
                "receipts", receipts, "people", people, "all_people", allPeople, "person_amounts", amounts,
                "is_cancelled", cancelled, "status", status, "show_incoming_call_button", day == 1 && !cancelled && !all.isEmpty());
        return w;
    }

    JsonObject receipt(JsonObject s, List<JsonObject> orders, int courier, int doctor, int extrasDue) {
        JsonArray items = new JsonArray(), addOns = new JsonArray();
        double total = doctor, online = courier + doctor - extrasDue, coupon = 0, due = extrasDue;
        List<String> ids = new ArrayList<>();
        for (JsonObject o : orders) {
            for (JsonObject it : objs(o, "order_items"))
                items.add(obj("product_name", it.get("order_item_product_name"), "unit", 1, "price", it.get("order_item_price"),
                        "amount", it.get("order_item_price")));
            for (JsonObject a : objs(o, "_add_ons")) addOns.add(a.deepCopy());
            total += total(o);
            online += num(o, "amount_paid_online");
            coupon += num(o, "_coupon");
            due += toCollect(o);
            ids.add(str(o, "order_id"));
        }
        if (doctor > 0) addOns.add(obj("add_on_name", "Doctor Consultation", "add_on_price", doctor, "add_on_units", 1, "add_on_amount", doctor));
        return obj("person_name", str(person(num(orders.get(0), "_person")), "name"), "order_ids", String.join(",", ids),
                "total_amount", total, "courier_amount", courier, "courier_required", flag(s, "courier_required"),
                "receipt_item", items, "partner_center_name", str(s, "center_name"), "total_payment", total + courier,
                "total_amount_to_collect", due, "total_online_amount", online, "total_coupon_amount", coupon, "add_ons", addOns);
    }

    JsonObject orderOut(JsonObject o, JsonObject s) {
        JsonObject out = strip(o).getAsJsonObject();
        List<String> tests = new ArrayList<>();
        for (JsonObject it : objs(o, "order_items")) tests.add(str(it, "order_item_product_name"));
        JsonArray types = o.getAsJsonArray("confirmation_type");
        put(out, "confirmation_type", new JsonArray(), "barcodes", new JsonArray(), "ro_series", new JsonArray(), "ro_number", null,
                "show_add_ppbs_button", false, "requires_fasting", false, "is_covid_syvovo_homeservice", false, "aadhar_required", false,
                "is_health_check", false, "lab_name", "SyvoVo Labs", "fbs_ppbs_label", null, "fbs_ppbs_info", null,
                "drop_off_center_name", s == null ? null : str(s, "center_name"), "drop_off_center_address", null,
                "video_required", types != null && types.contains(new JsonPrimitive("video_upload")));
        set(out, "patient", patient(num(o, "_person"), s), "tests", String.join("\n", tests), "total_amount", total(o),
                "amount_to_collect", toCollect(o), "aadhar_on_file", flag(person(num(o, "_person")), "_aadhar_on_file"));
        return out;
    }

    JsonObject patient(int personId, JsonObject s) {
        JsonObject p = person(personId);
        boolean booking = false, vtm = false;
        if (s != null) for (JsonObject o : active(s)) {
            if (num(o, "_person") != personId) continue;
            for (JsonObject a : objs(o, "_add_ons")) {
                booking |= "Diagnostic Kit Fee".equals(str(a, "add_on_name"));
                vtm |= "VTM Kit Fee".equals(str(a, "add_on_name"));
            }
        }
        JsonObject out = strip(p).getAsJsonObject();
        set(out, "is_booking_fee_addon_exist", booking, "is_vtm_kit_fee_addon_exist", vtm);
        return out;
    }

    JsonElement slotEvent(Req r) {
        JsonObject s = slot(num(r, "slot_id"));
        JsonObject at = obj("event", r.path.replace("/", ""), "latitude", r.p("latitude"), "longitude", r.p("longitude"), "time", now());
        add(s, "_events", at);
        if (r.path.equals("/begin-trip/")) {
            if (flag(s, "is_checked_out")) throw no("This slot is already completed");
            s.addProperty("has_begun_trip", true);
            return new JsonObject();
        }
        if (r.path.equals("/check-in/")) {
            if (!flag(s, "has_begun_trip")) throw no("Please begin the trip before checking in");
            if (flag(s, "is_checked_out")) throw no("This slot is already completed");
            s.addProperty("is_checked_in", true);
            return new JsonObject();
        }
        if (!flag(s, "is_checked_in")) throw no("Please check in before checking out");
        String label = "Completed at " + now();
        set(s, "is_checked_in", false, "is_checked_out", true, "checked_out_string", label);
        return new JsonPrimitive(label);
    }

    JsonObject doctor(Req r) {
        JsonObject s = slot(num(r, "slot_id"));
        if (!flag(s, "show_doctor_consultation")) throw no("Doctor consultation is not offered for this slot");
        boolean add = Boolean.parseBoolean(r.p("add_doctor_consultation"));
        if (!add && !Boolean.parseBoolean(r.p("remove_doctor_consultation"))) throw no("Say whether to add or remove the consultation");
        if (add == flag(s, "doctor_consultation_added"))
            throw no(add ? "Doctor consultation is already added" : "No doctor consultation to remove");
        s.addProperty("doctor_consultation_added", add);
        return item(s);
    }

    JsonObject postpone(Req r) {
        JsonObject s = slot(num(r, "slot_id"));
        List<JsonObject> moved = ordersOf(s, need(r, "order_ids"));
        String reason = need(r, "postpone_reason");
        JsonObject later = strip(s).getAsJsonObject();
        for (String k : new String[]{"is_checked_in", "is_checked_out", "has_begun_trip", "reported_an_issue", "checked_out_string"}) later.remove(k);
        set(later, "slot_id", next("slot"), "_day", num(s, "_day") + 1, "vampire_orders", new JsonArray(), "_postponed_from", num(s, "slot_id"));
        for (JsonObject o : moved) {
            s.getAsJsonArray("vampire_orders").remove(o);
            later.getAsJsonArray("vampire_orders").add(o);
            add(o, "_log", new JsonPrimitive("Postponed: " + reason));
        }
        st.getAsJsonArray("slots").add(later);
        if (objs(s, "vampire_orders").isEmpty()) s.addProperty("_postponed_to", num(later, "slot_id"));
        return obj("success", true, "message", "Postponed " + moved.size() + " order(s) to slot " + num(later, "slot_id"), "worklist_item", item(s));
    }

    void cancel(JsonObject o, String reason) {
        if (num(o, "status_id") == COMPLETED) throw no("Order " + str(o, "order_id") + " is already completed");
        o.addProperty("status_id", CANCELLED);
        add(o, "_log", new JsonPrimitive("Cancelled: " + reason));
    }

    // ---------------------------------------------------------------- orders

    JsonObject updateOrder(Req r) {
        JsonObject o = order(need(r, "object_id"));
        int now = num(o, "status_id"), status = num(r, "new_status_id");
        String msg;
        if (Boolean.parseBoolean(r.p("reopen_order"))) {
            if (now != CANCELLED) throw no("Only a cancelled order can be reopened");
            o.addProperty("status_id", BOOKED);
            msg = "Order " + str(o, "order_id") + " reopened";
        } else if (status == COLLECTED) {
            if (now == CANCELLED) throw no("Order " + str(o, "order_id") + " is cancelled");
            if (now == COMPLETED) throw no("Order " + str(o, "order_id") + " is already completed");
            String ro = r.p("ro_number"), mapping = r.p("vac_barcode_mapping");
            if (ro != null && !ro.isEmpty()) {
                o.addProperty("ro_number", ro);
                add(o, "ro_series", new JsonPrimitive(ro));
            }
            if (mapping != null) {
                JsonArray barcodes = new JsonArray();
                for (String pair : mapping.split(";")) {
                    int dash = pair.indexOf('-');
                    if (dash < 0 || dash == pair.length() - 1) continue;
                    barcodes.add(obj("barcode", pair.substring(dash + 1), "hex_colour", pair.substring(0, dash), "ro_number", o.get("ro_number")));
                }
                if (barcodes.size() > 0) o.add("barcodes", barcodes);
            }
            if (r.files.containsKey("vacutainer_file")) o.addProperty("_vacutainer_photo", store(r, "vacutainer_file", true));
            o.addProperty("status_id", COLLECTED);
            msg = now == COLLECTED ? "Barcodes updated" : "Sample collected for order " + str(o, "order_id");
        } else if (status == BOOKED || status == CANCELLED || status == COMPLETED) {
            o.addProperty("status_id", status);
            msg = "Order " + str(o, "order_id") + " updated";
        } else throw no("Unknown status " + status);
        add(o, "_log", new JsonPrimitive(String.valueOf(r.p("interaction_log_text"))));
        return obj("success", true, "message", msg, "worklist_item", item(slotOf(o)));
    }

    JsonObject updateItems(Req r) {
        JsonObject body = r.json == null ? new JsonObject() : r.json.getAsJsonObject();
        JsonObject o = order(str(body, "order_id"));
        if (num(o, "status_id") == CANCELLED || num(o, "status_id") == COMPLETED) throw no("This order's tests can no longer change");
        JsonArray items = newItems(body.getAsJsonArray("order_items"), o, slotOf(o));
        o.add("order_items", items);
        return obj("success", true, "message", "Tests updated for order " + str(o, "order_id"), "worklist_item", item(slotOf(o)));
    }

    /** Checks and completes the order items the app sent: kept items keep their tubes, new ones get them from the catalogue. */
    JsonArray newItems(JsonArray sent, JsonObject order, JsonObject s) {
        if (sent == null || sent.size() == 0) throw no("An order needs at least one test");
        JsonArray items = new JsonArray();
        for (JsonElement e : sent) {
            JsonObject it = e.getAsJsonObject(), kept = null;
            if (order != null) kept = find(objs(order, "order_items"), "order_item_id", str(it, "order_item_id"));
            if (kept != null) {
                items.add(kept);
                continue;
            }
            it.remove("order_item_id");
            it.remove("vacutainers");
            it.remove("profile_items");
            fillItem(it);
            if (isNull(it, "order_item_product_name")) throw no("Unknown test " + it);
            if (flag(it, "apply_booking_fee") && order != null) {
                String name = flag(s, "is_covid_slot") ? "VTM Kit Fee" : "Diagnostic Kit Fee";
                double fee = dbl(catalogue(it), "booking_fee");
                if (find(objs(order, "_add_ons"), "add_on_name", name) == null && fee > 0)
                    add(order, "_add_ons", obj("add_on_name", name, "add_on_price", fee, "add_on_units", 1, "add_on_amount", fee));
            }
            items.add(it);
        }
        return items;
    }

    JsonObject addOrder(Req r) {
        JsonObject body = r.json == null ? new JsonObject() : r.json.getAsJsonObject();
        JsonObject s = slot(num(body, "slot_id"));
        JsonObject p = body.getAsJsonObject("patient");
        if (p == null || str(p, "name") == null || str(p, "name").trim().isEmpty()) throw no("Please enter the patient's name");
        int personId = num(p, "person_id");
        if (personId != 0) person(personId);
        JsonObject o = obj("_person", personId, "status_id", BOOKED, "confirmation_type", new JsonArray(), "_add_ons", new JsonArray());
        o.add("order_items", newItems(body.getAsJsonArray("order_items"), o, s));
        if (personId == 0) {
            personId = next("person");
            st.getAsJsonArray("persons").add(obj("person_id", personId, "name", str(p, "name"), "age", str(p, "age"),
                    "gender", str(p, "gender"), "phone", str(p, "phone"), "_customer", str(s, "customer_random_id")));
        }
        set(o, "order_id", "SV-" + next("order"), "_person", personId);
        normOrder(o);
        s.getAsJsonArray("vampire_orders").add(o);
        return obj("success", true, "message", "Order " + str(o, "order_id") + " added", "worklist_item", item(s), "order_id", str(o, "order_id"));
    }

    JsonObject patientUpdate(Req r) {
        JsonObject o = order(need(r, "order_public_id"));
        JsonObject s = slotOf(o);
        int personId = r.p("person_id") == null || num(r, "person_id") == 0 ? num(o, "_person") : num(r, "person_id");
        JsonObject p = person(personId);
        if (!str(p, "_customer").equals(str(person(num(o, "_person")), "_customer"))) throw no("This person belongs to another customer");
        String name = need(r, "patient_name");
        if (name.trim().isEmpty()) throw no("Please enter the patient's name");
        // The edit form leaves the phone empty unless a new one is typed: the stored one stays.
        String phone = r.p("patient_phone") == null || r.p("patient_phone").isEmpty() ? str(p, "phone") : r.p("patient_phone");
        set(p, "name", name, "phone", phone, "age", r.p("patient_age"), "gender", r.p("patient_gender"));
        if (r.p("customer_email") != null && s != null) s.addProperty("email_id", r.p("customer_email"));
        o.addProperty("_person", personId);
        String done = r.path.equals("/change-order-person/") ? "Person changed" : "Patient updated";
        return obj("success", true, "message", done + " for order " + str(o, "order_id"), "patient_name", name,
                "patient_age", r.p("patient_age"), "patient_gender", r.p("patient_gender"), "patient_phone", phone,
                "order_id", str(o, "order_id"), "person_id", personId, "worklist_item", s == null ? null : item(s));
    }

    JsonArray addable(Req r, String kind) {
        JsonObject order = r.q.containsKey("order_id") ? order(r.q.get("order_id")) : null;
        String term = r.q.get("term");
        JsonArray out = new JsonArray();
        for (JsonObject p : objs(st, kind)) {
            String name = str(p, kind.equals("deals") ? "title" : "name");
            if (term != null ? !name.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT))
                    : kind.equals("products") && !flag(p, "_common")) continue;
            boolean taken = false;
            if (order != null) for (JsonObject it : objs(order, "order_items"))
                taken |= p.get("random_id") != null ? p.get("random_id").equals(it.get("product_random_id"))
                        : p.get("url_slug").equals(it.get("deal_url_slug"));
            if (!taken) out.add(strip(p));
        }
        return out;
    }

    // ---------------------------------------------------------------- ppbs

    JsonArray ppbsSlots(JsonObject o) {
        JsonObject s = slotOf(o);
        if (s == null || !flag(o, "show_add_ppbs_button")) throw no("PPBS is not offered for this order");
        LocalTime t = LocalTime.parse(str(s, "appointment_datetime"), TIME);
        JsonObject booked = st.getAsJsonObject("ppbs_bookings");
        JsonArray out = new JsonArray();
        for (int k = 0; k < 4; k++) {
            LocalTime at = t.plusMinutes(120 + 30 * k);
            String id = "ppbs-" + num(s, "_day") + "-" + at.format(DateTimeFormatter.ofPattern("HHmm"));
            String by = booked.has(id) ? booked.get(id).getAsString() : null;
            out.add(obj("slot_id", id, "slot_selected", str(o, "order_id").equals(by), "slot_text", "PPBS at " + at.format(TIME),
                    "slot_booked", by != null && !str(o, "order_id").equals(by)));
        }
        return out;
    }

    JsonPrimitive bookPpbs(Req r) {
        JsonObject o = order(need(r, "order_id"));
        JsonArray slots = ppbsSlots(o);
        JsonObject booked = st.getAsJsonObject("ppbs_bookings");
        String text;
        if (Boolean.parseBoolean(r.p("manual_slot"))) {
            text = "Special appointment at " + LocalTime.of(num(r, "hour"), num(r, "minute")).format(TIME);
        } else {
            JsonObject slot = find(objs(slots), "slot_id", need(r, "slot_id"));
            if (slot == null) throw no("Unknown PPBS slot " + r.p("slot_id"));
            if (flag(slot, "slot_booked")) throw no("This PPBS slot is already booked");
            text = str(slot, "slot_text");
        }
        booked.entrySet().removeIf(e -> e.getValue().getAsString().equals(str(o, "order_id")));
        if (r.p("slot_id") != null) booked.addProperty(r.p("slot_id"), str(o, "order_id"));
        set(o, "fbs_ppbs_label", "PPBS", "fbs_ppbs_info", text);
        return new JsonPrimitive(true);
    }

    // ---------------------------------------------------------------- payment

    JsonObject qrCode(JsonObject s) {
        JsonObject w = item(s);
        long amount = Math.round(w.get("amount_to_collect").getAsDouble());
        if (amount <= 0) throw no("Nothing to collect for this slot");
        String id = "TXN" + num(s, "slot_id") + "-" + (st.getAsJsonArray("transactions").size() + 1);
        st.getAsJsonArray("transactions").add(obj("transaction_id", id, "slot_id", num(s, "slot_id"), "amount", amount, "paid", false));
        return obj("success", "true", "message", "Scan to pay", "qr_code_img_data",
                java.util.Base64.getEncoder().encodeToString(png("upi://pay?tr=" + id + "&am=" + amount)),
                "paymentAmount", String.valueOf(amount), "transaction_id", id);
    }

    JsonObject paymentStatus(Req r) {
        JsonObject t = find(objs(st, "transactions"), "transaction_id", r.q.get("transaction_id"));
        if (t == null) throw no("Unknown transaction " + r.q.get("transaction_id"));
        return obj("success", flag(t, "paid") ? "true" : "false", "transaction_id", t.get("transaction_id"));
    }

    /** Everything still due on the slot is paid online (the payment page's "Pay" or a test). */
    void markPaid(JsonObject s) {
        for (JsonObject o : active(s)) o.addProperty("amount_paid_online", total(o) - num(o, "_coupon"));
        int extras = (flag(s, "courier_required") ? fee("courier") : 0) + (flag(s, "doctor_consultation_added") ? fee("doctor_consultation") : 0);
        s.addProperty("_paid_extras", extras);
        for (JsonObject t : objs(st, "transactions")) if (num(t, "slot_id") == num(s, "slot_id")) t.addProperty("paid", true);
    }

    // ---------------------------------------------------------------- money

    JsonObject collections(JsonObject dev) {
        double collected = 0, counted = 0, unverified = 0;
        List<JsonObject> days = new ArrayList<>(), deposited = new ArrayList<>(), rejected = new ArrayList<>(), approved = new ArrayList<>();
        for (JsonObject c : objs(st, "collections")) {
            double sum = 0;
            for (JsonObject i : objs(c, "items")) sum += dbl(i, "amount");
            collected += sum;
            days.add(obj("id", c.get("id"), "day", c.get("day"), "amount", sum, "reason", null));
        }
        for (JsonObject d : objs(st, "deposits")) {
            String status = str(d, "status");
            if (status.equals("rejected")) rejected.add(d);
            else {
                deposited.add(d);
                counted += dbl(d, "amount");
                if (status.equals("approved")) approved.add(d);
                else unverified += dbl(d, "amount");
            }
        }
        return obj("collection_amounts", byMonth(days), "deposited_amounts", byMonth(deposited), "rejected_deposits", byMonth(rejected),
                "rejected_deposits_list", items(rejected), "approved_deposits_list", items(approved),
                "phlebotomist_name", dev.get("name"), "total_amount_to_deposit", collected - counted, "total_unverified_deposits_amount", unverified);
    }

    JsonObject deposit(Req r) {
        if (!r.files.containsKey("deposit_slip")) throw no("Please attach the deposit slip");
        double amount;
        LocalDate date;
        try {
            amount = Double.parseDouble(need(r, "deposited_amount").trim());
            date = LocalDate.parse(need(r, "deposited_date_time").split(" ")[0], DateTimeFormatter.ofPattern("d/M/yyyy"));
        } catch (RuntimeException e) {
            throw no("Please enter the amount and the date of the deposit");
        }
        if (amount <= 0) throw no("The deposited amount must be more than zero");
        if (amount > collections(new JsonObject()).get("total_amount_to_deposit").getAsDouble())
            throw no("The deposited amount is more than the amount to deposit");
        st.getAsJsonArray("deposits").add(obj("id", next("deposit"), "day", date.toString(), "amount", amount, "status", "unverified",
                "reason", "Awaiting verification", "deposit_slip", store(r, "deposit_slip", false), "_time", r.p("deposited_date_time")));
        return new JsonObject();
    }

    JsonObject details(JsonObject dev) {
        double fuel = 0, fines = 0;
        for (JsonObject f : objs(st, "fuel_costs")) fuel += dbl(f, "amount");
        for (JsonObject f : objs(st, "fines")) fines += dbl(f, "amount");
        int done = num(st.getAsJsonObject("slot_counts"), "completed_slots"), total = num(st.getAsJsonObject("slot_counts"), "total_slots");
        for (JsonObject s : objs(st, "slots")) if (num(s, "_day") == 0 && !objs(s, "vampire_orders").isEmpty()) {
            total++;
            if (flag(s, "is_checked_out")) done++;
        }
        String rating = str(st, "current_month_avg_rating");
        JsonObject inc = st.getAsJsonObject("incentives");
        return obj("phlebo_reviews_percent", st.get("reviews").deepCopy(), "current_month_avg_rating", rating,
                "phlebotomist_name", dev.get("name"), "total_extra_petrol_cost", Math.round(fuel),
                "total_completed_slots_for_current_month", Math.round(100.0 * done / Math.max(1, total)), "total_fines_for_current_month", Math.round(fines),
                "rating_incentive", incentive(inc.getAsJsonArray("Rating"), Double.parseDouble(rating)),
                "slot_completion_incentive", incentive(inc.getAsJsonArray("Slot Completion %"), 100.0 * done / Math.max(1, total)),
                "completed_slots", done, "total_slots", total, "show_phlebotomist_fines", fines > 0);
    }

    static long incentive(JsonArray table, double value) {
        long out = 0;
        for (JsonElement row : table)
            if (value >= row.getAsJsonArray().get(0).getAsDouble()) out = row.getAsJsonArray().get(1).getAsLong();
        return out;
    }

    /** Payslips dated from today: [0] last month's, [1] the "Older payslips" placeholder, then older months. */
    JsonArray payslips(JsonObject dev) {
        JsonArray out = new JsonArray();
        for (JsonObject p : objs(st, "payslips")) {
            LocalDate m = LocalDate.now().minusMonths(num(p, "months_ago"));
            String month = m.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.US);
            out.add(obj("phlebotomist_name", dev.get("name"), "month", month, "year", m.getYear(), "month_number", m.getMonthValue(),
                    "payslip_name", month + " " + m.getYear() + " Payslip",
                    "payslip_url", base + "/media/payslip-" + m.getYear() + "-" + m.getMonthValue() + ".pdf"));
            if (out.size() == 1) out.add(obj("phlebotomist_name", dev.get("name"), "month", "Older payslips", "year", null,
                    "month_number", 0, "payslip_name", "Older payslips", "payslip_url", null));
        }
        return out;
    }

    // ---------------------------------------------------------------- drop-offs

    JsonObject dropoffs(int day) {
        JsonArray centres = new JsonArray(), done = new JsonArray();
        for (JsonObject c : objs(st, "partner_centers")) {
            JsonObject out = strip(c).getAsJsonObject();
            out.add("dropoff_orders", pending(c, day));
            centres.add(out);
        }
        for (JsonObject d : objs(st, "dropoffs")) if (num(d, "_day") == day) done.add(strip(d));
        return obj("partner_center_details", centres, "vacutainers", st.get("vials").deepCopy(),
                "pickup_persons", st.get("pickup_persons").deepCopy(), "dropoffs", done);
    }

    /** Collected orders bound for the centre that no drop-off holds yet: the day's slots' and the centre's own pick-ups. */
    JsonArray pending(JsonObject centre, int day) {
        List<String> dropped = new ArrayList<>();
        for (JsonObject d : objs(st, "dropoffs")) for (JsonElement id : d.getAsJsonArray("_order_ids")) dropped.add(id.getAsString());
        JsonArray out = new JsonArray();
        String name = str(centre, "partner_center");
        for (JsonObject s : objs(st, "slots")) if (num(s, "_day") == day)
            for (JsonObject o : objs(s, "vampire_orders")) {
                JsonObject shown = orderOut(o, s);
                if (num(o, "status_id") == COLLECTED && name.equals(str(shown, "drop_off_center_name")) && !dropped.contains(str(o, "order_id")))
                    out.add(shown);
            }
        if (day == 0) for (JsonObject o : objs(centre, "_orders"))
            if (!dropped.contains(str(o, "order_id"))) out.add(orderOut(o, null));
        return out;
    }

    JsonObject putDropoff(Req r, JsonObject dev) {
        String type = need(r, "dropoffType"), value = r.p("value"), centreName = r.p("partnerCenter");
        List<String> ids = new ArrayList<>();
        for (String id : String.valueOf(r.p("order_ids")).split(",")) if (!id.trim().isEmpty() && !id.equals("null")) ids.add(id.trim());
        JsonObject d = obj("type", type, "partner_center", null, "transfer_phlebotomist", null,
                "dropoff_time", now(), "_day", 0, "_device", r.device, "_order_ids", new JsonArray(), "_vials", vials(r.p("vialInfo")),
                "_images", new JsonArray(), "_location", r.p("latitude") + "," + r.p("longitude"));
        if (type.equals("Dropoff")) {
            JsonObject centre = find(objs(st, "partner_centers"), "partner_center", centreName);
            if (centre == null) throw no("Please choose the partner centre");
            if (value == null || !centre.getAsJsonArray("center_areas").contains(new JsonPrimitive(value))) throw no("Please choose the centre's area");
            if (ids.isEmpty()) throw no("Please choose the orders you are dropping off");
            List<String> open = new ArrayList<>();
            for (JsonObject o : objs(pending(centre, 0))) open.add(str(o, "order_id"));
            for (String id : ids) if (!open.contains(id)) throw no("Order " + id + " is not waiting at " + centreName);
            set(d, "partner_center", centreName, "_area", value);
        } else if (type.equals("Transfer")) {
            if (value == null || !st.getAsJsonArray("pickup_persons").contains(new JsonPrimitive(value))) throw no("Please choose whom you hand over to");
            d.addProperty("transfer_phlebotomist", value);
        } else throw no("Unknown drop-off type " + type);
        for (String id : ids) d.getAsJsonArray("_order_ids").add(id);
        d.addProperty("id", next("dropoff"));
        st.getAsJsonArray("dropoffs").add(d);
        return result(type + " recorded (" + ids.size() + " orders)");
    }

    static JsonObject vials(String info) {
        JsonObject out = new JsonObject();
        if (info == null) return out;
        for (String pair : info.replaceAll("[{}\\s]", "").split(",")) {
            String[] kv = pair.split("=");
            if (kv.length == 2) out.addProperty(kv[0], Integer.parseInt(kv[1]));
        }
        return out;
    }

    JsonArray vialsOf(JsonObject d) {
        JsonArray out = new JsonArray();
        for (JsonObject v : objs(st, "vials")) if (d.getAsJsonObject("_vials").has(str(v, "id"))) out.add(v.deepCopy());
        return out;
    }

    JsonObject dropoff(int id) {
        JsonObject d = find(objs(st, "dropoffs"), "id", String.valueOf(id));
        if (d == null) throw no("No drop-off " + id);
        return d;
    }

    // ---------------------------------------------------------------- web pages and media

    Object web(Req r) {
        if (r.path.startsWith("/media/")) {
            String name = r.path.substring(7);
            if (name.startsWith("payslip-")) return new Page("application/pdf", pdf(name.replace(".pdf", "")));
            if (!media.containsKey(name)) throw new Refusal(404, "No file " + name);
            return new Page(name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg", media.get(name));
        }
        if (r.path.equals("/order-payment/")) {
            String ids = String.valueOf(r.p("order_id"));
            List<JsonObject> slots = new ArrayList<>();
            for (String id : ids.split(",")) {
                JsonObject o = findOrder(id.trim());
                if (o != null && slotOf(o) != null && !slots.contains(slotOf(o))) slots.add(slotOf(o));
            }
            if (r.method.equals("POST")) {
                boolean ok = "paid".equals(r.p("result")) && !slots.isEmpty();
                if (ok) for (JsonObject s : slots) markPaid(s);
                return html("Payment " + (ok ? "received" : "failed"), "<p>" + (ok ? "Thank you, the payment is received." : "The payment did not go through.")
                        + "</p><script>function getPaymentStatus(){return \"" + (ok ? "True" : "False") + "\";}</script>");
            }
            long due = 0;
            for (JsonObject s : slots) due += Math.round(item(s).get("amount_to_collect").getAsDouble());
            return html("Pay for orders " + esc(ids), "<p>Orders: " + esc(ids) + "</p><p>Amount due: &#8377; " + due + "</p>"
                    + "<form method='post' action='/order-payment/'><input type='hidden' name='order_id' value='" + esc(ids) + "'>"
                    + "<button name='result' value='paid'>Pay &#8377; " + due + "</button> <button name='result' value='failed'>Cancel</button></form>");
        }
        if (r.path.equals("/coc-enroll/")) {
            String token = String.valueOf(r.p("token"));
            JsonObject s = find(objs(st, "slots"), "customer_random_id", token);
            if (r.method.equals("POST") || s == null) {
                boolean ok = s != null && "yes".equals(r.p("enroll"));
                if (ok) {
                    for (JsonObject x : objs(st, "slots")) if (token.equals(str(x, "customer_random_id")))
                        set(x, "stay_healthy_program", true, "marked_stay_healthy", true);
                    st.getAsJsonArray("coc_enrollments").add(obj("token", token, "phlebo_device_id", r.p("phlebo_device_id"), "time", now()));
                }
                return html("Circle of Care", "<p>" + (ok ? "Enrolled in the Circle of Care." : "Not enrolled.") + "</p><script>"
                        + "if (window.android) window.android.onData(\"" + (ok ? "True" : "False") + "\");</script>");
            }
            return html("Circle of Care", "<p>Enroll " + esc(str(s, "customer_name")) + " in the Circle of Care programme?</p>"
                    + "<form method='post' action='/coc-enroll/'><input type='hidden' name='token' value='" + esc(token) + "'>"
                    + "<input type='hidden' name='phlebo_device_id' value='" + esc(String.valueOf(r.p("phlebo_device_id"))) + "'>"
                    + "<button name='enroll' value='yes'>Enroll</button> <button name='enroll' value='no'>Not now</button></form>");
        }
        throw new Refusal(404, "No such page " + r.path);
    }

    static Page html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Page("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    /** Keeps an uploaded part under /media/ and lists it in state "uploads"; returns its URL. */
    String store(Req r, String part, boolean required) {
        Part p = r.files.get(part);
        if (p == null) {
            if (required) throw no("Missing file " + part);
            return null;
        }
        String name = (st.getAsJsonArray("uploads").size() + 1) + "-" + p.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        media.put(name, p.data());
        st.getAsJsonArray("uploads").add(obj("path", r.path, "part", part, "filename", p.filename(), "size", p.data().length,
                "url", base + "/media/" + name));
        return base + "/media/" + name;
    }

    /** A grey-scale PNG whose pixels follow the text's hash: stands in for the QR picture and seed photos. */
    static byte[] png(String text) {
        int n = 29, scale = 6, size = n * scale;
        java.util.Random bits = new java.util.Random(text.hashCode());
        boolean[][] dark = new boolean[n][n];
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) dark[y][x] = bits.nextBoolean();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) raw.write(dark[y / scale][x / scale] ? 0 : 255);
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            z.write(raw.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 0, 0, 0, 0});
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(int4(data.length));
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(int4(crc.getValue()));
    }

    static byte[] int4(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** A one-page PDF naming the payslip. */
    static byte[] pdf(String title) {
        String text = "BT /F1 16 Tf 40 100 Td (SyvoVo " + title.replace("-", " ") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 400 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int at = pdf.length();
        pdf.append(xref).append("trailer<</Size 6/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- state helpers

    void normOrder(JsonObject o) {
        for (JsonObject it : objs(o, "order_items")) fillItem(it);
        if (!o.has("_add_ons")) o.add("_add_ons", new JsonArray());
        if (flag(o, "_paid")) o.addProperty("amount_paid_online", total(o) - num(o, "_coupon"));
        if (!o.has("amount_paid_online")) o.addProperty("amount_paid_online", 0);
    }

    /** Completes an order item from the catalogue (name, price, tubes, profile items) and gives it an id. */
    void fillItem(JsonObject it) {
        JsonObject c = catalogue(it);
        if (c != null) {
            boolean deal = c.has("url_slug");
            put(it, "order_item_product_name", c.get(deal ? "page_title" : "name"), "order_item_price", c.get(deal ? "total_price" : "price"),
                    "partner_center_id", c.get("partner_center_id"), "is_deal", deal);
            if (isNull(it, "vacutainers")) {
                JsonArray tubes = new JsonArray();
                for (JsonElement k : c.getAsJsonArray("_vacutainers")) tubes.add(st.getAsJsonObject("vacutainers").get(k.getAsString()).deepCopy());
                it.add("vacutainers", tubes);
            }
            if (isNull(it, "profile_items") && c.has("_profile_items")) it.add("profile_items", profiles(c.getAsJsonArray("_profile_items")));
        }
        put(it, "is_deal", false, "apply_booking_fee", false, "profile_items", new JsonArray(), "reporting_time", "Same day, 8 PM");
        if (isNull(it, "order_item_id")) it.addProperty("order_item_id", next("item"));
    }

    JsonObject catalogue(JsonObject it) {
        for (String kind : new String[]{"products", "health_checks"}) {
            JsonObject p = find(objs(st, kind), "random_id", str(it, "product_random_id"));
            if (p != null) return p;
        }
        return find(objs(st, "deals"), "url_slug", str(it, "deal_url_slug"));
    }

    static JsonArray profiles(JsonArray seed) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed)
            out.add(e.isJsonPrimitive() ? obj("name", e.getAsString(), "products", new JsonArray())
                    : obj("name", e.getAsJsonObject().get("name"), "products", profiles(e.getAsJsonObject().getAsJsonArray("products"))));
        return out;
    }

    static long total(JsonObject o) {
        double sum = 0;
        for (JsonObject it : objs(o, "order_items")) sum += dbl(it, "order_item_price");
        for (JsonObject a : objs(o, "_add_ons")) sum += dbl(a, "add_on_amount");
        return Math.round(sum);
    }

    static long toCollect(JsonObject o) {
        return Math.max(0, total(o) - num(o, "_coupon") - num(o, "amount_paid_online"));
    }

    static List<JsonObject> active(JsonObject s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objs(s, "vampire_orders")) if (num(o, "status_id") != CANCELLED) out.add(o);
        return out;
    }

    int fee(String k) { return num(st.getAsJsonObject("fees"), k); }

    JsonObject slot(int id) {
        JsonObject s = find(objs(st, "slots"), "slot_id", String.valueOf(id));
        if (s == null) throw no("Unknown slot " + id);
        return s;
    }

    JsonObject findOrder(String id) {
        for (JsonObject s : objs(st, "slots")) {
            JsonObject o = find(objs(s, "vampire_orders"), "order_id", id);
            if (o != null) return o;
        }
        for (JsonObject c : objs(st, "partner_centers")) {
            JsonObject o = find(objs(c, "_orders"), "order_id", id);
            if (o != null) return o;
        }
        return null;
    }

    JsonObject order(String id) {
        JsonObject o = findOrder(id);
        if (o == null) throw no("Unknown order " + id);
        return o;
    }

    JsonObject slotOf(JsonObject order) {
        for (JsonObject s : objs(st, "slots")) if (s.getAsJsonArray("vampire_orders").contains(order)) return s;
        return null;
    }

    List<JsonObject> ordersOf(JsonObject s, String ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject o = find(objs(s, "vampire_orders"), "order_id", id.trim());
            if (o == null) throw no("Order " + id.trim() + " is not in slot " + num(s, "slot_id"));
            out.add(o);
        }
        if (out.isEmpty()) throw no("Please choose at least one order");
        return out;
    }

    JsonObject person(int id) {
        JsonObject p = find(objs(st, "persons"), "person_id", String.valueOf(id));
        if (p == null) throw no("Unknown person " + id);
        return p;
    }

    JsonObject message(String kind, JsonObject s, String text) {
        st.getAsJsonArray("messages").add(obj("kind", kind, "slot_id", s == null ? null : s.get("slot_id"),
                "to", s == null ? text : str(s, "email_id") + " / " + str(s, "customer_phone"), "time", now()));
        return new JsonObject();
    }

    int next(String counter) {
        JsonObject c = st.getAsJsonObject("counters");
        int v = num(c, counter) + 1;
        c.addProperty(counter, v);
        return v;
    }

    /** A GenericResult {success, message}. */
    static JsonObject result(String message) { return obj("success", true, "message", message); }

    static String day(String iso) { return LocalDate.parse(iso).format(DAY); }

    String url(String path) { return path == null ? null : path.startsWith("/") ? base + path : path; }

    static String now() { return LocalTime.now().format(TIME); }

    /** CollectionAmountItems ({id, date, amount, reason}) grouped by month, oldest month first. */
    JsonArray byMonth(List<JsonObject> rows) {
        Map<String, JsonArray> months = new LinkedHashMap<>();
        for (JsonObject r : rows) months.computeIfAbsent(str(r, "day").substring(0, 7), k -> new JsonArray()).add(items(List.of(r)).get(0));
        JsonArray out = new JsonArray();
        months.values().forEach(out::add);
        return out;
    }

    JsonArray items(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(obj("id", r.get("id"), "date", day(str(r, "day")), "amount", r.get("amount"), "reason", r.get("reason")));
        return out;
    }

    static String need(Req r, String k) {
        String v = r.p(k);
        if (v == null) throw no("Missing " + k);
        return v;
    }

    static int num(Req r, String k) {
        try {
            return Integer.parseInt(need(r, k).trim());
        } catch (NumberFormatException e) {
            throw no("Bad number for " + k);
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        set(o, kv);
        return o;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Number n) return new JsonPrimitive(n);
        return new JsonPrimitive(v.toString());
    }

    static void set(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
    }

    /** Sets each key that is missing or null. */
    static void put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (isNull(o, (String) kv[i])) o.add((String) kv[i], json(kv[i + 1]));
    }

    static void add(JsonObject o, String key, JsonElement v) {
        if (isNull(o, key)) o.add(key, new JsonArray());
        o.getAsJsonArray(key).add(v);
    }

    static boolean isNull(JsonObject o, String k) { return o.get(k) == null || o.get(k).isJsonNull(); }

    static String str(JsonObject o, String k) { return isNull(o, k) ? null : o.get(k).getAsString(); }

    static int num(JsonObject o, String k) { return isNull(o, k) ? 0 : o.get(k).getAsInt(); }

    static double dbl(JsonObject o, String k) { return isNull(o, k) ? 0 : o.get(k).getAsDouble(); }

    static boolean flag(JsonObject o, String k) { return flag(o, k, false); }

    static boolean flag(JsonObject o, String k, boolean dflt) { return isNull(o, k) ? dflt : o.get(k).getAsBoolean(); }

    static List<JsonObject> objs(JsonObject o, String k) { return isNull(o, k) ? new ArrayList<>() : objs(o.getAsJsonArray(k)); }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list) if (value.equals(str(o, key))) return o;
        return null;
    }

    /** A deep copy without the stand-in's own "_" keys. */
    static JsonElement strip(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(strip(x));
            return a;
        }
        if (!e.isJsonObject()) return e.deepCopy();
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
            if (!x.getKey().startsWith("_")) o.add(x.getKey(), strip(x.getValue()));
        return o;
    }
}
