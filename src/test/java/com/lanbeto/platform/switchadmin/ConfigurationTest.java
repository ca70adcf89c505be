/*
 * Tests loading Configuration versions, changing their state, displaying them and clearing their
 * history from the admin side. Displays come back as AdminReport bytes; rows decodes these bytes
 * into string rows, and column joins one column's values with commas. refused checks that an
 * operation throws ConfigurationException with exactly the given reason. load builds a minimal
 * type, name and version text so tests can make versions without files. Each test removes what it
 * loads and deactivates active versions first, since removing an active version is refused.
 */
package com.lanbeto.platform.switchadmin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.swbuiltin.AdminReport;
import com.lanbeto.platform.switchconfig.ConfigurationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest
{
    /**
     * JUnit gives each test a fresh temporary directory for the file that loadFile reads.
     */
    @TempDir
    Path m_dir;

    /** The report's rows. */
    static String[][] rows(byte[] bytes)
    {
        // A scratch report reads the bytes and is deleted once the rows are taken out.
        AdminReport report = new AdminReport();
        report.setReport(bytes);
        String[][] rows = report.getReportData();
        ManagedObject.delete(report);
        return rows;
    }

    /** The given column of each row. */
    static String column(byte[] bytes, int column)
    {
        // For column 3 over three rows this gives a text such as "Inactive,Active,Inactive".
        return String.join(",", Arrays.stream(rows(bytes)).map(r -> r[column]).toList());
    }

    static void refused(String reason, Executable operation)
    {
        // The exception's reason field is compared, not its message.
        assertEquals(reason, assertThrows(ConfigurationException.class, operation).reason);
    }

    static Configuration load(String type, String name, String version) throws Exception
    {
        return Configuration.load(type, "type = " + type + "\nname = " + name + "\nversion = "
                                  + version + "\n", null, "", false);
    }

    @Test
    void loadActivateDeactivateRemoveWithDisplay() throws Exception
    {
        Path file = m_dir.resolve("cycle.kcs");
        // The ${name} placeholder is filled from the "name=first" substitution passed to loadFile.
        Files.writeString(file, "type = cycle\nname = ${name}\nversion = 1\n");
        Configuration loaded = Configuration.loadFile(file.toString(), "name=first");
        assertEquals("type: cycle, name: first, version: 1", loaded.toString());

        loaded.activate();
        // The first four columns hold type, name, version and state, and column 8 holds the path
        // of the source file.
        String[] row = rows(loaded.display(false))[0];
        assertEquals("cycle,first,1,Active", String.join(",", Arrays.copyOf(row, 4)));
        assertEquals(file.toString(), row[8]);
        // export gives back the text after substitution, not the raw file text.
        assertEquals("type = cycle\nname = first\nversion = 1\n", loaded.export());

        loaded.deactivate();
        // With history, the rows show the version's states in turn: Inactive, Active, Inactive.
        assertEquals("Inactive,Active,Inactive", column(loaded.display(true), 3));
        loaded.remove();
        // After remove, the version is no longer loaded, so display is refused.
        refused("Configuration type: cycle, name: first, version: 1 is not loaded",
                () -> loaded.display(false));
    }

    @Test
    void stateRulesRefuseWithTheKernelsReason() throws Exception
    {
        Configuration first = load("rules", "group", "1");
        Configuration second = load("rules", "group", "2");
        String two = "Configuration type: rules, name: group, version: 2";
        refused("Configuration type: rules, name: group, version: 1 is already loaded",
                () -> load("rules", "group", "1"));
        // Text without a version line is refused.
        refused("Configuration doc has no version",
                () -> Configuration.load("doc", "type = rules\nname = group", "", "", false));
        refused("Cannot find or open configuration file missing.kcs",
                () -> Configuration.loadResource("missing.kcs", null));
        refused(two + " is not active", second::deactivate);

        first.activate();
        second.activate();
        // A Configuration with an empty name and version displays both versions of the type;
        // activating the second one made the first one Inactive.
        assertEquals("Inactive,Active",
                     column(new Configuration("rules", "", "").display(false), 3));
        refused(two + " is already active", second::activate);
        refused(two + " is active and cannot be removed", second::remove);
        // Version 3 was never loaded, so it cannot be activated.
        refused("Configuration type: rules, name: group, version: 3 is not loaded",
                new Configuration("rules", "group", "3")::activate);

        second.deactivate();
        first.remove();
        second.remove();
    }

    @Test
    void substitutionsComeFromTheStringOverTheFile() throws Exception
    {
        // The string's release=2.0 gives the version; with no kind in the string, the type is
        // from-file. The second load names a kind in the string and so gets from-string.
        Configuration fromFile = Configuration.loadResource("configuration/substituted.kcs",
                                                            "release=2.0",
                                                            "configuration/substitutions.txt");
        assertEquals("type: from-file, name: substituted, version: 2.0", fromFile.toString());
        Configuration fromString = Configuration.loadResource("configuration/substituted.kcs",
                                                              "kind=from-string,release=1");
        assertEquals("type: from-string, name: substituted, version: 1", fromString.toString());
        fromFile.remove();
        fromString.remove();
    }

    @Test
    void clearHistoryUpToItsDateAndTheDisplaySchema() throws Exception
    {
        Configuration loaded = load("history", "group", "1");
        loaded.activate();
        AdminReport report = new AdminReport();
        report.setReport(loaded.display(false));
        // The display report's header matches the schema from displayColumnNames and
        // displayColumnTypes.
        assertArrayEquals(Configuration.displayColumnNames(), report.getReportColumnNames());
        assertArrayEquals(Configuration.displayColumnTypes(), report.getReportColumnTypes());
        ManagedObject.delete(report);

        // A cutoff far in the past leaves both history rows of the load and the activation.
        loaded.clearHistory("2000-01-01 00:00:00");
        assertEquals(2, rows(loaded.display(true)).length);
        // Null clears all history, after which the display returns null.
        loaded.clearHistory(null);
        assertNull(loaded.display(true));
        // A date that does not match the pattern is refused with the expected format in the
        // reason.
        refused("Invalid date yesterday, expected yyyy-MM-dd HH:mm:ss",
                () -> loaded.clearHistory("yesterday"));
        loaded.deactivate();
        loaded.remove();
    }
}
