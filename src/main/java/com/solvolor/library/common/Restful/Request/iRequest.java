/*
 * Declares what any request gives its sender: the URL, the HTTP verb via RequestMethod, a body
 * writer, and the body's encoding and content type. It extends Parcelable so requests can be put
 * into a Parcel.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * This defines the request to get or put data to or from the web server
 */
public interface iRequest extends Parcelable {
    URL getUrl();
    void writeBody(OutputStream stream) throws IOException;
    String getDataEncoding();
    String getDataType();

    public enum RequestMethod {

        Retrieve("GET"),
        /**
         * Shares GET with Retrieve, so the verb alone does not tell the two apart.
         */
        Search("GET"),
        Create("POST"),
        Update("PUT"),
        Delete("DELETE");

        public final String verb;
        RequestMethod(String verb)
        {
            this.verb = verb;
        }

        public boolean isMutating()
        {
            // Only Create (POST) and Update (PUT) return true; Delete and both GET methods return
            // false.
            return this == Create || this == Update;
        }
    }
    RequestMethod getMethod();
}
