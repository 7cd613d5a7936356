package com.ai.abc.util;

import com.ai.abc.apimapping.model.binary.LogicalExpression;
import com.ai.abc.apimapping.model.binary.MathExpression;

import java.text.DecimalFormat;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.springframework.util.StringUtils;

public class MathExpressionUtil {
	
	public static String exeMathExpression(MathExpression mathExpression,Map<String,String> values) throws ScriptException{
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");
		String expression = mathExpression.getExpression();
		Bindings bindings = engine.createBindings();
		int paramIndex = 0;
		for(String paramName : values.keySet()){
			String paramValue = (String)values.get(paramName);
			if (null == paramValue) {
				continue;
			}
			String varName = "__param" + (paramIndex++);
			bindings.put(varName, toScriptValue(paramValue));
			expression = StringUtils.replace(expression, paramName, varName);
		}
		Object result = engine.eval(expression, bindings);
		LogicalExpression logicalExpression = mathExpression.getLogicalExpression();
		if(null != logicalExpression){
			if((Boolean)result)
				return logicalExpression.getTrueValue();
			else
				return logicalExpression.getFalseValue();
		}
		if (result instanceof Double) {
			Double dblValue = (Double) result;
			String precisionString = "";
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
