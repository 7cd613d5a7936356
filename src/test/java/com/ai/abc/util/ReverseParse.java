package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.BinaryValue;

import org.json.JSONObject;

/**
 * @description a custom parse class for the tests: it reverses the value
 */
public class ReverseParse implements CustomParse, CustomParseToBinary {

    /**
     * Puts the reversed value under the definition's field name: code "abc" gives {"code":"cba"}.
     */
    @Override
    public JSONObject parse(BinaryValue definition, String value) {
        return new JSONObject().put(definition.getFieldName(), parseToBinary(definition, value));
    }

    @Override
    public String parseToBinary(BinaryValue definition, String value) {
        return new StringBuilder(value).reverse().toString();
    }
}
