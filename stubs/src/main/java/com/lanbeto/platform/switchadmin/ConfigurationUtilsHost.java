// Stand-in for the node's native runtime: serves ConfigurationUtils' natives from the configuration
// store; a refusal becomes Status.Failed with the store's reason as the error message.
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.switchconfig.ConfigurationStore;
import com.lanbeto.platform.switchconfig.Version;

/**
 * Each method wraps its store call in an Operation and passes it to run, which turns
 * OperationFailed into Status.Failed. The other out parameters are set only when the call
 * succeeds, and errorMessage is left untouched on Ok.
 */
final class ConfigurationUtilsHost
{
    private interface Operation
    {
        void run() throws OperationFailed;
    }

    static Status activate(ConfigurationUtils self, String type, String name, String version,
                           OutParameter<String> errorMessage)
    {
        return run(errorMessage, () -> ConfigurationStore.activate(type, name, version));
    }

    static Status deactivate(ConfigurationUtils self, String type, String name, String version,
                             OutParameter<String> errorMessage)
    {
        return run(errorMessage, () -> ConfigurationStore.deactivate(type, name, version));
    }

    static Status exportData(ConfigurationUtils self, String type, String name, String version,
                             OutParameter<String> exportedData, OutParameter<String> errorMessage)
    {
        return run(errorMessage,
                   () -> exportedData.setValue(ConfigurationStore.export(type, name, version)));
    }

    static Status loadData(ConfigurationUtils self, String identifier, String configurationData,
                           boolean forceLocal, boolean ignoreThrottle, String substitutions,
                           String substitutionsFileData, OutParameter<String> type,
                           OutParameter<String> name, OutParameter<String> version,
                           OutParameter<String> errorMessage)
    {
        return run(errorMessage, () ->
        {
            Version loaded = ConfigurationStore.load(identifier, configurationData, substitutions,
                                                     substitutionsFileData);
            type.setValue(loaded.groupKindId);
            name.setValue(loaded.groupId);
            version.setValue(loaded.versionId);
        });
    }

    static Status remove(ConfigurationUtils self, String type, String name, String version,
                         OutParameter<String> errorMessage)
    {
        return run(errorMessage, () -> ConfigurationStore.remove(type, name, version));
    }

    static Status display(ConfigurationUtils self, String type, String name, String version,
                          OutParameter<byte[]> report, OutParameter<String> errorMessage)
    {
        return run(errorMessage,
                   () -> report.setValue(ConfigurationStore.display(type, name, version, false)));
    }

    static Status displayHistory(ConfigurationUtils self, String type, String name, String version,
                                 OutParameter<byte[]> report, OutParameter<String> errorMessage)
    {
        return run(errorMessage,
                   () -> report.setValue(ConfigurationStore.display(type, name, version, true)));
    }

    static Status clearHistory(ConfigurationUtils self, String type, String name, String version,
                               String cutoffDate, OutParameter<String> errorMessage)
    {
        return run(errorMessage,
                   () -> ConfigurationStore.clearHistory(type, name, version, cutoffDate));
    }

    static void getDisplaySchema(ConfigurationUtils self, OutParameter<String[]> columnNames,
                                 OutParameter<int[]> columnTypes)
    {
        columnNames.setValue(ConfigurationStore.displayColumns());
        columnTypes.setValue(new int[columnNames.getValue().length]);
    }

    private static Status run(OutParameter<String> errorMessage, Operation operation)
    {
        try
        {
            operation.run();
            return Status.Ok;
        }
        catch (OperationFailed ex)
        {
            errorMessage.setValue(ex.reason);
            return Status.Failed;
        }
    }
}
