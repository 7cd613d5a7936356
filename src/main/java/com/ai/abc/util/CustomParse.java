/*
 * Contract for a custom parser that turns a string value, described by its BinaryValue definition,
 * into a JSONObject.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.BinaryValue;

import org.json.JSONObject;

public interface CustomParse {
	JSONObject parse(BinaryValue definition, String value);
}
