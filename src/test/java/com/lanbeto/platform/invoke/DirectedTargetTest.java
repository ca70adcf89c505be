/*
 * Tests that DirectedTarget objects can be invoked by name on the local engine, and that failures
 * come back wrapped. Each test starts a node whose only component is the do-nothing Idle notifier,
 * records the engine name, and stops the node and restores every system property afterwards.
 * Targets still alive at the end of a test are removed by calling the static deleteTargets method
 * of DirectedTarget's nested DirectedTargetList class through reflection.
 */
package com.lanbeto.platform.invoke;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.component.Notifier;
import com.lanbeto.platform.standin.Node;
import com.lanbeto.platform.standin.ObjectStore;
import com.lanbeto.platform.standin.Settings;
import com.tibco.ep.dtm.dispatch.DirectedTarget;
import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;

import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DirectedTargetTest
{
    /**
     * Named in the components setting so the node starts with one component that has no behaviour
     * of its own.
     */
    static class Idle extends Notifier
    {
    }

    /**
     * Carries a string through invoke, as the argument on the way in and as the result on the way
     * out.
     */
    static class Text extends DirectedTargetParameter
    {
        final String m_text;

        Text(String text)
        {
            m_text = text;
        }
    }

    static class Echo extends DirectedTarget
    {
        Echo(String name)
        {
            super(name);
        }

        @Override
        public DirectedTargetParameter directedMethod(DirectedTargetParameter parameter)
            throws Exception
        {
            // The failure test finds this message two causes below the exception that invoke
            // throws.
            if (parameter == null)
            {
                throw new Exception("no parameter");
            }
            // For example, target "echo" given "hello" returns "echo got hello"; a parameter that
            // is not a Text fails the cast.
            return new Text(name + " got " + ((Text) parameter).m_text);
        }
    }

    /**
     * Taken when the test instance is built; JUnit builds a fresh instance for each test by
     * default, so stopNode restores the properties as they were before that test.
     */
    private final Properties m_saved = (Properties) System.getProperties().clone();
    private String m_engine;

    @BeforeEach
    void startNode()
    {
        System.setProperty(Settings.Components, Idle.class.getName());
        Node.start();
        // Read after the node has started and passed as the engine argument of every invoke.
        m_engine = Settings.engineName();
    }

    @AfterEach
    void stopNode()
    {
        Node.stop();
        System.setProperties(m_saved);
    }

    /** What the shutdown hook runs. */
    private static void deleteTargets() throws ReflectiveOperationException
    {
        // The nested class is looked up by its binary name, which joins the outer and inner names
        // with "$".
        Method delete = Class.forName(DirectedTarget.class.getName() + "$DirectedTargetList")
            .getDeclaredMethod("deleteTargets");
        // getDeclaredMethod also finds non-public methods, and setAccessible lets the call go
        // through whatever the method's access modifier is.
        delete.setAccessible(true);
        // The receiver is null because the method is static.
        delete.invoke(null);
    }

    @Test
    void invokeReachesTheOnlyTargetOfItsKeyAndTheHookDeletesTheTargetsLeft()
        throws ReflectiveOperationException
    {
        Echo echo = new Echo("echo");
        Echo gone = new Echo("gone");
        // The deleted "gone" target does not count, but a second live "echo" is refused, so a name
        // has at most one live target and the extent holds one Echo.
        ManagedObject.delete(gone);
        assertThrows(IllegalStateException.class, () -> new Echo("echo"));
        assertEquals(1, ObjectStore.extent(Echo.class).size());
        Text result = (Text) DirectedTarget.invoke("echo", m_engine, new Text("hello"));
        assertEquals("echo got hello", result.m_text);
        assertFalse(ManagedObject.isEmpty(echo));
        deleteTargets();
        assertTrue(ManagedObject.isEmpty(echo));
    }

    @Test
    void failuresComeBackWrapped() throws ReflectiveOperationException
    {
        new Echo("echo");
        try
        {
            Exception thrown = assertThrows(ReflectiveOperationException.class,
                                            () -> DirectedTarget.invoke("echo", m_engine, null));
            // The target's own exception sits two levels down the cause chain.
            assertEquals("no parameter", thrown.getCause().getCause().getMessage());
            thrown = assertThrows(ReflectiveOperationException.class,
                                  () -> DirectedTarget.invoke("nobody", m_engine, new Text("")));
            // For a name with no target, the cause is one level down.
            assertInstanceOf(ResourceUnavailableException.class, thrown.getCause());
        }
        finally
        {
            // Runs even when an assertion fails, so the next test can create "echo" again.
            deleteTargets();
        }
    }
}
