/*
 * Describes one value of a binary message: its index, field name, size, data type, padding, custom
 * parse settings and math expression, all held as plain state with getters and setters. Values
 * order by index alone through compareTo, so sorting a list of them, or of the BinarySegment
 * subclass, puts them in ascending index order. Any field left unset is null, or zero for index
 * and size.
 */
package com.ai.abc.apimapping.model.binary;

/**
 * @description a value of a binary message, ordered in the message by its index
 */
public class BinaryValue implements Comparable<BinaryValue> {

    /**
     * Only the enum is declared here; nothing in this class reads the chosen language or links it
     * to the class name or JS content fields.
     */
    public enum CustomParseLanguage {
        JAVA, JAVASCRIPT
    }

    public enum PadStyle {
        LEFT, RIGHT
    }

    /**
     * This is the only field that compareTo reads. Nothing checks that indices are unique, and
     * gaps between them are allowed.
     */
    private int index;

    private String fieldName;

    // size in bytes, in bits for a @BitSegment
    private int size;

    private ValueDataType valueDataType;

    private PadStyle padStyle;

    private String padSymbol;

    private CustomParseLanguage customParseLanguage;

    private String customParseToBinaryClassName;

    private String customParseToBinaryJSContent;

    private MathExpression toBinaryMathExpression;

    /**
     * Integer.compare avoids the overflow that subtracting indices could cause. For example, index
     * 2 against 5 gives a negative result, so 2 sorts first. Equal indices compare as 0, so a
     * stable sort such as List.sort keeps their list order.
     */
    @Override
    public int compareTo(BinaryValue other) {
        return Integer.compare(index, other.index);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getSize() {
        return size;
    }

    /**
     * No range check is made, so zero or negative sizes are stored as given.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public ValueDataType getValueDataType() {
        return valueDataType;
    }

    public void setValueDataType(ValueDataType valueDataType) {
        this.valueDataType = valueDataType;
    }

    public PadStyle getPadStyle() {
        return padStyle;
    }

    public void setPadStyle(PadStyle padStyle) {
        this.padStyle = padStyle;
    }

    public String getPadSymbol() {
        return padSymbol;
    }

    /**
     * A plain string with no length check, so the value stored may be empty or longer than one
     * character.
     */
    public void setPadSymbol(String padSymbol) {
        this.padSymbol = padSymbol;
    }

    public CustomParseLanguage getCustomParseLanguage() {
        return customParseLanguage;
    }

    public void setCustomParseLanguage(CustomParseLanguage customParseLanguage) {
        this.customParseLanguage = customParseLanguage;
    }

    public String getCustomParseToBinaryClassName() {
        return customParseToBinaryClassName;
    }

    public void setCustomParseToBinaryClassName(String customParseToBinaryClassName) {
        this.customParseToBinaryClassName = customParseToBinaryClassName;
    }

    public String getCustomParseToBinaryJSContent() {
        return customParseToBinaryJSContent;
    }

    public void setCustomParseToBinaryJSContent(String customParseToBinaryJSContent) {
        this.customParseToBinaryJSContent = customParseToBinaryJSContent;
    }

    public MathExpression getToBinaryMathExpression() {
        return toBinaryMathExpression;
    }

    public void setToBinaryMathExpression(MathExpression toBinaryMathExpression) {
        this.toBinaryMathExpression = toBinaryMathExpression;
    }
}
