package com.lanbeto.platform.ktvmadmin;

import java.util.ArrayList;

/**
 * Bridges the string-based deploy callback of CachedEngineNotifier to a deploy taking an argument
 * array, which subclasses implement.
 */
abstract public class CachedEngineDeployNotifier
                    extends CachedEngineNotifier {
    public CachedEngineDeployNotifier() {
        // Registers this notifier under the engine name read from the
        // com.lanbeto.platform.engine.name system property.
        initialize(System.getProperty("com.lanbeto.platform.engine.name"));
    }
    /**
     * Skips native initialization; only true is accepted, and this is checked only when assertions
     * are enabled.
     */
    public CachedEngineDeployNotifier(boolean skipinitialize) {
        assert(skipinitialize == true);
    }

    /*******************************************************************
     * This method is implemented by a KTVM-specific deploy task.  The
     * task should provide this.
     *******************************************************************/
    @Override
    public abstract String audit(String targetName, String targetType);

    /*******************************************************************
     * This method is implemented by a KTVM-specific deploy
     * task.  The task should provide this.
     *******************************************************************/
    public abstract void deploy(String targetName,
                                             String targetVersion,
                                             String engineStateDirPath,
                                             String[] applicationParams);

    /*******************************************************************
     * This method executes the correct signature of the
     * deploy method.
     *******************************************************************/
    @Override
    void deploy(String targetName,
             String targetVersion,
             String engineStateDirPath,
             String applicationParams) {
        String[] appParamArgs = parseApplicationParameters(applicationParams);
        deploy(targetName, targetVersion, engineStateDirPath, appParamArgs);
    }

    /**
     * Null or empty input yields an empty array. Example: a "b c" d gives [a, b c, d], with the
     * quotes around a quoted word or run removed.
     */
    private String[] parseApplicationParameters(String applicationParams) {
        if (applicationParams == null || applicationParams.isEmpty()) {
            return new String[0];
        }

        // Following will split the given string into words specified by spaces
        // but will respect Java string literal structure
        String[] params = applicationParams.split(" ", -1);
        ArrayList<String> arguments = new ArrayList<>();
        boolean buildingComposite = false;
        String composite = "";

        // The -1 split limit keeps empty tokens, so doubled or trailing spaces produce
        // empty-string arguments.
        for (String str: params) {
            // Closing token of a quoted run: drop its trailing quote and emit the joined run.
            if (buildingComposite && str.endsWith("\"")) {
                composite += str.substring(0, str.length() - 1);
                arguments.add(composite);
                buildingComposite = false;
                composite = "";
            } else if (str.length() > 1 && str.startsWith("\"") && str.endsWith("\"")) {
                // Reached only outside a quoted run, because the first branch takes any closing
                // token while building.
                assert(!buildingComposite);
                assert(composite.isEmpty());
                arguments.add(str.substring(1, str.length() - 1));
            } else if (str.startsWith("\"")) {
                // Opening token, including a lone quote: start a run without the leading quote;
                // its words are rejoined with single spaces.
                buildingComposite = true;
                composite = str.substring(1);
                composite += " ";
            } else {
                if (buildingComposite) {
                    composite += str;
                    if (composite.endsWith("\"")) {
                        buildingComposite = false;
                        composite = composite.substring(0, composite.length() - 1);
                    } else {
                        composite += " ";
                        continue;
                    }
                } else {
                    composite = str;
                }
                arguments.add(composite);
                composite = "";
            }
        }
        // An unclosed quote fails this assertion; with assertions disabled, the words of that run
        // are returned as the last argument.
        assert(!buildingComposite);
        if (buildingComposite) {
            arguments.add(composite.substring(0, composite.length() - 1));
        }
        return arguments.toArray(new String[0]);
    }
}
