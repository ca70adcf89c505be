/*
 * Exposes node administration to JMX clients as a dynamic open MBean named by getObjectName.
 * getMBeanInfo describes one operation, execute, which takes command, target and parameter strings
 * and returns a string array, plus two read-only attributes. invoke hands those strings to
 * PluginUtils, which runs the plugin command as a transaction, polls until it leaves the running
 * state and formats the result bytes into rows. getAttribute answers the node name from a system
 * property and the target list from a short transaction against the switchadmin plugin service,
 * and nothing can be set.
 */
package com.lanbeto.platform.management;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.Transaction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfo;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfo;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.SimpleType;

class PluginService implements DynamicMBean
{
    /**
     * Holds no state beyond the logger; each call does its own work.
     */
    public PluginService()
    {
    }

    /**
     * With these constants the name is com.lanbeto.platform.management:type=Management. Null is
     * returned only if ObjectName rejects it.
     */
    public ObjectName getObjectName()
    {
        try
        {
            // Intentionally match the package for which this MBean is defined
            return new ObjectName(MyDomainName, "type", MyType);
        }
        catch (MalformedObjectNameException ex)
        {
            m_logger.log(
                    Level.WARNING,
                    "Failed to create ObjectName",
                    ex
            );
            // No exception escapes, so callers must be ready for a null name.
            return null;
        }
    }

    /********************************************************************
    *****************         DynamicMBean methods        ***************
    ********************************************************************/

    public MBeanInfo 
    getMBeanInfo()
    {
        // Build list of attributes of this MBean
        OpenMBeanAttributeInfo[] alist = getAttributeInfo();

        // Build list of operations of this MBean
        OpenMBeanOperationInfo[] olist = getOperationInfo();

        // Return the MBean description
        return new OpenMBeanInfoSupport(
            getClass().getName(),
            MyDescription,
            alist,
            null,
            olist,
            null
        );
    }

    private OpenMBeanOperationInfo[]
    getOperationInfo()
    {
        // The array always has exactly one slot, which holds null when getExecuteOperationInfo
        // could not build the description.
        return new OpenMBeanOperationInfo[] { getExecuteOperationInfo() };
    }

    private OpenMBeanOperationInfo
    getExecuteOperationInfo()
    {
        // Build parameter info
        OpenMBeanParameterInfo[] params = new OpenMBeanParameterInfo[3];
        // Assigned inside the try so the compiler can prove it is set at the final return; both
        // catch paths return before reaching it.
        final ArrayType<String> rettype;

        try
        {
            params[0] = new OpenMBeanParameterInfoSupport(
                "command",
                "The command to execute",
                SimpleType.STRING
            );

            params[1] = new OpenMBeanParameterInfoSupport(
                "target",
                "The command target",
                SimpleType.STRING
            );

            // All three parameters are typed as plain strings, including parameters, which invoke
            // parses as a property string rather than as an array.
            params[2] = new OpenMBeanParameterInfoSupport(
                "parameters",
                "The command parameters",
                SimpleType.STRING
            );

            // Result is an array of strings (rows from result set)
            rettype = new ArrayType<String>(1, SimpleType.STRING); 
        }
        catch (IllegalArgumentException ex)
        {
            m_logger.log(
                    Level.WARNING,
                    "Failed to build MBean description",
                    ex
            );
            // Returning null instead of throwing lets getMBeanInfo still produce a description.
            return null;
        }
        catch (OpenDataException ex)
        {
            m_logger.log(
                    Level.WARNING,
                    "Failed to build MBean description",
                    ex
            );
            return null;
        }

        // Build the OperationInfo object
        return new OpenMBeanOperationInfoSupport(
            "execute",
            "Execute an administration command",
            params,
            rettype,
            MBeanOperationInfo.ACTION_INFO
        );
    }

    /**
     * actionName and signature are not consulted, so every invocation runs a plugin command.
     * params[0] is the command, params[1] the target and an optional params[2] a property string;
     * any further entries are ignored.
     */
    public Object
    invoke(
        String actionName,
        Object[] params,
        String[] signature
    )
    { 
        if (params.length < 2)
        {
            // Logging does not stop the call; control goes on to checkParameters and the indexing
            // below.
            m_logger.severe("invoke() did not get required parameters");
        }
        AdminServiceUtils.checkParameters(params);
        String command = (String)params[0];
        String target = (String)params[1];
        // These stay null when only command and target are given; executePluginCommand then skips
        // its delimiter search and ResultUtils falls back to a tab.
        String[] parameters = null;
        String[] globalParameters = null;
        if (params.length > 2)
        {
            // Assume all the rest are plugin parameters, parse out the 
            // global parameters
            String pstr = (String)params[2];
            // Moves delimiter and debug into the globals, adds the admin port and local host name
            // there, and throws RuntimeMBeanException when the string is not a valid property
            // list.
            String [][] allParameters = PluginUtils.parseParameters(pstr);
            // There should always be two elements in the result,
            // even if they are empty.
            assert(allParameters.length == 2);
            parameters = allParameters[0];
            globalParameters = allParameters[1];
        }

        // A fresh PluginUtils has a null resourceList, so the command runs with an empty resource
        // array. The call blocks until the command leaves the running state and throws
        // RuntimeMBeanException on any end other than completion.
        PluginUtils utils = new PluginUtils();
        return utils.executePluginCommand(command, target, globalParameters, parameters);
    }

    private OpenMBeanAttributeInfo[]
    getAttributeInfo()
    {
        // The order matches the two names getAttribute understands: Targets first, then Node Name.
        OpenMBeanAttributeInfo[] info = new OpenMBeanAttributeInfo[2];
        OpenMBeanAttributeInfoSupport targetsAttr;
        OpenMBeanAttributeInfoSupport nodeNameAttr;
        try
        {
            // Define a Targets Attribute as read only
            targetsAttr = new OpenMBeanAttributeInfoSupport(
                TargetsAttributeName,
                TargetsAttributeDescription,
                new ArrayType<String>(1, SimpleType.STRING),
                true, // isReadable
                false, // isWritable
                false // isIs
            );

            // Define a NodeName Attribute as read only
            // returns a string.
            nodeNameAttr = new OpenMBeanAttributeInfoSupport(
                NodeNameAttributeName,
                NodeNameAttributeDescription,
                SimpleType.STRING,
                true, // isReadable
                false, // isWritable
                false // isIs
            );
        }
        catch (OpenDataException ex)
        {
            m_logger.log(
                    Level.WARNING,
                    "Failed to build MBean description",
                    ex
            );
            // Returns null rather than a partly filled array.
            return null;
        }
        info[0] = targetsAttr;
        info[1] = nodeNameAttr;
        return info;
    }

    public Object getAttribute(String attribute)
    {
        // A null name throws NullPointerException here, and the node name is null when the system
        // property is unset.
        if (attribute.equals(NodeNameAttributeName))
        {
            return System.getProperty("com.lanbeto.platform.node.name");
        }
        if (! attribute.equals(TargetsAttributeName))
        {
            m_logger.warning("Unknown attribute requested: " + attribute);
            // Unknown names are logged and answered with null rather than with
            // AttributeNotFoundException.
            return null;
        }
        assert(attribute.equals(TargetsAttributeName)) : attribute;

        // We are returning the target list
        return new Transaction("getTargetList") {
            // Filled by run inside the transaction and read after execute returns.
            String[] m_targetList;
            @Override
            protected void run()
            {
                // Get target list
                com.lanbeto.platform.switchadmin.PluginService ps = new com.lanbeto.platform.switchadmin.PluginService();
                OutParameter<String[]> result = new OutParameter<String[]>();
                ps.getTargetList(result);
                m_targetList = result.getValue();
            }

            String[] getTargetList()
            {
                // execute runs run in a new transaction and returns after it ends, so the field is
                // set when it is read; the anonymous subclass exists to carry that result out.
                execute();
                return m_targetList;
            }
        }.getTargetList();
    }

    public void setAttribute(Attribute attribute)
    {
        // Both setters only log; no attribute is writable, and this one does not throw.
        m_logger.warning("Illegal request to set attribute [" + attribute + "] received.");
    }

    public AttributeList setAttributes(AttributeList attributes)
    {
        m_logger.warning("Illegal request to set attributes [" + attributes + "] received.");
        // No settable attributes are exposed
        return null;
    }

    public AttributeList getAttributes(String[] attributes)
    {
        AttributeList result = new AttributeList();
        for (String attributeName : attributes)
        {
            // Each name goes through getAttribute, so an unknown name yields an Attribute with a
            // null value and every Targets entry starts its own transaction. A request for Targets
            // and Node Name gives two entries in that order.
            Object value = getAttribute(attributeName);
            result.add(new Attribute(attributeName, value));
        }

        return result;
    }

    /**
     * Logger.getLogger("") is the root logger, so these messages go to whatever handlers the root
     * has.
     */
    private final Logger m_logger = Logger.getLogger("");
    private static final String MyDomainName = "com.lanbeto.platform.management";
    private static final String MyType = "Management";
    private static final String MyDescription = "This MBean is used to run management commands on a node.";
    private static final String TargetsAttributeName = "Targets";
    private static final String TargetsAttributeDescription = "The list of execute command targets";
    /**
     * The name contains a space and clients must match it exactly.
     */
    private static final String NodeNameAttributeName = "Node Name";
    private static final String NodeNameAttributeDescription = "The name of the node";
}
