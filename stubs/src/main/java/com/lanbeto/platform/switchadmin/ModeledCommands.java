// Stand-in for the node's native runtime: creates the commands of modeled command factories.
package com.lanbeto.platform.switchadmin;

import java.lang.reflect.Constructor;

public final class ModeledCommands
{
    /**
     * Creates a command of the named class through its no-argument constructor.
     * @param factory the factory asked for the command, whose class loader finds the class
     * @param className the command's class
     * @throws OperationFailed when the class is missing or unnamed, not a command, or cannot be
     *     loaded or created
     */
    public static Command create(CommandFactory factory, String className) throws OperationFailed
    {
        String reason;
        try
        {
            Class<?> type = Class.forName(className, true, factory.getClass().getClassLoader());
            if (Command.class.isAssignableFrom(type))
            {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (Command) constructor.newInstance();
            }
            reason = className + " is not a command";
        }
        catch (ReflectiveOperationException | LinkageError | NullPointerException ex)
        {
            reason = "cannot create command " + className + ": " + ex;
        }
        OperationFailed ex = new OperationFailed(reason);
        ex.reason = reason;
        throw ex;
    }

    private ModeledCommands()
    {
    }
}
