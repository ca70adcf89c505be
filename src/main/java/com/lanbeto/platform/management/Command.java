package com.lanbeto.platform.management;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The Command annotation should only be used on Java managed
 * objects that implement the {@link com.lanbeto.platform.management.Target} interface.
 * This values defined by this annotation override the same values (if
 * defined) by the target's {@link com.lanbeto.platform.management.ManagementTarget}
 * annotation.
 */
@Documented
@java.lang.annotation.Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Command {
    /** @return A boolean indicating whether or not the command is displayed in helps. */
    boolean visible() default true;

    /** @return A short textual description of the command's functionality. */
    String description() default "";
}
