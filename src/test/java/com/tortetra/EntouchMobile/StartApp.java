package com.tortetra.EntouchMobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command: starts the app the way Android would, with Robolectric as its host. It starts
 * the portal stand-in on this machine and points the app's base-URL setting at it, launches the
 * manifest's MAIN/LAUNCHER activity and writes a screenshot of its window to the PNG file named by
 * the first argument.
 */
public class StartApp
{
    public static void main(String[] args)
    {
        System.setProperty("start.screenshot", args.length > 0 ? args[0] : "start.png");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures())
        {
            System.err.println(failure.getMessage());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch
    {
        @Test
        public void launch() throws Exception
        {
            System.out.println("Portal stand-in: " + TestHost.portal().baseUrl());
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher;
            try
            {
                launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
            catch (ClassNotFoundException e)
            {
                throw new AssertionError(intent.getComponent().getClassName() + " does not compile yet");
            }
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            ShadowLooper.idleMainLooper();

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            String file = System.getProperty("start.screenshot");
            try (FileOutputStream out = new FileOutputStream(file))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + "; screenshot: " + file);
        }
    }
}
