package com.ixbenia.util.json;

/**
 * A class that provides the ability to specify json to POJO object
 * mapping rules.
 *
 */
public interface JsonTypeSpec<Type> {
    public Type parse(String json);
    public Type toJavaObject(Object jsonObject);
}
