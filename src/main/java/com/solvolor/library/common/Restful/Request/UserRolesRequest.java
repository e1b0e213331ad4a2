/*
 * Describes one parameterless Search, sent as GET, on the "user-roles" resource under "rest". The
 * nested Search class is the concrete form, and its CREATOR rebuilds it from a Parcel.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds instructions for how to get the roles of the currently authenticated user.
 */
public abstract class UserRolesRequest extends EntouchRequestBase {

    private UserRolesRequest()
    {
        // The resource and method are fixed here, so subclasses only choose how to construct.
        super("rest", "user-roles", RequestMethod.Search);
    }

    protected UserRolesRequest(Parcel in) {
        super(in);
    }

    public static class Search extends UserRolesRequest {

        protected Search(Parcel in) {
            super(in);
        }

        public Search()
        {
            // No values are put, so the request carries only its resource and method.
            super();
        }

        public static final Parcelable.Creator<Search> CREATOR
                = new Parcelable.Creator<Search>() {
            @Override
            public Search createFromParcel(Parcel in) {
                return new Search(in);
            }
            @Override
            public Search[] newArray(int size) {
                return new Search[size];
            }
        };
    }
}
