package com.tibco.ep.dtm.dispatch;

import com.lanbeto.platform.ManagedObject;
import com.lanbeto.platform.Transaction;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.invoke.Dispatcher;
import com.lanbeto.platform.invoke.Parameter;
import com.lanbeto.platform.invoke.Target;

import java.util.ArrayList;

/**
 * Base class for a directed call target on the local engine.
 *
 */
@Managed
public abstract class DirectedTarget extends Target {
    /**
     * Create a directed target.
     * @param targetName the target name.
     */
    public DirectedTarget(String targetName) {
        // Every target is added to the list during construction so the shutdown hook can delete it
        // later.
        super(targetName, ENGINE_NAME);
        DirectedTargetList.addToList(this);
    }

    /**
     * Directed method implementation, provided by subclasses.
     *
     * @param parameter Parameter to dispatch to
     * @return        Parameter returned by the Target
     * @throws        Exception any user generated exception thrown
     */
    public abstract DirectedTargetParameter directedMethod(final DirectedTargetParameter parameter)
            throws Exception;

    /**
     * Dispatches to the target on the associated engine.
     * @param targetName directed call path name
     * @param engineName engine name to which directed call path is directed
     * @param parameter parameter
     * @return results of directed call
     * @throws ReflectiveOperationException if the dispatch fails
     */
    public static DirectedTargetParameter invoke(final String targetName, final String engineName,
            final DirectedTargetParameter parameter) throws ReflectiveOperationException {
        try {
            // A result that is not a DirectedTargetParameter raises ClassCastException, which is
            // wrapped like any other dispatch failure.
            return (DirectedTargetParameter) Dispatcher.dispatch(targetName, engineName, parameter);
        } catch (Exception ex) {
            throw new ReflectiveOperationException(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Parameter doDispatch(final Parameter parameter) throws RuntimeException {
        // A target runs only on the engine recorded when it was created.
        if (!engineName.equals(ENGINE_NAME)) {
            throw new RuntimeException(
                    "target " + name + " for engine " + engineName + " running on wrong engine: " + ENGINE_NAME);
        }

        // call the directed method
        try {
            // Checked exceptions cannot pass through doDispatch, so they are wrapped in
            // RuntimeException.
            return directedMethod((DirectedTargetParameter) parameter);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    // Tracks created directed call targets so they can be deleted at shutdown
    private static class DirectedTargetList {
        static final ArrayList<DirectedTarget> m_targets = new ArrayList<>();

        static synchronized void addToList(final DirectedTarget target) {
            m_targets.add(target);
        }

        static synchronized void deleteTargets() {
            for (DirectedTarget target : m_targets) {
                // Targets reported empty are skipped, so delete is only called on the others.
                if (!ManagedObject.isEmpty(target)) {
                    ManagedObject.delete(target);
                }
            }
        }
    }

    static {
        // Add shutdown hook in order to delete directed calls
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Managed objects are deleted inside a transaction.
                new Transaction("DirectedTarget auto delete") {
                    @Override
                    protected void run() {
                        DirectedTargetList.deleteTargets();
                    }
                }.execute();
            }
        });
    }

    /**
     * This constructor does not add the target to the deletion list.
     */
    private DirectedTarget() {
        super("", "");
    }

    /**
     * The property is read once, when the class loads.
     */
    private static final String ENGINE_NAME = System.getProperty("com.lanbeto.platform.engine.name");
}
