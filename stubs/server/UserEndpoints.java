/*
 * Stand-in for the course's REST server (the real one can't be had): the account endpoints —
 * login, signup, forgot, dashboard, profile, password, notifications, push token and teacher
 * rating. Every answer is computed from the server state and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.RestServer.Errors;
import server.RestServer.Reply;
import server.RestServer.Request;

import static server.RestServer.filter;
import static server.RestServer.find;
import static server.RestServer.nextId;
import static server.RestServer.pick;
import static server.RestServer.str;

/**
 * Serves the account routes over the shared server state. register binds twelve paths, and all but
 * login, signup and forgot are flagged to need a session. For those flagged routes, RestServer
 * runs the handler under its lock after resolving r.user from the Authorization key. Handlers
 * collect problems in Errors and answer 422 before touching anything; those that write then change
 * the state objects in place and reply through the ok envelope. login adds the sessions entry that
 * maps a fresh key to the user id, and that key is what the guarded routes later resolve to a
 * user. userJson builds the user shape returned by login, find-profile and update-profile.
 */
final class UserEndpoints {

    private static final int MIN_PASSWORD = 6;

    private UserEndpoints() {}

    static void register(RestServer s) {
        s.route("POST", "user/login", false, UserEndpoints::login);
        s.route("POST", "signup", false, UserEndpoints::signup);
        s.route("POST", "user/forgot", false, UserEndpoints::forgot);
        s.route("GET", "user/dashboard", true, UserEndpoints::dashboard);
        s.route("GET", "user/find-profile", true, (srv, r) -> Reply.ok(userJson(srv, r.user, r.authKey)));
        s.route("POST", "user/update-profile", true, UserEndpoints::updateProfile);
        s.route("POST", "user/update-profile-picture", true, UserEndpoints::updateProfilePicture);
        s.route("POST", "user/change-password", true, UserEndpoints::changePassword);
        s.route("GET", "notification/list", true, UserEndpoints::notifications);
        s.route("POST", "notification/mark-as-read", true, UserEndpoints::markAsRead);
        s.route("POST", "notification/register-token", true, UserEndpoints::registerToken);
        s.route("POST", "teacher/rate", true, UserEndpoints::rateTeacher);
    }

    /** Checks the password; an unlocked user gets a new auth key, a locked one only is_locked. */
    private static Reply login(RestServer s, Request r) {
        String login = r.text("login");
        String password = r.param("password");
        Errors errors = new Errors();
        if (login == null) {
            errors.add("login", "Fill in the login.");
        }
        if (password == null || password.isEmpty()) {
            errors.add("password", "Fill in the password.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        JsonObject user = null;
        for (JsonElement e : s.arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (login.equalsIgnoreCase(str(u, "username")) || login.equalsIgnoreCase(str(u, "email"))) {
                user = u;
                break;
            }
        }
        if (user == null || !password.equals(str(user, "password"))) {
            return Reply.fieldErrors(errors.add("password", "The username or the password is wrong."));
        }
        boolean locked = user.get("is_locked").getAsBoolean();
        String key = null;
        if (!locked) {
            key = s.newAuthKey();
            s.state.getAsJsonObject("sessions").addProperty(key, user.get("id").getAsInt());
        }
        JsonObject data = userJson(s, user, key);
        if (key != null) {
            data.addProperty("auth_key", key);
        }
        data.addProperty("is_locked", locked);
        return Reply.ok(data);
    }

    /** Records a pending account (activated by e-mail) for a CPF and e-mail not yet in use. */
    private static Reply signup(RestServer s, Request r) {
        String cpf = r.param("cpf") == null ? "" : r.param("cpf").replaceAll("\\D", "");
        String email = r.text("email");
        String card = r.text("StudentCard");
        Errors errors = new Errors();
        if (cpf.isEmpty()) {
            errors.add("cpf", "Fill in the CPF.");
        } else if (cpf.length() != 11) {
            errors.add("cpf", "A CPF has 11 digits.");
        } else if (find(s.arr("users"), "cpf", cpf) != null || find(s.arr("signups"), "cpf", cpf) != null) {
            errors.add("cpf", "A student with this CPF exists already.");
        }
        if (email == null) {
            errors.add("email", "Fill in the e-mail address.");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("email", "E-mail is not a valid email address.");
        } else if (userByEmail(s, email) != null || find(s.arr("signups"), "email", email.toLowerCase(Locale.ROOT)) != null) {
            errors.add("email", "A student with this e-mail address exists already.");
        }
        if (card == null) {
            errors.add("StudentCard", "Fill in the student card.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        JsonObject signup = new JsonObject();
        signup.addProperty("id", nextId(s.arr("signups"), "S"));
        signup.addProperty("cpf", cpf);
        signup.addProperty("email", email.toLowerCase(Locale.ROOT));
        signup.addProperty("student_card", card);
        signup.addProperty("country", r.text("country"));
        signup.addProperty("status", "awaiting-activation");
        signup.addProperty("created_at", RestServer.iso(RestServer.now()));
        s.arr("signups").add(signup);
        return Reply.ok(null);
    }

    /** Records a password reset request for a known e-mail. */
    private static Reply forgot(RestServer s, Request r) {
        String email = r.text("email");
        JsonObject user = email == null ? null : userByEmail(s, email);
        if (user == null) {
            return Reply.fieldErrors(new Errors().add("email", email == null ? "Fill in the e-mail address." : "No student has this e-mail address."));
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("user_id", user.get("id").getAsInt());
        reset.addProperty("email", str(user, "email"));
        reset.addProperty("created_at", RestServer.iso(RestServer.now()));
        s.arr("password_resets").add(reset);
        return Reply.ok(null);
    }

    private static JsonObject userByEmail(RestServer s, String email) {
        for (JsonElement e : s.arr("users")) {
            if (email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Photo and lock flag, unread count, the next class of the trail, pending rating, latest missed class. */
    private static Reply dashboard(RestServer s, Request r) {
        JsonObject profile = new JsonObject();
        profile.add("profile_photo", s.urlJson(str(r.user.getAsJsonObject("profile"), "profile_photo")));
        profile.addProperty("is_locked", r.user.get("is_locked").getAsBoolean());
        JsonObject data = new JsonObject();
        data.add("profile", profile);
        data.addProperty("unreadNotifications", unread(s, r.userId()));
        data.add("nextClass", ClassEndpoints.nextClass(s, r.user));
        JsonObject rating = find(s.arr("teacher_ratings"), "user_id", String.valueOf(r.userId()));
        data.add("ratingTeacher", rating == null ? JsonNull.INSTANCE : ratingJson(s, rating));
        data.add("missedClass", ClassEndpoints.latestMissedClass(s, r.userId()));
        return Reply.ok(data);
    }

    /** A user as the app stores it (Realm User with profile, level, teacher, classroom). */
    static JsonObject userJson(RestServer s, JsonObject user, String authKey) {
        int id = user.get("id").getAsInt();
        JsonObject json = pick(user, "id", "username", "email", "type", "code");
        json.addProperty("notifications_count", unread(s, id));
        json.addProperty("token_sent", authKey != null && find(s.arr("device_tokens"), "auth_key", authKey) != null);

        JsonObject stored = user.getAsJsonObject("profile");
        JsonObject profile = new JsonObject();
        profile.addProperty("user_id", id);
        for (String key : new String[]{"name", "lastname", "gender", "birthdate"}) {
            profile.add(key, stored.has(key) ? stored.get(key) : JsonNull.INSTANCE);
        }
        profile.add("profile_photo", s.urlJson(str(stored, "profile_photo")));
        json.add("profile", profile);

        JsonObject level = user.getAsJsonObject("level");
        if (level == null) {
            json.add("level", JsonNull.INSTANCE);
        } else {
            JsonObject userLevel = pick(level, "id", "startdate", "enddate");
            userLevel.add("level", s.levelJson(str(level, "level_id")));
            json.add("level", userLevel);
        }
        String teacher = str(user, "teacher_id");
        json.add("teacher", teacher == null ? JsonNull.INSTANCE : teacherJson(s, teacher));
        JsonObject classroom = find(s.arr("classrooms"), "id", str(user, "classroom_id"));
        json.add("classroom", classroom == null ? JsonNull.INSTANCE : pick(classroom, "id", "name"));
        return json;
    }

    static JsonObject teacherJson(RestServer s, String id) {
        JsonObject teacher = find(s.arr("teachers"), "id", id);
        JsonObject json = pick(teacher, "id", "name");
        json.addProperty("score", Math.round(teacher.get("score").getAsDouble() * 10) / 10.0);
        json.add("image_url", s.urlJson(str(teacher, "image_url")));
        return json;
    }

    /** A pending rating: its reference is the rated class and the day it took place. */
    private static JsonObject ratingJson(RestServer s, JsonObject rating) {
        JsonObject json = pick(rating, "id");
        JsonObject trail = find(s.arr("learning_trail"), "id", str(rating, "trail_id"));
        json.addProperty("reference", str(trail, "activity_id") + " - "
                + RestServer.day(str(trail, "date")).format(DateTimeFormatter.ofPattern("dd/MM")));
        json.add("teacher", teacherJson(s, str(rating, "teacher_id")));
        JsonArray options = new JsonArray();
        for (JsonElement option : rating.getAsJsonArray("options")) {
            options.add(pick(option.getAsJsonObject(), "id", "option", "description"));
        }
        json.add("ratingOption", options);
        return json;
    }

    private static int unread(RestServer s, int userId) {
        int count = 0;
        for (JsonObject n : filter(s.arr("notifications"), "user_id", String.valueOf(userId))) {
            if (!n.get("is_read").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    /** Changes the fields sent (a field left out keeps its value). */
    private static Reply updateProfile(RestServer s, Request r) {
        Errors errors = new Errors();
        for (String field : new String[]{"name", "lastname"}) {
            if (r.param(field) != null && r.text(field) == null) {
                errors.add(field, "Fill in the " + (field.equals("name") ? "name" : "last name") + ".");
            }
        }
        String gender = r.text("gender");
        if (r.param("gender") != null && !"F".equals(gender) && !"M".equals(gender)) {
            errors.add("gender", "Gender must be F or M.");
        }
        LocalDate birthdate = r.param("birthdate") == null ? null : parseBirthdate(r.param("birthdate"));
        if (r.param("birthdate") != null && birthdate == null) {
            errors.add("birthdate", "The birthdate can't be read.");
        } else if (birthdate != null && !birthdate.isBefore(RestServer.today())) {
            errors.add("birthdate", "The birthdate lies in the future.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        JsonObject profile = r.user.getAsJsonObject("profile");
        for (String field : new String[]{"name", "lastname", "gender"}) {
            if (r.param(field) != null) {
                profile.addProperty(field, r.text(field));
            }
        }
        if (birthdate != null) {
            profile.addProperty("birthdate", RestServer.iso(birthdate.atStartOfDay(ZoneOffset.UTC).toInstant()));
        }
        return Reply.ok(userJson(s, r.user, r.authKey));
    }

    /** yyyy-MM-dd, dd/MM/yyyy or an ISO instant. */
    private static LocalDate parseBirthdate(String text) {
        String t = text.trim();
        LocalDate day = RestServer.parseDay(t);
        if (day != null) {
            return day;
        }
        try {
            return LocalDate.parse(t, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        } catch (RuntimeException e) {
            // next format
        }
        try {
            return Instant.parse(t).atZone(ZoneOffset.UTC).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stores the uploaded profile_photo part and points the profile at the URL that serves it. */
    private static Reply updateProfilePicture(RestServer s, Request r) {
        Media.Blob file = r.files.get("profile_photo");
        if (file == null || file.bytes.length == 0) {
            return Reply.fieldErrors(new Errors().add("profile_photo", "Send a picture file."));
        }
        String extension = file.name == null ? "" : file.name.replaceAll("^.*\\.", "").toLowerCase(Locale.ROOT);
        if (!extension.matches("[a-z0-9]{1,5}") || extension.equals(file.name)) {
            extension = "jpg";
        }
        String name = "avatar-" + r.userId() + "-" + (s.uploads.size() + 1) + "." + extension;
        s.uploads.put(name, new Media.Blob(name, Media.contentType(name, file.type), file.bytes));
        r.user.getAsJsonObject("profile").addProperty("profile_photo", "/media/upload/" + name);
        JsonObject data = new JsonObject();
        data.add("profile_photo", s.urlJson("/media/upload/" + name));
        return Reply.ok(data);
    }

    /** Checks the current password, the new one's length and the confirmation. */
    private static Reply changePassword(RestServer s, Request r) {
        String current = r.param("current_password");
        String password = r.param("new_password");
        String confirm = r.param("confirm_password");
        Errors errors = new Errors();
        if (current == null || current.isEmpty()) {
            errors.add("current_password", "Fill in the current password.");
        } else if (!current.equals(str(r.user, "password"))) {
            errors.add("current_password", "Current password is incorrect.");
        }
        if (password == null || password.isEmpty()) {
            errors.add("new_password", "Fill in the new password.");
        } else if (password.length() < MIN_PASSWORD) {
            errors.add("new_password", "The new password needs " + MIN_PASSWORD + " characters or more.");
        }
        if (confirm == null || confirm.isEmpty()) {
            errors.add("confirm_password", "Repeat the new password.");
        } else if (!confirm.equals(password)) {
            errors.add("confirm_password", "The new password and its repetition differ.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        r.user.addProperty("password", password);
        return Reply.ok(null);
    }

    /** The caller's notifications, newest first. */
    private static Reply notifications(RestServer s, Request r) {
        List<JsonObject> mine = filter(s.arr("notifications"), "user_id", String.valueOf(r.userId()));
        mine.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
        JsonArray data = new JsonArray();
        for (JsonObject n : mine) {
            data.add(notificationJson(n));
        }
        return Reply.ok(data);
    }

    private static JsonObject notificationJson(JsonObject n) {
        return pick(n, "id", "type", "title", "message", "is_read", "created_at");
    }

    private static Reply markAsRead(RestServer s, Request r) {
        JsonObject n = find(s.arr("notifications"), "id", r.text("id"));
        if (n == null || n.get("user_id").getAsInt() != r.userId()) {
            return Reply.error(404, "Notification not found.");
        }
        n.addProperty("is_read", true);
        return Reply.ok(notificationJson(n));
    }

    /** Keeps the push token of the caller's device (one per device id, else per session). */
    private static Reply registerToken(RestServer s, Request r) {
        String token = r.text("token");
        if (token == null) {
            return Reply.fieldErrors(new Errors().add("token", "Fill in the token."));
        }
        String device = r.text("device_id");
        for (Iterator<JsonElement> it = s.arr("device_tokens").iterator(); it.hasNext(); ) {
            JsonObject t = it.next().getAsJsonObject();
            if (device != null ? device.equals(str(t, "device_id")) : r.authKey.equals(str(t, "auth_key"))) {
                it.remove();
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", r.userId());
        entry.addProperty("device_id", device);
        entry.addProperty("platform", r.text("platform"));
        entry.addProperty("token", token);
        entry.addProperty("auth_key", r.authKey);
        s.arr("device_tokens").add(entry);
        return Reply.ok(null);
    }

    /**
     * Body {"id":rating,"options":[{"id":option,"value":0..5},..]} with every option of the
     * caller's pending rating: stores it, drops the pending rating and adds it to the teacher's score.
     */
    private static Reply rateTeacher(RestServer s, Request r) {
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : new JsonObject();
        JsonObject rating = find(s.arr("teacher_ratings"), "id", str(body, "id"));
        if (rating == null || rating.get("user_id").getAsInt() != r.userId()) {
            return Reply.error(404, "Rating not found.");
        }
        Map<String, Integer> values = new LinkedHashMap<>();
        Errors errors = new Errors();
        JsonArray sent = body.has("options") && body.get("options").isJsonArray() ? body.getAsJsonArray("options") : new JsonArray();
        for (JsonElement e : sent) {
            JsonObject option = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = str(option, "id");
            if (find(rating.getAsJsonArray("options"), "id", id) == null) {
                errors.add("options", "Unknown option " + id + ".");
            } else {
                int value;
                try {
                    value = option.get("value").getAsInt();
                } catch (RuntimeException ex) {
                    value = -1;
                }
                if (value < 0 || value > 5) {
                    errors.add("options", "The value of " + id + " must be between 0 and 5.");
                }
                values.put(id, value);
            }
        }
        for (JsonElement option : rating.getAsJsonArray("options")) {
            if (!values.containsKey(str(option.getAsJsonObject(), "id"))) {
                errors.add("options", "Every option must be rated.");
            }
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        JsonObject done = pick(rating, "id", "user_id", "trail_id", "teacher_id");
        JsonArray given = new JsonArray();
        double sum = 0;
        for (Map.Entry<String, Integer> v : values.entrySet()) {
            JsonObject option = new JsonObject();
            option.addProperty("id", v.getKey());
            option.addProperty("value", v.getValue());
            given.add(option);
            sum += v.getValue();
        }
        done.add("options", given);
        done.addProperty("created_at", RestServer.iso(RestServer.now()));
        s.arr("ratings_done").add(done);
        s.arr("teacher_ratings").remove(rating);

        JsonObject teacher = find(s.arr("teachers"), "id", str(rating, "teacher_id"));
        int votes = teacher.has("votes") ? teacher.get("votes").getAsInt() : 0;
        teacher.addProperty("score", (teacher.get("score").getAsDouble() * votes + sum / values.size()) / (votes + 1));
        teacher.addProperty("votes", votes + 1);

        JsonObject data = pick(rating, "id");
        data.add("teacher", teacherJson(s, str(rating, "teacher_id")));
        return Reply.ok(data);
    }
}
