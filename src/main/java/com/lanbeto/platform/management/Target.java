/*
 * Runs a target's annotated command methods by reflection and reports the outcome through update.
 * The constructor finds or creates the Factory under a write lock, keyed by the ManagementTarget
 * name, records the class and adds a reference. uponDelete drops that reference and deletes the
 * factory when the decrement returns true. execute finds the method named commandName, pairs up
 * args, converts each value to its parameter type, invokes the method, closes the streams it
 * opened, registers output files, then completes with the result. commandVisible uses the same
 * method lookup.
 */
package com.lanbeto.platform.management;

import com.lanbeto.platform.DeleteTrigger;
import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.swbuiltin.AdminReport;
import com.lanbeto.platform.switchadmin.CommandStatus;
import com.lanbeto.platform.switchadmin.JavaCommand;

import java.io.Closeable;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of a management target: a managed class annotated with {@link ManagementTarget} whose
 * {@link Command} methods are run by name with their {@link Parameter} arguments. Creating a
 * target registers its {@link Factory} under the target's name; deleting the last target of that
 * name releases the factory.
 */
public abstract class Target extends JavaCommand implements DeleteTrigger
{
    protected Target()
    {
        KeyQuery<Factory> query =
            new KeyManager<Factory>().createKeyQuery(Factory.class, FactoryKeyName);
        KeyFieldValueList values = new KeyFieldValueList();
        // The subclass must carry ManagementTarget. All targets with the same name share one
        // factory.
        values.add(FactoryNameFieldName, getClass().getAnnotation(ManagementTarget.class).name());
        query.defineQuery(values);
        m_factory = query.getOrCreateSingleResult(LockMode.WRITELOCK, null);
        m_factory.setClass(getClass());
        m_factory.incrementReferenceCount();
    }

    @Override
    public void uponDelete()
    {
        if (m_factory.decrementReferenceCount())
        {
            ManagedObject.delete(m_factory);
        }
    }

    /**
     * Runs the command method named by commandName. The arguments are name/value pairs. A method
     * that returns an AdminReport completes with the report, one that returns another value with
     * its text; a void method leaves the command's status to what it reported itself.
     */
    @Override
    protected void execute(String[] args)
    {
        Method method = commandMethod();
        if (method == null)
        {
            update(CommandStatus.CommandFailed, null,
                   "Unknown command [" + commandName + "] for target [" + targetName + "]");
            return;
        }
        Map<String, String> arguments = new HashMap<String, String>();
        // Flat pairs: {"a","1","b"} gives a=1, and the unpaired trailing "b" is ignored. A
        // repeated name keeps its last value.
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            arguments.put(args[i], args[i + 1]);
        }
        List<Closeable> streams = new ArrayList<Closeable>();
        List<OutputData> outputs = new ArrayList<OutputData>();
        Object result;
        try
        {
            Class<?>[] types = method.getParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++)
            {
                Parameter parameter = null;
                // Every parameter must carry Parameter, or parameter.name() throws
                // NullPointerException, which none of the catches below handle. If several are
                // present, the last one wins.
                for (Annotation annotation : annotations[i])
                {
                    if (annotation instanceof Parameter)
                    {
                        parameter = (Parameter) annotation;
                    }
                }
                values[i] = argument(parameter, types[i], arguments.get(parameter.name()),
                                     streams, outputs);
            }
            // Lets private command methods be invoked.
            method.setAccessible(true);
            result = method.invoke(this, values);
        }
        catch (InvocationTargetException ex)
        {
            // Exceptions thrown by the command, or by a reflective valueOf in argument (for
            // example "abc" for an int), arrive wrapped, so the cause is reported.
            update(CommandStatus.CommandFailed, null, ex.getCause().toString());
            return;
        }
        catch (IllegalArgumentException ex)
        {
            // Raised for a missing required parameter, or by invoke when the values do not fit the
            // method.
            update(CommandStatus.CommandFailed, null, ex.getMessage());
            return;
        }
        catch (ReflectiveOperationException | IOException ex)
        {
            update(CommandStatus.CommandFailed, null, ex.toString());
            return;
        }
        finally
        {
            // Runs on failure too. Streams opened before a failing argument are also in the list,
            // so they are closed.
            close(streams);
        }
        // Output files are registered only after their streams are closed, and only on success.
        for (OutputData output : outputs)
        {
            addOutputFile(output.destination(), output.nodeFilePath().toAbsolutePath().toString());
        }
        if (result instanceof AdminReport)
        {
            AdminReport report = (AdminReport) result;
            update(CommandStatus.CommandCompleted, report.getReport(), null);
            // The report is deleted once its bytes have been handed to update.
            ManagedObject.delete(report);
        }
        else if (result != null)
        {
            // Characters outside Latin-1 are encoded as '?'.
            update(CommandStatus.CommandCompleted,
                   result.toString().getBytes(StandardCharsets.ISO_8859_1), null);
        }
    }

    @Override
    public boolean commandVisible(String authenticatedPrincipal)
    {
        Method method = commandMethod();
        // An unknown command is never visible.
        return method != null && method.getAnnotation(Command.class).visible();
    }

    /**
     * The value of one argument: the one given, else its default, else none (a required
     * parameter must be given). InputData reads the named file; OutputData writes it.
     */
    private static Object argument(Parameter parameter, Class<?> type, String value,
                                   List<Closeable> streams, List<OutputData> outputs)
        throws ReflectiveOperationException, IOException
    {
        Default fallback = parameter.defaultValue();
        // A default counts only if it is marked provided or is non-empty. An unprovided empty
        // default means no value.
        if (value == null && (fallback.provided() || !fallback.value().isEmpty()))
        {
            value = fallback.value();
        }
        if (value == null)
        {
            if (parameter.required())
            {
                throw new IllegalArgumentException(
                    "Missing required parameter [" + parameter.name() + "]");
            }
            // The zero of a primitive type, null for any other.
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        if (type == InputData.class)
        {
            // The stream is recorded so that execute closes it after the call.
            InputData input = new InputData(value, Files.newInputStream(Path.of(value)));
            streams.add(input.inputStream());
            return input;
        }
        if (type == OutputData.class)
        {
            Path file = Path.of(value);
            // Creates the file or truncates an existing one before the command writes to it.
            OutputData output = new OutputData(value, file, Files.newOutputStream(file));
            streams.add(output.outputStream());
            outputs.add(output);
            return output;
        }
        if (type == String.class)
        {
            return value;
        }
        // Numbers, booleans and enums are read with their type's valueOf(String).
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        // wrap maps int to Integer and leaves other types as they are. "42" for an int becomes
        // Integer.valueOf("42"), which invoke unboxes to 42. Boolean.valueOf("yes") gives false.
        return boxed.getMethod("valueOf", String.class).invoke(null, value);
    }

    private static void close(List<Closeable> streams)
    {
        // Failures to close are ignored, so every stream still gets its close call.
        for (Closeable stream : streams)
        {
            try
            {
                stream.close();
            }
            catch (IOException ex)
            {
            }
        }
    }

    private Method commandMethod()
    {
        // Only methods declared on the concrete class are searched, not inherited ones. Overloads
        // match by name in the array's unspecified order.
        for (Method method : getClass().getDeclaredMethods())
        {
            if (method.getName().equals(commandName) && method.getAnnotation(Command.class) != null)
            {
                return method;
            }
        }
        return null;
    }

    /**
     * The factory key and its field that the constructor's lookup matches on.
     */
    private static final String FactoryKeyName = "ByName";
    private static final String FactoryNameFieldName = "name";

    /**
     * Shared with every other target of the same name, and counted by reference.
     */
    private final Factory m_factory;
}
