/*
 * Maps a JSON customer record onto an iCustomer entity through CustomerParser, reading "Id" and
 * "PriorityGroup" as longs and the name, email and company fields as strings; other names go to
 * the base EntityParser's onValue.
 */
package com.solvolor.library.common.Restful.Response;

import com.solvolor.library.common.Model.Entity.iCustomer;

import java.io.IOException;

import app.io.JsonParser.ValueReader;

public class CustomerResponse extends EntouchResponseBase<iCustomer> {

    @Override
    protected CustomerResponse.EntityParser<iCustomer> newParser() {
        // Each call returns a new CustomerParser.
        return new CustomerResponse.CustomerParser();
    }

    private static class CustomerParser extends CustomerResponse.EntityParser<iCustomer> {
        public CustomerParser() {
            super(iCustomer.class);
        }

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name) {
                case "Id":
                    // The JSON field is "Id", but it is written through setCustomerId.
                    entity.setCustomerId(reader.readLong());
                    break;

                case "Email":
                    entity.setEmail(reader.readString());
                    break;

                case "FirstName":
                    entity.setFirstName(reader.readString());
                    break;

                case "LastName":
                    entity.setLastName(reader.readString());
                    break;

                case "Company":
                    entity.setCompany(reader.readString());
                    break;

                case "PriorityGroup":
                    // PriorityGroup is numeric and is read as a long, not as a string.
                    entity.setPriorityGroup(reader.readLong());
                    break;

                default:
                    super.onValue(name, reader);
                    break;

            }
        }
    }
}
