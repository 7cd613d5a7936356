/*
 * These tests pin the behaviour of three utility classes: running custom parsers written as Java
 * classes or JavaScript functions, evaluating math and logical expressions with placeholder
 * values, and converting between hex, binary, decimal, ASCII and float text. Each test builds its
 * inputs inline and asserts exact output strings.
 */
package com.ai.abc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ai.abc.apimapping.ParseClassNotImplInterfaceException;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void customParseRunsJavaClassesAndJavaScriptFunctions() throws Exception {
        BinaryValue definition = new BinaryValue();
        definition.setFieldName("code");
        // ReverseParse implements both parse interfaces, so each Java call returns the reversed
        // "cba"; parse wraps it in a JSON object under the field name "code".
        String parseClass = ReverseParse.class.getName();

        assertEquals("{\"code\":\"cba\"}", ExeCustomParseUtil.exeJavaCustomParse(parseClass, definition, "abc").toString());
        assertEquals("cba", ExeCustomParseUtil.exeJavaCustomParseToBinary(parseClass, definition, "abc"));
        // java.lang.String implements neither interface, so both Java entry points are expected to
        // throw.
        assertThrows(ParseClassNotImplInterfaceException.class,
                () -> ExeCustomParseUtil.exeJavaCustomParse("java.lang.String", definition, "abc"));
        assertThrows(ParseClassNotImplInterfaceException.class,
                () -> ExeCustomParseUtil.exeJavaCustomParseToBinary("java.lang.String", definition, "abc"));

        // The script keys its result by definition.fieldName; JavaScript coerces "3" * 2 to 6, so
        // the returned JSON string parses to {"code":6}.
        String toJson = "function parse(definition, value) { var json = {}; json[definition.fieldName] = value * 2;"
                + " return JSON.stringify(json); }";
        assertEquals(6, ExeCustomParseUtil.exeJavaScriptCustomParse(toJson, definition, "3").getInt("code"));
        String toBinary = "function parse(definition, value) { return (value * 2).toString(2); }";
        // The script doubles 3 to 6, whose base-2 text is "110".
        assertEquals("110", ExeCustomParseUtil.exeJavaScriptCustomParseToBinary(toBinary, definition, "3"));
    }

    @Test
    void mathExpressionsRoundToThePrecisionAndPickLogicalValues() throws Exception {
        assertEquals("50", MathExpressionUtil.exeMathExpression(expression("${value} * 10", 0), Map.of("${value}", "5")));
        // 10 / 3 = 3.333..., expected rounded to two places as "3.33"; at precision 0, 5 * 10
        // gives "50" with no decimal point.
        assertEquals("3.33", MathExpressionUtil.exeMathExpression(expression("${a} / ${b}", 2),
                Map.of("${a}", "10", "${b}", "3")));

        MathExpression high = expression("${value} > 10", 0);
        LogicalExpression logicalExpression = new LogicalExpression();
        logicalExpression.setTrueValue("HIGH");
        logicalExpression.setFalseValue("LOW");
        high.setLogicalExpression(logicalExpression);
        // With a logical expression set, the comparison picks trueValue or falseValue instead of
        // yielding a number.
        assertEquals("HIGH", MathExpressionUtil.exeMathExpression(high, Map.of("${value}", "20")));
        assertEquals("LOW", MathExpressionUtil.exeMathExpression(high, Map.of("${value}", "5")));

        // a name inside another name, and inside the placeholder of a name replaced before it
        Map<String, String> names = new LinkedHashMap<String, String>();
        names.put("a", "2");
        names.put("ab", "10");
        // Expected 10 - 2 = 8; a naive replacement of "a" first would turn "ab" into "2b".
        assertEquals("8", MathExpressionUtil.exeMathExpression(expression("ab - a", 0), names));
    }

    @Test
    void binaryUtilConvertsEachWayBetweenHexBinaryDecimalAsciiAndFloat() throws Exception {
        // 0x1A = 26 = 11010, left-padded to the requested 8 bits.
        assertEquals("00011010", BinaryUtil.hexToBinary("1A", 8));
        assertEquals("1a", BinaryUtil.binaryToHex(BinaryUtil.hexToBinary("1A")));
        assertEquals("26", BinaryUtil.hexToDecimal("1A"));
        assertEquals("26", BinaryUtil.binaryToDecimal("00011010"));
        assertEquals("00000101", BinaryUtil.toBitString(new byte[] {5}));
        assertEquals((byte) 5, BinaryUtil.bitStringToByte("00000101", 2));
        // The bits of byte -1 are "11111111"; reading them back must wrap to -1 rather than 255.
        assertEquals((byte) -1, BinaryUtil.bitStringToByte(BinaryUtil.toBitString(new byte[] {-1}), 2));
        assertEquals("05", BinaryUtil.binaryToHex("00000101"));

        assertEquals("4142", BinaryUtil.asciiToHex("AB"));
        assertEquals("AB", BinaryUtil.hexToAscii("4142"));
        assertEquals("ABCDEFGHI", BinaryUtil.binaryToAscii(BinaryUtil.asciiToBinary("ABCDEFGHI")));

        // 2.5 = 1.25 × 2^1: sign 0, biased exponent 128, fraction 01000..., giving 0x40200000.
        assertEquals("40200000", BinaryUtil.floatToHex("2.5"));
        assertEquals("-2.5", BinaryUtil.hexToFloat(BinaryUtil.floatToHex("-2.5")));
        // The binary form drops the leading sign zero, so it has 31 digits, not 32.
        assertEquals("1000000001000000000000000000000", BinaryUtil.floatToBinary("2.5"));
        assertEquals("2.5", BinaryUtil.binaryToFloat(BinaryUtil.floatToBinary("2.5")));
    }

    private static MathExpression expression(String text, int precision) {
        MathExpression expression = new MathExpression();
        expression.setExpression(text);
        expression.setPrecision(precision);
        return expression;
    }
}
