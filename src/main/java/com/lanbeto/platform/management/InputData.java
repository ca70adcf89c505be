package com.lanbeto.platform.management;

import java.io.InputStream;

/**
 * C2A administrative operations and recognizes input data as data
 * being read from a file or redirected via a UNIX pipe.  When these
 * forms of input are accepted by an operation, an InputData is passed
 * to the operation's method which can then read from the input source.
 * The contents of an InputData depend upon the location from which the
 * data is routed (see the constants below) and the connection through
 * which the data arrives.
 */
public final class InputData {

    /**
     * A source equal to this value means the data comes from standard input, not a named file.
     */
    public static final String STDIN = "-";

    public final String source()
    {
        return m_source;
    }

    public final InputStream inputStream()
    {
        return m_inputStream;
    }

    // Construct an InputData with an originating source and
    // InputStream from which data is to be read.  An InputData
    // cannot be constructed directly; it must be used as the
    // type of a formal parameter to an operation's method.
    //
    InputData(String source, InputStream inputStream)
    {
        // The stream is stored as given, not opened or closed here. A null source makes the equals
        // call below throw NullPointerException.
        m_inputStream = inputStream;

        // A source of "-" denotes standard input.
        //
        m_source = source.equals(STDIN) ? STDIN : source;
    }

    // Member variables
    //
    private final String m_source;
    private final InputStream m_inputStream;
}
