/*
 * Contract for a parcelable REST response: it carries a message and headers, reads and parses its
 * body from an InputStream for a given request, and reports whether it succeeded.
 */
package com.solvolor.library.common.Restful.Response;

import android.content.Context;
import android.os.Parcelable;

import com.solvolor.library.common.Restful.Request.iRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface iResponse extends Parcelable
{
    String getMessage();

    void setMessage(String message);

    Map<String, String> getHeaders();

    void processResponse(iRequest request, Context context);

    void readBody(iRequest request, InputStream in) throws IOException;

    void parseBody(iRequest request, InputStream in) throws IOException;

    /**
     * EntouchActivity shows an error, or sends the user to StartActivity, only for responses where
     * this returns false.
     */
    boolean isSuccessful();
}
