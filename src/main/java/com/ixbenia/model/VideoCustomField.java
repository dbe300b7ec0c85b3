/*
 * One name-value pair that Video.setCustomFields copies into its custom field map.
 */
package com.ixbenia.model;

public class VideoCustomField {

    private String name;

    public String getName()
    {
        return name;
    }

    private String value;

    public String getValue()
    {
        return value;
    }

}
