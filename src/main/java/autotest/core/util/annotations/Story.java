/*
 * Marks test methods with a required string, kept for runtime reflection.
 */
package autotest.core.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Выставляется над тестами.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Story {
    /**
     * Has no default, so each use must supply it.
     */
    String value();
}
