/*
 * Converts ConFileList and VirtualConFileList objects to JSON strings, and reads JSON strings or
 * files back into VirtualConFileList, using Jackson. Each call builds its own ObjectMapper, so no
 * mapper state is shared between calls.
 */
package com.bellano.kvdt.model.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellano.kvdt.model.ConFileList;
import com.bellano.kvdt.model.VirtualConFileList;

import java.io.File;
import java.io.IOException;

public class KvdtSerializer {

	private KvdtSerializer() {
		// no instance
	}

	public static String serialize(VirtualConFileList conFileList) throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(conFileList);
	}

	public static VirtualConFileList deserialize(String json) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		// Unknown JSON properties are ignored instead of failing, so input with extra fields still
		// maps onto VirtualConFileList; deserializeFile applies the same setting.
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

		return objectMapper.readValue(json, VirtualConFileList.class);
	}

	public static String serialize(ConFileList conFileList) throws JsonProcessingException {
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.writeValueAsString(conFileList);
	}

	public static VirtualConFileList deserializeFile(File file) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

		// Read and parse failures surface as IOException subclasses from Jackson.
		return objectMapper.readValue(file, VirtualConFileList.class);
	}

}
