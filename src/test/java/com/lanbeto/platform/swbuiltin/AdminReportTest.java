/*
 * Tests how AdminReport stores records, how it writes them as bytes and how AdminReportDecoder
 * turns those bytes into text. Reports are built with setColumns and addRecord and turned into
 * bytes by getReport or getIncrementalReport. A second AdminReport reads those bytes back through
 * setReport; the hosts helper uses that round trip to list the first field of each record. Every
 * AdminReport and decoder a test creates is passed to ManagedObject.delete before the test
 * returns.
 */
package com.lanbeto.platform.swbuiltin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.ManagedObject;

import org.junit.jupiter.api.Test;

class AdminReportTest
{
    /** The first field of each record in a report's bytes. */
    private static String hosts(byte[] bytes)
    {
        // A separate report does the reading, so the report under test keeps its own records and
        // flags.
        AdminReport copy = new AdminReport();
        copy.setReport(bytes);
        StringBuilder hosts = new StringBuilder();
        for (String[] record : copy.getReportData())
        {
            // A comma goes only between entries, so two records give "alpha,beta".
            hosts.append(hosts.length() == 0 ? "" : ",").append(record[0]);
        }
        ManagedObject.delete(copy);
        return hosts.toString();
    }

    @Test
    void getReportClearsTheIncrementalFlagsAndGetIncrementalReportLeavesThem()
    {
        AdminReport report = new AdminReport();
        assertNull(report.getReportData());
        report.setColumns(new String[] { "host", "port", "$secret" }, new int[3]);
        report.addRecord(new String[] { "alpha", "1", "s" });
        report.addRecord(new String[] { "beta", "2", "s" });
        // The first getReport returns both new records and clears their flags.
        assertEquals("alpha,beta", hosts(report.getReport()));
        report.addRecord(new String[] { "delta", "3", "s" });
        // Only the record added since the last getReport comes back, and a second call returns it
        // again because getIncrementalReport leaves the flags set.
        assertEquals("delta", hosts(report.getIncrementalReport()));
        assertEquals("delta", hosts(report.getIncrementalReport()));
        // getReport also returns only the flagged record, delta, but clears its flag, so with
        // nothing new left both calls below return null.
        assertEquals("delta", hosts(report.getReport()));
        assertNull(report.getReport());
        assertNull(report.getIncrementalReport());
        ManagedObject.delete(report);
    }

    @Test
    void withoutAHeaderARecordIsAsLongAsTheRecordsBeforeIt()
    {
        AdminReport report = new AdminReport();
        // Without setColumns, the first record sets the width to two, so a one-field record is
        // refused; the decoded text shows that it was not stored.
        assertEquals(Status.Pass, report.addRecord(new String[] { "a", "b" }));
        assertEquals(Status.Fail, report.addRecord(new String[] { "c" }));
        assertTrue(report.hasRecords());
        AdminReportDecoder decoder = new AdminReportDecoder();
        assertEquals("a\tb\n", decoder.decodeToString(report.getReport()));
        ManagedObject.delete(report);
        ManagedObject.delete(decoder);
    }

    @Test
    void aReportRoundTripsThroughItsBytesWithoutVirtualColumnsAndDecodesAsText()
    {
        String[] names = { "name", "size" };
        String[][] records = { { "a", "1" }, { "b", "2" } };
        AdminReport report = new AdminReport();
        // Duplicate column names are refused.
        assertEquals(Status.Fail, report.setColumns(new String[] { "a", "a" }, new int[2]));
        // The "$hidden" column is not written to the bytes: the copy ends up with two names and
        // the types 0 and 1 taken from the first and third entries.
        report.setColumns(new String[] { "name", "$hidden", "size" }, new int[] { 0, 1, 1 });
        for (String[] record : records)
        {
            report.addRecord(new String[] { record[0], "x", record[1] });
        }
        // The live report still lists all three names; only the written bytes leave out the
        // "$hidden" column.
        assertEquals(3, report.getReportColumnNames().length);
        byte[] bytes = report.getReport();

        AdminReport copy = new AdminReport();
        copy.setReport(bytes);
        assertArrayEquals(names, copy.getReportColumnNames());
        assertArrayEquals(new int[] { 0, 1 }, copy.getReportColumnTypes());
        assertArrayEquals(records, copy.getReportData());
        // reset drops the records but keeps the column layout.
        copy.reset();
        assertFalse(copy.hasRecords());
        assertArrayEquals(names, copy.getReportColumnNames());

        AdminReportDecoder decoder = new AdminReportDecoder();
        // The decoder writes the header line and then each record, with fields split by tabs and
        // each line ending in a newline.
        assertEquals("name\tsize\na\t1\nb\t2\n", decoder.decodeToString(bytes));
        ManagedObject.delete(report);
        ManagedObject.delete(copy);
        ManagedObject.delete(decoder);
    }
}
