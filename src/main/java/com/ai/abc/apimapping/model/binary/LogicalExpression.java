package com.ai.abc.apimapping.model.binary;

/**
 * @description the values given for a true or a false @MathExpression
 */
public class LogicalExpression {

    private String trueValue;

    private String falseValue;

    public String getTrueValue() {
        return trueValue;
    }

    public void setTrueValue(String trueValue) {
        this.trueValue = trueValue;
    }

    public String getFalseValue() {
        return falseValue;
    }

    public void setFalseValue(String falseValue) {
        this.falseValue = falseValue;
    }
}
