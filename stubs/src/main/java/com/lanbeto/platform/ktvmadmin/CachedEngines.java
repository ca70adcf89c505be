// Stand-in for the node's native runtime: the node's cached engines. An engine whose deploy
// notifier has registered is idle until the kernel deploys a target to it or stops it.
package com.lanbeto.platform.ktvmadmin;

import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.switchadmin.OperationFailed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class CachedEngines
{
    /** The idle engines' notifiers, by engine name, in the order they registered. */
    private static final Map<String, CachedEngineNotifier> s_idle = new LinkedHashMap<>();
    static final AtomicLong s_count = new AtomicLong();
    static volatile long s_cacheFullFails;

    static synchronized void register(String engineName, CachedEngineNotifier notifier)
    {
        s_idle.put(engineName, notifier);
    }

    /** The idle engines whose notifier is still in the store. */
    static synchronized Map<String, CachedEngineNotifier> idle()
    {
        s_idle.values().removeIf(notifier -> !ObjectStore.contains(notifier));
        return s_idle;
    }

    static synchronized void stopIdle(long count)
    {
        Iterator<String> engines = idle().keySet().iterator();
        for (long i = 0; i < count && engines.hasNext(); i++)
        {
            engines.next();
            engines.remove();
        }
    }

    /**
     * The kernel's part: deploys a target to the first idle cached engine, which audits it first.
     * @return the name of the engine that the target was deployed to
     * @throws OperationFailed when no engine is idle (the cache is full) or the audit gives a reason
     */
    public static synchronized String deploy(String targetName, String targetType,
                                             String targetVersion, String engineStateDirPath,
                                             String applicationParams) throws OperationFailed
    {
        String engine = idle().keySet().stream().findFirst().orElse(null);
        if (engine == null)
        {
            s_cacheFullFails++;
            throw failed("no idle cached engine for target " + targetName + ": the cache is full");
        }
        CachedEngineNotifier notifier = s_idle.get(engine);
        String reason = notifier.audit(targetName, targetType);
        if (reason != null && !reason.isEmpty())
        {
            throw failed(reason);
        }
        s_idle.remove(engine);
        notifier.deploy(targetName, targetVersion, engineStateDirPath, applicationParams);
        return engine;
    }

    private static OperationFailed failed(String reason)
    {
        OperationFailed ex = new OperationFailed(reason);
        ex.reason = reason;
        return ex;
    }

    private CachedEngines()
    {
    }
}
