package autotest.core.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Используется для обозначения теста, для которого описаны проблемы
 * с автоматизацией, не решаемые в данный момент или еще не написанный.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Pending {
    /**
     * Текст пояснения.
     */
    String value() default "ТЕСТ НЕ НАПИСАН";
}
