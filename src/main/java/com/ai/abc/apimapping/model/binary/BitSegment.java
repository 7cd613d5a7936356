package com.ai.abc.apimapping.model.binary;

/**
 * @description a value of some bits inside a @BinarySegment
 */
public class BitSegment extends BinaryValue {
}
