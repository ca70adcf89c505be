package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.annotation.Managed;

/**
 * Subclass and add instances of the subclass to objects to
 * receive transaction call backs.
 *
 * <b>Performance Consideration</b>
 * <p>
 * To perform well this object must not be used without a transaction.
 * If a call is made with a transaction in effect then the notifier
 * will be added into the transaction data structures at a finite
 * cost. If there is no transaction then performance will be
 * severely degraded if this object is used. Typically
 * this class will be used in rare cases so performance degradation
 * under these conditions is not likely to be a problem.
 */
@Managed
public class TransactionNotifier
{
   /**
    * Pairs the swbuiltin scope with this class name. Subclasses override onPrepare, onCommit and
    * onRollback, and the private _super methods hold the base behaviour. onPrepare may run once
    * per instance that holds a notifier. onRollback must undo whatever was queued, because the
    * transaction structures are cleared after it returns. Use it only inside a transaction, since
    * use without one degrades performance severely.
    */
   private final static String _RuntimeType = "swbuiltin::TransactionNotifier";

   /**
    * Called at the prepared phase of a commit.
    * This call can be called multiple times on
    * multiple instances of objects contain the TransactionNotifier
    * in each object.
    */
   public native void onPrepare();

   /**
    * Base implementation of onPrepare.
    */
   private native void onPrepare_super();

   /**
    * Called after a successful commit.
    */
   public native void onCommit();

   /**
    * Base implementation of onCommit.
    */
   private native void onCommit_super();

   /**
    * Called during transaction rollback. After
    * this call returns all transaction data
    * structures will be cleared. The intent of this
    * call is to reverse any operations that were put
    * into the transaction data structures under the assumption
    * it would eventually be committed.
    */
   public native void onRollback();

   /**
    * Base implementation of onRollback.
    */
   private native void onRollback_super();
}
