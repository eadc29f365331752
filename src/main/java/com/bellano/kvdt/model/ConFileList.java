/*
 * Wraps a mutable list of ConFile entries; add appends in call order and setConFiles replaces the
 * whole list.
 */
package com.bellano.kvdt.model;

import java.util.LinkedList;
import java.util.List;

public class ConFileList {
	
	private List<ConFile> conFiles = new LinkedList<>();
	
	public List<ConFile> getConFiles() {
		return conFiles;
	}
	public void setConFiles(List<ConFile> conFiles) {
		this.conFiles = conFiles;
	}
	
	public void add(ConFile cf) {
		conFiles.add(cf);
	}

}
