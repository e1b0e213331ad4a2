/*
 * Sets up the app process when it starts. It registers RestfulResponseFactory as the
 * RestfulGateway request handler and installs the credentials the gateway reads. It also schedules
 * a daily CleanOldDataReceiver broadcast through AlarmManager.
 */
package com.tortetra.EntouchMobile;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortetra.EntouchMobile.Receiver.CleanOldDataReceiver;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.restfulService.response.RestfulResponseFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.restful.RestfulGateway;

public class EntouchApplication extends Application
{
    private void scheduleDataCleanup(AlarmManager alarm)
    {
        Intent intent = new Intent(this, CleanOldDataReceiver.class);
        // Request code 0 with the same intent gives an equivalent PendingIntent on every start, so
        // scheduling again replaces the existing alarm instead of adding another.
        PendingIntent broadcast = PendingIntent.getBroadcast(this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE);

        Calendar current = Calendar.getInstance(Locale.US);
        current.setTime(new Date());
        final long now = current.getTimeInMillis();
        current.add(Calendar.DAY_OF_MONTH, 1);
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        // The delay runs from now to the next local midnight; at 22:30 it is 1.5 hours, or
        // 5,400,000 ms.
        final long delay = current.getTimeInMillis() - now;
        // The first trigger time is now plus the delay, and the broadcast then repeats
        // about once a day at a time the system may shift to batch alarms.
        alarm.setInexactRepeating(AlarmManager.RTC, now + delay, AlarmManager.INTERVAL_DAY, broadcast);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        RestfulGateway.RequestDispatcher.setHandler(new RestfulResponseFactory());

        RestfulGateway.CredentialStore.setCredentials(new RestfulGateway.Credentials()
        {
            @Override
            public String getBaseUrl()
            {
                return getSharedPreferences("Portal", Context.MODE_PRIVATE).getString("BaseUrl", "https://www.thermostat-portal.example");
            }

            @Override
            public String getUserName()
            {
                return "android:com.example.mobile:1.6.9";
            }

            @Override
            public String getToken()
            {
                // The token is read from the stored session key on every call, so it follows
                // sign-in changes without the credentials being installed again.
                return Settings.User.getSessionKey(EntouchApplication.this);
            }
        });

        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager, the cleanup is simply not scheduled.
        if (alarm != null)
        {
            this.scheduleDataCleanup(alarm);
        }
    }
}
