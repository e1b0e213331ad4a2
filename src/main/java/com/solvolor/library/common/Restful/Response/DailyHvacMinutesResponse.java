/*
 * Parses a JSON daily HVAC minutes record into an iDailyHvacMinutes entity, and can be restored
 * from an Android Parcel. DailyHvacMinutesParser reads the identifiers as longs, the zone name and
 * MAC address as strings, and the report date as epoch milliseconds. It reads six heat, cool and
 * fan minute counts, split by vacant and occupied, as shorts.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDailyHvacMinutes;

import java.io.IOException;
import java.util.Date;

import app.io.JsonParser.ValueReader;

public class DailyHvacMinutesResponse extends EntouchResponseBase<iDailyHvacMinutes> {
    /**
     * Android calls createFromParcel to rebuild a response from a Parcel, through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<DailyHvacMinutesResponse> CREATOR = new Parcelable.Creator<DailyHvacMinutesResponse>() {
        @Override
        public DailyHvacMinutesResponse createFromParcel(Parcel in) {
            return new DailyHvacMinutesResponse(in);
        }

        @Override
        public DailyHvacMinutesResponse[] newArray(int size) {
            return new DailyHvacMinutesResponse[size];
        }
    };

    @Override
    protected DailyHvacMinutesResponse.EntityParser<iDailyHvacMinutes> newParser() {
        return new DailyHvacMinutesResponse.DailyHvacMinutesParser();
    }

    public DailyHvacMinutesResponse() {
        super();
    }

    protected DailyHvacMinutesResponse(Parcel parcel) {
        super(parcel);
    }

    protected static class DailyHvacMinutesParser extends DailyHvacMinutesResponse.EntityParser<iDailyHvacMinutes> {

        /**
         * The constructor is private, so only code inside DailyHvacMinutesResponse, such as
         * newParser, can create this parser.
         */
        private DailyHvacMinutesParser() {
            super(iDailyHvacMinutes.class);
        }

        @Override
        public void onValue(String name, ValueReader reader) throws IOException {
            switch (name) {
                case "FacilityId":
                    entity.setFacilityId(reader.readLong());
                    break;

                case "ZoneId":
                    entity.setZoneId(reader.readLong());
                    break;
                case "ZoneName":
                    entity.setZoneName(reader.readString());
                    break;

                case "ZoneMacAddress":
                    entity.setZoneMacAddress(reader.readString());
                    break;

                case "ReportDate":
                    // Uses the same date pattern as the alert dates; when no Date comes back, the
                    // report date is set to null rather than left unset.
                    Date date = reader.readDateWithPattern("EEE, dd MMM yyyy HH:mm:ss Z");
                    if (date != null) {
                        entity.setReportDate(date.getTime());
                    } else
                        entity.setReportDate(null);
                    break;

                case "MinutesHeatVacant":
                    // A short holds up to 32767, well above the 1440 minutes in a day, so a single
                    // day's count fits.
                    entity.setMinutesHeatVacant(reader.readShort());
                    break;

                case "MinutesCoolVacant":
                    entity.setMinutesCoolVacant(reader.readShort());
                    break;

                case "MinutesFanVacant":
                    entity.setMinutesFanVacant(reader.readShort());
                    break;

                case "MinutesHeatOccupied":
                    entity.setMinutesHeatOccupied(reader.readShort());
                    break;

                case "MinutesCoolOccupied":
                    entity.setMinutesCoolOccupied(reader.readShort());
                    break;

                case "MinutesFanOccupied":
                    entity.setMinutesFanOccupied(reader.readShort());
                    break;

                default:
                    // Unknown names go to the base parser's onValue.
                    super.onValue(name, reader);
                    break;

            }
        }
    }
}
