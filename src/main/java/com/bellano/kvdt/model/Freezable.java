/*
 * Declares one operation, freeze, taking no arguments and returning nothing.
 */
package com.bellano.kvdt.model;

public interface Freezable {
	
	public void freeze();

}
