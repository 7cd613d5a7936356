package com.ai.abc.apimapping.model.binary;

/**
 * @description the type of a json value written into a binary message
 */
public enum ValueDataType {
    Hex, Decimal, Ascii, Float, Binary
}
