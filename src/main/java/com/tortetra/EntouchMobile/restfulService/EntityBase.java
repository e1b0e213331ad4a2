/*
 * Wraps a single ContentValues that entity setters fill with column values, and parcels it as one
 * Parcelable.
 */
package com.tortetra.EntouchMobile.restfulService;

import android.content.ContentValues;
import android.os.Parcel;

import com.solvolor.library.common.Model.Entity.iEntity;

import java.util.LinkedList;
import java.util.List;

public class EntityBase implements iEntity {

    public final ContentValues values;

    public EntityBase() {
        this.values = new ContentValues();
    }

    /**
     * The restore reads back exactly what writeToParcel wrote, which is one Parcelable holding the
     * ContentValues.
     */
    protected EntityBase(Parcel in) {
        this.values = in.readParcelable(null);
    }

    public static <X extends iEntity> List<ContentValues> toContentValuesList(List<X> entityList) {
        List<ContentValues> result = new LinkedList<>();
        // Every element must really be an EntityBase, or the cast throws ClassCastException. The
        // list holds the entities' own ContentValues objects rather than copies.
        for (X entity : entityList)
            result.add(((EntityBase)entity).values);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, 0);
    }

}
