package com.ai.abc.metadata.exception;

/**
 * @description a metadata definition is already stored under the id
 */
public class MetaDataDefinitionAlreadyExistException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetaDataDefinitionAlreadyExistException(String id) {
        super("Metadata definition already exists: " + id);
    }
}
