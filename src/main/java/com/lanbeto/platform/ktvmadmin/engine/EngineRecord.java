/*
 * Managed record for one engine, found through the unique, unordered ByName key on its name. It
 * holds the lifecycle State, the cached-engine status, fragment and target details, LiveView and
 * JMX endpoints, JVM and debugger settings, and install, start and stop times. Only the name is
 * set by the constructor; every other field is public and mutable, and printRecord is native.
 */
package com.lanbeto.platform.ktvmadmin.engine;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

import java.util.Date;

@Managed
@KeyList(
    keys = {
        @Key(name = "ByName", fields = { "name" }, unique = true, ordered = false)  
        }
)
public class EngineRecord {
    private static final String _RuntimeType = "ktvmadmin::engine::EngineRecord";
    // The one final field, because the unique ByName key is built from it; two records with the
    // same name would break that key.
    public final String name;
    public State state;
    public CachedEngineState cachedEngineState;
    public String suspendType;
    public String buildType;
    public String fragmentIdentifier;
    public String fragmentType;
    public String fragmentVersion;
    public String target;
    public String targetParameters;
    public String eventFlowFragmentURI;
    public String liveViewFragmentURI;         // unsecure URI
    public String liveViewFragmentSecureURI;   // secure URI
    public String jmxServiceState;
    public String jmxServiceAddress;
    public String jmxServiceURL;
    public String classPath;
    public String jvmOptions;
    public boolean debuggerEnabled;
    public String debuggerAddress;
    public String javaHome;
    public String javaLibraryPath;
    // Held as text rather than a number, so callers must parse it.
    public String shutdownTimeoutSeconds;
    public Date installTimestamp;
    public Date startTimestamp;
    public Date stopTimestamp;
    public String engineDataArea;
    
    // Java Constructor
    public EngineRecord(final String engineName) {
        name = engineName;
    }

    // Native Methods
    public final native String printRecord();
}
