/*
 * Tests that several command factories, among them the ha ones, create a ModeledCommand subclass
 * from its class name. Each factory must also show up as a visible target in help and be listed in
 * the CommandFactory extent. A class that is not a command, an unknown name, a null name and a
 * class whose static initializer throws are each refused with OperationFailed. The factories are
 * deleted in a finally block. A last test checks that NodeProperties returns the last value set
 * for a key and null for a key never set.
 */
package com.lanbeto.platform.switchadmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.switchadmin.ha.ClusterCommandFactory;
import com.lanbeto.platform.switchadmin.ha.GlobalTransactionCommandFactory;
import com.lanbeto.platform.switchadmin.ha.PartitionCommandFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

class ModeledCommandFactoryTest
{
    /**
     * An empty command class, the one class name every factory is asked to build.
     */
    static class Probe extends ModeledCommand
    {
    }

    static class Broken extends ModeledCommand
    {
        /**
         * The parse fails, so initializing Broken throws, and the factory must report that as
         * OperationFailed.
         */
        static final int s_value = Integer.parseInt("not a number");
    }

    @Test
    void modeledFactoriesCreateCommandsByClassNameAndAreTargets() throws OperationFailed
    {
        List<CommandFactory> factories = List.of(new ClusterCommandFactory("cluster"),
            new GlobalTransactionCommandFactory("transaction"), new PartitionCommandFactory("partition"),
            new com.lanbeto.platform.switchadmin.Distribution.CommandFactory("distribution"),
            new com.lanbeto.platform.ktvmadmin.CommandFactory("ktvm") { });
        try
        {
            for (CommandFactory factory : factories)
            {
                Command command = factory.createCommand(Probe.class.getName());
                assertInstanceOf(Probe.class, command);
                ManagedObject.delete(command);
                // Help is indented by the given width, so the cluster factory's help starts with "
                // target cluster ".
                assertTrue(factory.structuredHelp(2).startsWith("  target " + factory.name + " "));
                assertTrue(factory.visible() && ObjectStore.extent(CommandFactory.class).contains(factory));
            }
            OperationFailed refused = assertThrows(OperationFailed.class,
                () -> factories.get(0).createCommand(String.class.getName()));
            // String is not a ModeledCommand, and the reason names the class.
            assertEquals("java.lang.String is not a command", refused.reason);
            // An unknown class, a null name and a class that fails to initialize must all be
            // refused.
            for (String className : new String[] { "no.such.Command", null, Broken.class.getName() })
            {
                assertThrows(OperationFailed.class, () -> factories.get(4).createCommand(className));
            }
        }
        finally
        {
            // The factories stay in the object store, so each one is deleted even when an
            // assertion fails.
            factories.forEach(ManagedObject::delete);
        }
    }

    @Test
    void nodePropertiesKeepTheirValues()
    {
        OutParameter<String> value = new OutParameter<>();
        NodeProperties.getValue("test.unset", value);
        // A key that was never set leaves the out parameter null.
        assertEquals(null, value.getValue());
        NodeProperties.setValue("test.key", "one");
        NodeProperties.setValue("test.key", "two");
        NodeProperties.getValue("test.key", value);
        // The second setValue replaces the first.
        assertEquals("two", value.getValue());
    }
}
