package com.tortetra.EntouchMobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iCustomer;

/**
 * Customer contact details with optional customer and site ids. It is parcelable so it can be
 * passed between components.
 */
public class Customer implements iCustomer {
    private String lastName;
    private String address;
    private String phone;
    private String email;
    private Long customerId;
    private Long siteId;

    public Customer(){};

    /**
     * Reads values in the same order writeToParcel writes them: four strings, then the customer
     * id, then the site id.
     */
    private Customer(Parcel in) {
        this.lastName = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        // -1 marks a missing id
        this.customerId = in.readLong();
        if (this.customerId == -1) {
            this.customerId = null;
        }
        this.siteId = in.readLong();
        if (this.siteId == -1) {
            this.siteId = null;
        }
    }

    @Override
    public void setSiteId(Long value) {
        this.siteId = value;
    }

    @Override
    public void setEmail(String string) {
        this.email = string;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public String getAddress() {
        return address;
    }

    public Long getSiteId() {
        return siteId;
    }

    @Override
    public void setAddress(String string) {
        this.address = string;
    }

    @Override
    public void setLastName(String string) {
        this.lastName = string;
    }

    @Override
    public void setCustomerId(Long integer) {
        this.customerId = integer;
    }

    @Override
    public void setPhone(String string) {
        this.phone = string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(this.lastName);
        out.writeString(this.address);
        out.writeString(this.phone);
        out.writeString(this.email);
        // Null ids are written as -1, so a real id of -1 comes back as null.
        out.writeLong(this.customerId == null ? -1 : this.customerId);
        out.writeLong(this.siteId == null ? -1 : this.siteId);
    }

    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel parcel) {
            return new Customer(parcel);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
