package com.ai.abc.apimapping.model.binary;

import java.util.List;

/**
 * @description how a json message is written as a binary or hex message
 */
public class BinarySpec {

    private String head;

    // a head of zeros of this length is written when no head is given
    private int headLength;

    private BinaryType binaryType;

    private List<BinarySegment> segments;

    // write the key name (and the size tag) of each segment before its value
    private boolean useKeyName;

    private int keyNameLength;

    private int lengthOfSegSizeTag;

    private String tail;

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getHeadLength() {
        return headLength;
    }

    public void setHeadLength(int headLength) {
        this.headLength = headLength;
    }

    public BinaryType getBinaryType() {
        return binaryType;
    }

    public void setBinaryType(BinaryType binaryType) {
        this.binaryType = binaryType;
    }

    public List<BinarySegment> getSegments() {
        return segments;
    }

    public void setSegments(List<BinarySegment> segments) {
        this.segments = segments;
    }

    public boolean isUseKeyName() {
        return useKeyName;
    }

    public void setUseKeyName(boolean useKeyName) {
        this.useKeyName = useKeyName;
    }

    public int getKeyNameLength() {
        return keyNameLength;
    }

    public void setKeyNameLength(int keyNameLength) {
        this.keyNameLength = keyNameLength;
    }

    public int getLengthOfSegSizeTag() {
        return lengthOfSegSizeTag;
    }

    public void setLengthOfSegSizeTag(int lengthOfSegSizeTag) {
        this.lengthOfSegSizeTag = lengthOfSegSizeTag;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }
}
