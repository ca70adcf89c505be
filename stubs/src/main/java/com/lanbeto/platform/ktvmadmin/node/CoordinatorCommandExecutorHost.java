// Stand-in for the node's native runtime: keeps each coordinator command executor's keystore and
// truststore and builds an engine's security fragment from them, one "key = value" line each.
package com.lanbeto.platform.ktvmadmin.node;

import com.lanbeto.platform.OutParameter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class CoordinatorCommandExecutorHost
{
    private static final Map<CoordinatorCommandExecutor, Map<String, String>> s_stores =
        new WeakHashMap<>();

    static synchronized void setKeystore(CoordinatorCommandExecutor self, String keystore,
                                         String password)
    {
        Map<String, String> stores = s_stores.computeIfAbsent(self, s -> new LinkedHashMap<>());
        stores.put("keystore", keystore);
        stores.put("keystorePassword", password);
    }

    static synchronized void setTruststore(CoordinatorCommandExecutor self, String truststore,
                                           String password)
    {
        Map<String, String> stores = s_stores.computeIfAbsent(self, s -> new LinkedHashMap<>());
        stores.put("truststore", truststore);
        stores.put("truststorePassword", password);
    }

    static synchronized void updateSecurity(CoordinatorCommandExecutor self, String engine,
                                            OutParameter<String> fragment)
    {
        StringBuilder lines = new StringBuilder("engine = " + engine + "\n");
        s_stores.getOrDefault(self, Map.of())
            .forEach((key, value) -> lines.append(key).append(" = ").append(value).append('\n'));
        fragment.setValue(lines.toString());
    }
}
