/*
 * A stand-in for the building-control portal's REST server, which cannot be had here. It is a plain
 * JDK HttpServer on 127.0.0.1 (a free port) that answers the requests of
 * com.solvolor.library.common.Restful.Request in the JSON envelope {"IsSuccess", "Message", "Data"}
 * that the response parsers read. Its state is kept in memory, loaded from stubs/portal/seed.json
 * (relative to the working directory, the project root), and the requests read and change it
 * (see PortalState). Tests and the start command call shared() and point the app's base URL at
 * baseUrl(). It is not part of the app.
 */
package standin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PortalStandIn
{
    private static final JsonFactory JSON = new JsonFactory();
    private static PortalStandIn shared;

    private final HttpServer server;
    private final ExecutorService workers;
    private final PortalState state;

    /** Starts one stand-in per JVM (seed loaded) on 127.0.0.1 and a free port; later calls return it. */
    public static synchronized PortalStandIn shared()
    {
        if (shared == null)
        {
            shared = new PortalStandIn();
        }
        return shared;
    }

    private PortalStandIn()
    {
        state = new PortalState(Paths.get("stubs", "portal", "seed.json"));
        state.reset();
        try
        {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(workers);
        server.createContext("/", this::exchange);
        // Started from a daemon thread, so the server's dispatcher thread is a daemon as well and
        // never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try
        {
            starter.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** e.g. "http://127.0.0.1:41234", without a trailing slash. */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Reloads the seed state and forgets every session and reset code. */
    public synchronized void reset()
    {
        state.reset();
    }

    public String accountEmail()
    {
        return state.accountEmail();
    }

    public String accountPasscode()
    {
        return state.accountPasscode();
    }

    /** A session token as sign-in answers it, or null when the e-mail or passcode is wrong. */
    public String signIn(String email, String passcode)
    {
        return state.signIn(email, passcode);
    }

    /** Every current token becomes invalid: the next request with one is answered 401. */
    public void expireSessions()
    {
        state.expireSessions();
    }

    /** The code forgot-passcode (or a new account's link) last "mailed". */
    public String lastResetCode()
    {
        return state.lastResetCode();
    }

    public void stop()
    {
        synchronized (PortalStandIn.class)
        {
            if (shared == this)
            {
                shared = null;
            }
        }
        server.stop(0);
        workers.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException
    {
        int status = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        try
        {
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
            {
                if (!s.isEmpty())
                {
                    path.add(decode(s));
                }
            }
            Map<String, Object> query = form(ex.getRequestURI().getRawQuery());
            Map<String, Object> body = body(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer = state.handle(ex.getRequestMethod(), path, query, body);
            envelope.put("IsSuccess", true);
            if (answer instanceof PortalState.Answer)
            {
                envelope.put("Message", ((PortalState.Answer) answer).message());
                envelope.put("Data", ((PortalState.Answer) answer).data());
            }
            else
            {
                envelope.put("Message", null);
                envelope.put("Data", answer);
            }
        }
        catch (PortalState.Fail f)
        {
            status = f.status;
            envelope.put("IsSuccess", false);
            envelope.put("Message", f.getMessage());
            envelope.put("Data", null);
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            status = 500;
            envelope.put("IsSuccess", false);
            envelope.put("Message", "The portal stand-in failed: " + e);
            envelope.put("Data", null);
        }
        try
        {
            byte[] out = write(envelope);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        }
        finally
        {
            ex.close();
        }
    }

    /**
     * A request body as a map: a JSON object, "schedules=" followed by raw (un-encoded) JSON, or a
     * form body (k=v&k=v, URL-encoded). The content type is not trusted (forms may come as JSON
     * and the odd "charset:" header is ignored).
     */
    static Map<String, Object> body(String raw)
    {
        String s = raw.trim();
        if (s.startsWith("{"))
        {
            return PortalState.map(parse(s));
        }
        if (s.startsWith("schedules="))
        {
            String v = s.substring("schedules=".length());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("schedules", parse(v.startsWith("%") ? decode(v) : v));
            return m;
        }
        return form(s);
    }

    static Map<String, Object> form(String raw)
    {
        Map<String, Object> m = new LinkedHashMap<>();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                if (pair.isEmpty())
                {
                    continue;
                }
                int eq = pair.indexOf('=');
                m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return m;
    }

    private static String decode(String s)
    {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** JSON text to maps, lists, strings, Long, Double, Boolean and null. */
    static Object parse(String text)
    {
        try (JsonParser p = JSON.createParser(text))
        {
            p.nextToken();
            return read(p);
        }
        catch (IOException e)
        {
            throw new PortalState.Fail(200, "The request body is not valid JSON: " + e.getMessage());
        }
    }

    private static Object read(JsonParser p) throws IOException
    {
        JsonToken token = p.currentToken();
        if (token == JsonToken.START_OBJECT)
        {
            Map<String, Object> m = new LinkedHashMap<>();
            while (p.nextToken() == JsonToken.FIELD_NAME)
            {
                String key = p.currentName();
                p.nextToken();
                m.put(key, read(p));
            }
            return m;
        }
        if (token == JsonToken.START_ARRAY)
        {
            List<Object> l = new ArrayList<>();
            while (p.nextToken() != JsonToken.END_ARRAY)
            {
                l.add(read(p));
            }
            return l;
        }
        switch (token)
        {
            case VALUE_STRING: return p.getText();
            case VALUE_NUMBER_INT: return p.getLongValue();
            case VALUE_NUMBER_FLOAT: return p.getDoubleValue();
            case VALUE_TRUE: return Boolean.TRUE;
            case VALUE_FALSE: return Boolean.FALSE;
            default: return null;
        }
    }

    /** Writes a value as JSON; map keys starting with "_" are the stand-in's own and are left out. */
    static byte[] write(Object value)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator g = JSON.createGenerator(out))
        {
            write(g, value);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void write(JsonGenerator g, Object v) throws IOException
    {
        if (v == null)
        {
            g.writeNull();
        }
        else if (v instanceof Map)
        {
            g.writeStartObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
            {
                String key = String.valueOf(e.getKey());
                if (!key.startsWith("_"))
                {
                    g.writeFieldName(key);
                    write(g, e.getValue());
                }
            }
            g.writeEndObject();
        }
        else if (v instanceof Collection)
        {
            g.writeStartArray();
            for (Object o : (Collection<?>) v)
            {
                write(g, o);
            }
            g.writeEndArray();
        }
        else if (v instanceof Boolean)
        {
            g.writeBoolean((Boolean) v);
        }
        else if (v instanceof Double || v instanceof Float)
        {
            g.writeNumber(((Number) v).doubleValue());
        }
        else if (v instanceof Number)
        {
            g.writeNumber(((Number) v).longValue());
        }
        else
        {
            g.writeString(v.toString());
        }
    }
}
