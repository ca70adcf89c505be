// Stand-in for the node's native runtime: the structured help of a modeled command factory.
package com.lanbeto.platform.switchadmin;

final class ModeledCommandFactoryHost
{
    /** The factory's target and its kind, indented by the given number of spaces. */
    static String structuredHelp(ModeledCommandFactory self, int indent)
    {
        return " ".repeat(indent) + "target " + self.name + " (" + self.getClass().getName() + ")\n";
    }
}
