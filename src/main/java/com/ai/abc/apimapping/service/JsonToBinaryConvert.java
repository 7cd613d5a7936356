/*
 * Serializes a JSON document into one string of binary digits or hex digits, laid out by a
 * BinarySpec: an optional head, then each segment in sorted order, then an optional tail. Each
 * input field is read as an object whose "value" string is converted by parseSegment and then
 * sized by padValue. parseSegment uses a custom Java or script parser, or else an optional math
 * expression followed by jsonStringToBinaryString. Segments made of bit segments are assembled bit
 * by bit and may be turned into hex before padding. When the spec uses key names, each segment is
 * preceded by its key and a hex size tag.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.model.binary.BinaryType;
import com.ai.abc.apimapping.model.binary.BinaryValue;
import com.ai.abc.apimapping.model.binary.BitSegment;
import com.ai.abc.apimapping.model.binary.MathExpression;
import com.ai.abc.apimapping.model.binary.ValueDataType;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.util.BinaryUtil;
import com.ai.abc.util.ExeCustomParseUtil;
import com.ai.abc.util.MathExpressionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JsonToBinaryConvert {
  @Autowired
  private IAiMetaDataService aiMetaDataService;

  /**
   * Resolves the named metadata object, which must be a BinarySpec or the cast fails, and hands it
   * to the spec-based overload.
   */
  public String toBinary(String binaryMetaDataSpecName, String jsonString) throws Exception {
    BinarySpec binarySpec =
        (BinarySpec) this.aiMetaDataService.getMetaDataObject(binaryMetaDataSpecName);
    return toBinary(binarySpec, jsonString);
  }

  public String toBinary(BinarySpec binarySpec, String jsonString) throws Exception {
    StringBuilder retBuff = new StringBuilder();
    String head = binarySpec.getHead();
    // With no literal head, the configured headLength is filled by zero-padding an empty string; a
    // length of zero or less leaves the output without a head.
    if ((null == head) || (head.isEmpty())) {
      int configHeadLength = binarySpec.getHeadLength();
      if (configHeadLength > 0) {
        head = BinaryUtil.leftPadWithZero("", configHeadLength);
      }
    }

    if ((null != head) && (!head.isEmpty())) {
      int headLength = head.length();
      // Head, key name and tail are configured as hex text, so a Binary spec expands each hex
      // digit into four bits; for example head "7E" becomes eight bits.
      if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
        head = BinaryUtil.hexToBinary(head, headLength * 4);
      }
      retBuff.append(head);
    }

    JSONObject inputJson = new JSONObject(jsonString);
    List<BinarySegment> segments = binarySpec.getSegments();

    if ((null != segments) && (segments.size() > 0)) {
      // The sort is in place, so the spec's own segment list is reordered by the segments' natural
      // order.
      Collections.sort(segments);
      for (BinarySegment segment : segments) {
        String segmentValue = "";
        List<BitSegment> bitSegments = segment.getBitSegments();

        if ((null != bitSegments) && (bitSegments.size() > 0)) {
          Collections.sort(bitSegments);

          List<String> bitValueList = new ArrayList<String>();

          for (BitSegment bitSegment : bitSegments) {
            String fieldName = bitSegment.getFieldName();
            // A bit field missing from the input is left out, and the remaining bit values close
            // up rather than leaving a gap.
            if (!inputJson.has(fieldName)) {
              continue;
            }
            String value = ((JSONObject) inputJson.get(fieldName)).getString("value");
            // Bit values are always parsed as binary whatever the spec type, then left-padded with
            // zeros to the bit segment's size, so size counts bits here; longer values are kept
            // whole.
            String bitSerialValue = parseSegment(BinaryType.Binary, bitSegment, value);
            if (bitSerialValue.length() < bitSegment.getSize()) {
              bitSerialValue = BinaryUtil.leftPadWithZero(bitSerialValue, bitSegment.getSize());
            }
            bitValueList.add(bitSerialValue);
          }

          // If none of the segment's bit fields are present, the whole segment is dropped,
          // including its key name and size tag.
          if (bitValueList.isEmpty()) {
            continue;
          }
          // bit segments are concatenated in reverse order
          String bitValueString = "";
          // The last sorted bit segment ends up leftmost; for example values "01" then "110" give
          // "11001".
          for (int i = bitValueList.size() - 1; i >= 0; i--) {
            bitValueString = bitValueString + bitValueList.get(i);
          }

          // Only a Binary-typed segment in a Hex spec is converted to hex here; otherwise the bit
          // string goes to padValue unchanged.
          if ((segment.getValueDataType().equals(ValueDataType.Binary)) &&
              (binarySpec.getBinaryType().equals(BinaryType.Hex))) {
            bitValueString = BinaryUtil.binaryToHex(bitValueString);
          }

          segmentValue = padValue(binarySpec.getBinaryType(), segment, bitValueString);
        } else {
          // A plain segment whose field is absent is omitted entirely, with no key name or size
          // tag written.
          if (!inputJson.has(segment.getFieldName())) {
            continue;
          }
          String value = ((JSONObject) inputJson.get(segment.getFieldName())).getString("value");
          segmentValue = parseSegment(binarySpec.getBinaryType(), segment, value);
          segmentValue = padValue(binarySpec.getBinaryType(), segment, segmentValue);
        }

        if (binarySpec.isUseKeyName()) {
          String keyName = segment.getKeyName();

          int keyNameLength = binarySpec.getKeyNameLength();
          // keyNameLength is counted in hex digits, so a Binary spec needs four bits per digit.
          if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
            keyNameLength *= 4;
            keyName = BinaryUtil.hexToBinary(keyName, keyNameLength);
          }

          if ((null != keyName) && (!keyName.trim().isEmpty())) {
            retBuff.append(keyName);
          }

          // The tag states the segment's configured size in hex, not the length of segmentValue;
          // size 10 with a tag length of 2 gives "0a", and a Binary spec widens the tag to four
          // bits per digit.
          int lengthOfSegSizeTag = binarySpec.getLengthOfSegSizeTag();
          if (lengthOfSegSizeTag > 0) {
            int segmentLength = segment.getSize();

            if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
              lengthOfSegSizeTag *= 4;
              String strLengthOfSegSizeTag =
                  BinaryUtil.hexToBinary(Integer.toHexString(segmentLength), lengthOfSegSizeTag);

              retBuff.append(strLengthOfSegSizeTag);
            } else {
              retBuff.append(
                  BinaryUtil.leftPadWithZero(Integer.toHexString(segmentLength), lengthOfSegSizeTag));
            }
          }
        }

        retBuff.append(segmentValue);
      }
    }
    // Unlike the head, the tail has no configured-length fallback.
    String tail = binarySpec.getTail();

    if ((null != tail) && (!tail.isEmpty())) {
      int tailLength = tail.length();
      if (binarySpec.getBinaryType().equals(BinaryType.Binary)) {
        tail = BinaryUtil.hexToBinary(tail, tailLength * 4);
      }
      retBuff.append(tail);
    }

    return retBuff.toString();
  }

  /**
   * A custom parser takes precedence: JAVA runs the named class, any other language runs the
   * script content. If the chosen parser has no class name or script, the default conversion is
   * used instead. The result is returned unpadded; callers pad it.
   */
  private String parseSegment(BinaryType binaryType, BinaryValue segment, String value)
      throws Exception {
    BinaryValue.CustomParseLanguage customParseLanguage = segment.getCustomParseLanguage();
    String retValue = null;
    boolean customParsed = false;
    if (null != customParseLanguage) {
      if (customParseLanguage.equals(BinaryValue.CustomParseLanguage.JAVA)) {
        String className = segment.getCustomParseToBinaryClassName();
        if ((null != className) && (!className.isEmpty())) {
          retValue = ExeCustomParseUtil.exeJavaCustomParseToBinary(className, segment, value);
          customParsed = true;
        }
      } else {
        String jsContent = segment.getCustomParseToBinaryJSContent();
        if ((null != jsContent) && (!jsContent.isEmpty())) {
          retValue = ExeCustomParseUtil.exeJavaScriptCustomParseToBinary(jsContent, segment, value);
          customParsed = true;
        }
      }
    }
    if (!customParsed) {
      MathExpression toBinaryMathExpression = segment.getToBinaryMathExpression();
      if (null != toBinaryMathExpression) {
        Map<String, String> parameters = new HashMap<String, String>();
        // The expression receives the input under the literal placeholder "${value}", and its
        // result replaces the value before type conversion.
        parameters.put("${value}", value);
        value = MathExpressionUtil.exeMathExpression(toBinaryMathExpression, parameters);
      }
      retValue = jsonStringToBinaryString(binaryType, segment.getValueDataType(), value);
    }
    return retValue;
  }

  /**
   * Segment size is in bytes, that is eight binary digits or two hex digits each, so size 4 pads
   * to 32 bits or 8 hex characters. Pad styles other than LEFT and RIGHT return the value
   * untouched, and this method never shortens a longer value.
   */
  private String padValue(BinaryType binaryType, BinaryValue segment, String value) {
    int length = segment.getSize();
    if (binaryType.equals(BinaryType.Binary)) {
      length *= 8;
    } else {
      length *= 2;
    }
    BinaryValue.PadStyle padStyle = segment.getPadStyle();
    if (padStyle.equals(BinaryValue.PadStyle.LEFT)) {
      value = BinaryUtil.leftPadWith(value, segment.getPadSymbol(), length);
    } else if (padStyle.equals(BinaryValue.PadStyle.RIGHT)) {
      value = BinaryUtil.rightPadWith(value, segment.getPadSymbol(), length);
    }
    return value;
  }

  /**
   * Converts the input text into digits of the spec's type according to the declared value type.
   * Hex input drops its first two characters, so "0x1F" becomes "1F", i.e. 31, giving "11111" or
   * "1f". Decimal input is parsed as a long, so "255" gives "ff" or "11111111". In a Hex spec an
   * unlisted value type yields null; in a Binary spec any type other than Decimal, Ascii or Float
   * is passed through unchanged.
   */
  private String jsonStringToBinaryString(BinaryType specBinaryType, ValueDataType valueDataType,
      String jsonStringValue) throws Exception {
    String retValue = null;

    if (valueDataType.equals(ValueDataType.Hex)) {
      String newValue = StringUtils.substring(jsonStringValue, 2, jsonStringValue.length());
      long longValue = Long.parseLong(newValue, 16);
      retValue = specBinaryType.equals(BinaryType.Binary) ? Long.toBinaryString(longValue)
          : Long.toHexString(longValue);
    } else if (specBinaryType.equals(BinaryType.Hex)) {
      if (valueDataType.equals(ValueDataType.Decimal)) {
        retValue = Long.toHexString(Long.parseLong(jsonStringValue));
      } else if (valueDataType.equals(ValueDataType.Ascii)) {
        retValue = BinaryUtil.asciiToHex(jsonStringValue);
      } else if (valueDataType.equals(ValueDataType.Float)) {
        retValue = BinaryUtil.floatToHex(jsonStringValue);
      } else if (valueDataType.equals(ValueDataType.Binary)) {
        retValue = BinaryUtil.binaryToHex(jsonStringValue);
      }
    } else if (specBinaryType.equals(BinaryType.Binary)) {
      if (valueDataType.equals(ValueDataType.Decimal)) {
        retValue = Long.toBinaryString(Long.parseLong(jsonStringValue));
      } else if (valueDataType.equals(ValueDataType.Ascii)) {
        retValue = BinaryUtil.asciiToBinary(jsonStringValue);
      } else if (valueDataType.equals(ValueDataType.Float)) {
        retValue = BinaryUtil.floatToBinary(jsonStringValue);
      } else {
        retValue = jsonStringValue;
      }
    }
    return retValue;
  }
}
