package com.lanbeto.platform.swbuiltin;

/**
 * The ObjectServices class provides a mechanism for
 * performing certain object related functions.
 */
public final class ObjectServices
{
   /**
    * Pairs the swbuiltin scope with this class name. The object checks do not treat unmanaged
    * objects alike. createdInTransaction raises SWIOException for an unmanaged object, while
    * deletedInTransaction and modifiedInTransaction return true for one. A true from those two
    * therefore does not prove the object changed. stringToObject always produces a new instance,
    * not the object that was passed to objectToString.
    */
   private final static String _RuntimeType = "swbuiltin::ObjectServices"; 

   /**
    * Private so that no instance can be created. All the operations are static.
    */
   private ObjectServices()
   {
   }

   /**
    * Returns whether the object was created in the transaction.
    * Will raise a SWIOException if the object is not managed
    * by HostMonitor.
    *
    * @param t The object
    * @return true if the object was created
    *         in the current transaction
    */
   @Deprecated
   public final static native boolean createdInTransaction(Object t);

   /**
    * Returns whether the object was deleted from the tier2 store
    * as part of the transaction
    *
    * @param t The object
    * @return true if the object was deleted
    *         as part of the transaction or if
    *         the object isn't managed
    *         by HostMonitor
    */
   @Deprecated
   public final static native boolean deletedInTransaction(Object t);

   /**
    * Returns whether the object was modified in the
    * transaction
    *
    * @param t The object
    * @return true if the object was modified
    *         as part of the transaction or if
    *         the object isn't managed
    *         by HostMonitor
    */
   @Deprecated
   public final static native boolean modifiedInTransaction(Object t);

   /**
    * Flush a singleton. There are no restrictions if this call should be inside or outside
    * a transaction context.
    * Will raise a SWIOException if the object is not managed
    * by HostMonitor, is not a singleton or is not in the hierarchy of the singleton.
    * @param t The singleton that will be flushed to the next resource layer
    */
   @Deprecated
   public final static native void flush(Object t);

   /**
    * Convert an object to an XML string using Lanbeto deep XML. The string representation of
    * the object can be used to represent object contents.
    * @param t The object
    * @return The converted string.
    */
   @Deprecated
   public final static native String objectToString(Object t);

   /**
    * Converts an XML string into a new deserialized object instance.
    * @param str The XML/deep XML string
    * @return The new object instance
    */
   @Deprecated
   public final static native Object stringToObject(String str);

   /**
    * Will run the object notifier contained within the class. Calling this method
    * may affect POI numbers found on the object if state changes because it introduces
    * an object to the transaction and in the case of updates with the flag
    * SubtreeMultipleActiveKeyChange could cause the object to be repositioned in the index.
    * @param t The object notifier that will be run
    */
   @Deprecated
   public final static native void runObjectNotifier(ObjectNotifier t);
}
