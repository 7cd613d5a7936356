package com.ai.abc.metadata.exception;

/**
 * @description no metadata definition is stored under the id
 */
public class MetaDataDefinitionNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetaDataDefinitionNotFoundException(String id) {
        super("Metadata definition not found: " + id);
    }
}
