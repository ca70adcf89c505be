package com.lanbeto.platform.component;

/**
 * A component's notifier: the node calls preConfigurationInitialize when it starts the component,
 * inside a transaction, and postConfigurationTerminate when it stops it.
 */
public abstract class Notifier
{
    protected void
    preConfigurationInitialize()
    {
    }

    protected void
    postConfigurationTerminate()
    {
    }
}
