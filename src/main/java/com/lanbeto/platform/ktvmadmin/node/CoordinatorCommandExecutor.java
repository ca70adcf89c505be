/*
 * Managed executor whose native methods take keystore and truststore settings, each with a
 * password, and update security for a named engine.
 */
package com.lanbeto.platform.ktvmadmin.node;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.annotation.Managed;

@Managed
public class CoordinatorCommandExecutor {
    private static final String _RuntimeType = "ktvmadmin::node::CoordinatorCommandExecutor";

    public final native void setKeystore(final String keystore,
                                         final String password);

    public final native void setTruststore(final String truststore,
                                           final String password);

    /**
     * The fragment comes back through the OutParameter, because the method itself returns void.
     */
    public final native void updateSecurity(final String engine,
                                            final OutParameter<String> fragment);
};
