/*
 * Metadata entry that carries only a file name, built by Jackson from a "filename" property while
 * unknown JSON properties are ignored.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class VirtualConFile extends AbstractConMetadata implements ConMetadata {
	
	String filename;
 
	@JsonCreator
	public VirtualConFile(@JsonProperty("filename") String filename) {
		this.filename = filename;
	}

	@Override
	public String getFilename() {
		return filename;
	}

}
