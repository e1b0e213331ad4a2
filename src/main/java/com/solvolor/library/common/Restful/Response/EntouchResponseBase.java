/*
 * Holds the common shape of a JSON service response: a success flag, a message, optional
 * validation errors and a list of parsed entities. readStream parses the body through a
 * ResponseReader, which handles the top-level keys and hands the Data object or array to the
 * entity parser that a subclass supplies through newParser. Afterwards the parser's list becomes
 * the response items. parseBody and readBody differ only in whether a Data object is read into the
 * reader itself or into a new entity. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.solvolor.library.common.Restful.Response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Restful.Request.iRequest;

import app.restful.RestfulGateway;

import app.io.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class EntouchResponseBase<X extends iEntity> implements iResponse
{
    private boolean success;
    private String message;
    /**
     * Filled from ValidationErrors and returned by getHeaders; null until that key or a parcel
     * sets it.
     */
    private Map<String, String> validationErrors;
    /**
     * Entities parsed from Data. The list is empty after the public constructor, replaced by the
     * parser's list after each read, and null after unparcelling a null list.
     */
    private List<X> items;

    public EntouchResponseBase()
    {
        items = new ArrayList<>();
    }

    /**
     * Reads fields in the order writeToParcel writes them: success byte, message, map size and
     * key-value pairs, then list size and a parcelable array. A size of -1 marks a null map or
     * list, which then stays null. For example, a size of 2 reads two key strings and two value
     * strings.
     */
    protected EntouchResponseBase(Parcel in)
    {
        super();
        success = in.readByte() == 1;
        message = in.readString();
        int size = in.readInt();
        if (size >= 0)
        {
            validationErrors = new HashMap<>(size);
            for (int i = 0; i < size; ++i)
            {
                String key = in.readString();
                String value = in.readString();
                validationErrors.put(key, value);
            }
        }
        size = in.readInt();
        if (size >= 0)
        {
            items = new ArrayList<>(size);
            for (Parcelable parcel : in.readParcelableArray(getClass().getClassLoader()))
            {
                // Each element is cast to X without a check.
                items.add((X) parcel);
            }
        }
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    @Override
    public void setMessage(String value)
    {
        message = value;
    }

    public List<X> getItems()
    {
        return items;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        return validationErrors;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte(success ? (byte) 1 : (byte) 0);
        dest.writeString(message);
        // -1 stands for a null map, so the reader can restore null rather than an empty map.
        int size = validationErrors != null ? validationErrors.size() : -1;
        dest.writeInt(size);
        if (size >= 0)
        {
            for (Map.Entry<String, String> entry : validationErrors.entrySet())
            {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        size = items != null ? items.size() : -1;
        dest.writeInt(size);
        if (size >= 0)
        {
            // Items are written as one array, which the constructor reads back with this class's
            // class loader.
            dest.writeParcelableArray(items.toArray(new Parcelable[size]), 0);
        }
    }

    @Override
    public boolean isSuccessful()
    {
        return success;
    }

    @Override
    public void processResponse(iRequest request, Context context)
    {
        //do nothing
    }

    @Override
    public void parseBody(iRequest request, InputStream body) throws IOException
    {
        readStream(request, body, true);
    }

    @Override
    public void readBody(iRequest request, InputStream body) throws IOException
    {
        readStream(request, body, false);
    }

    /**
     * Each call builds a fresh parser, so items from earlier reads are replaced, not merged. With
     * replaceData true, a Data object is parsed by the reader itself; with false, it becomes one
     * new entity.
     */
    protected void readStream(iRequest request, InputStream body, boolean replaceData) throws IOException
    {
        EntityParser<X> parser = newParser();
        JsonParser.parse(body, new ResponseReader(parser, replaceData));
        if (parser != null)
        {
            // Items become the parser's list even when the body held no Data, which leaves an
            // empty list.
            items = parser.list;
        }
    }

    /**
     * Return a new instance of the appropriate parser for this response.
     *
     * @return a new instance of an entity parser
     */
    protected abstract EntityParser<X> newParser();

    /**
     * Base for the per-response parsers. Entity is the one being filled, and subclasses' onValue
     * writes into it, so addEntity must run before that entity's values.
     */
    public static abstract class EntityParser<Z extends iEntity> extends JsonParser.JsonHandler
    {

        public Z entity;
        public Class<Z> entityClass;
        public List<Z> list;

        public EntityParser(Class<Z> clazz)
        {
            entityClass = clazz;
            list = new LinkedList<>();
        }

        public void addEntity()
        {
            // Gets a new entity for entityClass from the request dispatcher and appends it, so
            // list order follows the order in which the Data objects were opened.
            entity = (Z) RestfulGateway.RequestDispatcher.getEntity(entityClass);
            list.add(entity);
        }
    }

    /**
     * Handles the response's top level and routes Data to the entity parser.
     */
    private class ResponseReader extends JsonParser.JsonHandler
    {
        private EntityParser parser;
        private boolean replace;
        /**
         * Set once any error key is read and never cleared for this reader.
         */
        private boolean error = false;

        public ResponseReader(EntityParser<X> parser, boolean replace)
        {
            super();
            this.parser = parser;
            this.replace = replace;
        }

        @Override
        public void onObjectEnd(String key, JsonParser.JsonHandler value)
        {
            super.onObjectEnd(key, value);
            if (error)
            {
                success = false;
            }
        }

        @Override
        public void onValue(String key, JsonParser.ValueReader value) throws IOException
        {
            switch (key)
            {
                case "IsSuccess":
                    success = value.readBoolean();
                    break;

                case "error":
                    error = true;
                    // The error text replaces any message read earlier; together with the Message
                    // check below, the error text wins whichever order the two keys arrive in.
                    message = value.readString();
                    break;

                case "Message":
                    // an error message takes precedence over the regular message
                    if (error)
                    {
                        break;
                    }
                    message = value.readString();
                    break;

                case "Data":
                    // A non-null scalar Data value is passed to the parser under the key Data; a
                    // null Data is skipped.
                    if (parser != null && !value.isNull())
                    {
                        parser.onValue(key, value);
                    }
                    break;

            }
        }

        @Override
        public JsonParser.JsonHandler onStartObject(String key)
        {
            switch (key)
            {
                case "Data":
                    // When replacing, the keys inside the Data object are read by this reader, so
                    // IsSuccess, Message and the rest inside Data apply to the response itself.
                    if (replace)
                    {
                        return this;
                    }
                    if (parser != null)
                    {
                        // Creates the entity before returning the parser, so its values have a
                        // target.
                        parser.addEntity();
                        return parser;
                    }
                    // fall through
                case "ValidationErrors":
                    // Reached for ValidationErrors, and also for a Data object when there is no
                    // parser, in which case Data's values are stored as validation errors. Each
                    // call starts a new map, so only the last such object is kept; each value is
                    // read as a string.
                    validationErrors = new HashMap<>();
                    return new JsonParser.JsonHandler()
                    {
                        @Override
                        public void onValue(String key, JsonParser.ValueReader value) throws IOException
                        {
                            validationErrors.put(key, value.readString());
                        }
                    };
            }
            return super.onStartObject(key);
        }

        @Override
        public JsonParser.JsonHandler onStartArray(String key)
        {
            switch (key)
            {
                case "Data":
                    if (parser != null)
                    {
                        // Each object in a Data array gets its own entity through addEntity before
                        // the parser reads it; without a parser, the array goes to the default
                        // handling.
                        return new JsonParser.JsonHandler()
                        {
                            @Override
                            public JsonParser.JsonHandler onStartObject(String key)
                            {
                                parser.addEntity();
                                return parser;
                            }
                        };
                    }
            }
            return super.onStartArray(key);
        }
    }

}
