package com.lanbeto.platform.management;

/** Simple routines to relay JMX information into the kernel
*/
final class JMXInfoRelay
{
    /** Set a piece of information that is relayed to the kernel
    @param group the group of the information e.g. MPE
    @param element the unique element within the group e.g. the MPE name
    @param value the value of the information
    */
    static final native void
    setJMXInfo(
        String group,
        String element,
        String value
    );

    /**
     * All members are static, so the class is never instantiated.
     */
    private JMXInfoRelay()
    {
    }

    private static final String _RuntimeType = "management::JMXInfoRelay";
}
