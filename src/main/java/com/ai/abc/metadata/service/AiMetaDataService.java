/*
 * Keeps metadata objects in a ConcurrentHashMap keyed by id, so lookups, saves and deletes from
 * several threads need no extra locking.
 */
package com.ai.abc.metadata.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * @description keeps the metadata definitions in memory under their ids
 */
@Service
public class AiMetaDataService implements IAiMetaDataService {

    private final Map<String, Object> metaDataObjects = new ConcurrentHashMap<String, Object>();

    @Override
    public Object getMetaDataObject(String id) {
        // Returns null for an unknown id.
        return metaDataObjects.get(id);
    }

    @Override
    public void saveMetaData(String id, String category, String subject, Object metaData) {
        // Category and subject are not stored. Saving under an existing id replaces the old
        // object, and a null id or object throws NullPointerException.
        metaDataObjects.put(id, metaData);
    }

    @Override
    public void deleteMetaData(String id) {
        metaDataObjects.remove(id);
    }
}
