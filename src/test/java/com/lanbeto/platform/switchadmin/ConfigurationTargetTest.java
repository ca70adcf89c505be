package com.lanbeto.platform.switchadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConfigurationTargetTest
{
    private static String text(String command, Map<String, String> arguments,
                               Map<String, String> resources) throws OperationFailed
    {
        return new String(ConfigurationTarget.execute(command, arguments, resources),
                          StandardCharsets.ISO_8859_1);
    }

    @Test
    void loadANamedResourceWithASubstitutionFileThenDisplay() throws Exception
    {
        assertEquals("Loaded type: target, name: doc, version: 1",
                     text("load", Map.of("source", "doc.kcs", "substitutions", " ",
                                         "substitutionfile", "subs.txt"),
                          Map.of("doc.kcs", "type=target\nname=${n}\nversion=${v}",
                                 "subs.txt", "n = doc\nv = 1")));
        Map<String, String> version = Map.of("type", "target", "name", "doc", "version", "1");
        assertEquals("Activated type: target, name: doc, version: 1",
                     text("activate", version, Map.of()));
        String[] row = ConfigurationTest.rows(ConfigurationTarget.execute("display", version,
                                                                          Map.of()))[0];
        assertEquals("target,doc,1,Active", String.join(",", row[0], row[1], row[2], row[3]));
        OperationFailed refused = assertThrows(OperationFailed.class,
                                               () -> text("remove", version, Map.of()));
        assertEquals("Configuration type: target, name: doc, version: 1 is active and cannot be"
                     + " removed", refused.reason);
        text("deactivate", version, Map.of());
        text("remove", version, Map.of());
    }
}
