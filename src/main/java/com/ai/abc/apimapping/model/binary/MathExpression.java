package com.ai.abc.apimapping.model.binary;

/**
 * @description an expression such as "${value} * 10" evaluated in the JavaScript engine
 */
public class MathExpression {

    private String expression;

    private LogicalExpression logicalExpression;

    // the count of decimal places of the result
    private int precision;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public LogicalExpression getLogicalExpression() {
        return logicalExpression;
    }

    public void setLogicalExpression(LogicalExpression logicalExpression) {
        this.logicalExpression = logicalExpression;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
