/*
 * Represents a customer search request. Search passes only the Search method to the private
 * constructor, which adds the fixed "rest" and "customer" names before handing off to the base
 * class. Parcel round trips rebuild a Search through CREATOR and its private Parcel constructor.
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

//@formatter:off
public abstract class CustomerRequest extends EntouchRequestBase {

    /**
     * This constructor is private, so only nested classes such as Search can extend this class.
     */
    private CustomerRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod requestMethod, String... pathSegments) {
        super("rest", "customer", requestMethod, pathSegments);
    }

    private CustomerRequest(Parcel in) {
        super(in);
    }

    public static class Search extends CustomerRequest {

        // region Constructor
        public Search() {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Search);
        }
        // endregion

        // region Parcelable

        public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {
            @Override
            public Search createFromParcel(Parcel in) {
                return new Search(in);
            }

            @Override
            public Search[] newArray(int size) {
                return new Search[size];
            }
        };

        private Search(Parcel in) {
            super(in);
        }

        // endregion
    }

}
