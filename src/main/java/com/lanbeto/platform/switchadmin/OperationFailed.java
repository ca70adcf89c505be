/*
 * Checked exception for failed administrative operations. The constructors mirror Exception's, and
 * the public reason field is never set by them.
 */
package com.lanbeto.platform.switchadmin;

/**
 * Thrown when an administrative operation fails. reason tells why.
 */
public class OperationFailed extends Exception
{
   private static final long serialVersionUID = 1L;

   public String reason;

   public OperationFailed() {}

   public OperationFailed(String message)
   {
      super(message);
   }

   public OperationFailed(String message, Throwable cause)
   {
      super(message, cause);
   }

   public OperationFailed(Throwable cause)
   {
      super(cause);
   }
}
