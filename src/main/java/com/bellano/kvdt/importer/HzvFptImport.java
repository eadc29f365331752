package com.bellano.kvdt.importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HzV data as field lines framed like KVDT (ISO-8859-15): three-digit length, four-digit field
 * identifier, value. Each record starts with the Satzart line "0138000hzv0". Fields use the KVDT
 * identifiers of FieldType (named as in AbstractHzvImport); the Vertragsidentifikator has its own.
 * Unknown identifiers are skipped.
 */
public class HzvFptImport extends AbstractHzvImport {

	static final String SATZART_LINE = "0138000hzv0";
	static final String VERTRAGSIDENTIFIKATOR_ID = "4999";

	/**
	 * The first line must be the own Satzart, which keeps KVDT con files ("0138000con0") out.
	 */
	@Override
	public boolean canReadFile(File file) {
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), Charset.forName("ISO-8859-15"))) {
			return SATZART_LINE.equals(reader.readLine());
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	void readRecords(InputStream inputStream) throws IOException, AbrechnungImportException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("ISO-8859-15")));
		Map<String, String> record = new HashMap<>();
		int recordLine = 1;
		int lineNumber = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			if (line.isEmpty())
				continue;
			if (line.length() < 7)
				throw error(lineNumber, "Zeile zu kurz", null);
			String id = line.substring(3, 7);
			FieldType fieldType = FieldType.get(id);
			// A Satzart closes the record before it; a record is reported with its first line.
			if (fieldType == FieldType.SATZART) {
				if (!record.isEmpty())
					addRecord(record, recordLine);
				record = new HashMap<>();
				recordLine = lineNumber;
			} else if (fieldType != FieldType.UNKNOWN) {
				record.put(fieldType.name().toLowerCase(Locale.ROOT), line.substring(7));
			} else if (VERTRAGSIDENTIFIKATOR_ID.equals(id)) {
				record.put(VERTRAGSIDENTIFIKATOR, line.substring(7));
			}
		}
		if (!record.isEmpty())
			addRecord(record, recordLine);
	}
}
