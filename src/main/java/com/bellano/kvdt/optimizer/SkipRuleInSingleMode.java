/*
 * Marks methods with an attribute-free annotation kept at runtime, so reflection can detect it.
 */
package com.bellano.kvdt.optimizer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SkipRuleInSingleMode {

}
