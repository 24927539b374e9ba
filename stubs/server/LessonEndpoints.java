/*
 * Stand-in for the course's REST server (the real one can't be had): the learning endpoints —
 * learning trail, lessons with the caller's progress (item states, answers, scores) and the daily
 * videos. Every answer is computed from the server state and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import server.RestServer.Errors;
import server.RestServer.Reply;
import server.RestServer.Request;

import static server.RestServer.find;
import static server.RestServer.nextId;
import static server.RestServer.pick;
import static server.RestServer.str;

final class LessonEndpoints {

    private LessonEndpoints() {}

    static void register(RestServer s) {
        s.route("GET", "learning-trail/student-trail", true, LessonEndpoints::studentTrail);
        s.route("GET", "lesson/view", true, LessonEndpoints::viewLesson);
        s.route("POST", "lesson/finish-item", true, LessonEndpoints::finishItem);
        s.route("POST", "lesson/rate-video", true, LessonEndpoints::rateVideo);
        s.route("POST", "lesson/reply-question", true, LessonEndpoints::replyQuestion);
        s.route("GET", "lesson/exercise-list-score", true, LessonEndpoints::exerciseListScore);
        s.route("POST", "lesson/restart-exercise-list", true, LessonEndpoints::restartExerciseList);
        s.route("GET", "daily/intro", true, LessonEndpoints::dailyIntro);
        s.route("GET", "daily/videos", true, LessonEndpoints::dailyVideos);
    }

    /** Every trail entry of the course, by level order and date: {id, date, level, activity}. */
    private static Reply studentTrail(RestServer s, Request r) {
        List<JsonObject> trail = new ArrayList<>();
        for (JsonElement e : s.arr("learning_trail")) {
            trail.add(e.getAsJsonObject());
        }
        trail.sort((a, b) -> {
            int byLevel = Integer.compare(levelOrder(s, a), levelOrder(s, b));
            return byLevel != 0 ? byLevel : str(a, "date").compareTo(str(b, "date"));
        });
        JsonArray data = new JsonArray();
        for (JsonObject t : trail) {
            JsonObject json = pick(t, "id", "date");
            json.add("level", s.levelJson(str(t, "level_id")));
            json.add("activity", s.activityJson(str(t, "activity_id")));
            data.add(json);
        }
        return Reply.ok(data);
    }

    private static int levelOrder(RestServer s, JsonObject trail) {
        return find(s.arr("levels"), "id", str(trail, "level_id")).get("order").getAsInt();
    }

    /** The lesson of ?level=&activity= with the caller's item states, answers and scores. */
    private static Reply viewLesson(RestServer s, Request r) {
        JsonObject lesson = null;
        for (JsonElement e : s.arr("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "level_id").equals(r.text("level")) && str(l, "activity_id").equals(r.text("activity"))) {
                lesson = l;
            }
        }
        if (lesson == null) {
            return Reply.error(404, "Lesson not found.");
        }
        JsonObject json = pick(lesson, "id");
        json.add("level", s.levelJson(str(lesson, "level_id")));
        json.add("activity", s.activityJson(str(lesson, "activity_id")));
        JsonArray itens = new JsonArray();
        for (JsonElement e : lesson.getAsJsonArray("itens")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject object = item.getAsJsonObject("object");
            JsonObject objectJson = pick(object, "id");
            if (isExerciseList(item)) {
                addScore(objectJson, s, r.userId(), item);
                JsonArray exercises = new JsonArray();
                for (JsonElement x : object.getAsJsonArray("exercise_list")) {
                    JsonObject exercise = x.getAsJsonObject();
                    JsonObject exerciseJson = pick(exercise, "id", "question");
                    if (exercise.has("content")) {
                        exerciseJson.addProperty("content", str(exercise, "content"));
                    }
                    for (String key : new String[]{"image_url", "audio_url"}) {
                        if (exercise.has(key)) {
                            exerciseJson.add(key, s.urlJson(str(exercise, key)));
                        }
                    }
                    JsonArray answers = new JsonArray();
                    for (JsonElement a : exercise.getAsJsonArray("answers")) {
                        answers.add(pick(a.getAsJsonObject(), "id", "description", "is_correct"));
                    }
                    exerciseJson.add("answers", answers);
                    JsonObject response = latestResponse(s, r.userId(), str(exercise, "id"));
                    exerciseJson.add("current_response", response == null ? JsonNull.INSTANCE : responseJson(response));
                    exercises.add(exerciseJson);
                }
                objectJson.add("exercise_list", exercises);
            } else {
                String video = str(object, "video");
                objectJson.addProperty("video_url", s.url("/media/video/" + video + ".m3u8"));
                boolean captions = s.state.getAsJsonObject("videos").getAsJsonObject(video).getAsJsonArray("captions").size() > 0;
                objectJson.add("texttrack_url", captions ? s.urlJson("/media/video/" + video + ".vtt") : JsonNull.INSTANCE);
                objectJson.addProperty("vimeo_id", str(object, "vimeo_id"));
                objectJson.addProperty("topics", str(object, "topics"));
            }
            JsonObject itemJson = pick(item, "id", "object_type");
            JsonObject state = state(s, r.userId(), str(item, "id"));
            itemJson.add("state", state == null ? JsonNull.INSTANCE : stateJson(state));
            itemJson.add("object", objectJson);
            itens.add(itemJson);
        }
        json.add("itens", itens);
        return Reply.ok(json);
    }

    private static boolean isExerciseList(JsonObject item) {
        return str(item, "object_type").endsWith("-exercise-list");
    }

    /** The item of lesson_item_id, or null. */
    private static JsonObject item(RestServer s, String id) {
        for (JsonElement l : s.arr("lessons")) {
            JsonObject item = find(l.getAsJsonObject().getAsJsonArray("itens"), "id", id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject state(RestServer s, int userId, String itemId) {
        for (JsonElement e : s.arr("item_states")) {
            JsonObject state = e.getAsJsonObject();
            if (state.get("user_id").getAsInt() == userId && str(state, "lesson_item_id").equals(itemId)) {
                return state;
            }
        }
        return null;
    }

    /** The caller's state of an item, created (not completed) on first use; id "U<user>-<item>". */
    private static JsonObject ensureState(RestServer s, int userId, String itemId) {
        JsonObject state = state(s, userId, itemId);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("id", "U" + userId + "-" + itemId);
            state.addProperty("user_id", userId);
            state.addProperty("lesson_item_id", itemId);
            state.addProperty("is_completed", 0);
            state.add("rate", JsonNull.INSTANCE);
            s.arr("item_states").add(state);
        }
        return state;
    }

    private static JsonObject stateJson(JsonObject state) {
        return pick(state, "id", "is_completed", "rate");
    }

    /** The caller's latest answer to an exercise, or null. */
    private static JsonObject latestResponse(RestServer s, int userId, String exerciseId) {
        JsonObject latest = null;
        for (JsonElement e : s.arr("responses")) {
            JsonObject response = e.getAsJsonObject();
            if (response.get("user_id").getAsInt() == userId && str(response, "exercise_id").equals(exerciseId)) {
                latest = response;
            }
        }
        return latest;
    }

    private static JsonObject responseJson(JsonObject response) {
        JsonObject json = pick(response, "id");
        json.addProperty("lesson_item_user_id", "U" + str(response, "user_id") + "-" + str(response, "lesson_item_id"));
        for (String key : new String[]{"exercise_id", "answer_id", "is_correct", "is_redone"}) {
            json.add(key, response.get(key));
        }
        return json;
    }

    /** corrects / wrongs = exercises whose latest answer is right / wrong; score = corrects in % of answered. */
    private static JsonObject addScore(JsonObject json, RestServer s, int userId, JsonObject item) {
        int corrects = 0;
        int wrongs = 0;
        for (JsonElement x : item.getAsJsonObject("object").getAsJsonArray("exercise_list")) {
            JsonObject response = latestResponse(s, userId, str(x.getAsJsonObject(), "id"));
            if (response != null) {
                if (response.get("is_correct").getAsInt() == 1) {
                    corrects++;
                } else {
                    wrongs++;
                }
            }
        }
        json.addProperty("score", corrects + wrongs == 0 ? 0.0 : Math.round(10000.0 * corrects / (corrects + wrongs)) / 100.0);
        json.addProperty("corrects", corrects);
        json.addProperty("wrongs", wrongs);
        return json;
    }

    private static Reply finishItem(RestServer s, Request r) {
        JsonObject item = item(s, r.text("lesson_item_id"));
        if (item == null) {
            return Reply.error(404, "Lesson item not found.");
        }
        JsonObject state = ensureState(s, r.userId(), str(item, "id"));
        state.addProperty("is_completed", 1);
        return Reply.ok(stateJson(state));
    }

    private static Reply rateVideo(RestServer s, Request r) {
        JsonObject item = item(s, r.text("lesson_item_id"));
        if (item == null) {
            return Reply.error(404, "Lesson item not found.");
        }
        int rate;
        try {
            rate = Integer.parseInt(r.text("rate"));
        } catch (RuntimeException e) {
            rate = -1;
        }
        if (rate < 0 || rate > 5) {
            return Reply.fieldErrors(new Errors().add("rate", "Rate must be between 0 and 5."));
        }
        JsonObject state = ensureState(s, r.userId(), str(item, "id"));
        state.addProperty("rate", rate);
        return Reply.ok(stateJson(state));
    }

    /**
     * Grades the answer against the stored key and records it (is_redone=1 when the exercise was
     * answered before); once every exercise of the list has an answer the item is completed.
     */
    private static Reply replyQuestion(RestServer s, Request r) {
        JsonObject item = item(s, r.text("lesson_item_id"));
        if (item == null || !isExerciseList(item)) {
            return Reply.error(404, "Exercise list not found.");
        }
        JsonArray exercises = item.getAsJsonObject("object").getAsJsonArray("exercise_list");
        JsonObject exercise = find(exercises, "id", r.text("exercise_id"));
        JsonObject answer = exercise == null ? null : find(exercise.getAsJsonArray("answers"), "id", r.text("answer_id"));
        Errors errors = new Errors();
        if (exercise == null) {
            errors.add("exercise_id", "The exercise is not in this list.");
        } else if (r.text("answer_id") == null) {
            errors.add("answer_id", "Pick an answer.");
        } else if (answer == null) {
            errors.add("answer_id", "The answer is not an option of this exercise.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        int userId = r.userId();
        JsonObject state = ensureState(s, userId, str(item, "id"));
        JsonObject response = new JsonObject();
        response.addProperty("id", nextId(s.arr("responses"), "R"));
        response.addProperty("user_id", userId);
        response.addProperty("lesson_item_id", str(item, "id"));
        response.addProperty("exercise_id", str(exercise, "id"));
        response.addProperty("answer_id", str(answer, "id"));
        response.addProperty("is_correct", answer.get("is_correct").getAsInt() == 1 ? 1 : 0);
        response.addProperty("is_redone", latestResponse(s, userId, str(exercise, "id")) != null ? 1 : 0);
        response.addProperty("created_at", RestServer.iso(RestServer.now()));
        s.arr("responses").add(response);

        boolean all = true;
        for (JsonElement x : exercises) {
            all &= latestResponse(s, userId, str(x.getAsJsonObject(), "id")) != null;
        }
        if (all) {
            state.addProperty("is_completed", 1);
        }
        return Reply.ok(responseJson(response));
    }

    private static Reply exerciseListScore(RestServer s, Request r) {
        JsonObject item = item(s, r.text("lesson_item_id"));
        if (item == null || !isExerciseList(item)) {
            return Reply.error(404, "Exercise list not found.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("lesson_item_id", str(item, "id"));
        return Reply.ok(addScore(data, s, r.userId(), item));
    }

    /** Drops the caller's answers to the list and marks the item not completed. */
    private static Reply restartExerciseList(RestServer s, Request r) {
        JsonObject item = item(s, r.text("lesson_item_id"));
        if (item == null || !isExerciseList(item)) {
            return Reply.error(404, "Exercise list not found.");
        }
        for (Iterator<JsonElement> it = s.arr("responses").iterator(); it.hasNext(); ) {
            JsonObject response = it.next().getAsJsonObject();
            if (response.get("user_id").getAsInt() == r.userId() && str(response, "lesson_item_id").equals(str(item, "id"))) {
                it.remove();
            }
        }
        JsonObject state = ensureState(s, r.userId(), str(item, "id"));
        state.addProperty("is_completed", 0);
        return Reply.ok(stateJson(state));
    }

    private static Reply dailyIntro(RestServer s, Request r) {
        JsonObject daily = s.state.getAsJsonObject("daily");
        JsonObject intro = daily.getAsJsonObject("intro");
        JsonObject introJson = pick(intro, "vimeo_id");
        introJson.add("thumb", s.urlJson(str(intro, "thumb")));
        introJson.add("hls", hls(s, str(intro, "video")));
        JsonObject data = new JsonObject();
        data.add("intro", introJson);
        data.add("levels", daily.getAsJsonArray("levels").deepCopy());
        return Reply.ok(data);
    }

    /**
     * The daily videos published by today, newest first, of ?level= (slug or title, any case;
     * all levels when left out), between ?first= and ?last= (yyyy-MM-dd, inclusive) when sent.
     */
    private static Reply dailyVideos(RestServer s, Request r) {
        String level = r.text("level");
        LocalDate first = RestServer.parseDay(r.text("first"));
        LocalDate last = RestServer.parseDay(r.text("last"));
        Errors errors = new Errors();
        if (r.text("first") != null && first == null) {
            errors.add("first", "First date must be yyyy-MM-dd.");
        }
        if (r.text("last") != null && last == null) {
            errors.add("last", "Last date must be yyyy-MM-dd.");
        }
        if (errors.any()) {
            return Reply.fieldErrors(errors);
        }
        JsonObject daily = s.state.getAsJsonObject("daily");
        String slug = null;
        if (level != null) {
            for (JsonElement l : daily.getAsJsonArray("levels")) {
                if (level.equalsIgnoreCase(str(l.getAsJsonObject(), "slug")) || level.equalsIgnoreCase(str(l.getAsJsonObject(), "title"))) {
                    slug = str(l.getAsJsonObject(), "slug");
                }
            }
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement e : daily.getAsJsonArray("videos")) {
            JsonObject video = e.getAsJsonObject();
            LocalDate day = RestServer.day(str(video, "date"));
            if ((level == null || str(video, "level").equals(slug)) && !day.isAfter(RestServer.today())
                    && (first == null || !day.isBefore(first)) && (last == null || !day.isAfter(last))) {
                videos.add(video);
            }
        }
        videos.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
        JsonArray data = new JsonArray();
        for (JsonObject video : videos) {
            JsonObject json = pick(video, "vimeo_id", "title");
            json.addProperty("date", RestServer.day(str(video, "date")).toString());
            json.add("thumb", s.urlJson(str(video, "thumb")));
            json.add("hls", hls(s, str(video, "video")));
            data.add(json);
        }
        return Reply.ok(data);
    }

    /** The HLS rendition of a video: the link to its playlist, the one key the app reads. */
    private static JsonObject hls(RestServer s, String video) {
        JsonObject json = new JsonObject();
        json.addProperty("link", s.url("/media/video/" + video + ".m3u8"));
        return json;
    }
}
