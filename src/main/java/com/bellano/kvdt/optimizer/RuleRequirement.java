/*
 * Attaches to a method a required array of Quartale values plus a start and end date, all readable
 * at runtime.
 */
package com.bellano.kvdt.optimizer;

import com.bellano.kvdt.optimizer.misc.Quartale;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RuleRequirement {
	Quartale[] value();

	/**
	 * Both bounds are optional; their defaults span the years 2000 through 9999.
	 */
	RuleDate startDate() default @RuleDate(year = 2000, month = 1, day = 1);

	RuleDate endDate() default @RuleDate(year = 9999, month = 1, day = 1);
}
