/*
 * Stand-in for the course's REST server (the real one can't be had): the live-class endpoints —
 * next classes, missed classes and make-up classes (repositions). Every answer is computed from
 * the server state and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.RestServer.Errors;
import server.RestServer.Reply;
import server.RestServer.Request;

import static server.RestServer.filter;
import static server.RestServer.find;
import static server.RestServer.nextId;
import static server.RestServer.pick;
import static server.RestServer.str;

final class ClassEndpoints {

    static final String PENDING = "pending";
    private static final String NO_RESCHEDULE = "no_reschedule";
    private static final String[] SCHEDULE_OPTIONS = {"reschedule", "reschedule_after", NO_RESCHEDULE};

    private ClassEndpoints() {}

    static void register(RestServer s) {
        s.route("GET", "user/get-next-classes", true, ClassEndpoints::nextClasses);
        s.route("POST", "user/schedule-missed-class", true, ClassEndpoints::scheduleMissedClass);
        s.route("GET", "user/get-my-pending-missed-classes", true, ClassEndpoints::pendingMissedClasses);
        s.route("POST", "user/update-missed-class", true, ClassEndpoints::updateMissedClass);
        s.route("GET", "user/get-my-internal-reposition-available-dates", true, ClassEndpoints::internalDates);
        s.route("GET", "user/get-external-reposition-range-date", true, ClassEndpoints::externalDates);
        s.route("POST", "user/schedule-reposition", true, ClassEndpoints::scheduleReposition);
        s.route("GET", "user/get-my-repositions", true, ClassEndpoints::repositions);
        s.route("POST", "user/cancel-reposition", true, ClassEndpoints::cancelReposition);
    }

    /** The trail entries of the user's level from today on, by date. */
    private static List<JsonObject> upcomingTrail(RestServer s, JsonObject user) {
        List<JsonObject> upcoming = new ArrayList<>();
        JsonObject level = user.getAsJsonObject("level");
        if (level != null) {
            for (JsonObject t : filter(s.arr("learning_trail"), "level_id", str(level, "level_id"))) {
                if (!RestServer.day(str(t, "date")).isBefore(RestServer.today())) {
                    upcoming.add(t);
                }
            }
        }
        upcoming.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
        return upcoming;
    }

    /** Dashboard nextClass: the first class of the user's trail from today on; its id is the trail id. */
    static JsonElement nextClass(RestServer s, JsonObject user) {
        List<JsonObject> upcoming = upcomingTrail(s, user);
        if (upcoming.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        JsonObject trail = upcoming.get(0);
        return pick(trail, "id", "activity_id", "level_id", "date");
    }

    /** Dashboard missedClass: the caller's latest pending missed class. */
    static JsonElement latestMissedClass(RestServer s, int userId) {
        List<JsonObject> pending = pending(s, userId);
        return pending.isEmpty() ? JsonNull.INSTANCE : missedJson(s, pending.get(pending.size() - 1));
    }

    private static List<JsonObject> pending(RestServer s, int userId) {
        List<JsonObject> pending = new ArrayList<>();
        for (JsonObject m : filter(s.arr("missed_classes"), "user_id", String.valueOf(userId))) {
            if (PENDING.equals(str(m, "status"))) {
                pending.add(m);
            }
        }
        pending.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
        return pending;
    }

    private static JsonObject pendingFor(RestServer s, int userId, String activityId) {
        for (JsonObject m : pending(s, userId)) {
            if (m.get("activity_id").getAsString().equals(activityId)) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject missedJson(RestServer s, JsonObject m) {
        JsonObject json = pick(m, "id", "activity_id");
        json.add("activity", s.activityJson(str(m, "activity_id")));
        json.addProperty("date", str(m, "date"));
        return json;
    }

    /** Upcoming classes of the user's trail not yet reported as missed. */
    private static Reply nextClasses(RestServer s, Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject t : upcomingTrail(s, r.user)) {
            if (missed(s, r.userId(), str(t, "activity_id")) == null) {
                JsonObject json = pick(t, "id", "date");
                json.addProperty("activity", str(t, "activity_id"));
                data.add(json);
            }
        }
        return Reply.ok(data);
    }

    private static JsonObject missed(RestServer s, int userId, String activityId) {
        for (JsonObject m : filter(s.arr("missed_classes"), "user_id", String.valueOf(userId))) {
            if (str(m, "activity_id").equals(activityId)) {
                return m;
            }
        }
        return null;
    }

    /** Reports an upcoming class the user will miss; it stays pending unless no_reschedule. */
    private static Reply scheduleMissedClass(RestServer s, Request r) {
        String activity = r.text("activity_id");
        LocalDate date = RestServer.parseDay(r.param("date"));
        String option = r.text("schedule_option");
        Errors errors = new Errors();
        if (activity == null) {
            errors.add("activity_id", "Fill in the class.");
        } else if (missed(s, r.userId(), activity) != null) {
            errors.add("activity_id", activity + " has already been reported.");
        }
        if (date == null) {
            errors.add("date", "The date can't be read.");
        }
        if (r.text("comment") == null) {
            errors.add("comment", "Fill in the comment.");
        }
        if (!java.util.Arrays.asList(SCHEDULE_OPTIONS).contains(option)) {
            errors.add("schedule_option", "Unknown schedule option.");
        }
        JsonObject trail = null;
        if (!errors.has("activity_id") && date != null) {
            for (JsonObject t : upcomingTrail(s, r.user)) {
                if (str(t, "activity_id").equals(activity) && RestServer.day(str(t, "date")).equals(date)) {
                    trail = t;
                }
            }
            if (trail == null) {
                errors.add("date", "There is no upcoming " + activity + " on " + date + ".");
            }
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(s.arr("missed_classes"), "MC"));
        m.addProperty("user_id", r.userId());
        m.addProperty("activity_id", activity);
        m.addProperty("date", str(trail, "date"));
        m.addProperty("comment", r.text("comment"));
        m.addProperty("schedule_option", option);
        m.addProperty("status", NO_RESCHEDULE.equals(option) ? NO_RESCHEDULE : PENDING);
        s.arr("missed_classes").add(m);
        return Reply.ok(missedJson(s, m));
    }

    private static Reply pendingMissedClasses(RestServer s, Request r) {
        JsonArray data = new JsonArray();
        for (JsonObject m : pending(s, r.userId())) {
            data.add(missedJson(s, m));
        }
        return Reply.ok(data);
    }

    /** Sets what is done about a pending missed class; no_reschedule takes it off the pending list. */
    private static Reply updateMissedClass(RestServer s, Request r) {
        JsonObject m = find(s.arr("missed_classes"), "id", r.text("missed_class_id"));
        if (m == null || m.get("user_id").getAsInt() != r.userId()) {
            return Reply.error(404, "Missed class not found.");
        }
        String option = r.text("schedule_option");
        Errors errors = new Errors();
        if (!PENDING.equals(str(m, "status"))) {
            errors.add("missed_class_id", "This missed class is no longer pending.");
        }
        if (!java.util.Arrays.asList(SCHEDULE_OPTIONS).contains(option)) {
            errors.add("schedule_option", "Unknown schedule option.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        m.addProperty("schedule_option", option);
        m.addProperty("status", NO_RESCHEDULE.equals(option) ? NO_RESCHEDULE : PENDING);
        return Reply.ok(missedJson(s, m));
    }

    /** Make-up slots after today: [{date, times:[{time, classrooms:[{id,name}]}]}]. */
    private static Reply internalDates(RestServer s, Request r) {
        if (pendingFor(s, r.userId(), r.text("activity_id")) == null) {
            return Reply.error(404, "There is no pending missed class for " + r.text("activity_id") + ".");
        }
        Map<String, Map<String, JsonArray>> days = new TreeMap<>();
        for (JsonElement e : s.arr("reposition_slots")) {
            JsonObject slot = e.getAsJsonObject();
            LocalDate day = RestServer.day(str(slot, "date"));
            if (day.isAfter(RestServer.today())) {
                days.computeIfAbsent(day.toString(), d -> new TreeMap<>())
                        .computeIfAbsent(str(slot, "time"), t -> new JsonArray())
                        .add(pick(find(s.arr("classrooms"), "id", str(slot, "classroom_id")), "id", "name"));
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> day : days.entrySet()) {
            JsonArray times = new JsonArray();
            for (Map.Entry<String, JsonArray> time : day.getValue().entrySet()) {
                JsonObject t = new JsonObject();
                t.addProperty("time", time.getKey());
                t.add("classrooms", time.getValue());
                times.add(t);
            }
            JsonObject d = new JsonObject();
            d.addProperty("date", day.getKey());
            d.add("times", times);
            data.add(d);
        }
        return Reply.ok(data);
    }

    /** Days after today open for an external make-up class, as yyyy-MM-dd. */
    private static Reply externalDates(RestServer s, Request r) {
        if (pendingFor(s, r.userId(), r.text("activity_id")) == null) {
            return Reply.error(404, "There is no pending missed class for " + r.text("activity_id") + ".");
        }
        JsonArray data = new JsonArray();
        for (LocalDate day : externalDays(s)) {
            data.add(day.toString());
        }
        return Reply.ok(data);
    }

    private static List<LocalDate> externalDays(RestServer s) {
        List<LocalDate> days = new ArrayList<>();
        for (JsonElement e : s.arr("external_reposition_dates")) {
            LocalDate day = RestServer.day(e.getAsString());
            if (day.isAfter(RestServer.today())) {
                days.add(day);
            }
        }
        days.sort(null);
        return days;
    }

    /**
     * Books a make-up class for a pending missed class: internal (date, hour, classroom_id of an
     * open slot, comment) or external (dates and locations as JSON-array strings, hour_start and
     * hour_limit); the missed class is then no longer pending.
     */
    private static Reply scheduleReposition(RestServer s, Request r) {
        String activity = r.text("activity_id");
        String type = r.text("type");
        JsonObject missed = pendingFor(s, r.userId(), activity);
        Errors errors = new Errors();
        if (missed == null) {
            errors.add("activity_id", "There is no pending missed class for " + activity + ".");
        }
        JsonObject reposition = new JsonObject();
        reposition.addProperty("id", nextId(s.arr("repositions"), "RP"));
        reposition.addProperty("user_id", r.userId());
        reposition.addProperty("type", type);
        reposition.addProperty("missed_class_id", str(missed, "id"));
        reposition.addProperty("activity_id", activity);
        if ("internal".equals(type)) {
            LocalDate date = RestServer.parseDay(r.param("date"));
            String hour = r.text("hour");
            String classroom = r.text("classroom_id");
            boolean open = false;
            for (JsonElement e : s.arr("reposition_slots")) {
                JsonObject slot = e.getAsJsonObject();
                open |= date != null && date.isAfter(RestServer.today()) && RestServer.day(str(slot, "date")).equals(date)
                        && str(slot, "time").equals(hour) && str(slot, "classroom_id").equals(classroom);
            }
            if (date == null) {
                errors.add("date", "The date can't be read.");
            } else if (!open) {
                errors.add("hour", "This time is not available.");
            }
            if (r.text("comment") == null) {
                errors.add("comment", "Fill in the comment.");
            }
            if (open) {
                reposition.addProperty("date", RestServer.iso(date, LocalTime.parse(hour)));
                reposition.addProperty("classroom_id", classroom);
                reposition.addProperty("comment", r.text("comment"));
            }
        } else if ("external".equals(type)) {
            String day = first(r.param("dates"));
            LocalDate date = RestServer.parseDay(day);
            LocalTime start = hour(r.text("hour_start"));
            LocalTime limit = hour(r.text("hour_limit"));
            String location = first(r.param("locations"));
            if (date == null || !externalDays(s).contains(date)) {
                errors.add("dates", "This date is not available.");
            }
            if (start == null) {
                errors.add("hour_start", "The start hour can't be read.");
            }
            if (limit == null || (start != null && !limit.isAfter(start))) {
                errors.add("hour_limit", "The limit hour comes before the start hour.");
            }
            if (location == null || location.trim().isEmpty()) {
                errors.add("locations", "Fill in the location.");
            }
            if (!errors.any()) {
                reposition.addProperty("date", RestServer.iso(date, start));
                reposition.addProperty("hour_limit", limit.toString());
                reposition.addProperty("location", location.trim());
            }
        } else {
            errors.add("type", "The type is internal or external.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        s.arr("repositions").add(reposition);
        missed.addProperty("status", "repositioned");
        return Reply.ok(repositionJson(s, reposition));
    }

    /** The first element of a JSON-array string such as ["2024-05-10"], or null. */
    private static String first(String jsonArray) {
        try {
            JsonArray array = JsonParser.parseString(jsonArray).getAsJsonArray();
            return array.size() == 0 || array.get(0).isJsonNull() ? null : array.get(0).getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalTime hour(String text) {
        try {
            return text == null ? null : LocalTime.parse(text.length() == 4 ? "0" + text : text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject repositionJson(RestServer s, JsonObject rp) {
        JsonObject json = pick(rp, "id", "type", "date", "activity_id");
        boolean internal = "internal".equals(str(rp, "type"));
        JsonObject classroom = internal ? pick(find(s.arr("classrooms"), "id", str(rp, "classroom_id")), "id", "name") : new JsonObject();
        if (!internal) {
            classroom.addProperty("name", str(rp, "location"));
            json.addProperty("hour_limit", str(rp, "hour_limit"));
            json.addProperty("location", str(rp, "location"));
        }
        json.addProperty("classroom_id", internal ? str(rp, "classroom_id") : "");
        json.add("classroom", classroom);
        JsonObject missed = new JsonObject();
        missed.addProperty("id", str(rp, "missed_class_id"));
        missed.addProperty("activity_id", str(rp, "activity_id"));
        json.add("missedClass", missed);
        return json;
    }

    private static Reply repositions(RestServer s, Request r) {
        List<JsonObject> mine = filter(s.arr("repositions"), "user_id", String.valueOf(r.userId()));
        mine.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
        JsonArray data = new JsonArray();
        for (JsonObject rp : mine) {
            data.add(repositionJson(s, rp));
        }
        return Reply.ok(data);
    }

    /** Deletes the caller's make-up class of that class; the missed class is pending again. */
    private static Reply cancelReposition(RestServer s, Request r) {
        for (JsonObject rp : filter(s.arr("repositions"), "user_id", String.valueOf(r.userId()))) {
            if (str(rp, "activity_id").equals(r.text("activity_id"))) {
                s.arr("repositions").remove(rp);
                JsonObject missed = find(s.arr("missed_classes"), "id", str(rp, "missed_class_id"));
                if (missed != null) {
                    missed.addProperty("status", PENDING);
                }
                return Reply.ok(null);
            }
        }
        return Reply.error(404, "Reposition not found.");
    }
}
