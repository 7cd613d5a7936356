package com.ai.abc.apimapping.model.binary;

import java.util.List;

/**
 * @description a segment of a @BinarySpec: one value, or the bit segments that fill it
 */
public class BinarySegment extends BinaryValue {

    private String keyName;

    private List<BitSegment> bitSegments;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public List<BitSegment> getBitSegments() {
        return bitSegments;
    }

    public void setBitSegments(List<BitSegment> bitSegments) {
        this.bitSegments = bitSegments;
    }
}
