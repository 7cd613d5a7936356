package com.ai.abc.apimapping;

/**
 * @description the custom parse class does not implement the parse interface it is called through
 */
public class ParseClassNotImplInterfaceException extends Exception {

    private static final long serialVersionUID = 1L;
}
