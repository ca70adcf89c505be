/*
 * Native bridge for configuration management, used by Configuration. All operations except
 * loadData and getDisplaySchema take the type, name and version that identify a configuration.
 * Every operation except getDisplaySchema returns a Status and fills an errorMessage out
 * parameter, which Configuration turns into a ConfigurationException when the status is not Ok.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.annotation.Managed;

@Managed
class ConfigurationUtils
{
   public ConfigurationUtils() {}

   final native Status activate(String type,
                                String name,
                                String version,
                                OutParameter<String> errorMessage);
   
   final native Status deactivate(String type,
                                  String name,
                                  String version,
                                  OutParameter<String> errorMessage);
   
   /**
    * Configuration.export reads exportedData only after an Ok status.
    */
   final native Status exportData(String type,
                                  String name,
                                  String version,
                                  OutParameter<String> exportedData,
                                  OutParameter<String> errorMessage);

   
   /**
    * The inputs identify and carry the document, and type, name and version are filled on return
    * to build the new Configuration. Configuration.load always passes forceLocal as false, and
    * loadResource and loadFile pass empty strings rather than null when substitutions are absent.
    */
   final native Status loadData(String identifier,
                                String configurationData,
                                boolean forceLocal,
                                boolean ignoreThrottle,
                                String substitutions,
                                String substitutionsFileData,
                                OutParameter<String> type,
                                OutParameter<String> name,
                                OutParameter<String> version,
                                OutParameter<String> errorMessage);
   
   final native Status remove(String type,
                              String name,
                              String version,
                              OutParameter<String> errorMessage);
   
   /**
    * Configuration.display chooses between this and displayHistory based on its history flag. The
    * report is raw bytes whose columns getDisplaySchema describes.
    */
   final native Status display(String type,
                               String name,
                               String version,
                               OutParameter<byte[]> report,
                               OutParameter<String> errorMessage);
   
   final native Status displayHistory(String type,
                                      String name,
                                      String version,
                                      OutParameter<byte[]> report,
                                      OutParameter<String> errorMessage);

   final native Status clearHistory(String type,
                                    String name,
                                    String version,
                                    String cutoffDate,
                                    OutParameter<String> errorMessage);
   
   /**
    * Returns no status. Configuration calls it once per request and keeps only one of the two
    * arrays.
    */
   final native void getDisplaySchema(OutParameter<String[]> columnNames,
                                      OutParameter<int[]> columnTypes);

   
   private static final String _RuntimeType = "switchadmin::ConfigurationUtils";
}
