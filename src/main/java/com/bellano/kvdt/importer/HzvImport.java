package com.bellano.kvdt.importer;

import java.io.File;
import java.io.InputStream;

public class HzvImport extends AbstractFileImporter {

	@Override
	public boolean canReadFile(File file) {
		return false;
	}

	@Override
	public void process(File file, InputStream inputStream, AbrechnungImporterSettings settings) throws AbrechnungImportException {
		throw new AbrechnungImportException("TODO", null);
	}
}
