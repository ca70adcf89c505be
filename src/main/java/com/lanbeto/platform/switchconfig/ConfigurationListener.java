package com.lanbeto.platform.switchconfig;

import com.lanbeto.platform.DeleteTrigger;
import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.annotation.Managed;

import java.util.List;

/**
 * A listener class to be notified of configuration group phase changes.
 *
 * This class should be extended to allow users to be notified of
 * configuration activation, deactivation, and removal.
 */
@Managed
public class ConfigurationListener implements DeleteTrigger {
    /**
     * Result for handle version to be set to indicate whether a Group should
     * continue processing versions.
     */
    public enum VersionResult {
        /**
         * Indicates that the version should not be processed by activation
         * callbacks but that we are not done looking at versions in the Group.
         * It might be desirable to return this value if the version applies only
         * to a sub-set of the platform configuration for example.
         */
        COMPLETE,
        /**
         * Indicates that the version should continue to be processed by activation
         * callbacks and that we are not done looking at versions in the Group. This
         * is the default value.
         */
        CONTINUE,
        /**
         * The callback has no interest in this version and we should not continue
         * to process versions. This is analogous to an audit failure.
         */
        UNKNOWN
    }

    /**
     * Enum used to specify catchup behaviour for current versions at
     * the point of registering for activation callbacks.
     */
    public enum ActivatedCatchup {
        /**
         * This option causes callbacks to be invoked for all existing
         * ACTIVE versions at the point of registration.
         */
        NotifyForCurrentActiveVersions,
        /**
         * This option indicates that callbacks should not be invoked for
         * existing ACTIVE versions, only subsequent activations will result
         * in callbacks.
         */
        DoNotNotifyForCurrentActiveVersions
    }

    /**
     * The notifier that forwards platform callbacks to this listener. It is created in doCTOR and
     * deleted in uponDelete, so its lifetime is tied to this listener.
     */
    private Notifier m_delegate;

    /**
     * Constructs a new ConfigurationListener. Registers as a listener for
     * configuration group @link #activated(Version),
     * @link #replaced(Version, Version), and @link #deactivated(Version)
     * events.
     *
     * @param configurationType The configuration group type that the
     *                            listener will listen for.
     */
    public ConfigurationListener(String configurationType) {
        // The one-argument form always catches up on versions that are already active.
        doCTOR(configurationType, ActivatedCatchup.NotifyForCurrentActiveVersions);
    }

    /**
     * Constructs a new ConfigurationListener. Registers as a listener for
     * configuration group @link #activated(Version),
     * @link #replaced(Version, Version), and @link #deactivated(Version)
     * events.
     *
     * @param configurationType The configuration group type that the
     *                            listener will listen for.
     * @param activatedCatchup Specifies if callbacks should be invoked for all existing active
     *                           versions at point of registering.
     */
    public ConfigurationListener(String configurationType, ActivatedCatchup activatedCatchup) {
        doCTOR(configurationType, activatedCatchup);
    }

    /**
     * Looks up or creates the group kind and registers a delegate notifier on it.
     *
     * @param groupKind Group Kind name
     * @param activatedCatchup Defines the activation catchup behaviour.
     */
    private void doCTOR(String groupKind, ActivatedCatchup activatedCatchup) {
        // ByGroupKind is unique on groupKind, so all listeners for one kind share a single
        // GroupKind. It is created here if absent and held under a write lock.
        KeyQuery<GroupKind> kq = new KeyManager().createKeyQuery(GroupKind.class, "ByGroupKind");
        KeyFieldValueList kfvl = new KeyFieldValueList();
        kfvl.add("groupKind", groupKind);
        kq.defineQuery(kfvl);

        GroupKind type = kq.getOrCreateSingleResult(LockMode.WRITELOCK, null);
        // The delegate keeps a reference back to this listener and maps each Notifier entry point
        // onto a listener method.
        m_delegate = new ListenerDelegate(this);

        InOutParameter<Notifier> notifier = new InOutParameter<Notifier>();
        notifier.setValue(m_delegate);

        // Any other value, null included, falls to the skip-catchup registration. The assert only
        // catches null when assertions are enabled.
        if (activatedCatchup == ActivatedCatchup.NotifyForCurrentActiveVersions) {
            type.registerNotifier(notifier);
        } else {
            assert activatedCatchup == ActivatedCatchup.DoNotNotifyForCurrentActiveVersions;
            // Registers without callbacks for versions that are already active. Only later
            // activations reach activated().
            type.registerNotifierSkipActiveCatchup(notifier);
        }
    }

    /**
     * Method is called when the object is deleted.
     */
    public void uponDelete() {
        // Skips deletion when the delegate was never assigned.
        if (m_delegate != null) {
            ManagedObject.delete(m_delegate);
        }
    }

    /**
     * Called when the specified version has been loaded.
     *
     * Managed objects added to <code>nested</code> are nested under
     * the configuration. Throwing an exception rejects the load.
     *
     * @param version The version loaded
     * @param nested A list where you supply managed objects to be nested under the configuration
     */
    public void loaded(Version version, List<Config> nested) throws ConfigurationException {

    }

    /**
     * Process version activation - no exception allowed
     *
     * @param version Configuration that is being activated
     */
    public void activated(Version version) {

    }

    /**
     * Reached through the delegate's inactive callback. The default does nothing.
     */
    public void deactivated(Version version) {

    }

    /**
     * The default runs deactivated for the old version before activated for the new one. An
     * override that does not call super skips both.
     */
    public void replaced(Version deactivating, Version activating) {
        deactivated(deactivating);
        activated(activating);
    }

    /**
     * Reached through the delegate's remove callback. The default does nothing.
     */
    public void removed(Version version) {

    }

    /**
     * The default lets every version through to the activation callbacks. The delegate maps
     * CONTINUE to VersionResult.VersionContinue.
     */
    public VersionResult handleVersion(Version version) {
        return VersionResult.CONTINUE;
    }

    /**
     * Throwing ConfigurationException from an audit hook reports that the step cannot go ahead.
     * The empty defaults accept everything.
     */
    public void auditLoad(Version version) throws ConfigurationException {
    }

    /**
     * Reached through the delegate's audit callback.
     */
    public void auditActivate(Version version) throws ConfigurationException {
    }

    /**
     * Reached through the delegate's auditInactive callback.
     */
    public void auditDeactivate(Version version) throws ConfigurationException {
    }

    /**
     * A replacement only runs this audit. auditActivate and auditDeactivate are not called for it,
     * unlike replaced, which calls both handlers.
     */
    public void auditReplace(Version deactivating, Version activating) throws ConfigurationException {
    }

    public void auditRemove(Version version) throws ConfigurationException {
    }
}
