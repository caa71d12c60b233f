// Stand-in for the Configuration library's @Configurable and the field annotations this project uses.
package dev.toma.configuration.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field saved in the config file; a field of a non-value type is a section. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Configurable {

    /** Comment lines written above the field. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Comment {
        String[] value();
    }

    /** Bounds of an integer field; values read outside are clamped. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Range {
        long min() default Long.MIN_VALUE;

        long max() default Long.MAX_VALUE;
    }

    /** Bounds of a decimal field; values read outside are clamped. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface DecimalRange {
        double min() default -Double.MAX_VALUE;

        double max() default Double.MAX_VALUE;
    }
}
