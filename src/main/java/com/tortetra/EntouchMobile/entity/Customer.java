/*
 * Setters from iCustomer and plain getters share six fields. writeToParcel and the private
 * constructor move those fields in one fixed order, with -1 standing for a null id or priority
 * group.
 */
package com.tortetra.EntouchMobile.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iCustomer;

/**
 * Customer contact details with an optional customer id and priority group. It is parcelable so it
 * can be passed between components.
 */
public class Customer implements iCustomer {
    private String lastName;
    private String firstName;
    private String company;
    private String email;
    /**
     * Null when unset. An id of -1 also reads back as null after a round trip through a parcel.
     */
    private Long customerId;
    private Long priorityGroup;

    public Customer(){};

    /**
     * Reads values in the same order writeToParcel writes them: four strings, then the customer
     * id, then the priority group.
     */
    private Customer(Parcel in) {
        this.lastName = in.readString();
        this.firstName = in.readString();
        this.company = in.readString();
        this.email = in.readString();
        // -1 marks a missing id
        this.customerId = in.readLong();
        if (this.customerId == -1) {
            this.customerId = null;
        }
        // The priority group uses the same -1 rule: 3 reads back as 3, while both null and -1 read
        // back as null.
        this.priorityGroup = in.readLong();
        if (this.priorityGroup == -1) {
            this.priorityGroup = null;
        }
    }

    @Override
    public void setPriorityGroup(Long value) {
        this.priorityGroup = value;
    }

    @Override
    public void setEmail(String string) {
        this.email = string;
    }

    public String getCompany() {
        return company;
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

    public String getFirstName() {
        return firstName;
    }

    public Long getPriorityGroup() {
        return priorityGroup;
    }

    @Override
    public void setFirstName(String string) {
        this.firstName = string;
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
    public void setCompany(String string) {
        this.company = string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(this.lastName);
        out.writeString(this.firstName);
        out.writeString(this.company);
        out.writeString(this.email);
        // Unboxing happens only in the non-null branch, so a null id is written as -1 without
        // throwing.
        out.writeLong(this.customerId == null ? -1 : this.customerId);
        out.writeLong(this.priorityGroup == null ? -1 : this.priorityGroup);
    }

    /**
     * Android reads this field to rebuild instances; it delegates to the private constructor.
     */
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
