package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.switchconfig.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Class for accessing configuration manager functionality.
 * Configuration takes a configuration document and returns
 * information uniquely identifying what was loaded. 
 * <br/><br/>
 * Configuration makes available the following operation on
 * a configuration object:
 * <ul>
 * <li> Activate -  Activate a configuration</li>
 * <li> Deactivate -  Deactivate a configuration</li>
 * <li> Remove -  Remove a configuration</li>
 * <li> Export -  Export a configuration</li>
 * </ul>
 * 
 * The following methods export meta data for use in retrieving 
 * information about activate configurations.
 * <ul>
 * <li> displayColumnNames - Return the names of the columns in 
 * the report returned by Display</li>
 * <li> displayColumnTypes - Return the types of the columns 
 * in the report returned by Display</li>
 * 
 * </ul>
 *    
 * Configuration throws ConfigurationException to report error 
 * conditions.
 */
public class Configuration
{
   /**
    * Return the type of the configuration loaded. 
    * @return Configuration type
    */
   public final String type;
   
   /**
    * Return the name of the configuration loaded.
    * @return Configuration name
    */
   public final String name;
   
   /**
    * Return the version of the configuration loaded
    * @return configuration version
    */
   public final String version;

   /**
    * Constructor a configuration object based on the data loaded.
    * @param type - configuration type
    * @param name - configuration name
    * @param version - configuration version
    */
   public Configuration(String type, String name, String version)
   {
      // Nulls become empty strings, so type, name and version are never null. toString and the
      // native calls below always receive strings.
      this.type = type == null ? "" : type;
      this.name = name == null ? "" : name;
      this.version = version == null ? "" : version;
   }

   /**
    * Load a resource contained at resourceName.
    * 
    * @param resourceName
    *           Qualified resource name
    * @param substitutions
    *           Variable substitutions or NULL for no substitutions.
    *           &lt;variable&gt;value&lt;/variable...&gt;&lt;/variable&gt;
    * @return Configuration type, name and version information for the
    *         configuration.
    * @throws ConfigurationException
    */
   public static Configuration loadResource(String resourceName, String substitutions)
         throws ConfigurationException
   {
      // A null substitutions argument is passed on as an empty string.
      substitutions = substitutions == null ? "" : substitutions;

      String configurationData = readResourceData(resourceName);
      // The resource name doubles as the load identifier. An empty substitutions file and
      // ignoreThrottle false are fixed here.
      return load(resourceName, configurationData, substitutions, "", false);
   }

   /**
    * Load a resource contained at resourceName, together with an
    * optional substitutions resource.
    * 
    * @param resourceName
    *           Qualified resource name
    * @param substitutions
    *           Variable substitutions or NULL for no substitutions.
    *           &lt;variable&gt;value&lt;/variable...&gt;&lt;/variable&gt;
    * @param substitutionsFile
    *           Qualified variable substitutions resource name or NULL for no
    *           substitutions file.
    * @return Configuration type, name and version information for the
    *         configuration
    * @throws ConfigurationException
    */
   public static Configuration loadResource(String resourceName,
                                            String substitutions,
                                            String substitutionsFile)
         throws ConfigurationException
   {
      substitutions = substitutions == null ? "" : substitutions;

      String configurationData = readResourceData(resourceName);
      // After this line the variable holds the file's contents, not its name, and a null name
      // becomes empty data. It is read before load, so a missing file fails before anything is
      // loaded.
      substitutionsFile = substitutionsFile == null ? "" : readResourceData(substitutionsFile);
      return load(resourceName, configurationData, substitutions, substitutionsFile, false);
   }

   /**
    * Load configuration data contained in a file.
    * 
    * @param fileName
    *           File name containing configuration data
    * @param substitutions
    *           Variable substitutions or NULL for no substitutions.
    *           &lt;variable&gt;value&lt;/variable...&gt;&lt;/variable&gt;
    * @return Configuration type, name and version information for the
    *         configuration
    * @throws ConfigurationException
    */
   public static Configuration loadFile(String fileName, String substitutions)
         throws ConfigurationException
   {
      substitutions = substitutions == null ? "" : substitutions;

      // Unlike resources, files are decoded with the platform default charset.
      String configurationData = readFileData(fileName);
      return load(fileName, configurationData, substitutions, "", false);
   }

   /**
    * Load configuration data contained in a file, together with an
    * optional substitutions resource.
    * 
    * @param fileName
    *           File name containing configuration data
    * @param substitutions
    *           Variable substitutions or NULL for no substitutions.
    *           &lt;variable&gt;value&lt;/variable...&gt;&lt;/variable&gt;
    * @param substitutionsFile
    *           Qualified variable substitutions resource name or NULL for no
    *           substitutions file. It is read from the class path.
    * @return Configuration type, name and version information for the
    *         configuration
    * @throws ConfigurationException
    */
   public static Configuration loadFile(String fileName,
                                         String substitutions,
                                         String substitutionsFile)
         throws ConfigurationException
   {
      substitutions = substitutions == null ? "" : substitutions;

      String configurationData = readFileData(fileName);
      // The substitutions file is looked up on the class path, even though the main data comes
      // from the file system.
      substitutionsFile = substitutionsFile == null ? "" : readResourceData(substitutionsFile);
      return load(fileName, configurationData, substitutions, substitutionsFile, false);
   }

   /**
    * Load configuration data and return information referring to the
    * configuration loaded.
    * 
    * @param identifier
    *           Logic identifier used to uniquely identify the file.
    * @param configurationData
    *           Configuration to load
    * @param substitutions
    *           Variable substitutions or NULL for no substitutions.
    *           &lt;variable&gt;value&lt;/variable...&gt;&lt;/variable&gt;
    * @param substitutionsFileData
    *           Variable substitutions file data.
    * 
    * @param ignoreThrottle
    *           Perform the operation without regard to throttle limits
    *           on the server.
    * @return Configuration type, name and version information for the
    *         configuration
    * 
    * @throws ConfigurationException
    */
   public static Configuration load(String identifier,
                                    String configurationData,
                                    String substitutions,
                                    String substitutionsFileData,
                                    boolean ignoreThrottle)
         throws ConfigurationException
   {
      OutParameter<String> type = new OutParameter<String>();
      OutParameter<String> name = new OutParameter<String>();
      OutParameter<String> version = new OutParameter<String>();
      OutParameter<String> errorMessage = new OutParameter<String>();
      // Loads through this method never force a local load.
      boolean forceLocal = false;

      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      // On any status but Ok, the native error message becomes the exception text. The out
      // parameters are read only on success.
      if (configurationUtils.loadData(identifier,
                                      configurationData,
                                      forceLocal,
                                      ignoreThrottle,
                                      substitutions,
                                      substitutionsFileData,
                                      type,
                                      name,
                                      version,
                                      errorMessage) != Status.Ok)
         throw new ConfigurationException(errorMessage.getValue());

      // Out values still null after a successful load become empty strings in the constructor.
      return new Configuration(type.getValue(), name.getValue(), version.getValue());
   }

   /**
    * Activate the configuration represented by this instance.
    * 
    * @throws ConfigurationException
    */
   public void activate() throws ConfigurationException
   {
      // Each operation uses a fresh utility object and names the configuration by its type, name
      // and version, so an instance needs only those three values to act.
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<String> errorMessage = new OutParameter<String>();
      if (configurationUtils.activate(type, name, version, errorMessage) != Status.Ok)
         throw new ConfigurationException(errorMessage.getValue());
   }

   /**
    * Deactivate the configuration represented by this instance.
    *    
    * @throws ConfigurationException
    */
   public void deactivate() throws ConfigurationException
   {
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<String> errorMessage = new OutParameter<String>();
      if (configurationUtils.deactivate(type, name, version, errorMessage) != Status.Ok)
         throw new ConfigurationException(errorMessage.getValue());
   }

   /**
    * Remove the configuration represented by this instance.
    * 
    * @throws ConfigurationException
    */
   public void remove() throws ConfigurationException
   {
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<String> errorMessage = new OutParameter<String>();
      if (configurationUtils.remove(type, name, version, errorMessage) != Status.Ok)
         throw new ConfigurationException(errorMessage.getValue());
   }

   /**
    * Export the configuration represented by this instance.
    *  
    * @return exported configuration data
    * @throws ConfigurationException
    */
   public String export() throws ConfigurationException
   {
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<String> errorMessage = new OutParameter<String>();
      OutParameter<String> exportedData = new OutParameter<String>();
      if (configurationUtils.exportData(type, name, version, exportedData, errorMessage) != Status.Ok)
         throw new ConfigurationException(errorMessage.getValue());
      return exportedData.getValue();
   }

   /**
    * Return the names of columns reported by Display
    * 
    * @return Return the names of columns reported by Display
    */
   public static String[] displayColumnNames()
   {
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<String[]> columnNames = new OutParameter<String[]>();
      OutParameter<int[]> columnTypes = new OutParameter<int[]>();
      
      // One call fills both names and types, and only the names are kept. The call returns no
      // status, so this method cannot raise ConfigurationException.
      configurationUtils.getDisplaySchema(columnNames, columnTypes);
      return columnNames.getValue();
   }

   /**
    * Return the types of columns reported by Display
    * 
    * @return Return the types of columns reported by Display
    */
   public static int[] displayColumnTypes()
   {
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<String[]> columnNames = new OutParameter<String[]>();
      OutParameter<int[]> columnTypes = new OutParameter<int[]>();
      
      // Same schema call as displayColumnNames; here only the types are kept.
      configurationUtils.getDisplaySchema(columnNames, columnTypes);
      return columnTypes.getValue();
   }

   /**
    * Return a string representation of the configuration type, name and version
    * represented by this instance.
    * 
    * @return String representation of this instance
    */
   @Override
   public String toString()
   {
      return "type: " + type + ", name: " + name + ", version: " + version;
   }

   /**
    * Return a report describing the configuration represented by
    * this instance, or its history.
    * 
    * @param history 
    *        Display history associated with this configuration
    *        instance.
    *        
    * @return Report describing the configuration represented by
    *         this class instance.
    * @throws ConfigurationException
    * 
    * @see #displayColumnNames
    * @see #displayColumnTypes
    */
   public byte[] display(Boolean history) throws ConfigurationException
   {
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<byte[]> report = new OutParameter<byte[]>();
      OutParameter<String> errorMessage = new OutParameter<String>();
      Status status;
      // history is a Boolean, so a null argument throws NullPointerException when it is unboxed
      // here.
      if (history)
         status = configurationUtils.displayHistory(type, name, version, report, errorMessage);
      else
         status = configurationUtils.display(type, name, version, report, errorMessage);
      if (status != Status.Ok)
         throw new ConfigurationException(errorMessage.getValue());
      return report.getValue();
   }

   /**
    * Clear clone history for the configuration instance 
    * 
    * @param cutoffDate cutoff date string, or null for an empty one.
    *        
    * @throws ConfigurationException
    */
   public void clearHistory(String cutoffDate) throws ConfigurationException
   {
      ConfigurationUtils configurationUtils = new ConfigurationUtils();
      OutParameter<String> errorMessage = new OutParameter<String>();
      // A null cutoff is sent as an empty string.
      cutoffDate = cutoffDate == null ? "" : cutoffDate;
      if (configurationUtils.clearHistory(type, name, version, cutoffDate, errorMessage) != Status.Ok)
         throw new ConfigurationException(errorMessage.getValue());
   }

   /**
    * Reads a class-path resource fully through this class's loader and decodes it as UTF-8.
    */
   private static String readResourceData(String resourceName) throws ConfigurationException
   {
      InputStream inputStream = Configuration.class.getClassLoader().getResourceAsStream(resourceName);
      // getResourceAsStream returns null when the resource is absent; that becomes a
      // ConfigurationException.
      if (inputStream == null)
         throw new ConfigurationException("Cannot find or open configuration file " + resourceName);
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      try
      {
         // Copies in 1024-byte chunks until read returns -1. Decoding waits until all bytes are
         // collected, so a multibyte character split across two chunks still decodes correctly.
         for (int length; (length = inputStream.read(buffer)) != -1;)
            data.write(buffer, 0, length);
         return data.toString(StandardCharsets.UTF_8.name());
      }
      catch (IOException ex)
      {
         // Read failures keep the IOException as the cause.
         throw new ConfigurationException("Error reading configuration file " + resourceName, ex); 
      }
      finally
      {
         // Closed whether the read succeeds or fails.
         try
         {
            inputStream.close();
         }
         catch (IOException ex)
         {
         }
      }
   }

   private static String readFileData(String fileName) throws ConfigurationException
   {
      try
      {
         // Reads the whole file into memory at once. A missing or unreadable file raises
         // IOException, which is wrapped. A malformed path raises the unchecked
         // InvalidPathException, which is not wrapped.
         return new String(Files.readAllBytes(Paths.get(fileName)));
      }
      catch (IOException ex)
      {
         throw new ConfigurationException("Error opening or reading file: " 
                                          + fileName, ex); 
      }
   }
}
