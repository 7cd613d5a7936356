package com.ai.abc.apimapping.model;

/**
 * @description a field mapping as configured by the developer in an @InOutApiMapping
 */
public class NormalFieldMapping extends InOutApiFieldMapping {
}
