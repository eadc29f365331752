/*
 * Reads HzV XML with a StAX reader. Each "satz" start element becomes one record, mapping
 * attribute names to their values, which addRecord files with the reader's line number.
 * canReadFile checks only that the first element is "hzv".
 */
package com.bellano.kvdt.importer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * HzV data as XML: a root element "hzv" holding one element "satz" per record, whose attributes
 * are the fields (see AbstractHzvImport), e.g. {@code <satz vertragsidentifikator="..." leistung_gnr="..."/>}.
 */
public class HzvXmlImport extends AbstractHzvImport {

	private static final String ROOT = "hzv";
	private static final String RECORD = "satz";

	/**
	 * nextTag skips whitespace, comments and the prolog. Text or malformed XML before the root
	 * throws, and the file is then rejected.
	 */
	@Override
	public boolean canReadFile(File file) {
		try (InputStream in = new FileInputStream(file)) {
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
			return reader.nextTag() == XMLStreamConstants.START_ELEMENT && ROOT.equals(reader.getLocalName());
		} catch (IOException | XMLStreamException e) {
			return false;
		}
	}

	@Override
	void readRecords(InputStream inputStream) throws AbrechnungImportException {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// With these settings the reader does not process DTDs or external entities named in
			// the file.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = factory.createXMLStreamReader(inputStream);
			while (reader.hasNext()) {
				// "satz" elements count at any depth, not only directly under the root.
				if (reader.next() == XMLStreamConstants.START_ELEMENT && RECORD.equals(reader.getLocalName())) {
					Map<String, String> record = new HashMap<>();
					for (int i = 0; i < reader.getAttributeCount(); i++) {
						record.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
					}
					// The line is taken from the reader's position at this start tag.
					addRecord(record, reader.getLocation().getLineNumber());
				}
			}
		} catch (XMLStreamException e) {
			throw error(e.getLocation().getLineNumber(), e.getMessage(), e);
		}
	}
}
