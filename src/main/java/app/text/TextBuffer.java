/*
 * Accumulates parser text in char arrays and yields it as a String, a char[] or a number, caching
 * each conversion. Content takes one of three forms: a view into a caller's array (start
 * non-negative), a String set directly, or the internal buffer plus a list of earlier filled
 * buffers. A caller either appends, or fills the array from resetBuffer or ensureBuffer directly,
 * moves on with nextSegment or grow, and records the fill with setPosition or finishString.
 * Buffers come from a Jackson BufferRecycler when one is given, and recycle hands the current
 * buffer back to it.
 */
package app.text;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import com.fasterxml.jackson.core.io.NumberInput;
import com.fasterxml.jackson.core.util.BufferRecycler;

public final class TextBuffer {

    /**
     * Shared empty result returned for zero-length content.
     */
    static final char[] EMPTY = new char[0];

    private final BufferRecycler pool;

    private char[] segment;

    /**
     * Non-negative while content is a view into segment, -1 otherwise. It starts at 0, so a new
     * instance reads as an empty view until it is reset.
     */
    private int start;

    /**
     * Number of chars written into buffer; own content length is segmentsLength plus this.
     */
    private int position;
    /**
     * Set once a full buffer moves into segments. While it is true, segments exists and reset must
     * clear it before new content.
     */
    private boolean shared;

    private ArrayList<char[]> segments;

    private int segmentsLength;

    private char[] buffer;

    /**
     * Cached results of getChars and toText. append and the reset and set methods null them.
     */
    private char[] chars;

    private String string;

    private int length;

    public TextBuffer(BufferRecycler pool) {
        this.pool = pool;
    }

    /**
     * Without a pool the array is at least 1000 chars, so allocate(0) gives 1000. Pool slot 2 is
     * the same slot recycle releases to.
     */
    private char[] allocate(int size) {
        if (pool != null) {
            return pool.allocCharBuffer(2, size);
        } else {
            return new char[Math.max(size, 1000)];
        }
    }

    private char[] newChars(int length) {
        return new char[length];
    }

    /**
     * Drops earlier segments but keeps the current buffer for reuse. Callers invoke it only while
     * shared is true, which guarantees segments is not null.
     */
    private void reset() {
        shared = false;
        segments.clear();
        segmentsLength = 0;
        position = 0;
    }

    /**
     * Moves the full buffer into segments and starts a new one 1.5 times its size, clamped between
     * 1000 and 262144: 400 gives 1000, 2000 gives 3000, and 200000 gives 262144.
     */
    private void expandBuffer(int increment) {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        char[] current = buffer;
        shared = true;
        segments.add(current);
        segmentsLength += current.length;
        position = 0;
        int newSize = current.length + (current.length >> 1);
        if (newSize < 1000) {
            newSize = 1000;
        } else if (newSize > 262144) {
            newSize = 262144;
        }
        buffer = newChars(newSize);
    }

    /**
     * Copies the content from whichever form holds it: the string, the view range, or every
     * segment in order followed by the first position chars of buffer.
     */
    private char[] toChars() {
        if (string != null) {
            return string.toCharArray();
        }
        if (start >= 0) {
            if (length < 1) {
                return EMPTY;
            }
            return start == 0 ? Arrays.copyOf(segment, length) : Arrays.copyOfRange(segment, start, length + start);
        }
        int size = length();
        if (size < 1) {
            return EMPTY;
        }
        char[] result = newChars(size);
        int offset = 0;
        if (segments != null) {
            int i = 0;
            int segmentsSize = segments.size();
            while (i < segmentsSize) {
                char[] segment = segments.get(i);
                int length = segment.length;
                System.arraycopy(segment, 0, result, offset, length);
                offset += length;
                i++;
            }
        }
        System.arraycopy(buffer, 0, result, offset, position);
        return result;
    }

    /**
     * Copies a view into the internal buffer so it can be extended, reallocating when the buffer
     * cannot hold the old length plus needed. Afterwards start is -1 and position equals the
     * copied length.
     */
    private void moveToBuffer(int needed) {
        int len = length;
        length = 0;
        char[] segment = this.segment;
        this.segment = null;
        int sourceOffset = start;
        start = -1;
        int expected = needed + len;
        if (buffer == null || expected > buffer.length) {
            buffer = allocate(expected);
        }
        if (len > 0) {
            System.arraycopy(segment, sourceOffset, buffer, 0, len);
        }
        segmentsLength = 0;
        position = len;
    }

    /**
     * Fills free space first and spills the rest into new buffers. With a 1000-char buffer at
     * position 900, appending 250 copies 100, moves the full buffer to segments, then copies 150
     * into a new 1500-char buffer, leaving position at 150. When no view is active, buffer must
     * already exist.
     */
    public void append(char[] src, int offset, int len) {
        if (start >= 0) {
            moveToBuffer(len);
        }
        string = null;
        chars = null;
        int available = buffer.length - position;
        if (available >= len) {
            System.arraycopy(src, offset, buffer, position, len);
            position += len;
            return;
        }
        if (available > 0) {
            System.arraycopy(src, offset, buffer, position, available);
            offset += available;
            len -= available;
        }
        do {
            expandBuffer(len);
            int chunk = Math.min(buffer.length, len);
            System.arraycopy(src, offset, buffer, 0, chunk);
            position += chunk;
            len -= chunk;
            offset += chunk;
        } while (len > 0);
    }

    public char[] getChars() {
        char[] result = chars;
        if (result == null) {
            result = toChars();
            chars = result;
        }
        return result;
    }

    /**
     * Parses straight from the array when the content is one contiguous piece, avoiding a copy.
     * Segmented content is joined by getChars, which also caches it.
     */
    public BigDecimal toBigDecimal() {
        if (chars != null) {
            return NumberInput.parseBigDecimal(chars);
        }
        if (start >= 0 && segment != null) {
            return NumberInput.parseBigDecimal(segment, start, length);
        }
        return (segmentsLength != 0 || buffer == null) ? NumberInput.parseBigDecimal(getChars()) : NumberInput.parseBigDecimal(buffer, 0, position);
    }

    public double toDouble() {
        return NumberInput.parseDouble(toText());
    }

    /**
     * Caches its result, so repeated calls return the same String until the content changes.
     * Segmented text is joined by an exactly sized builder: one 1000-char segment plus position
     * 200 gives capacity 1200.
     */
    public String toText() {
        if (string == null) {
            if (chars != null) {
                string = new String(chars);
            } else if (start >= 0) {
                if (length < 1) {
                    string = "";
                    return "";
                }
                string = new String(segment, start, length);
            } else {
                int segLength = segmentsLength;
                int currentLength = this.position;
                if (segLength == 0) {
                    string = currentLength != 0 ? new String(buffer, 0, currentLength) : "";
                } else {
                    StringBuilder sb = new StringBuilder(segLength + currentLength);
                    if (segments != null) {
                        int i = 0;
                        int segmentsSize = segments.size();
                        while (i < segmentsSize) {
                            char[] segment = segments.get(i);
                            sb.append(segment, 0, segment.length);
                            i++;
                        }
                    }
                    sb.append(buffer, 0, position);
                    string = sb.toString();
                }
            }
        }
        return string;
    }

    /**
     * Empties the content and returns the buffer for the caller to fill from index 0. Earlier
     * segments are dropped, and a missing buffer is allocated.
     */
    public char[] resetBuffer() {
        start = -1;
        position = 0;
        length = 0;
        segment = null;
        string = null;
        chars = null;
        if (shared) {
            reset();
        }
        char[] result = buffer;
        if (result == null) {
            result = allocate(0);
            buffer = result;
        }
        return result;
    }

    /**
     * Enlarges the current buffer in place by 1.5 times, or by 1.25 times once that would pass
     * 262144: 1000 becomes 1500, and 200000 becomes 250000. Unlike nextSegment, it keeps the
     * content and segments where they are.
     */
    public char[] grow() {
        char[] current = buffer;
        int size = current.length;
        int doubleSize = size + (size >> 1);
        if (doubleSize > 262144) {
            doubleSize = size + (size >> 2);
        }
        current = Arrays.copyOf(current, doubleSize);
        buffer = current;
        return current;
    }

    /**
     * Grows like expandBuffer but returns the new empty buffer for the caller to write from 0. The
     * old buffer counts in full toward segmentsLength, so it must be completely filled.
     */
    public char[] nextSegment() {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        shared = true;
        segments.add(buffer);
        int len = buffer.length;
        segmentsLength += len;
        position = 0;
        int newSize = len + (len >> 1);
        if (newSize < 1000) {
            newSize = 1000;
        } else if (newSize > 262144) {
            newSize = 262144;
        }
        char[] result = newChars(newSize);
        buffer = result;
        return result;
    }

    /**
     * Returns a buffer with room at position: an active view is copied in first, and a full buffer
     * is pushed to segments.
     */
    public char[] ensureBuffer() {
        if (start >= 0) {
            moveToBuffer(1);
        } else {
            char[] result = buffer;
            if (result == null) {
                result = allocate(0);
                buffer = result;
            } else if (position >= result.length) {
                expandBuffer(1);
            }
        }
        return this.buffer;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Use with getStart and length to read the content as one range. Only a view has a non-zero
     * offset, and segmented content is joined into a new array.
     */
    public char[] getBuffer() {
        if (start >= 0) {
            return segment;
        }
        if (chars != null) {
            return chars;
        }
        if (string != null) {
            chars = string.toCharArray();
            return chars;
        }
        if (!shared) {
            return buffer == null ? EMPTY : buffer;
        }
        return getChars();
    }

    public int getStart() {
        return start < 0 ? 0 : start;
    }

    /**
     * Clears the content. With a pool it also releases the buffer, so the next fill reallocates
     * through resetBuffer or ensureBuffer.
     */
    public void recycle() {
        if (pool == null) {
            clear();
        } else {
            if (buffer != null) {
                clear();

                char[] buf = buffer;
                buffer = null;
                pool.releaseCharBuffer(2, buf);
            }
        }
    }

    /**
     * Replaces the content with a copy of the given range, keeping the current buffer when one
     * exists.
     */
    public void resetWith(char[] src, int offset, int len) {
        segment = null;
        start = -1;
        length = 0;
        string = null;
        chars = null;
        if (shared) {
            reset();
        } else if (buffer == null) {
            buffer = allocate(len);
        }
        segmentsLength = 0;
        position = 0;
        append(src, offset, len);
    }

    public void clear() {
        string = null;
        chars = null;
        start = -1;
        length = 0;
        segment = null;
        position = 0;
        if (shared) {
            reset();
        }
    }

    /**
     * Uses the caller's array without copying, so later changes to it show through until toText or
     * getChars caches the content.
     */
    public void setArray(char[] seg, int start, int length) {
        string = null;
        chars = null;
        this.segment = seg;
        this.start = start;
        this.length = length;
        if (shared) {
            reset();
        }
    }

    public void setString(String str) {
        segment = null;
        start = -1;
        length = 0;
        string = str;
        chars = null;
        if (shared) {
            reset();
        }
        position = 0;
    }

    @Override
    public String toString() {
        return toText();
    }

    /**
     * Records that size chars were written into buffer and builds the string. With earlier
     * segments, size counts only the chars in the current buffer.
     */
    public String finishString(int size) {
        position = size;
        if (segmentsLength > 0) {
            return toText();
        }
        string = size == 0 ? "" : new String(buffer, 0, size);
        return string;
    }

    /**
     * Sets how many chars the caller wrote into the array from resetBuffer, nextSegment or
     * ensureBuffer. Cached strings are not cleared, so set it before reading.
     */
    public void setPosition(int p) {
        position = p;
    }

    /**
     * Reports the length of whichever form currently holds the content, checking the view first.
     */
    public int length() {
        if (start >= 0) {
            return length;
        }
        if (chars != null) {
            return chars.length;
        }
        if (string != null) {
            return string.length();
        }
        return segmentsLength + position;
    }

}
