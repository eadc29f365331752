/*
 * Database importer, chosen by PVS type, that reads from a connection given by path, user and
 * password.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.PvsType;

public abstract class AbstractSqlImporter extends AbstractAbrechnungImporter {
    public abstract boolean canHandle(PvsType pvsType);

    public abstract void process(String path, String user, String password) throws AbrechnungImportException;
}
