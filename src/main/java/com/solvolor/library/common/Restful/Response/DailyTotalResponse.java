/*
 * Reads a daily energy total from a JSON response. The response base drives parsing, and newParser
 * supplies a DailyTotalParser that fills one iDailyTotalEnergy from scalar fields and from eight
 * nested usage objects. Each nested usage object gets its own UsageParser, which builds an iUsage
 * entity. When that object closes, onObjectEnd hands the finished usage to the matching setter on
 * the total. The parcel constructor and CREATOR let the whole response travel between Android
 * components through the base class's parcel format.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iDailyTotalEnergy;

import dateformats.DateOnlyFormat;

import app.io.JsonParser;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DailyTotalResponse extends EntouchResponseBase<iDailyTotalEnergy>
{
    /**
     * Parcelable creator; createFromParcel reads the fields in the order the base class's
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<DailyTotalResponse> CREATOR = new Parcelable.Creator<DailyTotalResponse>()
    {
        public DailyTotalResponse createFromParcel(Parcel source)
        {
            return new DailyTotalResponse(source);
        }

        public DailyTotalResponse[] newArray(int size)
        {
            return new DailyTotalResponse[size];
        }
    };

    public DailyTotalResponse()
    {
        super();
    }

    /**
     * Restores a response from a parcel; CREATOR calls it.
     */
    protected DailyTotalResponse(Parcel source)
    {
        super(source);
    }

    @Override
    protected EntityParser<iDailyTotalEnergy> newParser()
    {
        return new DailyTotalParser();
    }

    /**
     * Parses the fields of one daily total into the inherited entity, which addEntity must already
     * have created before values arrive.
     */
    protected static class DailyTotalParser extends EntityParser<iDailyTotalEnergy>
    {

        public DailyTotalParser()
        {
            super(iDailyTotalEnergy.class);
        }

        @Override
        public void onObjectEnd(String key, JsonParser.JsonHandler value)
        {
            if (value instanceof UsageParser)
            {
                UsageParser usageParser = (UsageParser) value;
                switch (key)
                {
                    case "CombinedTotalUsage":
                        entity.setCombinedTotalUsage(usageParser.entity);
                        break;

                    case "OccupiedTotalUsage":
                        entity.setOccupiedTotalUsage(usageParser.entity);
                        break;

                    case "VacantTotalUsage":
                        entity.setVacantTotalUsage(usageParser.entity);
                        break;

                    case "Category1Usage":
                        entity.setCategory1Usage(usageParser.entity);
                        break;

                    case "Category2Usage":
                        entity.setCategory2Usage(usageParser.entity);
                        break;

                    case "Category3Usage":
                        entity.setCategory3Usage(usageParser.entity);
                        break;

                    case "Category4Usage":
                        entity.setCategory4Usage(usageParser.entity);
                        break;

                    case "Category5Usage":
                        entity.setCategory5Usage(usageParser.entity);
                        break;

                    // Keys that started no UsageParser never reach here, because onStartObject
                    // returns one for exactly the eight keys above.
                    default:
                        super.onStartObject(key);
                }
            }
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            switch (key)
            {
                case "Date":
                    // The Date string is parsed with DateOnlyFormat; a null result stores a null
                    // timestamp rather than failing.
                    Date utcDate = value.readDate(DateOnlyFormat.dateFormat);
                    Long dateInMillis = null;
                    if (utcDate != null)
                    {
                        // The stored timestamp is the parsed date's epoch milliseconds, read back
                        // through a Calendar created with the US locale in the default time zone.
                        Calendar gmtDate = Calendar.getInstance(Locale.US);
                        TimeZone gmtTimeZone = gmtDate.getTimeZone();
                        gmtDate.setTime(utcDate);
                        gmtDate.setTimeZone(gmtTimeZone);
                        dateInMillis = gmtDate.getTimeInMillis();
                    }
                    entity.setTimestamp(dateInMillis);
                    break;

                case "FacilityId":
                    entity.setFacilityId(value.readLong());
                    break;

                case "EnergyCost":
                    entity.setEnergyCost(value.readFloat());
                    break;

                default:
                    super.onValue(key, value);
            }
        }

        @Override
        public JsonParser.JsonHandler onStartObject(String key)
        {
            switch (key)
            {
                case "CombinedTotalUsage":
                case "OccupiedTotalUsage":
                case "VacantTotalUsage":
                case "Category1Usage":
                case "Category2Usage":
                case "Category3Usage":
                case "Category4Usage":
                case "Category5Usage":
                    return new UsageParser(entity);

                default:
                    return super.onStartObject(key);
            }
        }
    }

    /**
     * Builds one iUsage from a nested usage object; the enclosing total is kept in energy, while
     * the usage itself lives in the inherited entity and list.
     */
    protected static class UsageParser extends EntityParser<iDailyTotalEnergy.iUsage>
    {
        iDailyTotalEnergy energy;

        public UsageParser(iDailyTotalEnergy energy)
        {
            super(iDailyTotalEnergy.iUsage.class);
            this.energy = energy;
            // Creates the iUsage right away, because the nested object's values arrive with no
            // other call that would create it, and onValue writes straight into entity.
            addEntity();
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            switch (key)
            {
                case "Rate":
                    entity.setRate(value.readDouble());
                    break;

                case "Usage":
                    entity.setUsage(value.readDouble());
                    break;

                case "Cost":
                    entity.setCost(value.readDouble());
                    break;

                case "Label":
                    entity.setLabel(value.readString());
                    break;

                default:
                    super.onValue(key, value);

            }
        }
    }

}
