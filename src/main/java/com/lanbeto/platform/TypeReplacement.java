package com.lanbeto.platform;

import com.lanbeto.platform.instrument.Transformer;
import com.lanbeto.platform.typereplacement.TypeReplacementUtil;

class TypeReplacement
{
    static class TargetClass
    {
        String name;
        String version;

        private TargetClass() {}

        TargetClass(String name)
        {
            this.name = name;
        }

        TargetClass(String name, String version)
        {
            this.name = name;
            this.version = version;
        }
    }

    public static void main(String[] args) throws ClassNotFoundException
    {
        // Don't do anything if there are no arguments
        if (args.length == 0)
            return;

        // Packages or classes specified by the user
        final TargetClass[] targetClasses = parseArgs(args);

        // The system class loader is where you find the user's classes
        ClassLoader cl = ClassLoader.getSystemClassLoader();

        // This "Transformer" object is merely being used here to get access
        // to create the managed type descriptor for the user's datatypes
        Transformer transformer = new Transformer();

        // Run a transaction to remove all old instances
        for (final TargetClass targetClass : targetClasses)
        {
            // Each target's instances are removed in a separate transaction, and every removal
            // finishes before any descriptor is recreated below.
            new Transaction("type removal")
            {
                public void run()
                {
                    TypeReplacementUtil.removeInstances(targetClass.name);
                }
            }.execute();
        }

        // Now that the old datatypes have been removed, you can recapture the
        // new ones in a managed type descriptor
        for (TargetClass targetClass : targetClasses)
        {
            // Create the managed type descriptor
            transformer.createManagedTypeDescriptor(cl, targetClass.name);

            // Now, if version is specified, perform a version audit
            if (targetClass.version != null && !"Not Set".equals(targetClass.version))
            {
                // A version of "Not Set" is treated the same as no version, so no audit runs.
                new Transaction("version audit")
                {
                    public void run()
                    {
                        TypeReplacementUtil.versionAudit(targetClass.name,
                                                        targetClass.version);
                    }
                }.execute();

            }

        }
    }

    /**
     * Returns one target per argument, in the same order, so the array length equals args.length.
     */
    static TargetClass[] parseArgs(String[] args)
    {
        TargetClass[] targets = new TargetClass[args.length];
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            // An argument of the form "name:version" carries a version; a bare name leaves version
            // null, which skips the audit.
            if(arg.contains(":"))
            {
                String[] parsed = arg.split(":");
                // Only checked when assertions are enabled; otherwise parts past the second are
                // ignored.
                assert parsed.length == 2;
                targets[i] = new TargetClass(parsed[0], parsed[1]);
            }
            else
            {
                targets[i] = new TargetClass(args[i]);
            }
        }
        return targets;
    }
}
