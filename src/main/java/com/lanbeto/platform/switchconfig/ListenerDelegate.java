/*
 * Adapts the Notifier entry points to a ConfigurationListener, so a listener can override plain
 * methods instead of Notifier ones. Each callback forwards to the matching listener method and
 * converts types on the way: a List becomes a Config array out parameter, and the listener's
 * VersionResult becomes the package-level VersionResult. ConfigurationListener creates one
 * delegate, registers it on a GroupKind, and deletes it in uponDelete. A ConfigurationException
 * thrown by a listener is an OperationFailed, so it passes unchanged out of the throwing
 * callbacks.
 */
package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.switchadmin.OperationFailed;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used internally to provide the mapping between
 * the Notifier interface entry points and the
 * @see com.lanbeto.platform.switchconfig.ConfigurationListener class.
 */
class ListenerDelegate extends Notifier {
    /**
     * The target of every forwarded call; it is assigned only in the constructor.
     */
    private ConfigurationListener m_listener;

    ListenerDelegate(ConfigurationListener listener) {
        m_listener = listener;
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#load(com.lanbeto.platform.switchconfig.Version, com.lanbeto.platform.OutParameter)
     */
    @Override
    public void load(Version version, OutParameter<Config[]> configurations)
    throws OperationFailed {
        // The listener fills this list, and it becomes an array afterwards, so on success the out
        // parameter is always set, to an empty array when nothing was added; if loaded throws, the
        // out parameter stays unset.
        List<Config> additions = new ArrayList<Config>();
        m_listener.loaded(version, additions);
        configurations.setValue(additions.toArray(new Config[0]));
    }

    /* (non-Javadoc)
    * @see com.lanbeto.platform.switchconfig.Notifier#handleVersion(com.lanbeto.platform.switchconfig.Version)
    */
    @Override
    public VersionResult handleVersion(Version version) {
        return mapResult(m_listener.handleVersion(version));
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#auditLoad(com.lanbeto.platform.switchconfig.Version, com.lanbeto.platform.OutParameter)
     */
    @Override
    public void auditLoad(Version version,
                          OutParameter<Config[]> configurations)
        throws OperationFailed {
        m_listener.auditLoad(version);
        // auditLoad on the listener supplies no objects, so once it returns without throwing the
        // out parameter is always an empty array.
        configurations.setValue(new Config[0]);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#audit(com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void audit(Version version) throws OperationFailed {
        m_listener.auditActivate(version);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#active(com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void active(Version version) {
        m_listener.activated(version);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#auditReplace(com.lanbeto.platform.switchconfig.Version, com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void auditReplace(Version deactivating, Version activating)
    throws OperationFailed {
        m_listener.auditReplace(deactivating, activating);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#replace(com.lanbeto.platform.switchconfig.Version, com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void replace(Version deactivating, Version activating) {
        // By default the listener's replaced calls deactivated and then activated, so a replace
        // reaches both unless replaced is overridden.
        m_listener.replaced(deactivating, activating);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#auditInactive(com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void auditInactive(Version version)
    throws OperationFailed {
        m_listener.auditDeactivate(version);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#inactive(com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void inactive(Version version) {
        m_listener.deactivated(version);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#auditRemove(com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void auditRemove(Version version)
        throws OperationFailed {
        m_listener.auditRemove(version);
    }

    /* (non-Javadoc)
     * @see com.lanbeto.platform.switchconfig.Notifier#remove(com.lanbeto.platform.switchconfig.Version)
     */
    @Override
    public void remove(Version version) {
        m_listener.removed(version);
    }

    private VersionResult mapResult(ConfigurationListener.VersionResult ar) {
        VersionResult res;
        // Maps by name, not by ordinal, because the two enums order their constants differently;
        // for example, COMPLETE has ordinal 0, but ordinal 0 of VersionResult is VersionContinue.
        // A null result makes this switch throw NullPointerException.
        switch(ar) {
        case COMPLETE:
            res = VersionResult.VersionComplete;
            break;
        case CONTINUE:
            res = VersionResult.VersionContinue;
            break;
        default:
            // UNKNOWN is the only constant left; the assert is checked only when assertions are
            // enabled.
            assert(ar == ConfigurationListener.VersionResult.UNKNOWN);
            res = VersionResult.VersionUnknown;
            break;
        }
        return res;
    }
}
