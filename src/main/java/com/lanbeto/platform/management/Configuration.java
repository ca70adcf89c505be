/*
 * Exposes node configuration management as a JMX open MBean whose operations are all forwarded to
 * a plugin command handler. getMBeanInfo advertises eight operations, each built by its own
 * helper. A call arrives at invoke, which has getParameters check the argument count and types for
 * the named operation and flatten them into alternating name/value strings. For load and
 * loadNamedResource, invoke then rewrites that list, builds a resource list carrying the
 * configuration data, and sends both as a load command. The result is whatever
 * PluginUtils.executePluginCommand returns for target "configuration" with a comma delimiter; no
 * attributes are supported.
 */
package com.lanbeto.platform.management;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfo;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.SimpleType;

/**
 * An MBean that supports configuration management on the node.
 */
class Configuration
    implements DynamicMBean
{
    //---------------------------------------------------------------------------
    //--- MBean business methods names

    private static final String DisplayCommand = "display";
    /**
     * These operation names serve three places: they name the operations in the MBeanInfo, and
     * they select the branch in getParameters and in invoke. Renaming one changes both the
     * advertised name and the accepted name.
     */
    private static final String LoadCommand = "load";
    private static final String LoadNamedResourceCommand = "loadNamedResource";
    private static final String ActivateCommand = "activate";
    private static final String DeactivateCommand = "deactivate";
    private static final String RemoveCommand = "remove";
    private static final String ExportCommand = "export";
    private static final String ClearHistoryCommand = "clearhistory";

    //---------------------------------------------------------------------------
    //--- MBean business method "target"

    private static final String Target = "configuration";
    
    //---------------------------------------------------------------------------
    //--- Business operations parameter names

    private static final String TypeParameter = "type";
    /**
     * These strings become the "name" half of each name/value pair that getParameters builds for
     * the plugin command.
     */
    private static final String NameParameter = "name";
    private static final String VersionParameter = "version";
    private static final String HistoryParameter = "history";
    private static final String SourceParameter = "source";
    
    // Parameters for resource load / load named resource / activate.
    private static final String QueuedParameter = "queued";
    /**
     * These optional load flags are converted with Boolean.toString, so the plugin receives "true"
     * or "false" rather than a boolean.
     */
    private static final String IgnoreThrottleParameter = "ignorethrottle";
    private static final String DebugParameter = "debug";
    private static final String SubstitutionsParameter = "substitutions";
    private static final String SubstitutionFileParameter = "substitutionfile";
    
    // Parameter for clear history. Used to set the newest date of records to be cleared.
    private static final String DateParameter = "date";
    
    /**
     * All methods share this logger, both for metadata build failures and for rejected operation
     * arguments.
     */
    private final Logger m_logger = Logger.getLogger("");

    /**
     * There is no state to set up: each getMBeanInfo call rebuilds the metadata, and each invoke
     * creates its own PluginUtils.
     */
    public Configuration()
    {
    }
    
    /**
     * Builds the name from the domain and a single type key, giving
     * "com.lanbeto.platform.management:type=Configuration". A malformed name is logged as severe
     * and null is returned, so whoever registers this bean gets null rather than an exception.
     */
    public ObjectName getObjectName()
    {
        try
        {
            return new ObjectName(MyDomainName,
                                  "type", MyType);
        }
        catch (final MalformedObjectNameException ex)
        {
            m_logger.severe("failed to create ObjectName: " + ex.getMessage());
            return null;
        }
    }

    @Override
    public MBeanInfo getMBeanInfo()
    {
        final OpenMBeanOperationInfo[] olist = getOperationInfo();
        
        // Only operations are supplied; the attribute, constructor and notification arguments are
        // null, which matches the attribute methods below doing nothing.
        return new OpenMBeanInfoSupport(getClass().getName(), MyDescription, 
                                        null, null, olist, null);
    }

    @Override
    public Object invoke(String actionName,
                         Object[] params,
                         String[] signature)
    {
        // This is a local copy because the load branch below reassigns it to LoadCommand before
        // dispatch.
        String command = actionName;
        AdminServiceUtils.checkParameters(params);        
        // getParameters throws RuntimeMBeanException for an unknown command or a rejected argument
        // count, so in those cases nothing reaches the plugin.
        String[] parameters = getParameters(command, params);
        
        // A fresh instance per call means the resourceList assigned below applies only to this
        // invocation.
        final PluginUtils utils = new PluginUtils();
        
        if ((command.equals(LoadCommand)) ||
            (command.equals(LoadNamedResourceCommand)))
        {  
            //
            // Both operations are run as a "load" command with a custom
            // resourceList.
            //
            // A "load" operation uses the resource name
            // "/configuration/data.kcs" and passes the given source as the
            // resource data.
            //
            // A "loadNamedResource" operation uses the given resource name
            // and data, and is then sent as a "load" command.
            //
            final String[] resourceList;
            if (command.equals(LoadCommand))
            {
                // For load, getParameters left ["source", data, ...]. The resource list pairs the
                // fixed path with that data, e.g. {"/configuration/data.kcs", "DATA"}.
                resourceList = new String[] {
                    "/configuration/data.kcs",
                    parameters[1]
                };
                // The data now lives in resourceList, so the source parameter's value is replaced
                // by the resource path. The plugin then sees "source=/configuration/data.kcs".
                parameters[1] = resourceList[0];
            }
            else
            {
                assert(command.equals(LoadNamedResourceCommand));
                 
                // The four slots are: resource name, its data, substitution file name, and its
                // data. Slots 2 and 3 stay null unless getParameters produced 12 entries.
                resourceList = new String[4];
                // More than 10 entries occur only when loadNamedResource received 8 arguments,
                // which fills entries 10 and 11 with the substitution file pair.
                if (parameters.length > 10)
                {
                    // Entry 10 is either the file name or, when the file data was empty, the
                    // SubstitutionFileParameter string itself. Entry 11 is the file data or a
                    // single space.
                    resourceList[2] = parameters[10];
                    resourceList[3] = parameters[11];
                    // This turns the raw pair into a named parameter: e.g. ["sub.txt","X=1"]
                    // becomes ["substitutionfile","sub.txt"], with resourceList ending as {.., ..,
                    // "sub.txt", "X=1"}.
                    parameters[10] = SubstitutionFileParameter;
                    parameters[11] = resourceList[2];
                }
                // getParameters stored the name and data unlabelled in entries 0 and 1. They must
                // be copied into resourceList before those entries are overwritten on the next
                // lines.
                resourceList[0] = parameters[0];
                resourceList[1] = parameters[1];
                // Example: ["/a.kcs","DATA",...] becomes parameters ["source","/a.kcs",...] and
                // resourceList {"/a.kcs","DATA",...}.
                parameters[0] = SourceParameter;
                parameters[1] = resourceList[0];
            }
            
            //
            // Tell the generic plugin handler to use our custom resourceList.
            //
            utils.resourceList = resourceList;
            // The plugin only ever sees a load command here; the two operations differ only in the
            // resourceList and parameter rewriting above.
            command = LoadCommand;
        }

        // Every command is sent with a comma delimiter as a global parameter, ahead of the
        // operation's own pairs.
        final String[] globalParameters = new String[] { 
            "delimiter", 
            ","
        };
        // The plugin handler's result is returned as the operation result, matching the
        // String-array return type that every operation declares.
        return utils.executePluginCommand(command, Target, globalParameters, parameters);
    }

    /**
     * No attributes exist: setAttributes and getAttributes return null, setAttribute ignores its
     * input, and getAttribute returns null.
     */
    @Override
    public AttributeList setAttributes(AttributeList attributes)
    {
        return null;
    }

    @Override
    public AttributeList getAttributes(String[] attributes)
    {
        return null;
    }

    @Override
    public void setAttribute(Attribute attribute)
    {
    }

    @Override
    public Object getAttribute(String attribute)
    {
        return null;
    }

    /**
     * The helpers are built in one order but placed in the array in another, with
     * loadNamedResource last. A helper that fails returns null, and that null goes into the array
     * as is.
     */
    private OpenMBeanOperationInfo[] getOperationInfo()
    {
        final OpenMBeanOperationInfo display = getDisplayOperationInfo();
        final OpenMBeanOperationInfo load = getLoadOperationInfo();
        final OpenMBeanOperationInfo loadNamedResource = getLoadNamedResourceOperationInfo();
        final OpenMBeanOperationInfo activate = getActivateOperationInfo();
        final OpenMBeanOperationInfo deactivate = getDeactivateOperationInfo();
        final OpenMBeanOperationInfo remove = getRemoveOperationInfo();
        final OpenMBeanOperationInfo export = getExportOperationInfo();
        final OpenMBeanOperationInfo clear = getClearHistoryOperationInfo();

        return new OpenMBeanOperationInfo[] { display, 
                                             load, 
                                             activate, 
                                             deactivate, 
                                             remove,
                                             export,
                                             clear,
                                             loadNamedResource
                                         };
    }

    /**
     * The display operation takes type, name, version and history, matching the up to four
     * arguments that getParameters accepts for display.
     */
    private OpenMBeanOperationInfo getDisplayOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[4];
        final ArrayType<String> rettype;

        try 
        {
            final DescriptorSupport des = new DescriptorSupport();
            // The descriptor carries a defaultValue field and is attached only to the type
            // parameter.
            des.setField("defaultValue", "");
            params[0] = new OpenMBeanParameterInfoSupport(TypeParameter, "The configuration type", SimpleType.STRING, des);
            params[1] = new OpenMBeanParameterInfoSupport(NameParameter, "The configuration name", SimpleType.STRING);
            params[2] = new OpenMBeanParameterInfoSupport(VersionParameter, "The configuration version", SimpleType.STRING);            
            // This constructor form supplies false as the declared default for history.
            params[3] = new OpenMBeanParameterInfoSupport(HistoryParameter, "Display a history of configuration state changes", SimpleType.BOOLEAN, false);            
            // This is a one-dimensional String array, the same return type every operation here
            // declares.
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        } 
        catch (final IllegalArgumentException ex) 
        {
            // Both failure paths log and return null instead of throwing, so the MBeanInfo still
            // builds with a null entry for this operation.
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        } 
        catch (final OpenDataException ex) 
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(DisplayCommand, "Display a configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    /**
     * Source, queued and ignorethrottle are declared here. getParameters also maps a fourth, fifth
     * and sixth argument to debug, substitutions and substitutionfile.
     */
    private OpenMBeanOperationInfo getLoadOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[3];
        final ArrayType<String> rettype;
        
        try     
        {
            params[0] = new OpenMBeanParameterInfoSupport(SourceParameter, "The configuration data to load", SimpleType.STRING);
            params[1] = new OpenMBeanParameterInfoSupport(QueuedParameter, "Optional parameter controlling queued execution.", SimpleType.BOOLEAN, false);
            params[2] = new OpenMBeanParameterInfoSupport(IgnoreThrottleParameter, "Optional parameter controlling whether to ignore the node's throttle threshold.", SimpleType.BOOLEAN, false);
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        }
        catch (final IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (final OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(LoadCommand, "Load a configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    /**
     * The eight positions match getParameters' case 8: resource name, data, queued,
     * ignorethrottle, debug, substitutions, then the substitution file's name (position 6) and its
     * data (position 7).
     */
    private OpenMBeanOperationInfo getLoadNamedResourceOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[8];
        final ArrayType<String> rettype;
        
        try
        {
            params[0] = new OpenMBeanParameterInfoSupport(NameParameter, "The name of the configuration resource to load", SimpleType.STRING);
            params[1] = new OpenMBeanParameterInfoSupport(SourceParameter, "The configuration data to load", SimpleType.STRING);
            params[2] = new OpenMBeanParameterInfoSupport(QueuedParameter, "Optional parameter controlling queued execution.", SimpleType.BOOLEAN, false);
            params[3] = new OpenMBeanParameterInfoSupport(IgnoreThrottleParameter, "Optional parameter controlling whether to ignore the node's throttle threshold.", SimpleType.BOOLEAN, false);
            params[4] = new OpenMBeanParameterInfoSupport(DebugParameter, "Optional parameter controlling debug.", SimpleType.BOOLEAN, false);    
            params[5] = new OpenMBeanParameterInfoSupport(SubstitutionsParameter, "Optional substitution variables.", SimpleType.STRING);        
            params[6] = new OpenMBeanParameterInfoSupport(NameParameter, "Optional substitution file.", SimpleType.STRING);      
            params[7] = new OpenMBeanParameterInfoSupport(SubstitutionFileParameter, "Optional substitution data.", SimpleType.STRING); 
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        }
        catch (final IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (final OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(LoadNamedResourceCommand, "Load a named configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    /**
     * Activate, deactivate and remove share the same four-parameter shape. getParameters accepts
     * only three or four arguments for them.
     */
    private OpenMBeanOperationInfo getActivateOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[4];
        final ArrayType<String> rettype;
        
        try
        {
            params[0] = new OpenMBeanParameterInfoSupport(TypeParameter, "The configuration type", SimpleType.STRING);
            params[1] = new OpenMBeanParameterInfoSupport(NameParameter, "The configuration name", SimpleType.STRING);
            params[2] = new OpenMBeanParameterInfoSupport(VersionParameter, "The configuration version", SimpleType.STRING);            
            params[3] = new OpenMBeanParameterInfoSupport(QueuedParameter, "Optional parameter controlling queued execution.", SimpleType.BOOLEAN, false);
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        }
        catch (final IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (final OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(ActivateCommand, "Activate a configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    private OpenMBeanOperationInfo getDeactivateOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[4];
        final ArrayType<String> rettype;
        
        try
        {
            params[0] = new OpenMBeanParameterInfoSupport(TypeParameter, "The configuration type", SimpleType.STRING);
            params[1] = new OpenMBeanParameterInfoSupport(NameParameter, "The configuration name", SimpleType.STRING);
            params[2] = new OpenMBeanParameterInfoSupport(VersionParameter, "The configuration version", SimpleType.STRING);            
            params[3] = new OpenMBeanParameterInfoSupport(QueuedParameter, "Optional parameter controlling queued execution.", SimpleType.BOOLEAN, false);
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        }
        catch (final IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (final OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(DeactivateCommand, "Deactivate a configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    private OpenMBeanOperationInfo getRemoveOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[4];
        final ArrayType<String> rettype;
        
        try
        {
            params[0] = new OpenMBeanParameterInfoSupport(TypeParameter, "The configuration type", SimpleType.STRING);
            params[1] = new OpenMBeanParameterInfoSupport(NameParameter, "The configuration name", SimpleType.STRING);
            params[2] = new OpenMBeanParameterInfoSupport(VersionParameter, "The configuration version", SimpleType.STRING);            
            params[3] = new OpenMBeanParameterInfoSupport(QueuedParameter, "Optional parameter controlling queued execution.", SimpleType.BOOLEAN, false);
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        }
        catch (final IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (final OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(RemoveCommand, "Remove a configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    /**
     * Export declares no queued flag. getParameters accepts one to three arguments for it.
     */
    private OpenMBeanOperationInfo getExportOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[3];
        final ArrayType<String> rettype;
        
        try
        {
            params[0] = new OpenMBeanParameterInfoSupport(TypeParameter, "The configuration type", SimpleType.STRING);
            params[1] = new OpenMBeanParameterInfoSupport(NameParameter, "The configuration name", SimpleType.STRING);
            params[2] = new OpenMBeanParameterInfoSupport(VersionParameter, "The configuration version", SimpleType.STRING);            
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        }
        catch (final IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (final OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(ExportCommand, "Export a configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    /**
     * The fourth parameter is a string; getParameters sends it under the "date" name.
     */
    private OpenMBeanOperationInfo getClearHistoryOperationInfo()
    {
        final OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[4];
        final ArrayType<String> rettype;
        
        try
        {
            params[0] = new OpenMBeanParameterInfoSupport(TypeParameter, "The configuration type", SimpleType.STRING);
            params[1] = new OpenMBeanParameterInfoSupport(NameParameter, "The configuration name", SimpleType.STRING);
            params[2] = new OpenMBeanParameterInfoSupport(VersionParameter, "The configuration version", SimpleType.STRING);            
            params[3] = new OpenMBeanParameterInfoSupport(QueuedParameter, "Optional parameter used to set the newest date of records to be cleared.", SimpleType.STRING);
            rettype = new ArrayType<String>(1, SimpleType.STRING);
        }
        catch (final IllegalArgumentException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        catch (final OpenDataException ex)
        {
            m_logger.log(Level.WARNING, "Failed to build MBean description", ex);
            return null;
        }
        
        return new OpenMBeanOperationInfoSupport(ClearHistoryCommand, "Clear the state change history for the specified configuration", 
                                                params, rettype, MBeanOperationInfo.ACTION); 
    }
    
    /**
     * Turns positional operation arguments into a flat array of name/value strings, casting each
     * argument to its expected type. A wrong argument type raises ClassCastException from the
     * cast. Most branches use a fall-through switch: the case for n arguments fills pair n-1, then
     * drops to lower cases, so all earlier pairs are filled too. Example: display with ("T","N")
     * gives ["type","T","name","N"].
     */
    private String[] getParameters(final String command, final Object[] params)
    {
        String[] parameters = null;
        // Two slots per argument. When there are no arguments the array stays null; load and the
        // activate group reject that count below, while display and clearhistory return null.
        if (params.length > 0)
            parameters = new String[params.length * 2];
        
        // This flag is cleared by a switch default when the count is not accepted; one check at
        // the end turns that into an exception.
        Boolean paramsok = true;

        if (command.equals(DisplayCommand))
        {
            // Counts other than 1 to 4 hit the default, which leaves paramsok set, so they are not
            // rejected: five or more arguments return an array of nulls.
            switch (params.length)
            {
                case 4:
                    final Boolean history = (Boolean)params[3];
                    assert(parameters != null);
                    parameters[6] = HistoryParameter;
                    parameters[7] = history.toString();
                case 3:
                    final String version = (String)params[2];
                    assert(parameters != null);
                    parameters[4] = VersionParameter;
                    parameters[5] = version;
                case 2:
                    final String name = (String)params[1];
                    assert(parameters != null);
                    parameters[2] = NameParameter;
                    parameters[3] = name;
                case 1:
                    final String type = (String)params[0];
                    assert(parameters != null);
                    parameters[0] = TypeParameter;
                    parameters[1] = type;
                    break;
                default:
                    break;
            }
        }
        else if (command.equals(LoadCommand))
        {
            String source = null;
            Boolean debug = null;
            String substitutions = "";
            String substitutionfile = "";
            
            // One to six arguments are accepted, and zero or more than six are rejected. Cases 4
            // to 6 do not cast into a null array, because zero never reaches them.
            switch(params.length)
            {
                case 6:
                    substitutionfile = (String)params[5];
                    parameters[10] = SubstitutionFileParameter;
                    parameters[11] = substitutionfile;
                case 5:
                    substitutions = (String)params[4];
                    parameters[8] = SubstitutionsParameter;
                    parameters[9] = substitutions;
                case 4:
                    debug = (Boolean)params[3];
                    parameters[6] = DebugParameter;
                    parameters[7] = debug.toString();                 
                case 3:
                    final Boolean ignorethrottle = (Boolean)params[2];
                    assert(parameters != null);
                    parameters[4] = IgnoreThrottleParameter;
                    parameters[5] = ignorethrottle.toString();
                case 2:
                    final Boolean queued = (Boolean)params[1];
                    assert(parameters != null);
                    parameters[2] = QueuedParameter;
                    parameters[3] = queued.toString();
                case 1:
                    source = (String)params[0];
                    assert(parameters != null);
                    parameters[0] = SourceParameter;
                    parameters[1] = source;
                    break;
                default:
                    paramsok = false;
            }
            
            // the source parameter is required and may not be null
            if (paramsok && (source == null))
            {
                // Only a null source is refused; an empty string passes through to the plugin.
                final String msg = LoadCommand + "() operation got null source parameter.";
                m_logger.warning(msg);
                throw new RuntimeMBeanException(null, msg);
            } 
        }
        else if (command.equals(LoadNamedResourceCommand))
        {
            String name = null;
            String source = null;
            Boolean debug = false;
            String substitutions = "";

            // This branch sizes the array itself because name and source take one slot each, with
            // no name strings. For 2 to 6 arguments the size is 2 + 2*(n-2); for 8 it is 12. Seven
            // arguments keep the 14-slot array and are rejected by the switch default.
            if (params.length == 8)
                parameters = new String[12];
            else if (params.length == 6)
                parameters = new String[10];
            else if (params.length == 5)
                parameters = new String[8];
            else if (params.length == 4)
                parameters = new String[6];
            else if (params.length == 3)
                parameters = new String[4];
            else if (params.length == 2)
                parameters = new String[2];

            switch(params.length)
            {
                // Position 6 is the substitution file name and position 7 its data. Both are read
                // here, and name and source are reassigned in case 2 when control falls through.
                case 8:
                    source = (String)params[7];
                    name = (String)params[6];
                    // Non-empty data keeps the raw file name/data pair for invoke to move into
                    // resourceList. Empty data replaces it with the SubstitutionFileParameter
                    // string and a single space. The length call means null data here throws
                    // NullPointerException.
                    if (source.length() > 0)
                    {
                        parameters[10] = name;
                        parameters[11] = source;
                    }
                    else
                    {
                        parameters[10] = SubstitutionFileParameter;
                        parameters[11] = " ";
                    }
                case 6:
                    substitutions = (String)params[5];
                    parameters[8] = SubstitutionsParameter;
                    // An empty substitutions string is sent as a single space rather than empty,
                    // so the pair always carries a non-empty value.
                    if (substitutions.length() > 0)
                        parameters[9] = substitutions;
                    else
                        parameters[9] = " ";
                case 5:
                    debug = (Boolean)params[4];
                    parameters[6] = DebugParameter;
                    parameters[7] = debug.toString();                 
                case 4:
                    final Boolean ignorethrottle = (Boolean)params[3];
                    parameters[4] = IgnoreThrottleParameter;
                    parameters[5] = ignorethrottle.toString();
                case 3:
                    final Boolean queued = (Boolean)params[2];
                    parameters[2] = QueuedParameter;
                    parameters[3] = queued.toString();
                // The name and data go in unlabelled; invoke relies on entries 0 and 1 holding
                // exactly these two values when it builds the resource list.
                case 2:
                    source = (String)params[1];
                    name = (String)params[0];
                    parameters[0] = name;
                    parameters[1] = source;
                    break;
                default:
                    paramsok = false;
            }

            // the name parameter is required and may not be null
            if (paramsok && (name == null))
            {
                // The message reports the load operation name because invoke runs
                // loadNamedResource as a load command.
                final String msg = LoadCommand + "() operation got null name parameter.";
                m_logger.warning(msg);
                throw new RuntimeMBeanException(null, msg);
            }

            if (paramsok && (source == null))
            {
                final String msg = LoadCommand + "() operation got null source parameter.";
                m_logger.warning(msg);
                throw new RuntimeMBeanException(null, msg);
            }
        } 
        else if ((command.equals(ActivateCommand)) ||
                (command.equals(DeactivateCommand)) ||
                (command.equals(RemoveCommand)))
        {
            // Only three or four arguments are accepted: queued is optional, while type, name and
            // version are all required.
            switch (params.length)
            {
                case 4:
                    final Boolean queued = (Boolean)params[3];
                    assert(parameters != null);
                    parameters[6] = QueuedParameter;
                    parameters[7] = queued.toString();
                case 3:
                    final String version = (String)params[2];
                    assert(parameters != null);
                    parameters[4] = VersionParameter;
                    parameters[5] = version;
                    String name = (String)params[1];
                    parameters[2] = NameParameter;
                    parameters[3] = name;
                    String type = (String)params[0];
                    parameters[0] = TypeParameter;
                    parameters[1] = type;
                    break;

                default:
                    paramsok = false;                
            }
        } 
        else if (command.equals(ExportCommand))
        {
            // One to three arguments are accepted, filled by fall-through; zero or more than three
            // are rejected.
            switch (params.length)
            {
                case 3:
                    final String version = (String)params[2];
                    assert(parameters != null);
                    parameters[4] = VersionParameter;
                    parameters[5] = version;
                case 2:
                    final String name = (String)params[1];
                    assert(parameters != null);
                    parameters[2] = NameParameter;
                    parameters[3] = name;
                case 1:
                    final String type = (String)params[0];
                    assert(parameters != null);
                    parameters[0] = TypeParameter;
                    parameters[1] = type;
                    break;
                default:
                    paramsok = false;
            }
        }
        else if (command.equals(ClearHistoryCommand))
        {
            // The fourth argument is sent as "date". Counts outside 1 to 4 take the default
            // without clearing paramsok, so they are not rejected here.
            switch (params.length)
            {
                case 4:
                    final String date = (String)params[3];
                    assert(parameters != null);
                    parameters[6] = DateParameter;
                    parameters[7] = date;
                case 3:
                    final String version = (String)params[2];
                    assert(parameters != null);
                    parameters[4] = VersionParameter;
                    parameters[5] = version;
                case 2:
                    final String name = (String)params[1];
                    assert(parameters != null);
                    parameters[2] = NameParameter;
                    parameters[3] = name;
                case 1:
                    final String type = (String)params[0];
                    assert(parameters != null);
                    parameters[0] = TypeParameter;
                    parameters[1] = type;
                    break;
                default:
                    break;
            }
        } 
        else
        {
            // An unknown operation name is rejected before any count check, wrapped in
            // RuntimeMBeanException with no cause.
            final String msg = "Configuration MBean got invalid command: " + command;
            m_logger.warning(msg);
            throw new RuntimeMBeanException(null, msg);
        }

        if (!paramsok)
        {
            // Example: export called with four arguments logs and throws "Configuration operation
            // export got incorrect number of parameters [4].".
            final String msg = "Configuration operation " + command +
                                " got incorrect number of parameters [" +
                                params.length + "].";
            m_logger.warning(msg);
            throw new RuntimeMBeanException(null, msg);
        }
        
        // The array alternates names and values, except for loadNamedResource, whose first two
        // entries hold the raw name and data that invoke rewrites.
        return parameters;
    }
    
    //---------------------------------------------------------------------------
    //--- MBean configuration
    
    private static final String MyDomainName = "com.lanbeto.platform.management";
    /**
     * Together with MyDomainName, this forms the ObjectName key type=Configuration returned by
     * getObjectName.
     */
    private static final String MyType = "Configuration";
    /**
     * This text is the MBeanInfo description built in getMBeanInfo.
     */
    private static final String MyDescription = "This MBean supports configuration management on the node.";
}
