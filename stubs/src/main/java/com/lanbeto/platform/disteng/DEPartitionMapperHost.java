// Stand-in for the node's native runtime: serves DEPartitionMapper's natives. A mapper returns
// NotPartitioned() for an object in no partition: the empty string, as getObjectPartition does.
package com.lanbeto.platform.disteng;

final class DEPartitionMapperHost
{
    static String NotPartitioned()
    {
        return "";
    }
}
