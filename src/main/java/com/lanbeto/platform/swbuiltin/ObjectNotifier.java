package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.annotation.Managed;

/**
 * Abstract class to be extended and placed on
 * an object to receive call backs when an
 * object is modified in a transaction context.
 *
 * An object that is an ObjectNotifier instance
 * will receive in transaction calls at commit time
 * if the object is created, deleted or modified in
 * the transaction. If the object has an ObjectNotifier
 * operation, then that object must be managed by
 * the HostMonitor otherwise the object will throw
 * a SWIOException when an ObjectNotifier operation is called.
 *
 * @deprecated Use the TransactionNotifier instead
 */
@Deprecated
@Managed
public abstract class ObjectNotifier
{
   /**
    * Subclasses implement inTransaction, which is handed the object that was created, deleted or
    * modified. The ObjectServices created, deleted and modified checks tell which of these
    * happened. ObjectServices.runObjectNotifier can also invoke it directly.
    */
   private final static String _RuntimeType = "swbuiltin::ObjectNotifier";

   /**
    * This will be called inside a transaction.
    * <p>
    * t is the object that needs to perform in transaction operations
    * outside the context of the transaction that created, modified or
    * deleted the object. Use ObjectServices to test for whether or not
    * the object has been created, deleted or modified in the calling
    * transaction.
    * @param t The managed object that requires in-transaction call back 
    */
   public abstract void inTransaction(Object t);
}
