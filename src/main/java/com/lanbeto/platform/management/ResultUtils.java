package com.lanbeto.platform.management;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.swbuiltin.AdminReport;

import java.nio.charset.Charset;
import java.util.logging.Logger;

/** This class takes the result byte array and converts it from the raw bytes
 * to a formatted array of strings for output.
 */
class ResultUtils extends Transaction
{
    /**
     * A null delimiter selects the tab default.
     */
    ResultUtils(byte[] results, String delimiter)
    {
        m_results = results;
        if (delimiter == null)
        {
            m_delimiter = DefaultDelimiter;
        }
        else
        {
            m_delimiter = delimiter;
        }
    }

    /**
     * Runs as a transaction because formatting creates and deletes an AdminReport managed object.
     */
    protected void
    run(
    )
    {
        resultData = formatResults(m_results);
    }

    private String[]
    formatResults(byte[] results)
    {
        if (results.length == 0)
        {
            return new String[0];
        }
        // A leading ResultSetToken byte marks the binary report format. Anything else is treated
        // as newline-separated text.
        if (results[0] != ResultSetToken)
        {
            // For these special cases, the results are already properly
            // formatted (perhaps they are newline separated). We need to
            // turn this back into a string array. We should simply split
            // at newline.
            return formatTextResults(new String(results, ResultsCharset));
        }

        // Results are in a binary format. Pull out the headers and
        // all the rows and return them all in an array of strings
        // separated by the delimiter.
        return formatTabularResults(results);
    }

    private String[]
    formatTabularResults(byte [] results)
    {
        // We are going to leverage the AdminReport to get all the information.
        AdminReport report = new AdminReport();
        report.setReport(results);
        String[] header = report.getReportColumnNames();
        String[][] rd = report.getReportData();

        // Clean up the AdminReport because it doesn't delete itself
        ManagedObject.delete(report);

        // A report with no columns yields null rather than an empty array, and that null reaches
        // the JMX caller.
        if (header.length == 0)
        {
            Logger.getLogger("").fine("Empty result set found");
            return null;
        }

        // Create a result array, where the number of elements in the result
        // array is one more. That is, we need space for each row, plus one
        // more for the header.
        String[] result = new String[rd.length + 1];

        // Row 0 is the header, followed by one entry per data row.
        int idx = 0;
        // Add the header first
        StringBuilder buf = new StringBuilder();
        for (String h : header)
        {
            buf.append(h);
            buf.append(m_delimiter);
        }
        // Remove the last delimiter
        buf.setLength(buf.length() - m_delimiter.length());
        // With header {"Name","Value"} and a tab delimiter, "Name\tValue\t" is trimmed to
        // "Name\tValue".
        result[idx++] = buf.toString();

        for (String[] row : rd)
        {
            buf = new StringBuilder();
            for (String s : row)
            {
                buf.append(s);
                buf.append(m_delimiter);
            }
            // Remove the last delimiter
            buf.setLength(buf.length() - m_delimiter.length());
            result[idx++] = buf.toString();
        }

        return result;
    }

    private String[]
    formatTextResults(String results)
    {
        assert(results.length() > 0);
        // split() drops trailing empty strings, so "a\nb\n" gives {"a","b"}. A "\r" stays attached
        // to its line.
        return results.split("\n");
    }

    /**
     * ISO-8859-1 maps every byte to exactly one character, so decoding never fails.
     */
    static final Charset ResultsCharset = Charset.forName("ISO-8859-1");
    private final byte[] m_results;
    private final String m_delimiter;
    private static final byte ResultSetToken = 0X05;
    private static final String DefaultDelimiter = "\t";
    String[] resultData;
}
