package com.ai.abc.apimapping.model.binary;

/**
 * @description the form of the whole message: a bit string or a hex string
 */
public enum BinaryType {
    Binary, Hex
}
