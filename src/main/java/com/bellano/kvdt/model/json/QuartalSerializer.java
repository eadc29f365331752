/*
 * Writes a Quartal as the JSON string of year, hyphen and quarter, which is the form
 * QuartalDeserializer reads back.
 */
package com.bellano.kvdt.model.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.bellano.kvdt.model.Quartal;

import java.io.IOException;

public class QuartalSerializer extends StdSerializer<Quartal> {

	public QuartalSerializer() {
		this(null);
	}

	public QuartalSerializer(Class<Quartal> t) {
		super(t);
	}

	@Override
	public void serialize(Quartal value, JsonGenerator gen, SerializerProvider provider) throws IOException, JsonProcessingException {
		// Year 2023 and quarter 2 give "2023-2"; %4d pads years below 1000 with spaces, not zeros.
		gen.writeString(String.format("%4d-%d", value.getJahr(), value.getQuartal()));
	}
	
}
