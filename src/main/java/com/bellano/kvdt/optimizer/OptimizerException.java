/*
 * Unchecked exception for the optimizer, with no added fields or constructors.
 */
package com.bellano.kvdt.optimizer;

public class OptimizerException extends RuntimeException {

}
