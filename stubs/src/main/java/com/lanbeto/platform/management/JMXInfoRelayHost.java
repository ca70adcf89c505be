// Stand-in for the node's native runtime: takes the JMX information that the management service
// relays to the kernel.
package com.lanbeto.platform.management;

import com.lanbeto.platform.standin.Node;

final class JMXInfoRelayHost
{
    static void setJMXInfo(String group, String element, String value)
    {
        Node.setJMXInfo(group, element, value);
    }
}
