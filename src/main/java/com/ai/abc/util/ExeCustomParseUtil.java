/*
 * Runs user-supplied conversion logic, given either as a Java class name or as JavaScript source
 * text. The Java paths load the class and require it to implement CustomParse or
 * CustomParseToBinary directly. They then create an instance through its no-argument constructor
 * and invoke the interface method reflectively. The script paths evaluate the source in a fresh
 * engine and call its parse function. Each call builds its own instance or engine, so no state
 * carries between calls.
 */
package com.ai.abc.util;

import com.ai.abc.apimapping.ParseClassNotImplInterfaceException;
import com.ai.abc.apimapping.model.binary.BinaryValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExeCustomParseUtil {
	private static final Logger log = LoggerFactory.getLogger(ExeCustomParseUtil.class);
	private static String logInstanceName = "log";

	/**
	 * Only interfaces the class itself declares are checked, so a class that inherits CustomParse
	 * from a superclass is rejected with ParseClassNotImplInterfaceException. Exceptions thrown
	 * inside parse reach the caller wrapped in InvocationTargetException.
	 */
	public static JSONObject exeJavaCustomParse(String className, BinaryValue definition,
			String value) throws Exception {

		Class<?> parseClass = Class.forName(className);
		
		Class[] interfaces = parseClass.getInterfaces();
		
		boolean isImpl = false;
		for(Class anInterface:interfaces){
			if(anInterface.equals(CustomParse.class)){
				isImpl = true;
				break;
			}
		}
		if(!isImpl) throw new ParseClassNotImplInterfaceException();
		
		// A class with no no-argument constructor fails here with NoSuchMethodException.
		Constructor constructor = parseClass.getDeclaredConstructor();
		
		Object object = constructor.newInstance();
		
		String methodName = "parse";
		Class[] argsClass = new Class[2];
		argsClass[0] = BinaryValue.class;
		argsClass[1] = String.class;
		
		Object[] args = new Object[2];
		args[0] = definition;
		args[1] = value;
		
		Method method = parseClass.getMethod(methodName, argsClass);
		
		return (JSONObject)method.invoke(object, args);
		
	}
	
	/**
	 * Same steps as exeJavaCustomParse, except that the class must implement CustomParseToBinary
	 * and parseToBinary is invoked.
	 */
	public static String exeJavaCustomParseToBinary(String className, BinaryValue definition,
			String value) throws Exception {

		Class<?> parseClass = Class.forName(className);
		
		Class[] interfaces = parseClass.getInterfaces();
		
		boolean isImpl = false;
		for(Class anInterface:interfaces){
			if(anInterface.equals(CustomParseToBinary.class)){
				isImpl = true;
				break;
			}
		}
		if(!isImpl) throw new ParseClassNotImplInterfaceException();
		
		Constructor constructor = parseClass.getDeclaredConstructor();
		
		Object object = constructor.newInstance();
		
		String methodName = "parseToBinary";
		Class[] argsClass = new Class[2];
		argsClass[0] = BinaryValue.class;
		argsClass[1] = String.class;
		
		Object[] args = new Object[2];
		args[0] = definition;
		args[1] = value;
		
		Method method = parseClass.getMethod(methodName, argsClass);
		
		return (String)method.invoke(object, args);
		
	}
	
	/**
	 * The script must define a global function parse that returns JSON text, which is parsed into
	 * the result. Errors are logged and rethrown unchanged.
	 */
	public static JSONObject exeJavaScriptCustomParse(String jsContent, BinaryValue definition,
			String value) throws Exception {
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");
		try {
			engine.eval(jsContent);
			Invocable invoke = (Invocable) engine;
			Object[] args = new Object[2];
			args[0] = definition;
			args[1] = value;
			
			return new JSONObject((String)(invoke.invokeFunction("parse", args)));
		} catch (Exception e) {
			log.error("Execute Javascript Exception",e);
			throw e;
		}
	}
	
	/**
	 * Calls the script's global function named parse, which must return a String; that String is
	 * passed back as it is.
	 */
	public static String exeJavaScriptCustomParseToBinary(String jsContent, BinaryValue definition,
			String value)  throws Exception {
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine engine = mgr.getEngineByName("JavaScript");
		try {
			engine.eval(jsContent);
			Invocable invoke = (Invocable) engine;
			Object[] args = new Object[2];
			args[0] = definition;
			args[1] = value;
			
			return (String)(invoke.invokeFunction("parse", args));
		} catch (Exception e) {
			log.error("Execute Javascript Exception",e);
			throw e;
		}
	}

}
