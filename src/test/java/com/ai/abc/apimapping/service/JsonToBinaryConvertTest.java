/*
 * Checks that JsonToBinaryConvert writes one JSON message both as a hex string and as a bit
 * string, and that a spec stored in the metadata service is found by its id. Each JSON field holds
 * an object with a value read by the segment of that field name. The expected strings show
 * segments written in index order rather than list order, each as key name, size tag and padded
 * value, between head and tail.
 */
package com.ai.abc.apimapping.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.BitSegment;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.service.IAiMetaDataService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class JsonToBinaryConvertTest {

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.abc");

    @Test
    void toBinaryWritesHexAndBitStringMessages() throws Exception {
        JsonToBinaryConvert convert = context.getBean(JsonToBinaryConvert.class);
        String json = "{'temp':{'value':'26'},'name':{'value':'AB'},'ratio':{'value':'2.5'},"
                + "'code':{'value':'0x8000001A'},'tag':{'value':'c1'},'flagA':{'value':'5'},'flagB':{'value':'3'},'level':{'value':'5'},"
                + "'count':{'value':'6'}}";

        // Ascii "AB" is 4142 and is padded on the right to the 4-byte size, giving 41420000.
        BinarySegment name = segment(1, "name", "01", 4, ValueDataType.Ascii);
        name.setPadStyle(BinaryValue.PadStyle.RIGHT);
        // The expected 1cff is the custom Java parse output 1c, padded on the right with f to 2
        // bytes.
        BinarySegment tag = segment(5, "tag", "05", 2, ValueDataType.Ascii);
        tag.setPadStyle(BinaryValue.PadStyle.RIGHT);
        tag.setPadSymbol("f");
        tag.setCustomParseLanguage(BinaryValue.CustomParseLanguage.JAVA);
        tag.setCustomParseToBinaryClassName("com.ai.abc.util.ReverseParse");
        // The segments are passed out of index order; the message puts them 01 to 05 by index.
        BinarySpec hex = spec(BinaryType.Hex, "AA", "55", segment(4, "code", "04", 4, ValueDataType.Hex), tag,
                segment(2, "temp", "02", 2, ValueDataType.Decimal), segment(3, "ratio", "03", 4, ValueDataType.Float),
                name);
        // A size tag of 2 hex digits holds each segment size in bytes, such as 04 before the
        // four-byte name.
        hex.setLengthOfSegSizeTag(2);
        // key name, size tag, value
        String hexMessage = "AA" + "01" + "04" + "41420000" + "02" + "02" + "001a" + "03" + "04" + "40200000"
                + "04" + "04" + "8000001a" + "05" + "02" + "1cff" + "55";
        // temp 26 is 001a in two bytes, ratio 2.5 is the IEEE 754 single 40200000, and code
        // 0x8000001A is written in lowercase hex digits.
        assertEquals(hexMessage, convert.toBinary(hex, json));

        // flags has no field of its own; its byte is filled by its bit segments, flagB 3 in 5 bits
        // as 00011 and flagA 5 in 3 bits as 101.
        BinarySegment flags = segment(1, null, "1", 1, ValueDataType.Binary);
        flags.setBitSegments(new ArrayList<BitSegment>(List.of(bits(1, "flagB", 5), bits(0, "flagA", 3))));
        BinarySegment level = segment(2, "level", "2", 1, ValueDataType.Decimal);
        MathExpression timesTen = new MathExpression();
        timesTen.setExpression("${value} * 10");
        // The expression turns level 5 into 50, written in one byte as 00110010.
        level.setToBinaryMathExpression(timesTen);
        BinarySegment count = segment(3, "count", "3", 1, ValueDataType.Decimal);
        count.setCustomParseLanguage(BinaryValue.CustomParseLanguage.JAVASCRIPT);
        // The script doubles count 6 to 12 and returns it in base 2, 1100, which is padded left to
        // 00001100.
        count.setCustomParseToBinaryJSContent("function parse(definition, value) { return (value * 2).toString(2); }");
        // In Binary form the head A and tail F become the 4-bit groups 1010 and 1111, a key name
        // of length 1 takes 4 bits and the size tag of 2 takes 8 bits.
        BinarySpec binary = spec(BinaryType.Binary, "A", "F", count, level, flags,
                segment(4, "code", "4", 10, ValueDataType.Hex));
        binary.setKeyNameLength(1);
        binary.setLengthOfSegSizeTag(2);
        // bit segments are written in reverse index order
        String binaryMessage = "1010" + "0001" + "00000001" + "00011" + "101" + "0010" + "00000001" + "00110010"
                + "0011" + "00000001" + "00001100" + "0100" + "00001010" + "0".repeat(48)
                + "10000000000000000000000000011010" + "1111";
        // code has size 10, so its 32-bit value is preceded by 48 zero bits to fill 80 bits.
        assertEquals(binaryMessage, convert.toBinary(binary, json));

        // Stored under the id Meter, the spec gives the same message when toBinary is called with
        // that id.
        context.getBean(IAiMetaDataService.class).saveMetaData("Meter", "iot", "meter", binary);
        assertEquals(binaryMessage, convert.toBinary("Meter", json));
    }

    /**
     * Turns key names on for every spec and wraps the segments in a mutable ArrayList.
     */
    private static BinarySpec spec(BinaryType binaryType, String head, String tail, BinarySegment... segments) {
        BinarySpec spec = new BinarySpec();
        spec.setBinaryType(binaryType);
        spec.setHead(head);
        spec.setTail(tail);
        spec.setUseKeyName(true);
        spec.setSegments(new ArrayList<BinarySegment>(List.of(segments)));
        return spec;
    }

    /**
     * Every segment starts left padded with 0; the callers override that for the right-padded
     * ones.
     */
    private static BinarySegment segment(int index, String fieldName, String keyName, int size,
            ValueDataType valueDataType) {
        BinarySegment segment = new BinarySegment();
        value(segment, index, fieldName, size, valueDataType);
        segment.setKeyName(keyName);
        segment.setPadStyle(BinaryValue.PadStyle.LEFT);
        segment.setPadSymbol("0");
        return segment;
    }

    /**
     * Bit segments are always Decimal values.
     */
    private static BitSegment bits(int index, String fieldName, int size) {
        return value(new BitSegment(), index, fieldName, size, ValueDataType.Decimal);
    }

    private static <T extends BinaryValue> T value(T value, int index, String fieldName, int size,
            ValueDataType valueDataType) {
        value.setIndex(index);
        value.setFieldName(fieldName);
        value.setSize(size);
        value.setValueDataType(valueDataType);
        return value;
    }
}
