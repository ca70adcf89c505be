package com.lanbeto.platform.highavailability;

import com.lanbeto.platform.CDRInputStream;
import com.lanbeto.platform.ManagedClassError;
import com.lanbeto.platform.ResourceUnavailableException;
import com.lanbeto.platform.annotation.Managed;
import com.lanbeto.platform.disteng.DEDeltaNotifier;
import com.lanbeto.platform.disteng.DEPartitionManager;

/**
 * To use, subclass this class, registering an &#064;Managed class.
 * Then, override the appropriate notification functions you would
 * like notified for.  When constructed, this DeltaNotifier will
 * register as the delta notifier for the type for which it is called.
 *
 * Replication must be turned on for this to work.  In addition, if you
 * expect to get local notifications, the type should be cluster scoped,
 * since local types are not replicated.
 */
@Managed
abstract public class DeltaNotifier extends DEDeltaNotifier
{
    /**
     * Registers this instance as the delta notifier for managedType at construction time.
     * Construction fails with ManagedClassError if the partition manager cannot take the
     * registration.
     */
    public DeltaNotifier(String managedType)
        throws ManagedClassError
    {
        // The base constructor must run first. The registration below uses the same type name.
        super(managedType);

        try
        {
            DEPartitionManager pm = new DEPartitionManager();
            pm.registerDeltaNotifier(managedType);
        }
        catch(ResourceUnavailableException ex)
        {
            // Only the message is kept. The original exception is not attached as the cause.
            throw new ManagedClassError(ex.getMessage());
        }
    }

    /**
     * Override this method to be notified when
     * a new object is created.
     * @param newDelta the stream containing the new object data
     */
    public abstract void onCreate(CDRInputStream newDelta);

    /**
     * Override this method to be notified when
     * an object is deleted.
     * @param oldDelta the stream containing the old object data
     */
    public abstract void onDelete(CDRInputStream oldDelta);

    /**
     * Override this method to be notified when
     * an object is updated.
     * @param updateOldDelta the stream containing the object state
     * prior to the update
     * @param updateNewDelta the stream containing the object state
     * after the update
     */
    public abstract void onUpdate(CDRInputStream updateOldDelta,
                                  CDRInputStream updateNewDelta);

    /**
     * notify() compares deltaType against these codes, so they must stay 0, 1 and 2.
     */
    private final int CREATE = 0;
    private final int DELETE = 1;
    private final int UPDATE = 2;

    /**
     * This is final so subclasses handle events only through onCreate, onDelete and onUpdate and
     * cannot bypass the dispatch.
     */
    @Override
    final protected void notify(int deltaType,
                                byte [] oldStream,
                                byte [] newStream)
    {
        if(deltaType == CREATE)
        {
            // A create carries only the new state, so oldStream is not used.
            onCreate(new CDRInputStream(m_typeName, newStream));
        }
        else if(deltaType == DELETE)
        {
            // A delete carries only the old state, so newStream is not used.
            onDelete(new CDRInputStream(m_typeName, oldStream));
        }
        else
        {
            // Any code other than CREATE or DELETE reaches onUpdate. With assertions disabled, an
            // unknown code is treated as an update.
            assert(deltaType == UPDATE);
            onUpdate(new CDRInputStream(m_typeName, oldStream),
                     new CDRInputStream(m_typeName, newStream));
        }
    }
}
