/*
 * Type-level runtime annotation that assigns a RuleCategory to the annotated class; the value is
 * required.
 */
package com.bellano.kvdt.optimizer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Rules {

    RuleCategory value();
}
