package com.lanbeto.platform.management;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation can only be used on Java managed
 * objects that implement the {@link com.lanbeto.platform.management.Target}
 * interface.  This annotation defines information that is specific to an
 * administrative operation parameter.
 */
@Documented
@java.lang.annotation.Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Parameter {
    /** @return name Target arguments have names that are within the
    * namespace defined by the target's management name.
    */
    String name();

    /** @return required A boolean value indicating whether or not
    * the argument is required.
    */
    boolean required() default false;

    /** @return value Is a default value of the arugment. The default
    * value is used if the parameter's argument is omitted from the
    * command.
    */
    Default defaultValue() default @Default(provided=false, value = "");

    /** @return value Is a short textual description of the parmeter's role. */
    String description() default "";
}
