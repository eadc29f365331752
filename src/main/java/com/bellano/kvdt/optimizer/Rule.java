/*
 * Marks a method as an optimizer rule and keeps its metadata readable at runtime through
 * reflection; only name and action are required, the rest have defaults.
 */
package com.bellano.kvdt.optimizer;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Rule {

	String name();

	ActionType action();

	String gnr() default "";

	boolean daily() default false;

	boolean disabled() default false;

	Hzv hzv() default Hzv.KEIN_HZV;

	ApkModus apk() default ApkModus.DEFAULT;
}
