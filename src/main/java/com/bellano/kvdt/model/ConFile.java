package com.bellano.kvdt.model;

import java.io.File;

/**
 * The ConMetadata of one KVDT file read from disk.
 */
public class ConFile extends AbstractConMetadata implements ConMetadata {

	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public String getFilename() {
		return file.getName();
	}
}
