/*
 * Starts distribution through a TestManager, checks that WhiteBox.setNodeTimeout returns the value
 * it replaces while putting the old timeout back, then deletes both managed objects.
 */
package com.lanbeto.platform.disteng;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbeto.platform.ManagedObject;

import org.junit.jupiter.api.Test;

class WhiteBoxTest
{
    @Test
    void nodeTimeoutGivesThePreviousValue()
    {
        WhiteBox whiteBox = new WhiteBox();
        TestManager manager = new TestManager();
        manager.startDistribution();
        int previous = whiteBox.setNodeTimeout(30);
        assertEquals(30, whiteBox.setNodeTimeout(previous));
        whiteBox.cleanWriteChannels("127.0.0.1");
        whiteBox.resetTypes();
        ManagedObject.delete(whiteBox);
        ManagedObject.delete(manager);
    }
}
