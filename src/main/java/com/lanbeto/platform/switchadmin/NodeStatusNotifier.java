/*
 * Abstract set of callbacks for application start and for the activate and terminate stages of
 * configurations, implemented by subclasses. Callbacks that can fail return an int and fill an
 * errorMessage out parameter. The install-configuration hooks and
 * preApplicationConfigurationTerminate return nothing. getEngineName supplies a name string.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.OutParameter;
import com.lanbeto.platform.annotation.Managed;

@Managed
public abstract class NodeStatusNotifier 
{
   protected abstract int applicationStarted(OutParameter<String> errorMessage);

   protected abstract void preApplicationConfigurationTerminate();
   protected abstract int preApplicationConfigurationActivate(OutParameter<String> errorMessage);
   
   protected abstract int postApplicationConfigurationTerminate(OutParameter<String> errorMessage);
   
   protected abstract void preApplicationInstallConfigurationActivate();
   protected abstract void postApplicationInstallConfigurationActivate();
   protected abstract void preApplicationInstallConfigurationTerminate();
   protected abstract void postApplicationInstallConfigurationTerminate();

   protected abstract String getEngineName();

   private static final String _RuntimeType = "switchadmin::NodeStatusNotifier";
}
