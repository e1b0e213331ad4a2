package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.tortetra.mobile.R;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small static helpers: null-safe closing of cursors, streams and JSON readers/writers, the
 * contact intents (dial, e-mail, map, web) and the checked look of toggles.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * Does nothing for null; a failure to close is logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.warn(CursorUtils.class, "Error closing " + closeable, e);
        }
    }

    /**
     * Does nothing for null; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static void dialPhoneNumber(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void sendEmail(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static void showOnMap(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    public static void openWebsite(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Restyles the toggle to match its checked value.
     */
    public static void updateCheckedStyle(CompoundButton button) {
        button.setTextColor(ContextCompat.getColor(button.getContext(),
                button.isChecked() ? R.color.toggle_checked_text : R.color.toggle_unchecked_text));
    }
}
