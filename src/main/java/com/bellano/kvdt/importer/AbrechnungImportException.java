/*
 * Checked exception for import failures, carrying a message and, where given, the underlying
 * cause.
 */
package com.bellano.kvdt.importer;

public class AbrechnungImportException extends Exception {
    public AbrechnungImportException(String message) {
        super(message);
    }

    public AbrechnungImportException(String message, Throwable e) {
        super(message, e);
    }
}
