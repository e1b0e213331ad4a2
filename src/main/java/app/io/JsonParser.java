/*
 * Streams JSON from an InputStream with Jackson and passes it to a tree of JsonHandler callbacks
 * instead of building a document. parse walks the tokens. At each array or object start it asks
 * the current handler for a child handler, pushes the current one on a stack and descends. The
 * matching end pops back, calling the child's endValue and then the parent's end callback with the
 * child. Scalars reach the current handler's onValue through one shared TypedReader, which the
 * loop points at each new token before the call and which converts that token to the boxed type
 * the handler asks for.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonToken;
import app.util.CursorUtils;

public class JsonParser {
    /**
     * Handlers run on the caller's thread in document order. The method returns when the input
     * runs out, and the reader is closed in finally on every exit, including exceptions thrown by
     * a handler.
     */
    public static void parse(InputStream in, JsonHandler handler) throws IOException {
        JsonFactory factory = new JsonFactory();
        // Holds the parents of the current handler, innermost on top; a push happens only when a
        // handler accepted a nested container.
        Stack<JsonHandler> stack = new Stack<>();
        com.fasterxml.jackson.core.JsonParser reader = null;
        try {
            reader = factory.createParser(in);
            // One reader instance serves every scalar, so a handler must read the value inside
            // onValue; after the call it reflects later tokens.
            TypedReader value = new TypedReader(reader);
            // Consumes the root token without telling the handler, so the outermost object or
            // array maps to the handler passed in. Its closing token later finds the stack empty
            // and is dropped.
            reader.nextToken();
            // handler is never set to null inside the loop, so this test only stops a null initial
            // handler; the normal exit is the null token at the end of input.
            while (handler != null) {
                JsonToken token = reader.nextToken();
                if (token == null) {
                    return;
                }
                // For a value inside an object, this is its field name, which is why FIELD_NAME
                // tokens need no handling of their own.
                String name = reader.currentName();
                switch (token) {
                    case FIELD_NAME:
                        break;
                    case START_ARRAY:
                    case START_OBJECT:
                        JsonHandler next = null;
                        if (token == JsonToken.START_ARRAY) {
                            next = handler.onStartArray(name);
                        } else if (token == JsonToken.START_OBJECT) {
                            next = handler.onStartObject(name);
                        }
                        // A null child means the handler does not want this container:
                        // skipChildren jumps past the matching end token, so nothing inside
                        // reaches any handler and the stack stays unchanged.
                        if (next == null) {
                            reader.skipChildren();
                            break;
                        }
                        stack.push(handler);
                        handler = next;
                        break;
                    case END_ARRAY:
                    case END_OBJECT:
                        // An empty stack means this end belongs to the root container consumed
                        // before the loop, so it is ignored and reading continues until input
                        // ends.
                        if (!stack.isEmpty()) {
                            JsonHandler parent = stack.pop();
                            // The child finishes before the parent sees it, so onArrayEnd or
                            // onObjectEnd always receives a completed handler.
                            handler.endValue();
                            if (token == JsonToken.END_ARRAY) {
                                parent.onArrayEnd(name, handler);
                            } else if (token == JsonToken.END_OBJECT) {
                                parent.onObjectEnd(name, handler);
                            }
                            handler = parent;
                            break;
                        }
                        break;
                    default:
                        // Every other token is treated as a scalar. advance copies the parser's
                        // current token into the reader so its type checks match this value.
                        value.advance();
                        handler.onValue(name, value);
                        break;
                }
            }
        } finally {
            CursorUtils.close(reader);
        }
    }

    /**
     * Converts the parser's current scalar into the requested boxed type, letting numbers, numeric
     * strings and booleans convert into one another.
     */
    private static class TypedReader implements ValueReader {

        private final com.fasterxml.jackson.core.JsonParser reader;
        /**
         * Snapshot of the token being delivered, set by advance; it is null until the first
         * scalar.
         */
        private JsonToken token;

        public TypedReader(com.fasterxml.jackson.core.JsonParser reader) {
            this.reader = reader;
        }

        /**
         * Branches first on the JSON token and then on the requested class. Numbers are narrowed
         * with Number's xxxValue methods, so 3.7 read as Integer gives 3 and 300 read as Byte
         * wraps to 44. A number read as Boolean is true unless its int value is 0.
         */
        private <X> X readAs(final Class<X> type) throws IOException {
            try {
                if (this.token == JsonToken.VALUE_NULL) {
                    return null;
                }
                if (this.token == JsonToken.VALUE_NUMBER_FLOAT || this.token == JsonToken.VALUE_NUMBER_INT) {
                    Number number = this.reader.getNumberValue();
                    Object result;
                    if (type == Long.class) {
                        result = Long.valueOf(number.longValue());
                    } else if (type == Integer.class) {
                        result = Integer.valueOf(number.intValue());
                    } else if (type == Short.class) {
                        result = Short.valueOf(number.shortValue());
                    } else if (type == Byte.class) {
                        result = Byte.valueOf(number.byteValue());
                    } else if (type == Double.class) {
                        result = Double.valueOf(number.doubleValue());
                    } else if (type == Float.class) {
                        result = Float.valueOf(number.floatValue());
                    } else if (type == String.class) {
                        result = number.toString();
                    } else if (type == Boolean.class) {
                        result = number.intValue() != 0;
                    } else {
                        throw new IOException("Unknown type: " + this.token.toString());
                    }
                    return type.cast(result);
                } else if (this.token == JsonToken.VALUE_STRING) {
                    // Strings are converted with each wrapper's parse method: "42" as Integer
                    // gives 42, while "4x" hits the catch and yields null instead of an error.
                    // Boolean.parseBoolean never fails and is true only for "true", ignoring case.
                    // A type not listed here falls through to the final IOException.
                    String txt = this.reader.getValueAsString();
                    if (type == String.class) {
                        return type.cast(txt);
                    }
                    try {
                        if (type == Long.class) {
                            return type.cast(Long.parseLong(txt));
                        } else if (type == Integer.class) {
                            return type.cast(Integer.parseInt(txt));
                        } else if (type == Short.class) {
                            return type.cast(Short.parseShort(txt));
                        } else if (type == Byte.class) {
                            return type.cast(Byte.parseByte(txt));
                        } else if (type == Double.class) {
                            return type.cast(Double.parseDouble(txt));
                        } else if (type == Float.class) {
                            return type.cast(Float.parseFloat(txt));
                        } else if (type == Boolean.class) {
                            return type.cast(Boolean.parseBoolean(txt));
                        }
                    } catch (NumberFormatException ex) {
                        return null;
                    }
                } else if (this.token == JsonToken.VALUE_FALSE || this.token == JsonToken.VALUE_TRUE) {
                    // true and false become 1 and 0 in every numeric type, and "true" or "false"
                    // when read as String.
                    Object param = null;
                    if (type == Boolean.class) {
                        param = this.token == JsonToken.VALUE_TRUE;
                    } else if (type == Long.class) {
                        param = Long.valueOf(this.token == JsonToken.VALUE_TRUE ? 1L : 0L);
                    } else if (type == Integer.class) {
                        param = Integer.valueOf(this.token == JsonToken.VALUE_TRUE ? 1 : 0);
                    } else if (type == Short.class) {
                        param = Short.valueOf((short) (this.token == JsonToken.VALUE_TRUE ? 1 : 0));
                    } else if (type == Byte.class) {
                        param = Byte.valueOf((byte) (this.token == JsonToken.VALUE_TRUE ? 1 : 0));
                    } else if (type == Double.class) {
                        param = Double.valueOf(this.token == JsonToken.VALUE_TRUE ? 1.0d : 0.0d);
                    } else if (type == Float.class) {
                        param = Float.valueOf(this.token == JsonToken.VALUE_TRUE ? 1.0f : 0.0f);
                    } else if (type == String.class) {
                        param = Boolean.valueOf(this.token == JsonToken.VALUE_TRUE).toString();
                    } else {
                        throw new IOException("Unknown type: " + this.token.toString());
                    }
                    return type.cast(param);
                }
                // Reached for a string token with an unlisted type, and for any token without a
                // branch, such as an embedded object.
                throw new IOException("Unknown type: " + this.token.toString());
            } catch (NumberFormatException ex) {
                throw new IOException(ex);
            }
        }

        @Override
        public Integer readInteger() throws IOException {
            return readAs(Integer.class);
        }

        /**
         * Parses the token's text with the caller's format. A JSON null and text that the format
         * rejects both give null.
         */
        @Override
        public Date readDate(DateFormat format) throws IOException {
            if (this.token == JsonToken.VALUE_NULL) {
                return null;
            }
            try {
                return format.parse(this.reader.getValueAsString());
            } catch (ParseException ex) {
                return null;
            }
        }

        /**
         * Returns Jackson's text form of the current token with no type check, so numbers and
         * booleans come back as their text.
         */
        @Override
        public String readString() throws IOException {
            return this.reader.getValueAsString();
        }

        /**
         * Builds a new SimpleDateFormat on each call. Locale.US makes month and day names parse
         * the same under any device locale.
         */
        @Override
        public Date readDateWithPattern(String pattern) throws IOException {
            return readDate(new SimpleDateFormat(pattern, Locale.US));
        }

        @Override
        public Double readDouble() throws IOException {
            return readAs(Double.class);
        }

        @Override
        public Float readFloat() throws IOException {
            return readAs(Float.class);
        }

        @Override
        public Long readLong() throws IOException {
            return readAs(Long.class);
        }

        @Override
        public Short readShort() throws IOException {
            return readAs(Short.class);
        }

        @Override
        public boolean isNull() {
            return this.token == JsonToken.VALUE_NULL;
        }

        @Override
        public Boolean readBoolean() throws IOException {
            return readAs(Boolean.class);
        }

        @Override
        public Byte readByte() throws IOException {
            return readAs(Byte.class);
        }

        /**
         * Must be called before each onValue, because readAs, readDate and isNull look only at
         * this snapshot and not at the parser.
         */
        public void advance() {
            this.token = this.reader.currentToken();
        }

    }

    /**
     * The scalar view handed to JsonHandler.onValue; it is valid only during that call.
     */
    public interface ValueReader {

        Boolean readBoolean() throws IOException;

        boolean isNull();

        Byte readByte() throws IOException;

        Date readDate(DateFormat pattern) throws IOException;

        Date readDateWithPattern(String str) throws IOException;

        Double readDouble() throws IOException;

        Float readFloat() throws IOException;

        Integer readInteger() throws IOException;

        Long readLong() throws IOException;

        Short readShort() throws IOException;

        String readString() throws IOException;

    }

    /**
     * Base callback class. Every method is a no-op and both start methods return null, so a
     * subclass overrides only what it needs, and any container it does not claim is skipped.
     */
    public static class JsonHandler {

        /**
         * Return a handler to descend into the nested object, or null to skip it entirely.
         */
        public JsonHandler onStartObject(String propertyName) {
            return null;
        }

        public JsonHandler onStartArray(String propertyName) {
            return null;
        }

        /**
         * Called on the parent after the child's endValue, passing the child that onStartObject
         * returned.
         */
        public void onObjectEnd(String propertyName, JsonHandler childHandler) {
        }

        public void onArrayEnd(String propertyName, JsonHandler childHandler) {
        }

        /**
         * The ValueReader is shared and re-pointed after this returns, so read from it here rather
         * than keeping it.
         */
        public void onValue(String propertyName, ValueReader value) throws IOException {
        }

        /**
         * Called on a child handler when its container closes, before the parent's end callback
         * runs.
         */
        public void endValue() {
        }

    }

}
