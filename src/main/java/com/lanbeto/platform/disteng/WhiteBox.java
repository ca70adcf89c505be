/*
 * Native hooks that set a node timeout in seconds and return an int, clean write channels for an
 * IP address, and reset types.
 */
package com.lanbeto.platform.disteng;

import com.lanbeto.platform.annotation.Managed;

@Managed
public class WhiteBox {
    private static final String _RuntimeType = "disteng::WhiteBox";

    public final native int setNodeTimeout(int seconds);

    public final native void cleanWriteChannels(String ipAddress);

    public final native void resetTypes();

}
