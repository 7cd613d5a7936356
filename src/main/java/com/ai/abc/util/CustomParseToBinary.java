/*
 * Contract for a custom converter, run through ExeCustomParseUtil, that maps a value and its
 * BinaryValue definition to a string.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.BinaryValue;

public interface CustomParseToBinary {
	String parseToBinary(BinaryValue definition, String value);
}
