/*
 * Holds the values of an advanced customer search and carries them through an Android Parcel. The
 * interface setters and the getters share the numbered fields. A value set under one name is read
 * back through the getter that uses the same field: setStreet1 and getAddress1 both use field2,
 * and setCustomer fills what getSearchText returns. writeToParcel and the private Parcel
 * constructor use one fixed order: the id, then the search text, then field1 to field15. CREATOR
 * rebuilds instances through that constructor.
 */
package com.tortetra.EntouchMobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iAdvancedCustomer;

public class AdvancedSearch implements iAdvancedCustomer{
    /**
     * Null when no id was set. It is written to a parcel as Long.MIN_VALUE so that it comes back
     * as null.
     */
    private Long recordId;
    private String searchText;
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    private String field7;
    private String field8;
    private String field9;
    private String field10;
    private String field11;
    private String field12;
    private String field13;
    private String field14;
    private String field15;

    public AdvancedSearch(){};

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field needs the same
     * change in both methods.
     */
    private AdvancedSearch(Parcel in)
    {
        recordId = in.readLong();

        // Long.MIN_VALUE marks a missing id
        if (recordId == Long.MIN_VALUE)
        {
            // An id that really equals Long.MIN_VALUE also reads back as null.
            recordId = null;
        }

        searchText = in.readString();
        field1 = in.readString();
        field2 = in.readString();
        field3 = in.readString();
        field4 = in.readString();
        field5 = in.readString();
        field6 = in.readString();
        field7 = in.readString();
        field8 = in.readString();
        field9 = in.readString();
        field10 = in.readString();
        field11 = in.readString();
        field12 = in.readString();
        field13 = in.readString();
        field14 = in.readString();
        field15 = in.readString();
    }

    /**
     * Contact setters map contact 1 to field7 through field9, contact 2 to field10 through
     * field12, and contact 3 to field13 through field15, each in name, phone, title order. Contact
     * 3 is read back through the facility contact getters.
     */
    @Override
    public void setContact1Name(String s) {
        field7 = s;
    }

    @Override
    public void setContact1Phone(String s) {
        field8 = s;
    }

    @Override
    public void setCity(String s) {
        field4 = s;
    }

    @Override
    public void setContact2Name(String s) {
        field10 = s;
    }

    @Override
    public void setZip(String s) {
        field6 = s;
    }

    public String getContact1Name() {
        return field7;
    }

    public String getContact1Phone() {
        return field8;
    }

    public String getContact1Title() {
        return field9;
    }

    @Override
    public void setStreet2(String s) {
        field3 = s;
    }

    public String getContact2Name() {
        return field10;
    }

    @Override
    public void setStreet1(String s) {
        field2 = s;
    }

    public String getContact2Phone() {
        return field11;
    }

    public String getContact2Title() {
        return field12;
    }

    public String getFacilityContactName() {
        return field13;
    }

    @Override
    public void setName(String s) {
        field1 = s;
    }

    public String getFacilityContactPhone() {
        return field14;
    }

    /**
     * The customer value becomes the search text.
     */
    @Override
    public void setCustomer(String s) {
        searchText = s;
    }

    public String getFacilityContactTitle() {
        return field15;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getState() {
        return field5;
    }

    public String getCountry() {
        return field6;
    }

    public String getAddress1() {
        return field2;
    }

    public Long getRecordId() {
        return recordId;
    }

    public String getFacilityName() {
        return field1;
    }

    public String getAddress2() {
        return field3;
    }

    public String getCity() {
        return field4;
    }

    /**
     * Null is allowed and survives parcelling through the Long.MIN_VALUE marker.
     */
    @Override
    public void setId(Long id) {
        this.recordId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void setContact2Phone(String s) {
        field11 = s;
    }

    @Override
    public void setContact3Title(String s) {
        field15 = s;
    }

    @Override
    public void setContact1Title(String s) {
        field9 = s;
    }

    @Override
    public void setContact3Name(String s) {
        field13 = s;
    }

    @Override
    public void setContact3Phone(String s) {
        field14 = s;
    }

    @Override
    public void setContact2Title(String s) {
        field12 = s;
    }

    @Override
    public void setState(String s) {
        field5 = s;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // A long slot cannot hold null, so null is written as Long.MIN_VALUE and the constructor
        // turns it back into null.
        if (recordId == null)
        {
            out.writeLong(Long.MIN_VALUE);
        }
        else
        {
            out.writeLong(recordId);
        }

        // The string fields may be null; writeString and readString carry null across unchanged.
        out.writeString(searchText);
        out.writeString(field1);
        out.writeString(field2);
        out.writeString(field3);
        out.writeString(field4);
        out.writeString(field5);
        out.writeString(field6);
        out.writeString(field7);
        out.writeString(field8);
        out.writeString(field9);
        out.writeString(field10);
        out.writeString(field11);
        out.writeString(field12);
        out.writeString(field13);
        out.writeString(field14);
        out.writeString(field15);
    }

    /**
     * Android reads this field to rebuild instances from a parcel; it delegates to the private
     * constructor.
     */
    public static Parcelable.Creator<AdvancedSearch> CREATOR = new Parcelable.Creator<AdvancedSearch>() {
        @Override
        public AdvancedSearch createFromParcel(Parcel source) {
            return new AdvancedSearch(source);
        }

        @Override
        public AdvancedSearch[] newArray(int size) {
            return new AdvancedSearch[size];
        }
    };
}
