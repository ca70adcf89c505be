package com.lanbeto.platform.management;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Describes a management target from its annotations: a line for the target, then a line for
 * each visible command, by name, each followed by a line for each of its parameters. A line is a
 * kind followed by name="value" pairs, the form in which management parameters are written.
 */
class TargetHelp
{
    /**
     * @param name the target's name
     * @param cls the target's class
     * @param info further name/value pairs describing the target, such as the help version
     */
    TargetHelp(String name, Class<?> cls, String[] info)
    {
        m_name = name;
        m_class = cls;
        m_info = info;
    }

    String structuredHelp()
    {
        StringBuilder help = new StringBuilder("target");
        pair(help, "name", m_name);
        for (int i = 0; i + 1 < m_info.length; i += 2)
        {
            pair(help, m_info[i], m_info[i + 1]);
        }
        pair(help, "description", m_class.getAnnotation(ManagementTarget.class).description());
        help.append('\n');

        Method[] methods = m_class.getDeclaredMethods();
        Arrays.sort(methods, new Comparator<Method>()
        {
            @Override
            public int compare(Method a, Method b)
            {
                return a.getName().compareTo(b.getName());
            }
        });
        for (Method method : methods)
        {
            Command command = method.getAnnotation(Command.class);
            if (command == null || !command.visible())
            {
                continue;
            }
            help.append("command");
            pair(help, "name", method.getName());
            pair(help, "description", command.description());
            help.append('\n');
            for (Annotation[] annotations : method.getParameterAnnotations())
            {
                for (Annotation annotation : annotations)
                {
                    if (annotation instanceof Parameter)
                    {
                        Parameter parameter = (Parameter) annotation;
                        help.append("parameter");
                        pair(help, "name", parameter.name());
                        pair(help, "required", String.valueOf(parameter.required()));
                        // A default that is not provided is used but not shown.
                        if (parameter.defaultValue().provided())
                        {
                            pair(help, "default", parameter.defaultValue().value());
                        }
                        pair(help, "description", parameter.description());
                        help.append('\n');
                    }
                }
            }
        }
        return help.toString();
    }

    private static void pair(StringBuilder help, String name, String value)
    {
        help.append(' ').append(name).append("=\"").append(value).append('"');
    }

    private final String m_name;
    private final Class<?> m_class;
    private final String[] m_info;
}
