package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.AuthenticationRequest;
import com.solvolor.library.common.Restful.Request.UserRolesRequest;
import com.solvolor.library.common.Restful.Response.iResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.io.RequestSender;
import standin.PortalStandIn;

/**
 * Test host: points the app at the portal stand-in, signs in as the sign-in screen does, and plays
 * the parts of Android that Robolectric only records: it runs the services the app starts and waits
 * for the work the app hands to other threads (loaders, request tasks, senders).
 */
public final class TestHost
{
    private TestHost()
    {
    }

    public static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the portal stand-in once, gives it back its seed state, and points the app's base-URL
     * setting at it.
     */
    public static PortalStandIn portal()
    {
        PortalStandIn portal = PortalStandIn.shared();
        portal.reset();
        app().getSharedPreferences("Portal", Context.MODE_PRIVATE).edit()
            .putString("BaseUrl", portal.baseUrl()).commit();
        return portal;
    }

    /**
     * As portal(), then signs in with the stand-in's account and loads the user's roles, the two
     * requests the sign-in screen sends; their responses store the session.
     */
    public static PortalStandIn signedIn() throws Exception
    {
        PortalStandIn portal = portal();
        iResponse login = RequestSender.execute(app(),
            new AuthenticationRequest.login(portal.accountEmail(), portal.accountPasscode()));
        assertTrue(login.getMessage(), login.isSuccessful());
        iResponse roles = RequestSender.execute(app(), new UserRolesRequest.Search());
        assertTrue(roles.getMessage(), roles.isSuccessful());
        return portal;
    }

    /** Runs the services the app has started, one intent at a time, as the host would. */
    public static void runServices()
    {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null)
        {
            try
            {
                Class<? extends IntentService> service =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(service, intent).create().handleIntent();
            }
            catch (ClassNotFoundException e)
            {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs started services and the main looper until the condition holds; fails after ten
     * seconds.
     */
    public static void await(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            runServices();
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for the app");
            }
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work run for a moment (services, looper, other threads) when nothing can be awaited. */
    public static void settle()
    {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The text of every shown TextView (buttons included) in the activity's window, one per line. */
    public static String screenText(Activity activity)
    {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
