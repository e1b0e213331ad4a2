package com.tortetra.EntouchMobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iAdvancedCustomer;

/**
 * Search criteria held as a record id, search text and fields 1 to 15. It is parcelable so it can
 * be passed between components.
 */
public class AdvancedSearch implements iAdvancedCustomer{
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
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side without
     * the other would shift every value.
     */
    private AdvancedSearch(Parcel in)
    {
        // A parcel entry cannot be null, so a null id travels as Long.MIN_VALUE.
        recordId = in.readLong();

        // Long.MIN_VALUE marks a missing id
        if (recordId == Long.MIN_VALUE)
        {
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

    @Override
    public void setField7(String s) {
        field7 = s;
    }

    @Override
    public void setField8(String s) {
        field8 = s;
    }

    @Override
    public void setField4(String s) {
        field4 = s;
    }

    @Override
    public void setField10(String s) {
        field10 = s;
    }

    @Override
    public void setField6(String s) {
        field6 = s;
    }

    public String getField7() {
        return field7;
    }

    public String getField8() {
        return field8;
    }

    public String getField9() {
        return field9;
    }

    @Override
    public void setField3(String s) {
        field3 = s;
    }

    public String getField10() {
        return field10;
    }

    @Override
    public void setField2(String s) {
        field2 = s;
    }

    public String getField11() {
        return field11;
    }

    public String getField12() {
        return field12;
    }

    public String getField13() {
        return field13;
    }

    @Override
    public void setField1(String s) {
        field1 = s;
    }

    public String getField14() {
        return field14;
    }

    @Override
    public void setSearchText(String s) {
        searchText = s;
    }

    public String getField15() {
        return field15;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getField5() {
        return field5;
    }

    public String getField6() {
        return field6;
    }

    public String getField2() {
        return field2;
    }

    public Long getRecordId() {
        return recordId;
    }

    public String getField1() {
        return field1;
    }

    public String getField3() {
        return field3;
    }

    public String getField4() {
        return field4;
    }

    @Override
    public void setRecordId(Long id) {
        this.recordId = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void setField11(String s) {
        field11 = s;
    }

    @Override
    public void setField15(String s) {
        field15 = s;
    }

    @Override
    public void setField9(String s) {
        field9 = s;
    }

    @Override
    public void setField13(String s) {
        field13 = s;
    }

    @Override
    public void setField14(String s) {
        field14 = s;
    }

    @Override
    public void setField12(String s) {
        field12 = s;
    }

    @Override
    public void setField5(String s) {
        field5 = s;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Long.MIN_VALUE stands for null. A real id with that value would come back as null.
        if (recordId == null)
        {
            out.writeLong(Long.MIN_VALUE);
        }
        else
        {
            out.writeLong(recordId);
        }

        // Strings may be null here, because writeString and readString carry null through.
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
     * The Parcelable mechanism looks up this field by name to rebuild instances.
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
