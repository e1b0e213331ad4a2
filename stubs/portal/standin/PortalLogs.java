/*
 * What the portal stand-in's graphs read, made for the dates that are asked: zone, dimmer, relay,
 * sensor and power logs, daily HVAC minutes and daily energy. The values are deterministic, worked
 * out from the time (a daily wave, business hours Monday to Friday 8:00-17:00, the season) and the
 * device, and no log is made for a time after now.
 */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PortalLogs
{
    static final long DAY_MS = 86_400_000L;
    private static final long MINUTE = 60_000L;
    private static final String SENSOR_TIME = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    private static final String RC_TIME = "EEE, dd MMM yyyy HH:mm:ss ZZZ";

    private PortalLogs()
    {
    }

    /** Zone logs of one day ("day", every 5 minutes) or seven ("week", every 30 minutes). */
    static Object zone(Map<String, Object> z, String span, long day)
    {
        String mac = PortalState.str(z.get("MiWiMacAddress"));
        int h = hash(mac);
        List<Object> logs = new ArrayList<>();
        for (long t : times(day, span))
        {
            double w = wave(t);
            boolean occupied = occupied(t);
            int inside = (int) Math.round(71 + 2 * w) + h % 3;
            int heat = occupied ? 68 : 60, cool = occupied ? 74 : 82;
            int status = inside >= cool ? 1 : inside <= heat ? 2 : 3;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("DateTime", PortalState.fmt(PortalState.RFC, t));
            e.put("MacAddress", mac);
            e.put("InsideTemperature", inside);
            e.put("OutsideTemperature", (int) Math.round(62 + 14 * w) + h);
            e.put("Humidity", (int) Math.round(44 + 4 * w));
            e.put("OutsideHumidity", (int) Math.round(55 - 12 * w));
            e.put("FacilityTempScale", 0);
            e.put("HeatSetPoint", heat);
            e.put("CoolSetPoint", cool);
            e.put("ShowHeatSetPoint", true);
            e.put("ShowCoolSetPoint", true);
            e.put("HvacStatus", status);
            e.put("HvacStage", status == 3 ? 0 : 1);
            e.put("FanMode", PortalState.num(z.getOrDefault("FanMode", 0L)).intValue());
            e.put("OverrideStatus", 0);
            e.put("Sensor1Name", z.get("ExternalSensorName"));
            e.put("Sensor1Value", inside - 1);
            e.put("Sensor1Enabled", Boolean.TRUE.equals(z.get("Sensor1On")));
            e.put("Sensor2Name", z.get("ExternalSensorName2"));
            e.put("Sensor2Value", inside + 1);
            e.put("Sensor2Enabled", Boolean.TRUE.equals(z.get("Sensor2On")));
            e.put("DehumidificationType", 0);
            e.put("HumidifyStatus", 0);
            e.put("HumiditySetPoint", 45);
            e.put("PemStatus", 0);
            e.put("DrStatus", 0);
            e.put("IsMotionDetected", occupied && (t / MINUTE / 5) % 3 == 0);
            e.put("IsOccupied", occupied);
            e.put("IsOverridden", false);
            e.put("IsDrOptOut", false);
            e.put("IsPemOptOut", false);
            e.put("IsDrRunning", false);
            e.put("IsPemActive", false);
            e.put("DrEventActive", false);
            logs.add(e);
        }
        return Map.of("Logs", logs);
    }

    /** Dimmer logs of one day ("day", every 5 minutes) or seven ("week", every 30 minutes). */
    static Object dimmer(Map<String, Object> d, String span, long day)
    {
        String mac = PortalState.str(d.get("DeviceMacAddress"));
        List<Object> logs = new ArrayList<>();
        for (long t : times(day, span))
        {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("DateTime", PortalState.fmt(PortalState.RFC, t));
            e.put("MacAddress", mac);
            e.put("LightLevel", occupied(t) ? 80 - 5 * hash(mac) : 10);
            e.put("OverrideStatus", 0);
            e.put("IsOverridden", false);
            e.put("IsOnline", true);
            e.put("DrStatus", 0);
            e.put("PemStatus", 0);
            e.put("DrEventActive", false);
            e.put("IsDrRunning", false);
            e.put("IsDrOptOut", false);
            e.put("IsDrOptOutRemote", false);
            logs.add(e);
        }
        return Map.of("Logs", logs);
    }

    /** Relay logs of a lighting controller: relay 1 lit at night, the others in business hours. */
    static Object relays(Map<String, Object> load, long from, long to)
    {
        List<Object> logs = new ArrayList<>();
        for (long t : times(from, to))
        {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("DateTime", PortalState.fmt(RC_TIME, t));
            int hour = hour(t);
            for (int i = 1; i <= 4; i++)
            {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("Name", load.get("Relay" + i + "Name"));
                r.put("IsActive", i == 1 ? hour < 7 || hour >= 19 : occupied(t));
                r.put("IsOnSchedule", true);
                e.put("Relay" + i, r);
            }
            logs.add(e);
        }
        return logs;
    }

    /** Sensor logs of a facility's remote sensor modules, one object per sensor category. */
    static Object sensors(Map<String, Object> facility, List<Map<String, Object>> modules, long from, long to)
    {
        Map<Long, Map<String, Object>> categories = new LinkedHashMap<>();
        List<Long> times = times(from, to);
        // Sensors are numbered across the facility's modules: the number keys a sensor in its facility.
        int number = 0;
        for (Map<String, Object> m : modules)
        {
            for (int n = 1; n <= 4; n++)
            {
                if (!(m.get("Sensor" + n) instanceof Map))
                {
                    continue;
                }
                Map<String, Object> s = PortalState.map(m.get("Sensor" + n));
                long category = PortalState.num(s.getOrDefault("Category", 0L)).longValue();
                Map<String, Object> c = categories.computeIfAbsent(category, k -> {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("SensorCategory", k);
                    o.put("CategoryIndex", categories.size());
                    o.put("CategoryName", label(facility, k));
                    o.put("Sensors", new LinkedHashMap<String, Object>());
                    return o;
                });
                boolean digital = Boolean.TRUE.equals(s.get("IsDigitalInput"));
                long value = PortalState.num(s.getOrDefault("NumericValue", 0L)).longValue();
                List<Object> logs = new ArrayList<>();
                for (long t : times)
                {
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("TimeLog", PortalState.fmt(SENSOR_TIME, t));
                    e.put("Value", digital ? ((t / MINUTE / 30 + n) % 4 == 0 ? 1 : 0) : value + Math.round(2 * wave(t)));
                    e.put("IsConnected", true);
                    logs.add(e);
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("Name", s.get("Name"));
                entry.put("ActiveLabel", s.get("ActiveLabel"));
                entry.put("InactiveLabel", s.get("InactiveLabel"));
                entry.put("Number", ++number);
                entry.put("IsDigitalInput", digital);
                entry.put("Logs", logs);
                PortalState.map(c.get("Sensors")).put(m.get("Id") + "-" + n, entry);
            }
        }
        return new ArrayList<>(categories.values());
    }

    private static Object label(Map<String, Object> facility, long category)
    {
        Object labels = facility.get("SensorLabels");
        if (labels instanceof List && category >= 1 && category <= ((List<?>) labels).size())
        {
            return ((List<?>) labels).get((int) category - 1);
        }
        return "Category " + category;
    }

    /** Power (energy monitor) logs: the facility's zones are the branches, the main is their sum. */
    static Object gm(Map<String, Object> zone, List<Map<String, Object>> zones, long from, long to)
    {
        List<Object> logs = new ArrayList<>();
        for (long t : times(from, to))
        {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("DateTime", PortalState.fmt(PortalState.RFC, t));
            e.put("FacilityId", zone.get("FacilityId"));
            e.put("ZoneIdMain", 0);
            e.put("NameOfMain", "Main");
            double main = 0;
            for (int i = 1; i <= 8; i++)
            {
                Map<String, Object> z = i <= zones.size() ? zones.get(i - 1) : null;
                double power = z == null ? 0 : Math.round((1.2 + wave(t) + (occupied(t) ? 1.5 : 0) + 0.3 * i) * 100) / 100.0;
                main += power;
                e.put("ZoneIdBranch" + i, z == null ? null : z.get("Id"));
                e.put("NameOfBranch" + i, z == null ? null : z.get("Name"));
                e.put("NormalizedPowerBranch" + i, power);
            }
            e.put("NormalizedPowerMain", Math.round(main * 100) / 100.0);
            logs.add(e);
        }
        return logs;
    }

    /** Minutes of heating, cooling and fan per zone and day, occupied and vacant. */
    static Object hvacMinutes(Map<String, Object> facility, List<Map<String, Object>> zones, long from, int days)
    {
        List<Object> rows = new ArrayList<>();
        for (long day : days(from, days))
        {
            double summer = summer(day);
            boolean weekday = occupied(day + 9 * 60 * MINUTE);
            for (Map<String, Object> z : zones)
            {
                int h = hash(PortalState.str(z.get("MiWiMacAddress")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("FacilityId", facility.get("Id"));
                r.put("ZoneId", z.get("Id"));
                r.put("ZoneName", z.get("Name"));
                r.put("ZoneMacAddress", z.get("MiWiMacAddress"));
                r.put("ReportDate", PortalState.fmt(PortalState.RFC, day));
                r.put("MinutesCoolOccupied", weekday ? (int) (240 * summer) + 5 * h : 0);
                r.put("MinutesHeatOccupied", weekday ? (int) (200 * (1 - summer)) + 5 * h : 0);
                r.put("MinutesFanOccupied", weekday ? 60 + 10 * h : 0);
                r.put("MinutesCoolVacant", (int) (90 * summer) + 2 * h);
                r.put("MinutesHeatVacant", (int) (120 * (1 - summer)) + 2 * h);
                r.put("MinutesFanVacant", 20 + 3 * h);
                rows.add(r);
            }
        }
        return rows;
    }

    /** The facility's daily energy use and cost, with the usage of its five categories. */
    static Object energy(Map<String, Object> facility, long from, int days)
    {
        double rate = 0.11;
        List<Object> rows = new ArrayList<>();
        for (long day : days(from, days))
        {
            boolean weekday = occupied(day + 9 * 60 * MINUTE);
            double occupied = weekday ? Math.round(220 + 140 * summer(day)) : 0;
            double vacant = Math.round(90 + 40 * summer(day));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("Date", PortalState.fmt(PortalState.DAY, day));
            r.put("FacilityId", facility.get("Id"));
            r.put("EnergyCost", Math.round((occupied + vacant) * rate * 100) / 100.0);
            r.put("CombinedTotalUsage", usage("Total", occupied + vacant, rate));
            r.put("OccupiedTotalUsage", usage("Occupied", occupied, rate));
            r.put("VacantTotalUsage", usage("Vacant", vacant, rate));
            double[] share = {0.45, 0.25, 0.15, 0.1, 0.05};
            for (int i = 1; i <= 5; i++)
            {
                r.put("Category" + i + "Usage", usage(facility.get("Category" + i), Math.round((occupied + vacant) * share[i - 1] * 10) / 10.0, rate));
            }
            rows.add(r);
        }
        return rows;
    }

    private static Map<String, Object> usage(Object label, double kwh, double rate)
    {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("Label", label);
        u.put("Usage", kwh);
        u.put("Rate", rate);
        u.put("Cost", Math.round(kwh * rate * 100) / 100.0);
        return u;
    }

    // ---- time helpers (the JVM's time zone, which is the app's under Robolectric) ----

    private static List<Long> times(long day, String span)
    {
        boolean week = "week".equalsIgnoreCase(span);
        return times(midnight(day), addDays(midnight(day), week ? 7 : 1), week ? 30 : 5);
    }

    private static List<Long> times(long from, long to)
    {
        return times(from, to, to - from <= DAY_MS ? 5 : 30);
    }

    private static List<Long> times(long from, long to, int stepMinutes)
    {
        List<Long> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        long step = stepMinutes * MINUTE;
        for (long t = (from + step - 1) / step * step; t < to && t <= now && out.size() < 5000; t += step)
        {
            out.add(t);
        }
        return out;
    }

    /** The days from the given one, at most so many, up to today. */
    private static List<Long> days(long from, int count)
    {
        List<Long> out = new ArrayList<>();
        long today = midnight(System.currentTimeMillis());
        for (long d = midnight(from); out.size() < Math.min(count, 366) && d <= today; d = addDays(d, 1))
        {
            out.add(d);
        }
        return out;
    }

    static long midnight(long t)
    {
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long addDays(long t, int days)
    {
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTimeInMillis(t);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    private static int hour(long t)
    {
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTimeInMillis(t);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** Monday to Friday, 8:00 to 17:00. */
    private static boolean occupied(long t)
    {
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTimeInMillis(t);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY && hour(t) >= 8 && hour(t) < 17;
    }

    /** -1 before dawn to 1 in mid-afternoon (15:00). */
    private static double wave(long t)
    {
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTimeInMillis(t);
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return Math.sin(2 * Math.PI * (minute - 540) / 1440.0);
    }

    /** 0 in mid-January to 1 in mid-July. */
    private static double summer(long t)
    {
        Calendar c = Calendar.getInstance(Locale.US);
        c.setTimeInMillis(t);
        return (1 - Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) - 15) / 365.0)) / 2;
    }

    private static int hash(String s)
    {
        return Math.floorMod(String.valueOf(s).hashCode(), 5);
    }
}
