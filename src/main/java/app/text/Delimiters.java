package app.text;

import java.io.Serializable;

import format.Delimiter;

public class Delimiters implements Serializable {

    /**
     * Shared single-space delimiter; static, so never part of serialized state.
     */
    public static final Delimiter SPACE = new Delimiter(" ");
}
