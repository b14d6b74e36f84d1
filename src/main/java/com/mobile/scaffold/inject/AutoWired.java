/*
 * Marks fields that InjectUtils fills from a Bundle, and runtime retention lets its reflection
 * find the annotation.
 */
package com.mobile.scaffold.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数自动注入注解
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoWired {

    // When this is empty, the field's own name is used as the Bundle key.
    String value() default "";

}
