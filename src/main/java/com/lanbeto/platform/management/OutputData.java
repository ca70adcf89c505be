package com.lanbeto.platform.management;

import java.io.OutputStream;
import java.nio.file.Path;

/**
 * C2A administrative operations and recognizes output data as data
 * being written to a file or redirected via a UNIX pipe.  When these
 * forms of output are accepted by an operation, an OutputData is passed
 * to the operation's method which can then write output to the destination.
 * The contents of an OutputData depend upon the location to which the
 * data is routed and the connection through which the data arrives.
 */
public final class OutputData {

    public final String destination()
    {
        return m_destination;
    }

    public final OutputStream outputStream()
    {
        return m_outputStream;
    }

    // Construct an OutputData with an originating destination and
    // OutputStream to which data is to be written.  An OutputData
    // cannot be constructed directly; it must be used as the
    // type of a formal parameter to an operation's method.
    //
    OutputData(String destination, Path nodeFile, OutputStream outputStream)
    {
        // All three values are stored as given, with no null checks.
        m_outputStream = outputStream;
        m_destination = destination;
        m_nodeFilePath = nodeFile;
    }

    /**
     * Package-private, so operation methods see only the destination name and stream, never this
     * path.
     */
    final Path nodeFilePath()
    {
        return m_nodeFilePath;
    }

    // Member variables
    //
    private final String m_destination;
    private final Path m_nodeFilePath;
    private final OutputStream m_outputStream;
}
