package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.annotation.Managed;

/**
 * An AdminReportDecoder contains the native code required to decode 
 * an AdminReport in byte array form into a String form.
 *
 */
@Managed
public class AdminReportDecoder
{
   /**
    * Pairs the swbuiltin scope with this class name. The input is the byte form that
    * AdminReport.getReport produces.
    */
   private final static String _RuntimeType = "swbuiltin::AdminReportDecoder";

   /**
    * Returns the decoded admin report.
    * @param data The admin report data in byte[] form.
    * @return The decoded report.
    */
   public final native String decodeToString(byte[] data);
}
