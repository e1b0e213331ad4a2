/*
 * Builds a search request on the "support" and "search" path pieces. Post, the only concrete form,
 * uses the Create method and carries the query text under the key "q".
 */
package com.solvolor.library.common.Restful.Request;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AdvancedSearchRequest extends EntouchRequestBase {
    protected AdvancedSearchRequest(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod method) {
        super("support", "search", method);
    }

    /**
     * Private, so restoring from a Parcel is reachable only through the nested Post class.
     */
    private AdvancedSearchRequest(Parcel in) {
        super(in);
    }

    public static class Post extends AdvancedSearchRequest {
        public static Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
            @Override
            public Post createFromParcel(Parcel in) {
                return new Post(in);
            }

            @Override
            public Post[] newArray(int size) {
                return new Post[size];
            }
        };

        public Post() {
            super(com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create);
        }

        private Post(Parcel in) {
            super(in);
        }

        public void setQuery(String query) {
            putString("q", query);
        }
    }
}
