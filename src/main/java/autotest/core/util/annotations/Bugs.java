package autotest.core.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Выставляется в случае, если тест упал или
 * выдает не совсем корректный результат.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Bugs {
    /**
     * Текст пояснения.
     */
    String[] value() default {"Тест не запускался"};
}
