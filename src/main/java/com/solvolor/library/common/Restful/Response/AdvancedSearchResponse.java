/*
 * Maps the fields of a JSON advanced customer search result onto an iAdvancedCustomer entity.
 * newParser supplies an AdvancedCustomerParser whose onValue matches each field name exactly, case
 * included, reading "Id" as a long and every other known field as a string. Names it does not know
 * go to the base EntityParser's onValue.
 */
package com.solvolor.library.common.Restful.Response;

import com.solvolor.library.common.Model.Entity.iAdvancedCustomer;

import java.io.IOException;

import app.io.JsonParser.ValueReader;

public class AdvancedSearchResponse extends EntouchResponseBase<iAdvancedCustomer> {

    @Override
    protected AdvancedSearchResponse.EntityParser<iAdvancedCustomer> newParser() {
        // Each call returns a new parser instance.
        return new AdvancedSearchResponse.AdvancedCustomerParser();
    }

    private static class AdvancedCustomerParser extends AdvancedSearchResponse.EntityParser<iAdvancedCustomer> {
        public AdvancedCustomerParser() {
            // Passes iAdvancedCustomer.class to the base EntityParser, matching the entity type
            // that the setters below write to.
            super(iAdvancedCustomer.class);
        }

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name) {
                case "Id":
                    // Id is the only numeric field; a name such as "id" in another case would not
                    // match and would fall to the default branch.
                    entity.setId(reader.readLong());
                    break;

                case "Customer":
                    entity.setCustomer(reader.readString());
                    break;

                case "Name":
                    entity.setName(reader.readString());
                    break;

                case "Street1":
                    entity.setStreet1(reader.readString());
                    break;

                case "Street2":
                    entity.setStreet2(reader.readString());
                    break;

                case "City":
                    entity.setCity(reader.readString());
                    break;

                case "State":
                    entity.setState(reader.readString());
                    break;

                case "Zip":
                    entity.setZip(reader.readString());
                    break;

                // Contact fields come in three numbered sets of name, phone and title, and each
                // field has its own setter.
                case "Contact1Name":
                    entity.setContact1Name(reader.readString());
                    break;

                case "Contact1Phone":
                    entity.setContact1Phone(reader.readString());
                    break;

                case "Contact1Title":
                    entity.setContact1Title(reader.readString());
                    break;

                case "Contact2Name":
                    entity.setContact2Name(reader.readString());
                    break;

                case "Contact2Phone":
                    entity.setContact2Phone(reader.readString());
                    break;

                case "Contact2Title":
                    entity.setContact2Title(reader.readString());
                    break;

                case "Contact3Name":
                    entity.setContact3Name(reader.readString());
                    break;

                case "Contact3Phone":
                    entity.setContact3Phone(reader.readString());
                    break;

                case "Contact3Title":
                    entity.setContact3Title(reader.readString());
                    break;

                default:
                    // Unknown names are passed on rather than dropped here, leaving the base
                    // parser to handle them.
                    super.onValue(name, reader);
                    break;
            }
        }
    }
}
