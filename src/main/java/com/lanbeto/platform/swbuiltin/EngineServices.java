package com.lanbeto.platform.swbuiltin;

/**
 * The EngineServices class provides a mechanism for
 * performing some engine related functions.
 *
 */
public final class EngineServices
{
   /**
    * Pairs the swbuiltin scope with this class name. Every member is static, so the engine
    * functions are called on the class itself.
    */
   private final static String _RuntimeType = "swbuiltin::EngineServices";

   /**
    * Private so that no instance can be created. All the operations are static.
    */
   private EngineServices()
   {
   }

   /**
    * Returns true if the engine is stopping
    * @deprecated This is now part of the Platform class.
    */
   @Deprecated
   public final static native boolean isStopping();

   /**
    * Forces the engine to stop
    * @deprecated This is now part of the Platform class.
    */
   @Deprecated
   public final static native void stop(int exitCode);

   /**
    * Returns the short engine name.
    * @return The short engine name
    * @deprecated This is now part of the Platform class.
    */
   @Deprecated
   public final static native String getEngineName();

   /**
    * Returns the short node name.
    * @return The short node name
    * @deprecated This is now part of the Platform class.
    */
   @Deprecated
   public final static native String getNodeName();

   /**
    * Returns the engine instance.
    * @return The engine instance
    * @deprecated This is now part of the Platform class.
    */
   @Deprecated
   public final static native int getEngineInstance();

   /**
    * Temporarily disable abort if a transaction can't fit in the log.
    * Gives the engine a small memory window to commit changes.
    */
   public final static native void enableAbortTestMode();

   /**
    * Disables abort when transaction can't fit in the transaction log.
    * Abort will not happen until enableAbortTestMode is called again.
    */
   public final static native void disableAbortTestMode();

   /**
    * Possible throttle states.
    */                 
   public enum ThrottleState
   {
      /**
       * The order of the constants must not change, because from_ordinal maps by position: 0 is
       * Clear, 1 is Throttled and 2 is Stall. Inserting or reordering constants would silently
       * change what each ordinal means.
       */
      Clear, Throttled, Stall;

      /**
       * Maps an ordinal value coming from native code to its constant.
       */
      private static ThrottleState from_ordinal(int ordinal)
      {
         // An ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException. Negative values are
         // not clamped.
         return ThrottleState.values()[ordinal];
      }
   }

   /** 
    * Attempts to throttle the current HM controlled thread. If there is no current HM controlled
    * thread the status will still be returned but won't have any effect. 
    * The logic uses the memory and disk utilization to throttle as follows:
    * <ol>
    * <li> When heap becomes 80% full a throttle of 5ms will be applied
    * <li> past 90% each increment of 5% will increase the throttle by 5m (max 100ms)
    * <li> when the uncommitted log data reaches 10MB a throttle of 5ms will be applied
    * <li> when the disk reaches 80% full a throttle of 25ms will be applied
    * <li> when the disk reaches 90% full a throttle of 100ms will be applied
    * </ol>
    *
    * Note that the log entry checks only work with the background committer and not 
    * in single threaded mode.
    *
    * @return The current throttle state as detected by this call
    */  
   public final static native ThrottleState throttle();   

   /**
    * Gets the current throttle state
    * @return The current throttle state as detected by this call
    */  
   public final static native ThrottleState getThrottleState();   
}
