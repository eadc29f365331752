package com.bellano.kvdt.importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * HzV data as UTF-8 text separated by ";": a header line naming the fields (see AbstractHzvImport),
 * then one record per line. Empty lines are skipped.
 */
public class HzvImport extends AbstractHzvImport {

	private static final String SEPARATOR = ";";

	/**
	 * Accepts files whose first line has a column named vertragsidentifikator.
	 */
	@Override
	public boolean canReadFile(File file) {
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String header = reader.readLine();
			return header != null && Arrays.asList(header.split(SEPARATOR)).contains(VERTRAGSIDENTIFIKATOR);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	void readRecords(InputStream inputStream) throws IOException, AbrechnungImportException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		String[] header = reader.readLine().split(SEPARATOR, -1);
		int lineNumber = 1;
		String line;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			if (line.isEmpty())
				continue;
			String[] values = line.split(SEPARATOR, -1);
			if (values.length != header.length)
				throw error(lineNumber, values.length + " statt " + header.length + " Spalten", null);
			Map<String, String> record = new HashMap<>();
			for (int i = 0; i < header.length; i++) {
				record.put(header[i], values[i]);
			}
			addRecord(record, lineNumber);
		}
	}
}
