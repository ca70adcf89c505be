package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.switchadmin.OperationFailed;

/**
 * A notifier class to be notified of configuration group phase changes.
 * A derived notifier is registered on a GroupKind.
 */
@Deprecated
@Managed
public class Notifier {
    /**
     * Registered on a GroupKind through an InOutParameter. ListenerDelegate is the subclass that
     * ConfigurationListener registers.
     */
    private static final String _RuntimeType = "switchconfig::Notifier";

    /**
     * Called when the specified version has been loaded.
     *
     * @param version The version loaded
     * @param nested Receives the managed objects to be nested under the configuration
     */
    public native void load(Version version, OutParameter<Config[]> nested) throws OperationFailed;
    /**
     * Each public native callback has a private native _super method with the same signature.
     */
    private native void load_super(Version version, OutParameter<Config[]> nested) throws OperationFailed;
    
    /**
     * Called when the specified version becomes active.
     */
    public native void active(Version version);
    private native void active_super(Version version);
    
    /**
     * Called when the specified version becomes inactive.
     */
    public native void inactive(Version version);
    private native void inactive_super(Version version);
    
    /**
     * Called when an active version is replaced by another version.
     */
    public native void replace(Version currentVersion, Version pendingVersion);
    /**
     * ListenerDelegate passes currentVersion and pendingVersion on in that order, as deactivating
     * and activating.
     */
    private native void replace_super(Version currentVersion, Version pendingVersion);
    
    /**
     * Called when the specified version is removed.
     */
    public native void remove(Version version);
    private native void remove_super(Version version);
    
    /**
     * Indicates whether the specified version should be processed.
     *
     * @param version version being handled
     * @return VersionResult to indicate whether to continue processing
     */
    public native VersionResult handleVersion(Version version);
    /**
     * VersionUnknown stops version processing for the group, like an audit failure.
     * VersionComplete skips activation callbacks for this version but keeps going.
     */
    private native VersionResult handleVersion_super(Version version);

    /**
     * Audits the load of the specified version.
     *
     * @param version Configuration that is being loaded
     * @param configurations Receives the managed objects to
     *                       be added to this configuration
     */
    public native void auditLoad(Version version,
                                 OutParameter<Config[]> configurations)
        throws OperationFailed;
    /**
     * Like load, auditLoad returns configurations through an out parameter. ListenerDelegate
     * always sets it to an empty array.
     */
    private native void auditLoad_super(Version version,
                                 OutParameter<Config[]> configurations)
        throws OperationFailed;

    /**
     * Audit that a configuration group can be activated.
     * 
     * @param version Configuration that is being activated
     * @throws OperationFailed
     */
    public native void audit(Version version) throws OperationFailed;
    /**
     * ListenerDelegate maps this activation audit to the listener's auditActivate.
     */
    private native void audit_super(Version version) throws OperationFailed;

    /**
     * Audit that an active configuration group can be replaced.
     *
     * @param deactivating version being deactivated
     * @param activating version being activated
     * @throws OperationFailed
     */
    public native void auditReplace(Version deactivating, Version activating)
        throws OperationFailed;
    private native void auditReplace_super(Version deactivating, Version activating)
        throws OperationFailed;

    /**
     * Audit that an active configuration group can be deactivated.
     * 
     * @param version Configuration that is being deactivated
     * @throws OperationFailed
     */
    public native void auditInactive(Version version) throws OperationFailed;
    /**
     * Pairs with inactive. ListenerDelegate maps it to auditDeactivate.
     */
    private native void auditInactive_super(Version version) throws OperationFailed;

    /**
     * Audit that a configuration group can be removed.
     * 
     * @param version Configuration that is being removed
     * @throws OperationFailed
     */
    public native void auditRemove(Version version) throws OperationFailed;
    /**
     * Every audit method may throw OperationFailed, which ConfigurationException extends, so
     * listener audit exceptions pass straight through.
     */
    private native void auditRemove_super(Version version) throws OperationFailed;

}
