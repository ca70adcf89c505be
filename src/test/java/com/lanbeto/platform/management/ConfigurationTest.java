package com.lanbeto.platform.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.management.RuntimeMBeanException;

import org.junit.jupiter.api.Test;

class ConfigurationTest
{
    private static void refused(String message, String operation, Object... arguments)
    {
        assertEquals(message, assertThrows(RuntimeMBeanException.class,
                                           () -> new Configuration().invoke(operation, arguments,
                                                                            null)).getMessage());
    }

    @Test
    void argumentChecksRefuseBeforeTheCommandRuns()
    {
        refused("Configuration operation load got incorrect number of parameters [0].", "load");
        refused("Configuration operation loadNamedResource got incorrect number of parameters [7].",
                "loadNamedResource", "n", "d", false, false, false, "", "f");
        refused("Configuration operation activate got incorrect number of parameters [2].",
                "activate", "t", "n");
        refused("Configuration operation export got incorrect number of parameters [0].", "export");
        refused("load() operation got null source parameter.", "load", (Object) null);
        refused("load() operation got null name parameter.", "loadNamedResource", null, "d");
        refused("load() operation got null source parameter.", "loadNamedResource", "n", null);
        refused("Configuration MBean got invalid command: unload", "unload");
    }
}
