/*
 * Helpers for admin calls that have no shared state. parseProperties turns one string of
 * space-separated name=value pairs, with values optionally in double quotes, into a Properties
 * object. getParameters flattens a Properties object into an array of alternating names and
 * values. checkParameters blanks, in place, any parameter equal to the literal "String".
 */
package com.lanbeto.platform.management;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A set of utility routines for AdminService support.
 */
class AdminServiceUtils
{
    /**
     * A space ends an unquoted value, and '=' splits a name from its value.
     */
    private static final Character PropertySeparator = ' ';
    private static final Character NameValueSeparator = '=';

    /**
     * Parses properties from a single string
     * 
     * @param   properties   Properties to be parsed
     * @return  new properties
     * @throws  IllegalArgumentException
     */
    public static Properties parseProperties(String properties) throws IllegalArgumentException {
        // Before each IllegalArgumentException a warning with the same message is logged on the
        // root logger.
        Logger logger = Logger.getLogger("");
        String name;
        String value;
        Properties result = new Properties();

        // Null or all-blank input yields an empty Properties object rather than an error.
        if (properties == null) {
            return result;
        }

        String data = properties.trim();

        if (data.length() == 0) {
            return result;
        }

        while (true) {
            // Each pass of the loop consumes one pair from the front of data. The name is
            // everything before the first '=' and is not trimmed, so "=x" gives an empty name.
            int i = data.indexOf(NameValueSeparator);
            if (i == -1) {
                String msg = "Invalid property [" + data + "] must use '=' separator.";
                logger.warning(msg);
                throw new IllegalArgumentException(msg);
            }

            name = data.substring(0, i);
            data = data.substring(i + 1);
            if (data.length() == 0) {
                String msg = "Invalid property [" + name + "] must have a value.";
                logger.warning(msg);
                throw new IllegalArgumentException(msg);
            }
            // A quoted value runs to the next quote, with no escaping, so spaces survive. For
            // example, a="x y" b=2 gives a as x y and b as 2.
            if (data.charAt(0) == '"') {
                data = data.substring(1);
                i = data.indexOf('"');
                if (i == -1) {
                    String msg = "Unbalanced quoted values in [" + properties + "].";
                    logger.warning(msg);
                    throw new IllegalArgumentException(msg);
                }

                value = data.substring(0, i);
                data = data.substring(i + 1).trim();
            } else {
                // An unquoted value stops at the first space. So in "a= b" the value of a is
                // empty, and "b" then fails for lacking '='.
                i = data.indexOf(PropertySeparator);
                if (i == -1) {
                    value = data;
                    data = null;
                } else {
                    value = data.substring(0, i);
                    data = data.substring(i + 1).trim();
                }
            }
            // setProperty replaces any earlier entry, so for a duplicate name the last value wins.
            result.setProperty(name, value);
            if (data == null || data.length() == 0)
                break;
        }
        return result;
    }

    /**
     * Used to get a valid parameter array from a set of properties
     * @param   props   Set of properties.
     * @return  Array of strings
     */
    public static String[] getParameters(Properties props) {
        // Empty input returns null, not an empty array.
        int size = props.size();
        if (size == 0)
            return null;

        // Each name sits at an even index and its value at the next odd index. The order follows
        // iteration of the set from stringPropertyNames.
        String[] result = new String[size * 2];
        int i = 0;

        Set<String> list = props.stringPropertyNames();
        Iterator<String> itr = list.iterator();
        while (itr.hasNext()) {
            String name = itr.next();
            String value = props.getProperty(name);
            result[i++] = name;
            result[i++] = value;
        }
        return result;
    }

    /**
     * Replaces parameters whose value is the literal "String" with an empty string.
     */
    public static void checkParameters(Object[] params) {
        // idx tracks the position so that matching entries are replaced in the caller's own array.
        int idx = 0;
        String s;
        for (Object o : params) {
            if ((o != null) && (o instanceof String)) {
                s = (String)o;
                if (s.equals("String")) {
                    params[idx] = "";
                }
            }
            idx++;
        }
    }
}
