/*
 * Reads a JSON value such as "2023-2" as text and builds the matching Quartal via Quartal.get.
 */
package com.bellano.kvdt.model.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.bellano.kvdt.model.Quartal;

import java.io.IOException;

public class QuartalDeserializer extends StdDeserializer<Quartal> {

	public QuartalDeserializer() {
		this(null);
	}

	public QuartalDeserializer(Class<?> vc) {
		super(vc);
	}

	@Override
	public Quartal deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode node = p.getCodec().readTree(p);
		String jahrQuartal = node.asText();
		// Characters 0–3 give the year and character 5 gives the quarter, skipping the separator,
		// so "2023-2" yields 2023 and 2; text shorter than six characters throws
		// StringIndexOutOfBoundsException.
		return Quartal.get(Integer.parseInt(jahrQuartal.substring(0, 4)), Integer.parseInt(jahrQuartal.substring(5, 6)));
	}
	
}
