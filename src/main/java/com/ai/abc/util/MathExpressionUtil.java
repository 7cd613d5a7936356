/*
 * Evaluates a configured arithmetic or logical expression in a JavaScript engine after replacing
 * each parameter name in it with a bound placeholder variable. A logical result is mapped to the
 * expression's true or false text. A Double result is formatted to the configured number of
 * decimals, and any other result becomes its string form.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringUtils;

public class MathExpressionUtil {
	
	/**
	 * Entries with a null value are skipped, so their names stay in the expression as written.
	 * Each other value gets a placeholder named __param0, __param1 and so on, bound as a Long,
	 * Double or String by toScriptValue.
	 */
	public static String exeMathExpression(MathExpression mathExpression,Map<String,String> values) throws ScriptException{
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");
		String expression = mathExpression.getExpression();
		Bindings bindings = engine.createBindings();
		int paramIndex = 0;
		// the longer names first, so that a name inside another name is not taken for it
		Map<String, String> varNames = new TreeMap<String, String>(
				Comparator.comparingInt(String::length).reversed().thenComparing(Comparator.naturalOrder()));
		for(String paramName : values.keySet()){
			String paramValue = values.get(paramName);
			if (null == paramValue) {
				continue;
			}
			String varName = "__param" + (paramIndex++);
			bindings.put(varName, toScriptValue(paramValue));
			varNames.put(paramName, varName);
		}
		// one pass, so that no name is replaced inside a placeholder put in before it
		expression = StringUtils.replaceEach(expression, varNames.keySet().toArray(new String[0]),
				varNames.values().toArray(new String[0]));
		Object result = engine.eval(expression, bindings);
		LogicalExpression logicalExpression = mathExpression.getLogicalExpression();
		if(null != logicalExpression){
			// When a logical expression is set, the result must be a Boolean or this cast throws.
			if((Boolean)result)
				return logicalExpression.getTrueValue();
			else
				return logicalExpression.getFalseValue();
		}
		if (result instanceof Double) {
			Double dblValue = (Double) result;
			String precisionString = "";
			// Precision 2 pads an empty string to ##, giving the pattern #.##, so 3.14159 prints
			// as 3.14. Precision zero or less leaves the plain # pattern, which rounds to a whole
			// number.
			if (mathExpression.getPrecision()>0) {
				precisionString = BinaryUtil.leftPadWith(
						precisionString, "#",
						mathExpression.getPrecision());
				
			}
			precisionString = "#" + (precisionString.isEmpty() ? "" : ".") + precisionString;
			DecimalFormat df = new DecimalFormat(precisionString);
			
			return df.format(dblValue);
		}else{
			return String.valueOf(result); 
		}
	}

	/**
	 * Tries a whole number first, then a decimal, trimming spaces for both: 42 becomes Long 42 and
	 * " 2.5 " becomes 2.5. Text that is neither is kept as the original untrimmed string.
	 */
	private static Object toScriptValue(String value) {
		String trimmed = value.trim();
		try {
			return Long.valueOf(trimmed);
		} catch (NumberFormatException e) {
			// not an integer
		}
		try {
			return Double.valueOf(trimmed);
		} catch (NumberFormatException e) {
			return value;
		}
	}

}
