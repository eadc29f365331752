/*
 * Enum with the single constant TOMEDO.
 */
package com.bellano.kvdt.model;

public enum PvsType {
	TOMEDO;
	
	
}
