/*
 * Reads server JSON into typed objects with one shared Jackson mapper. Parse or mapping errors are
 * logged and returned as null, so callers must check for null.
 */
package cn.calbefen.common.util;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;

public class JsonUtil {
	private static final ObjectMapper mapper = new ObjectMapper();

	/** Reads json into the type given; text that doesn't read gives null. */
	public static <T> T Json2Object(String json, TypeReference<T> type) {
		try {
			return mapper.readValue(json, type);
		} catch (IOException e) {
			Logger.debug("cannot read json: " + e.getMessage());
			return null;
		}
	}
}
