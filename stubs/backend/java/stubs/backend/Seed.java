// Part of the stand-in for the app's backend: turns seed.json into the live state (times resolved from the start time).
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds the state from the seed: relative times become epoch milliseconds, time slots are expanded
 * to one-hour rows, lessons get their location text and payment, comments are stored URL-encoded.
 */
final class Seed {

    private Seed() {
    }

    static JSONObject resolve(JSONObject seed, long now) {
        long nowMinute = now / StubBackend.MINUTE * StubBackend.MINUTE;
        JSONObject state = new JSONObject(true);
        state.put("rules", seed.getJSONObject("rules"));
        state.put("teacher", seed.getJSONObject("teacher"));
        state.put("courses", seed.getJSONArray("courses"));

        JSONObject slotSeed = seed.getJSONObject("timeSlots");
        int firstHour = slotSeed.getIntValue("firstHour");
        int lastHour = slotSeed.getIntValue("lastHour");
        JSONArray slots = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            JSONArray ranges = slotSeed.getJSONObject("available").getJSONArray(String.valueOf(day));
            for (int hour = firstHour; hour < lastHour; hour++) {
                boolean available = false;
                for (int i = 0; ranges != null && i < ranges.size(); i++) {
                    JSONArray range = ranges.getJSONArray(i);
                    available |= hour >= range.getIntValue(0) && hour < range.getIntValue(1);
                }
                slots.add(StubBackend.obj("id", (day - 1) * (lastHour - firstHour) + (hour - firstHour) + 1,
                        "dayOfWeek", day, "hourOfDayStart", hour, "hourOfDayEnd", hour + 1, "isAvailable", available));
            }
        }
        state.put("timeSlots", slots);
        state.put("timeSlotHours", StubBackend.obj("firstHour", firstHour, "lastHour", lastHour));

        state.put("account", seed.getJSONObject("account"));
        JSONArray log = new JSONArray();
        for (Object o : seed.getJSONArray("accountLog")) {
            JSONObject row = (JSONObject) o;
            log.add(StubBackend.obj("id", row.getIntValue("id"), "tradingType", row.getString("tradingType"),
                    "transPrice", row.getIntValue("transPrice"), "name", row.getString("name"),
                    "createdDate", at(row.getJSONObject("at"), nowMinute)));
        }
        state.put("accountLog", log);
        state.put("students", seed.getJSONArray("students"));
        state.put("locations", seed.getJSONObject("locations"));

        JSONArray lessons = new JSONArray();
        for (Object o : seed.getJSONArray("lessons")) {
            JSONObject l = (JSONObject) o;
            int status = l.getIntValue("status");
            long start = at(l.getJSONObject("start"), nowMinute);
            long end = start + l.getIntValue("minutes") * StubBackend.MINUTE;
            int teacherStudentId = l.getIntValue("teacherStudentId");
            int price = 0;
            for (Object s : seed.getJSONArray("students")) {
                if (((JSONObject) s).getIntValue("teacherStudentId") == teacherStudentId) {
                    price = ((JSONObject) s).getIntValue("lessonPrice");
                }
            }
            long districtId = l.getLongValue("districtId");
            JSONObject lesson = newLesson(l.getIntValue("id"), teacherStudentId, status, l.getString("type"), start, end,
                    districtId, locationName(seed.getJSONObject("locations"), districtId),
                    (int) (price * (end - start) / StubBackend.HOUR));
            lesson.put("purpose", l.getString("purpose"));
            if (status == StubBackend.IN_CLASS || status == StubBackend.FINISHED) {
                lesson.put("actualStartTime", l.containsKey("actualStart") ? at(l.getJSONObject("actualStart"), nowMinute) : start);
            }
            if (status == StubBackend.FINISHED) {
                lesson.put("actualEndTime", l.containsKey("actualEnd") ? at(l.getJSONObject("actualEnd"), nowMinute) : end);
            }
            lesson.put("teacherComment", encodeOrEmpty(l.getString("teacherComment")));
            lesson.put("userRating", l.getIntValue("userRating"));
            lesson.put("userComment", encodeOrEmpty(l.getString("userComment")));
            lesson.put("cancelReason", encodeOrEmpty(l.getString("cancelReason")));
            lesson.put("paid", l.getBooleanValue("paid"));
            if (l.containsKey("assistant")) {
                lesson.put("assistant", l.getJSONObject("assistant"));
            }
            if (l.containsKey("appeal")) {
                lesson.put("appealed", true);
                lesson.put("appealCreatedTime", lesson.getLongValue("actualEndTime")
                        + l.getJSONObject("appeal").getIntValue("minutesAfterEnd") * StubBackend.MINUTE);
            }
            lessons.add(lesson);
        }
        state.put("lessons", lessons);
        state.put("tickets", new JSONObject(true));
        state.put("verifyCodes", new JSONObject(true));
        return state;
    }

    static JSONObject newLesson(int id, int teacherStudentId, int status, String type, long start, long end,
            long districtId, String location, int payment) {
        return StubBackend.obj("id", id, "teacherStudentId", teacherStudentId, "status", status, "type", type,
                "scheduledStartTime", start, "scheduledEndTime", end, "actualStartTime", 0L, "actualEndTime", 0L,
                "districtId", districtId, "location", location, "payment", payment,
                "teacherComment", "", "userRating", 0, "userComment", "", "cancelReason", "",
                "paid", false, "appealed", false, "appealCreatedTime", 0L);
    }

    private static String encodeOrEmpty(String text) {
        return text == null ? "" : StubBackend.encode(text);
    }

    /** {minutesFromNow} from the current minute, or {dayOffset, hour, minute} from today's midnight. */
    static long at(JSONObject spec, long nowMinute) {
        if (spec.containsKey("minutesFromNow")) {
            return nowMinute + spec.getLongValue("minutesFromNow") * StubBackend.MINUTE;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMinute);
        c.setTimeInMillis(midnight(c, spec.getIntValue("dayOffset")));
        c.set(Calendar.HOUR_OF_DAY, spec.getIntValue("hour"));
        c.set(Calendar.MINUTE, spec.getIntValue("minute"));
        return c.getTimeInMillis();
    }

    /** Local midnight of the given day plus a number of days. */
    static long midnight(Calendar day, int addDays) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, addDays);
        return c.getTimeInMillis();
    }

    static JSONArray sortedByStart(JSONArray lessons) {
        JSONArray sorted = new JSONArray(new ArrayList<Object>(lessons));
        sorted.sort((a, b) -> Long.compare(((JSONObject) a).getLongValue("scheduledStartTime"),
                ((JSONObject) b).getLongValue("scheduledStartTime")));
        return sorted;
    }

    /** Text of a district ("北京市海淀区") or of a school ("人大附中 中关村大街37号"); null if unknown. */
    static String locationName(JSONObject locations, long id) {
        for (Object o : locations.getJSONArray("available")) {
            JSONObject district = (JSONObject) o;
            if (district.getLongValue("id") == id) {
                return district.getString("parentName") + district.getString("name");
            }
            for (Object c : district.getJSONArray("children")) {
                JSONObject school = (JSONObject) c;
                if (school.getLongValue("id") == id) {
                    return school.getString("schoolName") + " " + school.getString("schoolLocation");
                }
            }
        }
        return null;
    }
}
