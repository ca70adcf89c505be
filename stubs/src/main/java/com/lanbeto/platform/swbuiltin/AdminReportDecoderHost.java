// Stand-in for the node's native runtime: renders an admin report's bytes as text, one line a row,
// the column names first, fields separated by tabs.
package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.ManagedObject;

final class AdminReportDecoderHost
{
    static String decodeToString(AdminReportDecoder self, byte[] data)
    {
        AdminReport report = new AdminReport();
        report.setReport(data);
        StringBuilder text = new StringBuilder(String.join("\t", report.getReportColumnNames()));
        text.append('\n');
        for (String[] record : report.getReportData())
        {
            text.append(String.join("\t", record)).append('\n');
        }
        ManagedObject.delete(report);
        return text.toString();
    }
}
