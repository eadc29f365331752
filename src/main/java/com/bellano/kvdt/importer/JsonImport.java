/*
 * Accepts files ending in ".json" whose first character is "{". Reads the whole file through
 * KvdtSerializer by path, not from the given stream, and hands on each con file, with its Scheine
 * cleared in metadata-only mode.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.VirtualConFile;
import com.bellano.kvdt.model.json.KvdtSerializer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads the con files of a VirtualConFileList as written by KvdtSerializer.
 */
public class JsonImport extends AbstractFileImporter {

	@Override
	public boolean canReadFile(File file) {
		if (!file.getName().toLowerCase().endsWith(".json"))
			return false;
		try (Reader reader = new FileReader(file)) {
			// A leading space or byte order mark makes the first character differ, so such a file
			// is rejected.
			return reader.read() == '{';
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void process(File file, InputStream inputStream, AbrechnungImporterSettings settings) throws AbrechnungImportException {
		try {
			for (VirtualConFile conFile : KvdtSerializer.deserializeFile(file).getConFiles()) {
				if (settings.isOnlyMetadata())
					conFile.getScheine().clear();
				handOn(conFile);
			}
		} catch (IOException e) {
			throw new AbrechnungImportException("Fehler beim Einlesen der JSON-Datei: " + file.getName(), e);
		}
	}
}
