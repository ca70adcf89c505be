package com.lanbeto.platform.swbuiltin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanbeto.platform.ManagedObject;

import org.junit.jupiter.api.Test;

class AdminReportTest
{
    @Test
    void aReportRoundTripsThroughItsBytesWithoutVirtualColumnsAndDecodesAsText()
    {
        String[] names = { "name", "size" };
        String[][] records = { { "a", "1" }, { "b", "2" } };
        AdminReport report = new AdminReport();
        assertEquals(Status.Fail, report.setColumns(new String[] { "a", "a" }, new int[2]));
        report.setColumns(new String[] { "name", "$hidden", "size" }, new int[] { 0, 1, 1 });
        for (String[] record : records)
        {
            report.addRecord(new String[] { record[0], "x", record[1] });
        }
        assertEquals(3, report.getReportColumnNames().length);
        byte[] bytes = report.getReport();

        AdminReport copy = new AdminReport();
        copy.setReport(bytes);
        assertArrayEquals(names, copy.getReportColumnNames());
        assertArrayEquals(new int[] { 0, 1 }, copy.getReportColumnTypes());
        assertArrayEquals(records, copy.getReportData());
        copy.reset();
        assertFalse(copy.hasRecords());
        assertArrayEquals(names, copy.getReportColumnNames());

        AdminReportDecoder decoder = new AdminReportDecoder();
        assertEquals("name\tsize\na\t1\nb\t2\n", decoder.decodeToString(bytes));
        ManagedObject.delete(report);
        ManagedObject.delete(copy);
        ManagedObject.delete(decoder);
    }
}
