/*
 * Runtime annotation holding a calendar date as year, month and day.
 */
package com.bellano.kvdt.optimizer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuleDate {

	int year();

	int month();

	int day();

}
