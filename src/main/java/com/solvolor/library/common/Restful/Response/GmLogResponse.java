/*
 * Turns a JSON log record into an iGmLog. The record has a facility id, a timestamp parsed with
 * HttpDateFormat.dateFormat, and a main slot plus eight numbered branch slots, each with a zone id
 * read as a long, a name read as a string and a normalized power read as a float. Unlike most
 * readers here, unhandled keys are dropped in the default branch and never reach
 * EntityParser.onValue.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iGmLog;

import java.io.IOException;

import dateformats.HttpDateFormat;
import app.io.JsonParser;

public class GmLogResponse
        extends EntouchResponseBase<iGmLog> {

    public GmLogResponse() {
    }

    protected GmLogResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GmLogResponse> CREATOR = new Parcelable.Creator<GmLogResponse>() {

        @Override
        public GmLogResponse createFromParcel(android.os.Parcel in) {
            return new GmLogResponse(in);
        }

        @Override
        public GmLogResponse[] newArray(int size) {
            return new GmLogResponse[size];
        }
    };

    @Override
    protected EntityParser<iGmLog> newParser() {
        // Each call returns a new reader, so no entity state carries over between parses.
        return new GmLogFieldReader();
    }

    protected static class GmLogFieldReader
            extends EntityParser<iGmLog> {

        public GmLogFieldReader() {
            super(iGmLog.class);
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader) throws IOException {
            // Key matching is exact and case-sensitive.
            switch (name) {
                case "FacilityId":
                    entity.setFacilityId(reader.readLong());
                    break;
                case "DateTime":
                    // The timestamp uses the HttpDateFormat pattern, whereas HvacEventResponse
                    // parses its dates with DateTimeFormat.
                    entity.setDateTime(reader.readDate(HttpDateFormat.dateFormat));
                    break;
                case "ZoneIdMain":
                    entity.setZoneIdMain(reader.readLong());
                    break;
                case "NameOfMain":
                    entity.setNameOfMain(reader.readString());
                    break;
                case "NormalizedPowerMain":
                    // Power values are read as floats, zone ids as longs.
                    entity.setNormalizedPowerMain(reader.readFloat());
                    break;
                case "ZoneIdBranch1":
                    // The digit in each branch key picks the setter with the same digit, for
                    // example ZoneIdBranch3 goes to setZoneIdBranch3. A branch number above 8
                    // matches no case and is dropped.
                    entity.setZoneIdBranch1(reader.readLong());
                    break;
                case "ZoneIdBranch2":
                    entity.setZoneIdBranch2(reader.readLong());
                    break;
                case "ZoneIdBranch3":
                    entity.setZoneIdBranch3(reader.readLong());
                    break;
                case "ZoneIdBranch4":
                    entity.setZoneIdBranch4(reader.readLong());
                    break;
                case "ZoneIdBranch5":
                    entity.setZoneIdBranch5(reader.readLong());
                    break;
                case "ZoneIdBranch6":
                    entity.setZoneIdBranch6(reader.readLong());
                    break;
                case "ZoneIdBranch7":
                    entity.setZoneIdBranch7(reader.readLong());
                    break;
                case "ZoneIdBranch8":
                    entity.setZoneIdBranch8(reader.readLong());
                    break;
                case "NameOfBranch1":
                    entity.setNameOfBranch1(reader.readString());
                    break;
                case "NameOfBranch2":
                    entity.setNameOfBranch2(reader.readString());
                    break;
                case "NameOfBranch3":
                    entity.setNameOfBranch3(reader.readString());
                    break;
                case "NameOfBranch4":
                    entity.setNameOfBranch4(reader.readString());
                    break;
                case "NameOfBranch5":
                    entity.setNameOfBranch5(reader.readString());
                    break;
                case "NameOfBranch6":
                    entity.setNameOfBranch6(reader.readString());
                    break;
                case "NameOfBranch7":
                    entity.setNameOfBranch7(reader.readString());
                    break;
                case "NameOfBranch8":
                    entity.setNameOfBranch8(reader.readString());
                    break;
                case "NormalizedPowerBranch1":
                    entity.setNormalizedPowerBranch1(reader.readFloat());
                    break;
                case "NormalizedPowerBranch2":
                    entity.setNormalizedPowerBranch2(reader.readFloat());
                    break;
                case "NormalizedPowerBranch3":
                    entity.setNormalizedPowerBranch3(reader.readFloat());
                    break;
                case "NormalizedPowerBranch4":
                    entity.setNormalizedPowerBranch4(reader.readFloat());
                    break;
                case "NormalizedPowerBranch5":
                    entity.setNormalizedPowerBranch5(reader.readFloat());
                    break;
                case "NormalizedPowerBranch6":
                    entity.setNormalizedPowerBranch6(reader.readFloat());
                    break;
                case "NormalizedPowerBranch7":
                    entity.setNormalizedPowerBranch7(reader.readFloat());
                    break;
                case "NormalizedPowerBranch8":
                    entity.setNormalizedPowerBranch8(reader.readFloat());
                    break;
                // Unhandled keys are ignored here rather than passed to super.onValue, so adding a
                // field requires a new case.
                default:
                    break;
            }
        }
    }
}
