/*
 * Shares one Jackson SerializedString holding a single space for reuse.
 */
package app.text;

import java.io.Serializable;

import com.fasterxml.jackson.core.io.SerializedString;

public class Delimiters implements Serializable {

    public static final SerializedString SPACE = new SerializedString(" ");
}
