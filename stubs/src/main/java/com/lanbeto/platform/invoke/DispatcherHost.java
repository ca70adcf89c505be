// Stand-in for the node's native runtime: directed calls. dispatch finds the Target by its name and
// engine name and hands the parameter to its doDispatch.
package com.lanbeto.platform.invoke;

import com.lanbeto.platform.KeyFieldValueList;
import com.lanbeto.platform.KeyManager;
import com.lanbeto.platform.KeyQuery;
import com.lanbeto.platform.LockMode;
import com.lanbeto.platform.ResourceUnavailableException;

final class DispatcherHost
{
    static Parameter dispatch(String targetName, String engineName, Parameter parameter)
    {
        KeyQuery<Target> query = new KeyManager<Target>().createKeyQuery(Target.class,
                                                                         "ByNameAndEngineName");
        KeyFieldValueList values = new KeyFieldValueList();
        values.add("name", targetName);
        values.add("engineName", engineName);
        query.defineQuery(values);
        Target target = query.getSingleResult(LockMode.READLOCK);
        if (target == null)
        {
            throw new ResourceUnavailableException("no target " + targetName + " on engine "
                                                   + engineName);
        }
        return target.doDispatch(parameter);
    }
}
