// Stand-in for the node's native runtime: admin reports. The byte form is the stand-in's own: the
// byte 0x05, the column count, each column's name and type, the record count, the field count of a
// record, and each record's fields. The virtual columns, whose names begin with $, are left out.
// Records added since the last getReport are the incremental ones, the only ones reported.
package com.lanbeto.platform.swbuiltin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class AdminReportHost
{
    static final byte ResultSetToken = 0x05;

    private static final class Report
    {
        String[] m_names = new String[0];
        int[] m_types = new int[0];
        final List<String[]> m_records = new ArrayList<>();
        int m_reported;

        /** The records whose incremental flag is set. */
        List<String[]> incremental()
        {
            return new ArrayList<>(m_records.subList(m_reported, m_records.size()));
        }
    }

    private static final Map<AdminReport, Report> s_reports =
        Collections.synchronizedMap(new WeakHashMap<>());

    private static Report report(AdminReport self)
    {
        return s_reports.computeIfAbsent(self, r -> new Report());
    }

    static boolean hasHeader(AdminReport self)
    {
        return report(self).m_names.length > 0;
    }

    static boolean hasRecords(AdminReport self)
    {
        return !report(self).m_records.isEmpty();
    }

    static Status setHeader(AdminReport self, String[] header)
    {
        return setColumns(self, header, new int[header.length]);
    }

    static Status setColumns(AdminReport self, String[] names, int[] types)
    {
        Report report = report(self);
        if (names.length != types.length || report.m_names.length > 0
            || new HashSet<>(List.of(names)).size() != names.length
            || !report.m_records.isEmpty() && report.m_records.get(0).length != names.length)
        {
            return Status.Fail;
        }
        report.m_names = names.clone();
        report.m_types = types.clone();
        return Status.Pass;
    }

    static Status addRecord(AdminReport self, String[] fields)
    {
        Report report = report(self);
        // Without a header, a record is as long as the records before it.
        String[] model = report.m_names.length > 0 ? report.m_names
            : report.m_records.isEmpty() ? fields : report.m_records.get(0);
        if (fields.length != model.length)
        {
            return Status.Fail;
        }
        report.m_records.add(fields.clone());
        return Status.Pass;
    }

    static byte[] getReport(AdminReport self)
    {
        Report report = report(self);
        List<String[]> records = report.incremental();
        report.m_reported = report.m_records.size();
        return encode(report, records);
    }

    static byte[] getIncrementalReport(AdminReport self)
    {
        Report report = report(self);
        return encode(report, report.incremental());
    }

    static void setReport(AdminReport self, byte[] bytes)
    {
        Report report = new Report();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes)))
        {
            if (in.readByte() != ResultSetToken)
            {
                throw new IllegalArgumentException("not an admin report");
            }
            int columns = in.readInt();
            report.m_names = new String[columns];
            report.m_types = new int[columns];
            for (int i = 0; i < columns; i++)
            {
                report.m_names[i] = in.readUTF();
                report.m_types[i] = in.readInt();
            }
            int rows = in.readInt();
            int width = in.readInt();
            for (; rows > 0; rows--)
            {
                String[] fields = new String[width];
                for (int i = 0; i < width; i++)
                {
                    fields[i] = in.readUTF();
                }
                report.m_records.add(fields);
            }
        }
        catch (IOException ex)
        {
            throw new IllegalArgumentException("truncated admin report", ex);
        }
        s_reports.put(self, report);
    }

    /** Drops the records and keeps the columns. */
    static void reset(AdminReport self)
    {
        Report report = report(self);
        report.m_records.clear();
        report.m_reported = 0;
    }

    static String[][] getReportData(AdminReport self)
    {
        Report report = report(self);
        return report.m_records.isEmpty() ? null : report.m_records.toArray(new String[0][]);
    }

    static String[] getReportColumnNames(AdminReport self)
    {
        return report(self).m_names.clone();
    }

    static int[] getReportColumnTypes(AdminReport self)
    {
        return report(self).m_types.clone();
    }

    /** The records' bytes, or null when there is none. */
    private static byte[] encode(Report report, List<String[]> records)
    {
        if (records.isEmpty())
        {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes))
        {
            boolean header = report.m_names.length > 0;
            List<Integer> columns = new ArrayList<>();
            for (int i = 0; i < records.get(0).length; i++)
            {
                if (!header || !report.m_names[i].startsWith("$"))
                {
                    columns.add(i);
                }
            }
            List<Integer> named = header ? columns : List.of();
            out.writeByte(ResultSetToken);
            out.writeInt(named.size());
            for (int i : named)
            {
                out.writeUTF(report.m_names[i]);
                out.writeInt(report.m_types[i]);
            }
            out.writeInt(records.size());
            out.writeInt(columns.size());
            for (String[] fields : records)
            {
                for (int i : columns)
                {
                    out.writeUTF(fields[i] == null ? "" : fields[i]);
                }
            }
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
        return bytes.toByteArray();
    }
}
