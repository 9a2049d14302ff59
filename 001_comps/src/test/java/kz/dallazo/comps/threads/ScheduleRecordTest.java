/*
 * Checks how ScheduleRecord turns settings into schedule times, with a clock fixed at 10:07:42 on
 * 15 January 2024 so each expected time can be traced by hand. Settings come from a map-backed
 * preferences object under the prefix p. The tests cover fixed-rate and fixed-delay periods, cron
 * schedules and their fallback, start types, and breaks.
 */
package kz.dallazo.comps.threads;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kz.dallazo.comps.utils.ExtendedPreferencesJndi;

class ScheduleRecordTest {

    /** Preferences from a map; the typed getters of ExtendedPreferencesJndi read through get(). */
    static class MapPrefs extends ExtendedPreferencesJndi {
        /**
         * Any key missing from the map returns the default the caller passes, so an unset setting
         * behaves as if it were absent.
         */
        final Map<String, String> map = new HashMap<>();

        MapPrefs(String... keyValues) {
            // Takes key and value pairs in turn, so the count of arguments must be even.
            for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        }

        @Override
        public synchronized String get(String key, String defaultValue) {
            return map.getOrDefault(key, defaultValue);
        }
    }

    static final long NOW = at("2024-01-15T10:07:42");

    static long at(String localDateTime) {
        // Turns a local date-time into epoch milliseconds in the default zone, the same conversion
        // used for NOW.
        return LocalDateTime.parse(localDateTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A record of prefix "p" loaded from the given "schedule.*" settings, its clock fixed at NOW. */
    static ScheduleRecord record(String... keyValues) {
        MapPrefs prefs = new MapPrefs();
        // Each key gets the prefix p. because the record below is created with prefix p.
        for (int i = 0; i < keyValues.length; i += 2) prefs.map.put("p." + keyValues[i], keyValues[i + 1]);
        // work does nothing and currentTimeMillis returns NOW, so the schedule times never depend
        // on the real clock.
        ScheduleRecord r = new ScheduleRecord("p") {
            @Override
            protected void work() {
            }

            @Override
            protected long currentTimeMillis() {
                return NOW;
            }
        };
        // The settings are read from prefs here, before the record is returned and used.
        r.loadProps(prefs);
        return r;
    }

    static void assertFirst(String expected, String... keyValues) {
        // The setting pairs, joined by spaces, form the failure message.
        assertEquals(at(expected), record(keyValues).calculateFirstScheduleTime(), String.join(" ", keyValues));
    }

    @Test
    void fixedRateKeepsGridFromFirstStart() {
        ScheduleRecord r = record("schedule.period", "MINUTES_15", "schedule.start.type", "ROUND_5_MIN");
        // MINUTES_15 is 15 × 60 000 = 900 000 ms.
        assertEquals(900000, r.getPeriod());
        // ROUND_5_MIN takes the next whole five minutes after 10:07:42, which is 10:10.
        assertEquals(at("2024-01-15T10:10:00"), r.calculateFirstScheduleTime());
        // Fixed rate keeps the grid 10:10, 10:25, 10:40, 10:55, so after 10:41 the next slot is
        // 10:55, not 10:56.
        assertEquals(at("2024-01-15T10:55:00"), r.calculateNextScheduleTime(at("2024-01-15T10:41:00")));
        assertEquals(at("2024-01-15T11:10:00"), r.calculateNextScheduleTime(at("2024-01-15T10:55:00")));
        // With no switched.on setting, the record is on.
        assertTrue(r.isSwitchedOn());
    }

    @Test
    void fixedDelayCronAndCustomPeriod() {
        ScheduleRecord r = record("schedule.type", "FIXED_DELAY", "schedule.period", "MINUTES_5");
        // With no start type, the first run is NOW itself.
        assertEquals(NOW, r.calculateFirstScheduleTime());
        // Fixed delay counts the period from the given time: 10:36 + 5 minutes = 10:41.
        assertEquals(at("2024-01-15T10:41:00"), r.calculateNextScheduleTime(at("2024-01-15T10:36:00")));

        r = record("schedule.type", "FIXED_DELAY", "schedule.period", "CUSTOM", "schedule.custom.period", "7000");
        assertEquals(7000, r.getPeriod());
        assertEquals(NOW + 7000, r.calculateNextScheduleTime(NOW));
        // CUSTOM without schedule.custom.period gives 60 000 ms, one minute.
        assertEquals(60000, record("schedule.period", "CUSTOM").getPeriod());

        r = record("schedule.type", "CRON", "schedule.cron", "*/20 * * * *");
        assertEquals(at("2024-01-15T10:20:00"), r.calculateFirstScheduleTime());
        assertEquals(at("2024-01-15T10:40:00"), r.calculateNextScheduleTime(at("2024-01-15T10:20:00")));
        // a bad expression falls back to "0 20 * * *"; CRON with no expression uses it too
        assertFirst("2024-01-15T20:00:00", "schedule.type", "CRON", "schedule.cron", "*/20 * *");
        assertFirst("2024-01-15T20:00:00", "schedule.type", "CRON");

        assertFalse(record("schedule.switched.on", "false").isSwitchedOn());
    }

    @Test
    void startTypes() {
        assertFirst("2024-01-15T10:07:42", "schedule.start.type", "NOW");
        // 09:30 has already passed at 10:07:42, so the first run is on the next day.
        assertFirst("2024-01-16T09:30:00", "schedule.start.type", "FIXED_TIME",
                "schedule.start.hour", "9", "schedule.start.min", "30");
        // Only the hour is set, so the minutes default to 0, and 11:00 is still ahead today.
        assertFirst("2024-01-15T11:00:00", "schedule.start.type", "FIXED_TIME", "schedule.start.hour", "11");
        // NEXT_5_MIN adds five minutes and drops the seconds, giving 10:12:00.
        assertFirst("2024-01-15T10:12:00", "schedule.start.type", "NEXT_5_MIN");
        // NEXT_HOUR adds one hour and drops the seconds, giving 11:07:00.
        assertFirst("2024-01-15T11:07:00", "schedule.start.type", "NEXT_HOUR");
        assertFirst("2024-01-15T10:20:00", "schedule.start.type", "ROUND_20_MIN");
        // ROUND_20_MIN and ROUND_HOUR take the next whole 20 minutes and the next whole hour after
        // NOW.
        assertFirst("2024-01-15T11:00:00", "schedule.start.type", "ROUND_HOUR");
        // CUSTOM_MIN steps by periods under an hour, else moves at most one hour
        assertFirst("2024-01-15T10:15:00", "schedule.start.type", "CUSTOM_MIN",
                "schedule.start.min", "5", "schedule.period", "MINUTES_10");
        // With MINUTES_10, counting from 10:05 gives 10:15 as the first time after 10:07:42. With
        // HOUR, 10:05 has passed, so one hour on gives 11:05.
        assertFirst("2024-01-15T11:05:00", "schedule.start.type", "CUSTOM_MIN",
                "schedule.start.min", "5", "schedule.period", "HOUR");
        // Minute 30 is still ahead in this hour, so the first run is 10:30 today.
        assertFirst("2024-01-15T10:30:00", "schedule.start.type", "CUSTOM_MIN",
                "schedule.start.min", "30", "schedule.period", "HOUR");
    }

    @Test
    void timeInBreakMovesToBreakEnd() {
        ScheduleRecord r = record("schedule.type", "FIXED_DELAY", "schedule.period", "MINUTES_5",
                "schedule.breaks", "10:00-10:30; 10:40-10:45");
        // 10:07:42 lies in the 10:00-10:30 break, so the first run moves to 10:30.
        assertEquals(at("2024-01-15T10:30:00"), r.calculateFirstScheduleTime());
        // 10:20 + 5 minutes = 10:25 lies in the first break. The expected 10:35 is that break's
        // end, 10:30, plus one more period.
        assertEquals(at("2024-01-15T10:35:00"), r.calculateNextScheduleTime(at("2024-01-15T10:20:00")));
        // 10:40 falls in the second break, whose end is 10:45, and 10:50 is free
        assertEquals(at("2024-01-15T10:50:00"), r.calculateNextScheduleTime(at("2024-01-15T10:35:00")));
    }
}
