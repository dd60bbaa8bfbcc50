package com.minedex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the event types a business method handles; BusinessHolder reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SupportEvent {
    /**
     * Event codes the annotated method handles. An empty array adds no events.
     */
    int[] value();
}
