/*
 * Turns a facility JSON payload into an iFacility through JsonParser handler callbacks. newParser
 * supplies a FacilityFieldReader, which maps scalar fields by exact key name. It also opens a
 * StringListReader or IntegerListReader for the SensorLabels and SensorCategoryTypes arrays, and a
 * ContactFieldReader for the Manager, Contact and Installer objects. When a nested array or object
 * ends, the finished child handler is passed back to onArrayEnd or onObjectEnd, which copy the
 * collected list or contact entity onto the facility. Keys that no case handles go to the
 * EntityParser default handling.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iContact;
import com.solvolor.library.common.Model.Entity.iFacility;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import model.TemperatureUnit;
import app.io.JsonParser;

public class FacilityResponse
        extends EntouchResponseBase<iFacility> {

    /**
     * No-argument constructor used to build an empty response that is filled in by parsing.
     */
    public FacilityResponse() {
    }

    protected FacilityResponse(Parcel in) {
        super(in);
    }

    /**
     * Lets unparcelling rebuild a FacilityResponse rather than the base type.
     */
    public static final Parcelable.Creator<FacilityResponse> CREATOR = new Parcelable.Creator<FacilityResponse>() {

        @Override
        public FacilityResponse createFromParcel(android.os.Parcel in) {
            return new FacilityResponse(in);
        }

        @Override
        public FacilityResponse[] newArray(int size) {
            return new FacilityResponse[size];
        }
    };

    @Override
    protected EntityParser<iFacility> newParser() {
        // Each call creates a new reader, so no entity or list state carries over between parses.
        return new FacilityFieldReader();
    }

    /**
     * Fills one iContact from a nested JSON object. facility and role are set by onStartObject to
     * the owning facility and to the key the object appeared under.
     */
    protected static class ContactFieldReader
            extends EntityParser<iContact> {

        iFacility facility;
        String role;

        public ContactFieldReader() {
            super(iContact.class);
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader)
                throws IOException{

            // Key matching is exact and case-sensitive. Alert is read as an integer and the other
            // handled keys as strings.
            switch (name) {
                case "Name":
                    entity.setName(reader.readString());
                    break;
                case "FirstName":
                    entity.setFirstName(reader.readString());
                    break;
                case "LastName":
                    entity.setLastName(reader.readString());
                    break;
                case "Title":
                    entity.setTitle(reader.readString());
                    break;
                case "Address":
                    entity.setAddress(reader.readString());
                    break;
                case "City":
                    entity.setCity(reader.readString());
                    break;
                case "State":
                    entity.setState(reader.readString());
                    break;
                case "PostalCode":
                    entity.setPostalCode(reader.readString());
                    break;
                case "Phone":
                    entity.setPhone(reader.readString());
                    break;
                case "Email":
                    entity.setEmail(reader.readString());
                    break;
                case "Website":
                    entity.setWebsite(reader.readString());
                    break;
                case "Alert":
                    entity.setAlert(reader.readInteger());
                    break;
                default:
                    // Keys that no case handles are passed to the EntityParser default handling.
                    super.onValue(name, reader);
                    break;
            }
        }
    }

    protected static class FacilityFieldReader
            extends EntityParser<iFacility> {

        public FacilityFieldReader() {
            super(iFacility.class);
        }

        /**
         * The setter is chosen by the type of the finished handler, not by the array name. For
         * example, SensorLabels ["A","B"] arrives as a StringListReader and becomes
         * String[]{"A","B"}. A handler returned by super for any other name matches neither
         * branch, so nothing is set on the facility.
         */
        @Override
        public void onArrayEnd(String name, JsonParser.JsonHandler reader) {
            if (reader instanceof StringListReader) {
                StringListReader stringlist = (StringListReader)reader;
                // The presized array gives a String[] of exactly the list's length, in the order
                // the elements arrived.
                entity.setSensorLabels(stringlist.labels.toArray(new String[stringlist.labels.size()]));
            }
            else if (reader instanceof IntegerListReader) {
                IntegerListReader intList = (IntegerListReader)reader;
                entity.setSensorCategoryTypes(intList.categoryTypes.toArray(new Integer[intList.categoryTypes.size()]));

            }
            // The base handling still runs after the list has been copied.
            super.onArrayEnd(name, reader);
        }

        @Override
        public void onObjectEnd(String name, JsonParser.JsonHandler reader) {
            // Only a ContactFieldReader is acted on, and the key then decides which role receives
            // the contact. onStartObject creates contact readers only for these three keys, so
            // each one ends here with a matching case.
            if (reader instanceof ContactFieldReader) {
                ContactFieldReader contact = (ContactFieldReader)reader;
                switch (name) {
                    case "Manager":
                        entity.setManager((iContact)contact.entity);
                        break;
                    case "Installer":
                        entity.setInstaller((iContact)contact.entity);
                        break;
                    case "Contact":
                        entity.setContact((iContact)contact.entity);
                        break;
                }
            }
            super.onObjectEnd(name, reader);
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader)
                throws IOException {
            // Id and AccountId are read as longs, counts as integers, coordinates and gas price as
            // doubles, and the four occupied and vacant heat and cool values as bytes.
            switch (name) {
                case "Id":
                    entity.setId(reader.readLong());
                    break;
                case "Timezone":
                    entity.setTimezone(reader.readInteger());
                    break;
                case "Name":
                    entity.setName(reader.readString());
                    break;
                case "Address":
                    entity.setAddress(reader.readString());
                    break;
                case "AddressLine2":
                    entity.setAddressLine2(reader.readString());
                    break;
                case "City":
                    entity.setCity(reader.readString());
                    break;
                // Some JSON keys differ from the setter names: StateOrProvince is stored with
                // setState and PostalCodeOrZip with setPostalCode.
                case "StateOrProvince":
                    entity.setState(reader.readString());
                    break;
                case "PostalCodeOrZip":
                    entity.setPostalCode(reader.readString());
                    break;
                case "CountryCode":
                    entity.setCountryCode(reader.readString());
                    break;
                case "Phone":
                    entity.setPhone(reader.readString());
                    break;
                case "AlertCount":
                    entity.setAlertCount(reader.readInteger());
                    break;
                case "GatewayCount":
                    entity.setGatewayCount(reader.readInteger());
                    break;
                // The raw code is converted through TemperatureUnit.fromCode; it is read as a byte code.
                case "TempScale":
                    entity.setTempScale(TemperatureUnit.fromCode(reader.readByte()));
                    break;
                case "Longitude":
                    entity.setLongitude(reader.readDouble());
                    break;
                case "Latitude":
                    entity.setLatitude(reader.readDouble());
                    break;
                case "GasPrice":
                    entity.setGasPrice(reader.readDouble());
                    break;
                case "OccHeat":
                    // The four Occ and Vac setpoints are read as bytes, unlike the integer counts
                    // around them.
                    entity.setOccHeat(reader.readByte());
                    break;
                case "OccCool":
                    entity.setOccCool(reader.readByte());
                    break;
                case "VacHeat":
                    entity.setVacHeat(reader.readByte());
                    break;
                case "VacCool":
                    entity.setVacCool(reader.readByte());
                    break;
                case "ZoneCount":
                    entity.setZoneCount(reader.readInteger());
                    break;
                case "ZoneGatewaysOnly":
                    entity.setZoneGatewaysOnly(reader.readBoolean());
                    break;
                case "AdvancedSchedulingEnabled":
                    entity.setAdvancedSchedulingEnabled(reader.readBoolean());
                    break;
                case "DcCount":
                    entity.setDcCount(reader.readInteger());
                    break;
                case "EnergyMonitoringOnly":
                    entity.setEnergyMonitoringOnly(reader.readBoolean());
                    break;
                case "EnergyMonitorCount":
                    entity.setEnergyMonitorCount(reader.readInteger());
                    break;
                case "RsmCount":
                    entity.setRsmCount(reader.readInteger());
                    break;
                case "RcLightCount":
                    entity.setRcLightCount(reader.readInteger());
                    break;
                case "LightingType":
                    entity.setLightingType(reader.readInteger());
                    break;
                case "IsActive":
                    entity.setActive(reader.readBoolean());
                    break;
                case "HasEnTouch360Features":
                    entity.setHasEnTouch360Features(reader.readBoolean());
                    break;
                case "HasPulseInput":
                    entity.setHasPulseInput(reader.readBoolean());
                    break;
                case "HasEnterpriseFeatures":
                    entity.setHasEnterpriseFeatures(reader.readBoolean());
                    break;
                case "AccountId":
                    entity.setAccountId(reader.readLong());
                    break;
                // All seven category keys share one setter, indexed by the digit after "Category".
                case "Category1":
                case "Category2":
                case "Category3":
                case "Category4":
                case "Category5":
                case "Category6":
                case "Category7":
                    // For example, "Category3" becomes "3" and then setCategory(3, value). Only
                    // these seven keys reach this line, so parseInt always receives a single digit
                    // from 1 to 7.
                    String code = name.replace("Category", "");
                    entity.setCategory(Integer.parseInt(code), reader.readString());
                    break;
                default:
                    // Keys that no case handles go to the EntityParser default handling.
                    super.onValue(name, reader);
                    break;
            }
        }

        /**
         * List names other than SensorLabels and SensorCategoryTypes fall back to the base reader,
         * and onArrayEnd then ignores their values.
         */
        @Override
        public JsonParser.JsonHandler onStartArray(String name) {
            // A new list reader bound to this facility is created for each array. If SensorLabels
            // appears twice, the second array is collected from empty and replaces the first at
            // onArrayEnd.
            JsonParser.JsonHandler list = null;
            switch (name) {
                case "SensorLabels":
                    list = new StringListReader(entity);
                    break;
                case "SensorCategoryTypes":
                    list = new IntegerListReader(entity);
                    break;
                default:
                    list = super.onStartArray(name);
                    break;
            }
            return list;
        }


        @Override
        public JsonParser.JsonHandler onStartObject(String name) {
            // A contact object gets a new ContactFieldReader with its facility and role set and
            // addEntity called. All of this happens before the handler is returned, so it is done
            // before any field of the nested object reaches onValue, which writes through entity.
            // Other keys use the base handler, which onObjectEnd does not copy.
            JsonParser.JsonHandler nested = null;
            switch (name) {
                case "Manager":
                case "Contact":
                case "Installer":
                    ContactFieldReader reader = new ContactFieldReader();
                    reader.facility = entity;
                    reader.role = name;
                    reader.addEntity();
                    nested = reader;
                    break;
                default:
                    nested = super.onStartObject(name);
                    break;
            }
            return nested;
        }
    }

    /**
     * Collects every element of an array as an Integer, in arrival order. The values stay in
     * categoryTypes until FacilityFieldReader.onArrayEnd copies them to the facility.
     */
    protected static class IntegerListReader
            extends JsonParser.JsonHandler {

        iFacility facility;
        List<Integer> categoryTypes = new LinkedList<Integer>();

        public IntegerListReader(iFacility facility) {
            this.facility = facility;
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader) throws IOException {
            // The base handling runs before the element is read.
            super.onValue(name, reader);
            // Duplicates are kept; each element adds one entry.
            categoryTypes.add(reader.readInteger());
        }
    }

    /**
     * Collects every element of an array as a String, in arrival order, for
     * FacilityFieldReader.onArrayEnd to copy as the sensor labels.
     */
    protected static class StringListReader
            extends JsonParser.JsonHandler {

        iFacility facility;
        List<String> labels = new LinkedList<String>();

        public StringListReader(iFacility facility) {
            this.facility = facility;
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader) throws IOException {
            super.onValue(name, reader);
            // Duplicates are kept; each element adds one entry.
            labels.add(reader.readString());
        }
    }
}
