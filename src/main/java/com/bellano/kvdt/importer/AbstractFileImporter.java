/*
 * File-based importer: canReadFile decides whether it handles a given file, and process reads that
 * file's stream with the given settings.
 */
package com.bellano.kvdt.importer;

import java.io.File;
import java.io.InputStream;

public abstract class AbstractFileImporter extends AbstractAbrechnungImporter {
    public abstract boolean canReadFile(File file);

    public abstract void process(File file, InputStream inputStream, AbrechnungImporterSettings settings) throws AbrechnungImportException;
}
