/*
 * Container for a list of VirtualConFile entries; add appends to whichever list the setter last
 * installed.
 */
package com.bellano.kvdt.model;

import java.util.LinkedList;
import java.util.List;

public class VirtualConFileList {

	private List<VirtualConFile> conFiles = new LinkedList<>();
	
	public List<VirtualConFile> getConFiles() {
		return conFiles;
	}

	public void setConFiles(List<VirtualConFile> conFiles) {
		this.conFiles = conFiles;
	}

	public void add(VirtualConFile con){
		this.conFiles.add(con);
	}
}
