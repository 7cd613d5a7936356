package com.ai.abc.metadata.service;

/**
 * @description keeps the metadata definitions, such as the IAM mappings and the binary specs, under their ids
 */
public interface IAiMetaDataService {

    /**
     * @return the definition stored under the id, null if there is none
     */
    Object getMetaDataObject(String id);

    /**
     * @param category which service registers the definition
     * @param subject which service the definition is registered for
     */
    void saveMetaData(String id, String category, String subject, Object metaData);

    /**
     * Removes the definition under the id; loading that id afterwards gives null.
     */
    void deleteMetaData(String id);
}
