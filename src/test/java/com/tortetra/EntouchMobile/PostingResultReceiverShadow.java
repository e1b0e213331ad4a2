package com.tortetra.EntouchMobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver as Android has it: a receiver made with a Handler gets its results on that
 * Handler's thread (Robolectric's own shadow calls onReceiveResult on the sending thread, which for
 * the repositories' background senders is not the main thread).
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiverShadow
{
    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData)
    {
        Runnable receive = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
            ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        if (handler != null)
        {
            handler.post(receive);
        }
        else
        {
            receive.run();
        }
    }
}
