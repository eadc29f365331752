/*
 * Concrete CodeGroup with no additions, binding the fluent type parameter to itself.
 */
package com.bellano.kvdt.optimizer.misc;

public class SimpleCode extends CodeGroup<SimpleCode> {
}
