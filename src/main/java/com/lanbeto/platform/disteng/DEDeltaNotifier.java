/*
 * Abstract callback that subclasses implement to receive a cluster ID with two byte arrays through
 * notify. The type name given at construction is stored in m_typeName, which the non-unique
 * ByTypeName key indexes, so several notifiers may share one type name.
 */
package com.lanbeto.platform.disteng;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

@Managed
@KeyList(
        keys={@Key(name="ByTypeName", fields="m_typeName", ordered=true, unique=false)})
public abstract class DEDeltaNotifier {
    public DEDeltaNotifier(String typeName) {
        m_typeName = typeName;
    }

    protected final String m_typeName;

    protected abstract void notify(int clusterID,
                                   byte[] data, byte[] diff);
    private static final String _RuntimeType = "disteng::DEDeltaNotifier";
}
