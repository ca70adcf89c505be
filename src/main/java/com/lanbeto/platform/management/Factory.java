/*
 * Builds command objects for a single target class, which is known only by its class name.
 * setClass records that name and the class's visibility. createCommand loads the class by name and
 * instantiates it. audit checks that every annotated command method has access control rules.
 * structuredHelp renders help through TargetHelp. A reference count tracks users, and each
 * increment also registers this factory with NativeRuntime as the preferred dispatch.
 */
package com.lanbeto.platform.management;

import com.lanbeto.platform.InOutParameter;
import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.NativeRuntime;
import com.lanbeto.platform.switchadmin.JavaCommandFactory;
import com.lanbeto.platform.switchadmin.OperationFailed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.logging.Logger;

class Factory extends JavaCommandFactory {
    /**
     * Null until setClass runs; each method that needs the class reloads it from this name with
     * Class.forName.
     */
    private String m_className = null;
    private boolean m_visible = true;
    private long m_referenceCount = 0;

    Factory(String name) {
        super(name);
    }

    /**
     * The first call fixes the class name, and later calls must pass a class of the same name,
     * which is checked only when assertions are enabled; visibility is re-read on every call.
     */
    void setClass(Class<?> targetClass) {
        if (m_className != null)
            assert m_className.equals(targetClass.getName());
        else
            m_className = targetClass.getName();

        setPublicVisibility(targetClass);
    }

    @Override
    protected Target createCommand(String namespace)
            throws OperationFailed {
        Class<?> cls = null;
        Object objectInstance = null;

        try {
            cls = Class.forName(m_className);
        }
        catch (ClassNotFoundException e) {
            String what = "ClassNotFoundException in Factory::createCommand for class " + m_className;
            Logger log = Logger.getLogger("");
            log.warning(what);

            throw new OperationFailed(what);
        }

        // Find the no-arg constructor on the class.  Since it might be
        // non-public, we called into the security manager to set the
        // accessible flag on the constructor.
        try {
            // getDeclaredConstructor finds the no-arg constructor whatever its access, and
            // setAccessible lets a private one be invoked; a class without one fails with
            // NoSuchMethodException, which is reported by the generic handler below.
            Constructor<?> constructor = cls.getDeclaredConstructor ( );
            constructor.setAccessible(true);
            objectInstance = constructor.newInstance ( );
        }
        catch (InvocationTargetException e) {
            // When the constructor itself throws, the cause's full stack trace goes into the
            // reason so the caller can see where construction failed.
            Throwable cause = e.getCause();

            OperationFailed ex = new OperationFailed();
            ex.reason = "InvocationTargetException: ";
            if (cause != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                cause.printStackTrace(pw);
                ex.reason += sw.toString();
            }
            else
                ex.reason += e.getMessage();
            throw ex;
        }
        catch (Exception e) {
            OperationFailed ex = new OperationFailed();
            ex.reason = "Exception: " + e.getMessage();
            throw ex;
        }

        // The cast is unchecked against the annotation, so a class that does not implement Target
        // fails here with ClassCastException.
        return (Target) objectInstance;
    }

    @Override
    protected void deleteCommand(InOutParameter<com.lanbeto.platform.switchadmin.Command> command) {
        // Target is an Impl interface, so it is ok
        // to use the ManagedObject wildcards.
        ManagedObject.delete(command.getValue());
    }

    @Override
    protected void audit()
            throws OperationFailed {
        // setClass must have been called before auditing.
        assert m_className != null;
        Class<?> cls;
        try {
            cls = Class.forName(m_className);
        }
        catch (ClassNotFoundException e) {
            String reason = "ClassNotFoundException in Factory::audit() for class [" +
            m_className + "]";
            Logger log = Logger.getLogger("");
            log.warning(reason);

            throw new OperationFailed(reason);
        }

        ManagementTarget target = cls.getAnnotation(ManagementTarget.class);
        if (target == null) {
            String reason = "management target annotation not found for class [" +
            m_className + "]";
            Logger log = Logger.getLogger("");
            log.warning(reason);

            throw new OperationFailed(reason);
        }

        int failcount = 0;
        StringBuilder errors = new StringBuilder();
        // Only methods declared on this class are examined, not inherited ones.
        Method methods[] = cls.getDeclaredMethods();
        for (Method method : methods) {
            if (method.isSynthetic())
                continue;

            // Rules are looked up by the annotation's target name and the method name, and
            // failures accumulate rather than stopping early, so two uncovered commands give a
            // failcount of 2 and one exception listing both messages.
            if (method.getAnnotation(Command.class) != null &&
                !hasAccessControl(target.name(), method.getName())) {
                String message = MessageFormat.format("Administrative operation [{0}]" +
                                                      " for target [{1}] does not have any access control rules defined.  ",
                                                      method.getName(), name);
                errors.append(message);
                failcount++;
            }
        }

        if (failcount > 0) {
            OperationFailed ex = new OperationFailed(errors.toString());
            ex.reason = errors.toString();
            throw ex;
        }
    }

    /**
     * Every increment repeats the preferred-dispatch registration, not just the first.
     */
    void incrementReferenceCount() {
        m_referenceCount++;

        NativeRuntime.setPreferredDispatch(this);
    }

    /**
     * Returns true exactly when the count returns to zero; for example, after two increments, the
     * first decrement returns false and the second true.
     */
    boolean decrementReferenceCount() {
        m_referenceCount--;

        return (m_referenceCount == 0);
    }

    /**
     * A class without the annotation leaves m_visible unchanged, which is true unless set earlier.
     */
    private void setPublicVisibility(Class<?> cls) {
        ManagementTarget target = cls.getAnnotation(ManagementTarget.class);
        if (target != null) {
            m_visible = target.visible();
        }
    }


    @Override
    protected boolean visible() {
        return m_visible;
    }

    @Override
    protected String structuredHelp(int detailLevel) {
        Class<?> cls = null;
        String rc = "";

        try {
            cls = Class.forName(m_className);
        } catch (ClassNotFoundException e) {
            String what = "ClassNotFoundException in Factory::structuredHelp for class " + m_className;
            Logger log = Logger.getLogger("");

            // This technically shouldn't happen (because there's an audit against it), but we fail
            // gracefully anyway.
            log.warning(what);
            // An unloadable class yields empty help rather than an exception.
            rc = "";
        }

        if (cls != null) {
            // TargetHelp receives the pair version and the detail level as text, so level 2 gives
            // {"version", "2"}.
            String[] info = { "version", String.valueOf(detailLevel) };
            rc = new TargetHelp(name, cls, info).structuredHelp();
        }

        return rc;
    }
}
