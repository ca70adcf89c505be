/*
 * Drives TypeReplacement.main with class names, each optionally followed by a colon and a version,
 * and checks which managed objects it empties. Versioned declares serialVersionUID 7, which the
 * tests match against the versions passed as arguments. Other is a managed class that no argument
 * names, so it must survive.
 */
package com.lanbeto.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbeto.platform.annotation.Managed;

import org.junit.jupiter.api.Test;

class TypeReplacementTest
{
    @Managed
    static class Versioned
    {
        private static final long serialVersionUID = 7L;
    }

    @Managed
    static class Other
    {
    }

    private static final String VERSIONED = Versioned.class.getName();

    @Test
    void removesEveryInstanceOfTheNamedClassAndKeepsTheOthers() throws ClassNotFoundException
    {
        Versioned first = new Versioned();
        Versioned second = new Versioned();
        Other other = new Other();
        // The :7 suffix matches serialVersionUID, so both Versioned instances are emptied while
        // the Other instance is kept.
        TypeReplacement.main(new String[] { VERSIONED + ":7" });
        assertTrue(ManagedObject.isEmpty(first));
        assertTrue(ManagedObject.isEmpty(second));
        assertFalse(ManagedObject.isEmpty(other));
        ManagedObject.delete(other);
    }

    @Test
    void unknownClassAndWrongVersionFailWhileNoVersionSkipsTheAudit() throws ClassNotFoundException
    {
        assertThrows(ClassNotFoundException.class,
                     () -> TypeReplacement.main(new String[] { "no.such.Type" }));
        // A version other than 7 fails with ManagedClassError; a bare name or the Not Set version
        // passes without that check.
        assertThrows(ManagedClassError.class,
                     () -> TypeReplacement.main(new String[] { VERSIONED + ":8" }));
        TypeReplacement.main(new String[] { VERSIONED, VERSIONED + ":Not Set" });
        Versioned kept = new Versioned();
        // With no arguments, main is expected to replace nothing, so the instance created after
        // the last replacement stays.
        TypeReplacement.main(new String[0]);
        assertFalse(ManagedObject.isEmpty(kept));
        ManagedObject.delete(kept);
    }

    @Test
    void parseArgsSplitsTheVersionOff()
    {
        TypeReplacement.TargetClass[] targets =
            TypeReplacement.parseArgs(new String[] { "a.B:2", "a.C" });
        assertEquals("a.B 2 a.C", targets[0].name + " " + targets[0].version + " " + targets[1].name);
        assertNull(targets[1].version);
    }
}
