/*
 * The portal stand-in's state and answers: tables of records kept in the wire shape the app's
 * parsers read (keys starting with "_" are the stand-in's own and are never sent), loaded from the
 * seed, read and changed by the requests. One handler per resource path; a request naming a record
 * that does not exist, or missing a field the portal needs, is answered IsSuccess false with a
 * Message (Fail), a request without a valid session token with HTTP 401.
 *
 * Seed conventions: "defaults" holds per-table default fields that every record of that table (and
 * every record created later) starts from; "_each": {"Key": [v1, v2]} makes one record per value
 * (several keys multiply); strings "today[+-N] HH:mm:ss", "RFC today[+-N] HH:mm:ss" and
 * "DAY today[+-N]" become dates relative to the day of the (re)load.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class PortalState
{
    static final String RFC = "EEE, dd MMM yyyy HH:mm:ss Z";
    static final String DT = "yyyy-MM-dd HH:mm:ss";
    static final String DAY = "yyyy-MM-dd";
    private static final Pattern WHEN = Pattern.compile("(RFC |DAY )?today([+-]\\d+)?(?: (\\d\\d):(\\d\\d):(\\d\\d))?");

    /** Answers IsSuccess false with the message (status 200), or the given HTTP status. */
    static final class Fail extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message)
        {
            super(message, null, false, false);
            this.status = status;
        }
    }

    /** A successful answer that also carries a Message. */
    record Answer(String message, Object data) {}

    private final Path seedPath;
    private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
    private final Map<String, Object> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Map<String, Object> defaults = new LinkedHashMap<>();
    private String lastResetCode;

    PortalState(Path seedPath)
    {
        this.seedPath = seedPath;
    }

    // ---- public API behind PortalStandIn ----

    synchronized void reset()
    {
        Map<String, Object> seed;
        try
        {
            seed = map(PortalStandIn.parse(Files.readString(seedPath, StandardCharsets.UTF_8)));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("cannot read the seed " + seedPath.toAbsolutePath(), e);
        }
        defaults = map(seed.getOrDefault("defaults", new LinkedHashMap<>()));
        db.clear();
        sessions.clear();
        lastResetCode = null;
        for (Map.Entry<String, Object> table : seed.entrySet())
        {
            if (table.getValue() instanceof List)
            {
                List<Map<String, Object>> rows = t(table.getKey());
                for (Object row : list(table.getValue()))
                {
                    for (Map<String, Object> r : expand(map(row)))
                    {
                        rows.add(fresh(table.getKey(), r));
                    }
                }
            }
        }
    }

    synchronized String accountEmail()
    {
        return str(t("users").get(0).get("Email"));
    }

    synchronized String accountPasscode()
    {
        return str(t("users").get(0).get("_Passcode"));
    }

    synchronized String signIn(String email, String passcode)
    {
        Map<String, Object> u = find("users", "Email", email);
        return u != null && passcode != null && passcode.equals(u.get("_Passcode")) ? newToken(u) : null;
    }

    synchronized void expireSessions()
    {
        sessions.clear();
    }

    synchronized String lastResetCode()
    {
        return lastResetCode;
    }

    // ---- requests ----

    synchronized Object handle(String method, List<String> path, Map<String, Object> q, Map<String, Object> b)
    {
        int n = path.size() >= 2 && path.get(0).equals("json") ? 3 : 2;
        if (path.size() < n)
        {
            throw new Fail(404, "No such resource: /" + String.join("/", path));
        }
        String res = String.join("/", path.subList(0, n));
        List<String> a = path.subList(n, path.size());
        String a0 = arg(a, 0);
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        // Sign-in, forgot and reset passcode (sent before sign-in, with "token=null") and user
        // create go without a session; everything else needs a valid token.
        boolean open = res.equals("rest/authenticate") || res.startsWith("json/user-actions/forgot")
                || res.startsWith("json/user-actions/reset") || res.equals("rest/user") && post;
        Map<String, Object> user = open ? null : find("users", "Id", sessions.get(str(q.get("token"))));
        if (!open && user == null)
        {
            throw new Fail(401, "The session has expired; sign in again.");
        }
        switch (res)
        {
            case "rest/authenticate": return authenticate(b);
            case "json/user-actions/forgot-password": return forgotPasscode(b);
            case "json/user-actions/reset-password": return resetPasscode(b);
            case "json/user-actions/push-pending":
            case "json/user-actions/undo-pending": return pending(res.endsWith("push-pending"), a0, arg(a, 1));
            case "rest/user": return post ? createUser(b) : updateUser(need("users", "Id", a0, "User"), b);
            case "rest/user-roles": return user.get("_Roles");
            case "rest/partner": return need("partners", "Id", a0, "Partner");
            case "rest/customer": return t("customers");
            case "support/search": return advancedSearch(str(b.get("q")));
            case "rest/facility":
                if (post) return facilityOut(createFacility(user, b));
                if (put) return facilityOut(setFacility(need("facilities", "Id", a0, "Facility"), b));
                return a0 != null ? facilityOut(need("facilities", "Id", a0, "Facility")) : searchFacilities(user, q);
            case "rest/facility-roles": return need("facilities", "Id", a0, "Facility").get("_Roles");
            case "rest/zone":
                if (post) return registerZone(b);
                if (put) return updateZone(zone(a0), b);
                return a0 != null ? zone(a0) : inFacilities(user, "zones", first(q, "facility", "FacilityId"));
            case "rest/hvac-schedule": return put ? saveHvacSchedule(zone(a0), b) : hvacSchedule(zone(a0));
            case "rest/advanced-hvac-schedule": return put ? saveAdvancedHvac(zone(a0), b) : advancedHvac(zone(a0));
            case "rest/hvac-event": return event("hvacEvents", method, a0, q, b);
            case "rest/lighting":
                if (put) return List.of(switchRelays(device("lightLoads", a0, "Lighting controller"), b));
                return a0 != null ? controllers(a0) : inFacilities(user, "lightLoads", q.get("FacilityId"));
            case "rest/lighting-schedule": return put ? saveLightingSchedule(device("lightLoads", a0, "Lighting controller"), b) : lightingSchedule(controllers(a0));
            case "rest/advanced-lighting-schedule": return put ? saveAdvancedLighting(device("lightLoads", a0, "Lighting controller"), b) : advancedLighting(controllers(a0));
            case "rest/dimming":
                if (put) return List.of(updateDimmer(device("dimmers", a0, "Dimmer"), b));
                return a0 != null ? List.of(device("dimmers", a0, "Dimmer")) : inFacilities(user, "dimmers", q.get("FacilityId"));
            case "rest/dimmer-event": return event("dimmerEvents", method, a0, q, b);
            case "rest/dimmer-schedule": return put ? saveDimmerSchedule(device("dimmers", a0, "Dimmer"), b) : dimmerSchedule(device("dimmers", a0, "Dimmer"));
            case "rest/remote-sensor-module": return inFacilities(user, "remoteSensors", q.get("FacilityId"));
            case "rest/alert": return alerts(user, q);
            case "rest/weather": return weather(q);
            case "views/zone-logs": return PortalLogs.zone(zone(a0), arg(a, 1), date(arg(a, 2), "date"));
            case "views/dc-logs": return PortalLogs.dimmer(device("dimmers", a0, "Dimmer"), arg(a, 1), date(arg(a, 2), "date"));
            case "views/rc-log-search":
            {
                long from = date(str(q.get("startDate")), "startDate");
                return PortalLogs.relays(device("lightLoads", a0, "Lighting controller"), from, end(q, from));
            }
            case "views/sensor-logs":
            {
                Map<String, Object> f = need("facilities", "Id", a0, "Facility");
                long from = date(str(q.get("startDate")), "startDate");
                return PortalLogs.sensors(f, where("remoteSensors", "FacilityId", f.get("Id")), from, end(q, from));
            }
            case "views/gm-log-search":
            {
                Map<String, Object> z = zone(str(q.get("zone")));
                long from = date(str(q.get("startDate")), "startDate");
                return PortalLogs.gm(z, where("zones", "FacilityId", z.get("FacilityId")), from, end(q, from));
            }
            case "views/daily-hvac-minutes":
            {
                Map<String, Object> f = need("facilities", "Id", a0, "Facility");
                return PortalLogs.hvacMinutes(f, where("zones", "FacilityId", f.get("Id")), startDay(arg(a, 1), 31), 31);
            }
            case "views/daily-total-energy":
            {
                Map<String, Object> f = need("facilities", "Id", a0, "Facility");
                int span = q.get("span") != null ? num(q.get("span")).intValue() : 28;
                return PortalLogs.energy(f, startDay(arg(a, 1), span), span);
            }
            default:
                throw new Fail(404, "No such resource: /" + String.join("/", path));
        }
    }

    // ---- account ----

    private Object authenticate(Map<String, Object> b)
    {
        Map<String, Object> u = find("users", "Email", req(b, "Email"));
        String password = str(req(b, "Password"));
        if (u == null || !md5(str(u.get("_Passcode"))).equalsIgnoreCase(password))
        {
            throw fail("The e-mail address or passcode is not correct.");
        }
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.put("SecurityToken", newToken(u));
        out.put("FacilityCount", list(u.get("_Facilities")).size());
        return out;
    }

    private Object forgotPasscode(Map<String, Object> b)
    {
        Object email = req(b, "Email");
        Map<String, Object> u = find("users", "Email", email);
        if (u == null)
        {
            throw fail("No account uses the e-mail address " + email + ".");
        }
        lastResetCode = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        u.put("_ResetCode", lastResetCode);
        return new Answer("A reset code was sent to " + email + ".", null);
    }

    private Object resetPasscode(Map<String, Object> b)
    {
        Map<String, Object> u = find("users", "Email", req(b, "Email"));
        Object code = req(b, "Code");
        if (u == null || !same(u.get("_ResetCode"), code))
        {
            throw fail("The reset code is not valid for that e-mail address.");
        }
        String passcode = passcode(b);
        u.put("_Passcode", passcode);
        u.remove("_ResetCode");
        return new Answer("The passcode was changed.", null);
    }

    private String passcode(Map<String, Object> b)
    {
        String passcode = str(req(b, "Password"));
        if (b.get("PasswordConfirm") != null && !passcode.equals(str(b.get("PasswordConfirm"))))
        {
            throw fail("The passcodes do not match.");
        }
        return passcode;
    }

    private Object createUser(Map<String, Object> b)
    {
        Object email = req(b, "Email");
        if (find("users", "Email", email) != null)
        {
            throw fail("An account already uses the e-mail address " + email + ".");
        }
        Map<String, Object> u = fresh("users", new LinkedHashMap<>());
        u.put("Id", nextId("users"));
        u.put("Email", email);
        if (b.get("Password") != null)
        {
            u.put("_Passcode", passcode(b));
        }
        else
        {
            // The app's create-account form sends no passcode: the account link "mailed" to the
            // new user carries a code, with which the first passcode is set as in a reset.
            lastResetCode = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
            u.put("_ResetCode", lastResetCode);
        }
        profile(u, b);
        t("users").add(u);
        return u;
    }

    private Object updateUser(Map<String, Object> u, Map<String, Object> b)
    {
        if (b.get("Password") != null)
        {
            String current = str(req(b, "CurrentPassword"));
            String stored = str(u.get("_Passcode"));
            if (!current.equals(stored) && !current.equalsIgnoreCase(md5(stored)))
            {
                throw fail("The current passcode is not correct.");
            }
            u.put("_Passcode", passcode(b));
        }
        profile(u, b);
        return u;
    }

    private static void profile(Map<String, Object> u, Map<String, Object> b)
    {
        String[][] keys = {{"FirstName"}, {"LastName"}, {"Company"}, {"PhoneNumber"}, {"City"},
                {"StreetAddress", "Address"}, {"PostalCode", "ZipCode"}, {"CountryCode", "Country"},
                {"StateOrProvince", "State"}};
        for (String[] k : keys)
        {
            for (String from : k)
            {
                if (b.containsKey(from))
                {
                    u.put(k[0], str(b.get(from)));
                }
            }
        }
    }

    private String newToken(Map<String, Object> user)
    {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, user.get("Id"));
        return token;
    }

    // ---- facilities ----

    private Map<String, Object> facilityOut(Map<String, Object> f)
    {
        Map<String, Object> out = new LinkedHashMap<>(f);
        Object id = f.get("Id");
        out.put("ZoneCount", where("zones", "FacilityId", id).size());
        out.put("DcCount", where("dimmers", "FacilityId", id).size());
        out.put("RsmCount", where("remoteSensors", "FacilityId", id).size());
        out.put("RcLightCount", where("lightLoads", "FacilityId", id).size());
        out.put("AlertCount", where("alerts", "FacilityId", id).stream().filter(x -> Boolean.TRUE.equals(x.get("IsActive"))).count());
        return out;
    }

    private Object searchFacilities(Map<String, Object> user, Map<String, Object> q)
    {
        List<Map<String, Object>> found = q.get("account") != null
                ? where("facilities", "AccountId", q.get("account"))
                : t("facilities").stream().filter(f -> mine(user, f.get("Id"))).collect(Collectors.toList());
        return found.stream().map(this::facilityOut).collect(Collectors.toList());
    }

    private Map<String, Object> createFacility(Map<String, Object> user, Map<String, Object> b)
    {
        req(b, "Name");
        Map<String, Object> f = fresh("facilities", new LinkedHashMap<>());
        f.put("Id", nextId("facilities"));
        f.put("AccountId", b.get("AccountId") != null ? num(b.get("AccountId")) : user.get("Id"));
        setFacility(f, b);
        t("facilities").add(f);
        list(user.get("_Facilities")).add(f.get("Id"));
        return f;
    }

    private Map<String, Object> setFacility(Map<String, Object> f, Map<String, Object> b)
    {
        String[][] keys = {{"Name", "Name"}, {"Address", "Address"}, {"City", "City"}, {"StateOrProvince", "StateOrProvince"},
                {"PostalCode", "PostalCodeOrZip"}, {"CountryCode", "CountryCode"}};
        for (String[] k : keys)
        {
            if (b.containsKey(k[0]))
            {
                f.put(k[1], str(b.get(k[0])));
            }
        }
        for (String k : new String[] {"Timezone", "TempScale"})
        {
            if (b.get(k) != null)
            {
                f.put(k, num(b.get(k)));
            }
        }
        return f;
    }

    private boolean mine(Map<String, Object> user, Object facilityId)
    {
        return list(user.get("_Facilities")).stream().anyMatch(x -> same(x, facilityId));
    }

    /** The records of one facility (which must exist), or of all the user's facilities. */
    private List<Map<String, Object>> inFacilities(Map<String, Object> user, String table, Object facilityId)
    {
        if (facilityId != null && !str(facilityId).isEmpty())
        {
            return where(table, "FacilityId", need("facilities", "Id", facilityId, "Facility").get("Id"));
        }
        return t(table).stream().filter(r -> r.get("FacilityId") != null && mine(user, r.get("FacilityId"))).collect(Collectors.toList());
    }

    private Object advancedSearch(String q)
    {
        String needle = q == null ? "" : q.toLowerCase(Locale.US);
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> f : t("facilities"))
        {
            Map<String, Object> owner = find("customers", "Id", f.get("AccountId"));
            String customer = owner == null ? null : str(owner.get("Company"));
            String text = (f.get("Name") + " " + f.get("Address") + " " + f.get("City") + " " + f.get("PostalCodeOrZip") + " " + customer).toLowerCase(Locale.US);
            if (!text.contains(needle))
            {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Id", f.get("Id"));
            row.put("Customer", customer);
            row.put("Name", f.get("Name"));
            row.put("Street1", f.get("Address"));
            row.put("Street2", f.get("AddressLine2"));
            row.put("City", f.get("City"));
            row.put("State", f.get("StateOrProvince"));
            row.put("Zip", f.get("PostalCodeOrZip"));
            String[] contacts = {"Contact", "Manager", "Installer"};
            for (int i = 0; i < contacts.length; i++)
            {
                Map<String, Object> c = f.get(contacts[i]) instanceof Map ? map(f.get(contacts[i])) : Map.of();
                row.put("Contact" + (i + 1) + "Name", c.get("Name"));
                row.put("Contact" + (i + 1) + "Phone", c.get("Phone"));
                row.put("Contact" + (i + 1) + "Title", c.get("Title"));
            }
            found.add(row);
        }
        return found;
    }

    // ---- zones and HVAC ----

    /** A registered zone by Id, MiWi MAC address or device MAC address. */
    private Map<String, Object> zone(String key)
    {
        if (key == null || key.isEmpty())
        {
            throw fail("A zone is required.");
        }
        for (Map<String, Object> z : t("zones"))
        {
            if (z.get("FacilityId") != null && (same(z.get("Id"), key) || same(z.get("MiWiMacAddress"), key) || same(z.get("DeviceMacAddress"), key)))
            {
                return z;
            }
        }
        throw fail("Zone " + key + " was not found.");
    }

    private Object registerZone(Map<String, Object> b)
    {
        Object code = req(b, "SecretCode");
        Map<String, Object> f = need("facilities", "Id", req(b, "FacilityId"), "Facility");
        for (Map<String, Object> z : t("zones"))
        {
            if (z.get("FacilityId") == null && same(z.get("SecretCode"), code))
            {
                z.put("FacilityId", f.get("Id"));
                z.put("LastUpdate", fmt(RFC, System.currentTimeMillis()));
                return z;
            }
        }
        throw fail("No controller is waiting to be registered with the secret code " + code + ".");
    }

    private Object updateZone(Map<String, Object> z, Map<String, Object> b)
    {
        Map<String, Object> security = map(z.computeIfAbsent("SecuritySettings", k -> new LinkedHashMap<>()));
        for (Map.Entry<String, Object> e : b.entrySet())
        {
            switch (e.getKey())
            {
                case "SecuritySettings": security.putAll(map(e.getValue())); break;
                case "SecurityTempRange": security.put("TempRange", e.getValue()); break;
                case "facility": case "EventDuration": break;
                default: z.put(e.getKey(), e.getValue());
            }
        }
        z.put("LastUpdate", fmt(RFC, System.currentTimeMillis()));
        return z;
    }

    private Object hvacSchedule(Map<String, Object> z)
    {
        return sorted(where("hvacSchedules", "MacAddress", z.get("MiWiMacAddress")));
    }

    private Object saveHvacSchedule(Map<String, Object> z, Map<String, Object> b)
    {
        for (Object o : list(req(b, "schedules")))
        {
            Map<String, Object> s = map(o);
            Map<String, Object> row = row("hvacSchedules", "MacAddress", z.get("MiWiMacAddress"), "DayOfWeek", req(s, "DayOfWeek"), "Period", req(s, "Period"));
            for (String k : new String[] {"StartHour", "StartMinute", "HeatSetPoint", "CoolSetPoint", "OccupancyStatus", "TempScale"})
            {
                row.put(k, s.get(k));
            }
            row.put("IsSkipped", Boolean.TRUE.equals(bool(s.get("IsSkipped"))));
        }
        z.put("ScheduleType", 0L);
        return hvacSchedule(z);
    }

    private Map<String, Object> advancedRecord(Map<String, Object> z)
    {
        Map<String, Object> r = find("advancedHvacSchedules", "MacAddress", z.get("MiWiMacAddress"));
        if (r == null)
        {
            Map<String, Object> f = need("facilities", "Id", z.get("FacilityId"), "Facility");
            Map<String, Object> adv = new LinkedHashMap<>();
            for (String k : new String[] {"OccHeat", "OccCool", "VacHeat", "VacCool"})
            {
                adv.put(k, f.get(k));
            }
            adv.put("OpenOffset", 0L);
            adv.put("CloseOffset", 0L);
            r = fresh("advancedHvacSchedules", new LinkedHashMap<>(Map.of("MacAddress", z.get("MiWiMacAddress"), "advanced", adv)));
            t("advancedHvacSchedules").add(r);
        }
        return r;
    }

    /** {advanced, schedules}: the schedules open (occupied) at 8:00 and close at 17:00, moved by each day's offset. */
    private Object advancedHvac(Map<String, Object> z)
    {
        Map<String, Object> adv = map(advancedRecord(z).get("advanced"));
        List<Object> schedules = new ArrayList<>();
        for (int day = 0; day < 7; day++)
        {
            for (int period = 0; period < 2; period++)
            {
                boolean open = period == 0;
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("day", day);
                s.put("period", period);
                s.put("hour", open ? 8 : 17);
                s.put("minute", 0);
                s.put("occ", open ? 1 : 0);
                s.put("heat", adv.get(open ? "OccHeat" : "VacHeat"));
                s.put("cool", adv.get(open ? "OccCool" : "VacCool"));
                s.put("offset", daily(adv.get(open ? "OpenOffset" : "CloseOffset"), day));
                s.put("skip", false);
                schedules.add(s);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("advanced", adv);
        out.put("schedules", schedules);
        return out;
    }

    private Object saveAdvancedHvac(Map<String, Object> z, Map<String, Object> b)
    {
        Map<String, Object> adv = map(advancedRecord(z).get("advanced"));
        Map<String, Object> f = need("facilities", "Id", z.get("FacilityId"), "Facility");
        boolean facOcc = Boolean.TRUE.equals(bool(b.get("FacilityOccupancySetPoint")));
        boolean facVac = Boolean.TRUE.equals(bool(b.get("FacilityVacantSetPoint")));
        adv.put("OccHeat", facOcc ? f.get("OccHeat") : req(b, "OccupiedHeatSetPoint"));
        adv.put("OccCool", facOcc ? f.get("OccCool") : req(b, "OccupiedCoolSetPoint"));
        adv.put("VacHeat", facVac ? f.get("VacHeat") : req(b, "VacantHeatSetPoint"));
        adv.put("VacCool", facVac ? f.get("VacCool") : req(b, "VacantCoolSetPoint"));
        if (b.containsKey("OpenOffsets"))
        {
            adv.put("OpenOffset", b.get("OpenOffsets"));
        }
        if (b.containsKey("CloseOffsets"))
        {
            adv.put("CloseOffset", b.get("CloseOffsets"));
        }
        z.put("ScheduleType", 1L);
        return advancedHvac(z);
    }

    /** HVAC and dimmer events: search by mac, create, update, delete. */
    private Object event(String table, String method, String id, Map<String, Object> q, Map<String, Object> b)
    {
        boolean hvac = table.equals("hvacEvents");
        String macKey = hvac ? "ZoneMacAddress" : "DeviceMacAddress";
        switch (method)
        {
            case "GET":
                Object mac = q.get("mac");
                return mac == null ? t(table) : where(table, macKey, hvac ? zone(str(mac)).get("MiWiMacAddress") : device("dimmers", str(mac), "Dimmer").get("DeviceMacAddress"));
            case "DELETE":
                t(table).remove(need(table, "Id", id, "Event"));
                return null;
            case "POST":
            {
                Map<String, Object> e = fresh(table, new LinkedHashMap<>());
                if (hvac)
                {
                    Map<String, Object> z = zone(str(req(b, macKey)));
                    e.put(macKey, z.get("MiWiMacAddress"));
                    e.put("HvacMode", z.get("HvacMode"));
                }
                else
                {
                    Map<String, Object> d = device("dimmers", str(req(b, macKey)), "Dimmer");
                    e.put(macKey, d.get("DeviceMacAddress"));
                    e.put("ZoneMacAddress", d.get("ZoneMacAddress"));
                }
                req(b, "StartDateTime");
                req(b, "EndDateTime");
                if (b.get("EventPeriod") != null)
                {
                    e.put("EventPeriod", num(b.get("EventPeriod")));
                }
                setEvent(e, b);
                e.put("Id", nextId(table));
                t(table).add(e);
                return e;
            }
            default:
                return setEvent(need(table, "Id", id, "Event"), b);
        }
    }

    private Map<String, Object> setEvent(Map<String, Object> event, Map<String, Object> b)
    {
        // Changed on a copy first, so that a rejected change leaves the event as it was.
        Map<String, Object> e = new LinkedHashMap<>(event);
        for (String k : new String[] {"StartDateTime", "EndDateTime"})
        {
            if (b.get(k) != null)
            {
                e.put(k, fmt(DT, date(str(b.get(k)), k)));
            }
        }
        long start = date(str(e.get("StartDateTime")), "StartDateTime"), end = date(str(e.get("EndDateTime")), "EndDateTime");
        if (end <= start)
        {
            throw fail("The event must end after it starts.");
        }
        for (String k : new String[] {"LightLevel", "HeatSetPoint", "CoolSetPoint", "TempScale"})
        {
            if (b.get(k) != null)
            {
                e.put(k, num(b.get(k)));
            }
        }
        if (b.get("IsOccupiedStatus") != null)
        {
            e.put("IsOccupiedStatus", bool(b.get("IsOccupiedStatus")));
        }
        if (e.containsKey("EventDuration"))
        {
            e.put("EventDuration", (end - start) / 3_600_000L);
        }
        event.putAll(e);
        return event;
    }

    // ---- lighting, dimmers, sensors ----

    /** A device of the table by Id or device MAC address. */
    private Map<String, Object> device(String table, String key, String what)
    {
        if (key == null || key.isEmpty())
        {
            throw fail(what + " is required.");
        }
        for (Map<String, Object> d : t(table))
        {
            if (same(d.get("Id"), key) || same(d.get("DeviceMacAddress"), key))
            {
                return d;
            }
        }
        throw fail(what + " " + key + " was not found.");
    }

    /** Lighting controllers by Id, MAC address or facility id. */
    private List<Map<String, Object>> controllers(String key)
    {
        List<Map<String, Object>> found = t("lightLoads").stream()
                .filter(d -> same(d.get("Id"), key) || same(d.get("DeviceMacAddress"), key) || same(d.get("FacilityId"), key))
                .collect(Collectors.toList());
        if (found.isEmpty())
        {
            throw fail("No lighting controller was found for " + key + ".");
        }
        return found;
    }

    private Map<String, Object> switchRelays(Map<String, Object> d, Map<String, Object> b)
    {
        long bits = num(d.get("CurrentStatusBitwise")).longValue();
        for (int i = 0; i < 4; i++)
        {
            Boolean on = bool(b.get("Relay" + (i + 1) + "LightOn"));
            if (on != null)
            {
                bits = on ? bits | (1L << i) : bits & ~(1L << i);
            }
        }
        d.put("CurrentStatusBitwise", bits);
        return d;
    }

    private Object lightingSchedule(List<Map<String, Object>> controllers)
    {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : controllers)
        {
            rows.addAll(where("lightingSchedules", "DeviceMacAddress", d.get("DeviceMacAddress")));
        }
        return sorted(rows);
    }

    private Object saveLightingSchedule(Map<String, Object> d, Map<String, Object> b)
    {
        for (Object o : list(req(b, "schedules")))
        {
            Map<String, Object> s = map(o);
            Object relay = req(s, "RelayPosition");
            Map<String, Object> row = row("lightingSchedules", "DeviceMacAddress", d.get("DeviceMacAddress"), "RelayPosition", relay,
                    "DayOfWeek", req(s, "DayOfWeek"), "Period", req(s, "Period"));
            row.put("RelayIsOn", Boolean.TRUE.equals(bool(s.get("IsOn"))));
            row.put("StartHour", s.get("Hour"));
            row.put("StartMinute", s.get("Minute"));
            d.put("Relay" + (num(relay).intValue() + 1) + "ScheduleType", 0L);
        }
        return lightingSchedule(List.of(d));
    }

    /** {offsets, schedules}: each offset's time on each day, from its event (open 8:00, close 17:00, sunrise 6:30, sunset 19:30). */
    private Object advancedLighting(List<Map<String, Object>> controllers)
    {
        List<Map<String, Object>> offsets = new ArrayList<>();
        for (Map<String, Object> d : controllers)
        {
            offsets.addAll(where("lightingOffsets", "DeviceMacAddress", d.get("DeviceMacAddress")));
        }
        sorted(offsets);
        long[] base = {480, 1020, 390, 1170};
        List<Object> schedules = new ArrayList<>();
        for (Map<String, Object> o : offsets)
        {
            for (int day = 0; day < 7; day++)
            {
                long offset = Boolean.TRUE.equals(o.get("IsOffsetDaily")) ? daily(o.get("OffsetDaily"), day) : daily(o.get("Offset"), day);
                Object event = o.get("Event");
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("status", o.get("RelayIsOn"));
                s.put("period", o.get("Period"));
                s.put("day", day);
                s.put("minutes", (event == null ? 0 : base[num(event).intValue() & 3]) + offset);
                s.put("offset", offset);
                s.put("relayNumber", o.get("RelayPosition"));
                s.put("event", event);
                schedules.add(s);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("offsets", offsets);
        out.put("schedules", schedules);
        return out;
    }

    private Object saveAdvancedLighting(Map<String, Object> d, Map<String, Object> b)
    {
        for (Object r : list(req(b, "advanced")))
        {
            Map<String, Object> relay = map(r);
            Object number = req(relay, "relayNumber");
            for (Object o : list(req(relay, "offsets")))
            {
                Map<String, Object> s = map(o);
                Map<String, Object> row = row("lightingOffsets", "DeviceMacAddress", d.get("DeviceMacAddress"), "RelayPosition", number, "Period", req(s, "period"));
                row.put("Event", s.get("event"));
                row.put("RelayIsOn", Boolean.TRUE.equals(bool(s.get("status"))));
                row.put("IgnoreWhenClosed", Boolean.TRUE.equals(bool(relay.get("ignore"))));
                Object offset = s.get("offset");
                boolean perDay = offset instanceof List;
                row.put("IsOffsetDaily", perDay);
                row.put("OffsetDaily", perDay ? offset : null);
                row.put("Offset", perDay ? daily(offset, 0) : offset);
            }
            d.put("Relay" + (num(number).intValue() + 1) + "ScheduleType", 1L);
        }
        return advancedLighting(List.of(d));
    }

    private Object pending(boolean push, String controller, String relay)
    {
        int index = relay == null ? -1 : num(relay).intValue();
        if (index < 0 || index > 3)
        {
            throw fail("Relay " + relay + " does not exist.");
        }
        String n = "Relay" + (index + 1);
        for (Map<String, Object> d : controllers(controller))
        {
            if (push && d.get(n + "ScheduleTypePending") != null)
            {
                d.put(n + "ScheduleType", d.get(n + "ScheduleTypePending"));
            }
            d.put(n + "ScheduleTypePending", null);
            d.put(n + "IsPendingPush", false);
        }
        return null;
    }

    private Map<String, Object> updateDimmer(Map<String, Object> d, Map<String, Object> b)
    {
        String[][] keys = {{"HoldDuration", "OverrideDuration"}, {"SecurityMode", "SecurityMode"}, {"LightLevel", "LightLevel"}, {"OverrideDuration", "_OverrideHold"}};
        for (String[] k : keys)
        {
            if (b.get(k[0]) != null)
            {
                d.put(k[1], num(b.get(k[0])));
            }
        }
        if (b.get("Passcode") != null)
        {
            d.put("SecurityPassword", str(b.get("Passcode")));
        }
        if (b.get("LightLevel") != null)
        {
            d.put("OverrideStatus", 2L);
            d.put("ScheduleStatus", 0L); // overridden (ProgramPeriod code 0) until the hold ends
        }
        d.put("LastUpdate", fmt(RFC, System.currentTimeMillis()));
        return d;
    }

    private Object dimmerSchedule(Map<String, Object> d)
    {
        List<Map<String, Object>> rows = sorted(where("dimmerSchedules", "DeviceMacAddress", d.get("DeviceMacAddress")));
        rows.forEach(r -> r.put("ZoneMacAddress", d.get("ZoneMacAddress")));
        return rows;
    }

    private Object saveDimmerSchedule(Map<String, Object> d, Map<String, Object> b)
    {
        for (Object o : list(req(b, "schedules")))
        {
            Map<String, Object> s = map(o);
            Map<String, Object> row = row("dimmerSchedules", "DeviceMacAddress", d.get("DeviceMacAddress"), "DayOfWeek", req(s, "DayOfWeek"), "Period", req(s, "Period"));
            row.put("LightLevel", s.get("LightLevel"));
            row.put("StartHour", s.get("StartHour"));
            row.put("StartMinute", s.get("StartMinute"));
            row.put("IsSkipped", Boolean.TRUE.equals(bool(s.get("IsSkipped"))));
            row.put("IsPendingPush", false);
        }
        d.put("ScheduleLastUpdateUTC", fmt(RFC, System.currentTimeMillis()));
        return dimmerSchedule(d);
    }

    private Object alerts(Map<String, Object> user, Map<String, Object> q)
    {
        String[][] filters = {{"rc", "RcLightingId"}, {"dc", "DcId"}, {"account", "AccountId"}, {"facility", "FacilityId"}, {"zone", "ZoneId"}};
        List<Map<String, Object>> found = t("alerts");
        boolean filtered = false;
        for (String[] f : filters)
        {
            if (q.get(f[0]) != null)
            {
                found = found.stream().filter(x -> same(x.get(f[1]), q.get(f[0]))).collect(Collectors.toList());
                filtered = true;
            }
        }
        return filtered ? found : found.stream().filter(x -> mine(user, x.get("FacilityId"))).collect(Collectors.toList());
    }

    private Object weather(Map<String, Object> q)
    {
        Map<String, Object> w = q.get("postal") != null ? find("weather", "PostalCode", q.get("postal")) : find("weather", "City", q.get("city"));
        if (w == null)
        {
            throw fail("No weather is known for " + (q.get("postal") != null ? q.get("postal") : q.get("city")) + ".");
        }
        Map<String, Object> out = map(copy(w));
        // The place is named the way it was asked for: by postal code alone, or by city and country.
        for (String key : q.get("postal") != null ? new String[] {"City", "CountryCode"} : new String[] {"PostalCode", "Zip"})
        {
            out.remove(key);
        }
        long now = System.currentTimeMillis();
        out.put("Updated", fmt(RFC, now));
        for (int i = -1; i < 5; i++)
        {
            Object day = out.get(i < 0 ? "Current" : "Forecast" + i);
            if (day instanceof Map)
            {
                map(day).put("Date", fmt(RFC, PortalLogs.addDays(PortalLogs.midnight(now), Math.max(i, 0))));
            }
        }
        return out;
    }

    // ---- table helpers ----

    private List<Map<String, Object>> t(String table)
    {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private Map<String, Object> find(String table, String key, Object value)
    {
        for (Map<String, Object> r : t(table))
        {
            if (same(r.get(key), value))
            {
                return r;
            }
        }
        return null;
    }

    private List<Map<String, Object>> where(String table, String key, Object value)
    {
        return t(table).stream().filter(r -> same(r.get(key), value)).collect(Collectors.toList());
    }

    private Map<String, Object> need(String table, String key, Object value, String what)
    {
        if (value == null || str(value).isEmpty())
        {
            throw fail(what + " is required.");
        }
        Map<String, Object> r = find(table, key, value);
        if (r == null)
        {
            throw fail(what + " " + value + " was not found.");
        }
        return r;
    }

    /** The row with these key values (key, value, key, value...), added when there is none. */
    private Map<String, Object> row(String table, Object... keys)
    {
        search:
        for (Map<String, Object> r : t(table))
        {
            for (int i = 0; i < keys.length; i += 2)
            {
                if (!same(r.get((String) keys[i]), keys[i + 1]))
                {
                    continue search;
                }
            }
            return r;
        }
        Map<String, Object> r = fresh(table, new LinkedHashMap<>());
        for (int i = 0; i < keys.length; i += 2)
        {
            r.put((String) keys[i], keys[i + 1]);
        }
        t(table).add(r);
        return r;
    }

    private long nextId(String table)
    {
        return t(table).stream().mapToLong(r -> r.get("Id") == null ? 0 : num(r.get("Id")).longValue()).max().orElse(0) + 1;
    }

    /** A new record: the seed's defaults for the table with the fields over them, dates resolved. */
    private Map<String, Object> fresh(String table, Map<String, Object> fields)
    {
        Map<String, Object> r = map(copy(defaults.getOrDefault(table, new LinkedHashMap<>())));
        r.putAll(fields);
        return map(resolve(r));
    }

    private static List<Map<String, Object>> expand(Map<String, Object> row)
    {
        List<Map<String, Object>> out = new ArrayList<>(List.of(row));
        Object each = row.remove("_each");
        if (each != null)
        {
            for (Map.Entry<String, Object> e : map(each).entrySet())
            {
                List<Map<String, Object>> next = new ArrayList<>();
                for (Map<String, Object> r : out)
                {
                    for (Object v : list(e.getValue()))
                    {
                        Map<String, Object> c = map(copy(r));
                        c.put(e.getKey(), v);
                        next.add(c);
                    }
                }
                out = next;
            }
        }
        return out;
    }

    private static Object resolve(Object v)
    {
        if (v instanceof Map)
        {
            map(v).replaceAll((k, x) -> resolve(x));
        }
        else if (v instanceof List)
        {
            list(v).replaceAll(PortalState::resolve);
        }
        else if (v instanceof String)
        {
            Matcher m = WHEN.matcher((String) v);
            if (m.matches())
            {
                long t = PortalLogs.midnight(System.currentTimeMillis());
                Calendar c = Calendar.getInstance(Locale.US);
                c.setTimeInMillis(t);
                c.add(Calendar.DATE, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
                if (m.group(3) != null)
                {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                    c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                    c.set(Calendar.SECOND, Integer.parseInt(m.group(5)));
                }
                return fmt("RFC ".equals(m.group(1)) ? RFC : "DAY ".equals(m.group(1)) ? DAY : DT, c.getTimeInMillis());
            }
        }
        return v;
    }

    private static <T extends Map<String, Object>> List<T> sorted(List<T> rows)
    {
        Comparator<T> order = Comparator.comparingLong(r -> key(r, "RelayPosition"));
        rows.sort(order.thenComparingLong(r -> key(r, "DayOfWeek")).thenComparingLong(r -> key(r, "Period")));
        return rows;
    }

    private static long key(Map<String, Object> r, String k)
    {
        return r.get(k) == null ? 0 : num(r.get(k)).longValue();
    }

    // ---- value helpers ----

    static Fail fail(String message)
    {
        return new Fail(200, message);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o)
    {
        if (!(o instanceof Map))
        {
            throw fail("An object was expected, not " + o + ".");
        }
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o)
    {
        if (!(o instanceof List))
        {
            throw fail("A list was expected, not " + o + ".");
        }
        return (List<Object>) o;
    }

    static Object copy(Object o)
    {
        if (o instanceof Map)
        {
            Map<String, Object> m = new LinkedHashMap<>();
            map(o).forEach((k, v) -> m.put(k, copy(v)));
            return m;
        }
        if (o instanceof List)
        {
            return list(o).stream().map(PortalState::copy).collect(Collectors.toCollection(ArrayList::new));
        }
        return o;
    }

    static Object req(Map<String, Object> b, String key)
    {
        Object v = b.get(key);
        if (v == null || str(v).isEmpty())
        {
            throw fail(key + " is required.");
        }
        return v;
    }

    private static String arg(List<String> a, int i)
    {
        return a.size() > i ? a.get(i) : null;
    }

    private static Object first(Map<String, Object> q, String... keys)
    {
        for (String k : keys)
        {
            if (q.get(k) != null)
            {
                return q.get(k);
            }
        }
        return null;
    }

    static boolean same(Object a, Object b)
    {
        return a != null && b != null && str(a).equalsIgnoreCase(str(b));
    }

    static String str(Object o)
    {
        return o == null ? null : o instanceof Double && (Double) o == Math.rint((Double) o) ? Long.toString(((Double) o).longValue()) : o.toString();
    }

    static Number num(Object o)
    {
        if (o instanceof Number)
        {
            return (Number) o;
        }
        if (o instanceof Boolean)
        {
            return (Boolean) o ? 1L : 0L;
        }
        try
        {
            String s = str(o).trim();
            return s.contains(".") ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
        }
        catch (RuntimeException e)
        {
            throw fail("A number was expected, not " + o + ".");
        }
    }

    static Boolean bool(Object o)
    {
        if (o == null || o instanceof Boolean)
        {
            return (Boolean) o;
        }
        String s = str(o);
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    /** An offset: one number for every day, or one per day (null counts as 0). */
    private static long daily(Object offset, int day)
    {
        if (offset instanceof List)
        {
            List<Object> l = list(offset);
            offset = day < l.size() ? l.get(day) : null;
        }
        return offset == null ? 0 : num(offset).longValue();
    }

    static String fmt(String pattern, long time)
    {
        return new SimpleDateFormat(pattern, Locale.US).format(time);
    }

    /** A date sent by the app: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", ISO or RFC 1123, in the JVM's zone. */
    static long date(String text, String name)
    {
        if (text == null || text.isEmpty())
        {
            throw fail(name + " is required.");
        }
        for (String p : new String[] {DT, "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", DAY, RFC})
        {
            try
            {
                return new SimpleDateFormat(p, Locale.US).parse(text).getTime();
            }
            catch (ParseException e)
            {
                // try the next form
            }
        }
        throw fail(name + " is not a date: " + text + ".");
    }

    /** endDate of the query, or a day after the start. */
    private static long end(Map<String, Object> q, long from)
    {
        return q.get("endDate") != null ? date(str(q.get("endDate")), "endDate") : PortalLogs.addDays(from, 1);
    }

    /** The day given in the path, or the day so many days before today. */
    private static long startDay(String day, int days)
    {
        return day != null ? date(day, "date") : PortalLogs.addDays(PortalLogs.midnight(System.currentTimeMillis()), 1 - days);
    }

    static String md5(String s)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8)))
            {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
