package com.lanbeto.platform.swbuiltin;

import com.lanbeto.platform.annotation.Managed;

/**
 * An AdminReport is an object used to contain data intended to be sent 
 * to external clients. Continually polling this object will lead to very
 * poor performance. The AdminReport includes the following:
 * <ul>
 * <li> A header.  It is optional, but if specified, it must be the same
 * length as every row of data.
 * <li> Rows of data.  Each row of data must be the same length
 * </ul> 
 *
 */
@Managed
public class AdminReport
{
   /**
    * The value pairs the swbuiltin scope with this class name, so it must be kept in step if the
    * class is renamed. A header, when set, must be as long as every record, and every record must
    * be as long as every other. getReport clears the incremental flag on the records it returns,
    * so a second call returns only records marked since then. getIncrementalReport leaves the
    * flags set, so calling it repeatedly returns the same records. Columns whose names start with
    * a dollar sign are never serialized. Both getters return null when there is nothing to send.
    * reset drops the records but keeps the column names and types.
    */
   private final static String _RuntimeType = "swbuiltin::AdminReport";

   /**
    * Tests if a header has been set
    * @return true if a header has been set
    */
   public final native boolean hasHeader();

   /**
    * Tests if any records have been added
    * @return true if a record has been added
    */
   public final native boolean hasRecords();

   /**
    * Sets the header
    * @param header The header string information
    * @return {@link Status}
    * @deprecated use setColumns instead
    */
   @Deprecated
   public final native Status setHeader(String[] header);

   /** 
    * Sets the column headers for the report data. Names must be unique within the report.
    * @param names The column header names
    * @param types The column header types
    * @return {@link Status}
    */
   public final native Status setColumns(String[] names, int[] types);

   /**
    * Adds a record to the report
    * @param fields The record string information
    * @return {@link Status}
    */
   public final native Status addRecord(String[] fields);

   /**
    * Get serialized report data. The data will only include columns whose column name 
    * doesn't begin with a dollar sign and records that have a non zero Incremental column 
    * field. The serialized data can be sent out via a resource layer callback.
    * @return The serialized data, or null if there is nothing to return.
    */
   public final native byte[] getReport();

   /**
    * Get incremental serialized report. Has the same behavior as getReport except it doesn't 
    * set all entries to be non incremental.
    * @return The serialized data, or null if there is nothing to return.
    */
   public final native byte[] getIncrementalReport();

   /**
    * Sets the content of the report object with the raw data.
    * @param report The serialized report data
    */
   public final native void setReport(byte[] report);

   /**
    * Resets the report object. The column names and types remain but the records are deleted.
    */
   public final native void reset();

   /**
    * Returns the report data. Each array entry is an array for a record, which contains column data
    * for each column with each data entry in order of the column entries including virtual columns.
    * Use this method in a script to gain access to the report data.
    * This method is for debugging and testing in
    * script since use of this method has scalability issues. Use getReport() for resource layer
    * callbacks.
    * @return The array of records. Returns null if there is no data.
    */
   public final native String[][] getReportData();

   /**
    * Returns the report column names. The names are returned in the same order as the report data and includes
    * virtual columns. Use this method in a script to gain access to the report data.
    * @return The column name array.
    */
   public final native String[] getReportColumnNames();

   /**
    * Returns the report column types. The types are returned in the same order as the report data and includes
    * virtual columns. Use this method in a script to gain access to the report data.
    * @return The column type array.
    */
   public final native int[] getReportColumnTypes();
}
