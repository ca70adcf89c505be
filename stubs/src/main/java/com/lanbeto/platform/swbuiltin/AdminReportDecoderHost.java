// Stand-in for the node's native runtime: renders an admin report's bytes as text, one line a row,
// the column names first when there is a header, fields separated by tabs.
package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.ManagedObject;

final class AdminReportDecoderHost
{
    static String decodeToString(AdminReportDecoder self, byte[] data)
    {
        AdminReport report = new AdminReport();
        report.setReport(data);
        StringBuilder text = new StringBuilder();
        if (report.hasHeader())
        {
            text.append(String.join("\t", report.getReportColumnNames())).append('\n');
        }
        String[][] records = report.getReportData();
        for (String[] record : records == null ? new String[0][] : records)
        {
            text.append(String.join("\t", record)).append('\n');
        }
        ManagedObject.delete(report);
        return text.toString();
    }
}
