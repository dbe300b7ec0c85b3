/*
 * Maps a JSON array string to a java.util.List by converting each element with one
 * JsonTypeSpecObject built from the same type and properties. parse builds an org.json JSONArray
 * and hands it to toJavaObject, which checks the value's type, walks the indices in order and
 * reads each element through getArrayItem. Failures surface as JsonTypeSpecListException, a
 * ParserException.
 */
package com.ixbenia.util.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * TypeSpec for an json array of json objects.
 *
 */
public class JsonTypeSpecList implements JsonTypeSpec<List> {
    private JsonTypeSpecObject specObject;

    public JsonTypeSpecList(String type, Map properties) {
        specObject = new JsonTypeSpecObject(type, properties);
    }

    public JsonTypeSpecObject getSpecObject() {
        return specObject;
    }

    @Override
    public List parse(String json) {
        try {
            // Malformed text fails here as a JSONException and is rethrown with the offending json
            // string in the message.
            return toJavaObject(new JSONArray(json));
        } catch (JSONException e) {
            throw new JsonTypeSpecListException("Couldn't create JSONArray from json string: " + json
                    + ", exception was " + e.toString());
        }
    }

    @Override
    public List toJavaObject(Object jsonValue) {
        if(! (jsonValue instanceof JSONArray)) {
            throw new JsonTypeSpecListException("toJavaObject() called with "
                            + jsonValue.getClass().getName()
                            + ", expecting JSONArray.");
        }
        JSONArray jsonArray = (JSONArray)jsonValue;
        // Elements keep array order, and an empty array yields an empty list; "[{...},{...}]"
        // gives two converted objects.
        List list = new ArrayList();
        int length = jsonArray.length();
        for(int i = 0; i < length; i++) {
            list.add(specObject.toJavaObject(getArrayItem(jsonArray, i)));
        }
        return list;
    }

    /**
     * Get the item at the given index, wrapping a JSONException inside a new
     * exception.
     */
    protected Object getArrayItem(JSONArray array, int i) {
        try {
            return array.get(i);
        } catch (JSONException e) {
            throw new JsonTypeSpecListException(e);
        }
    }

    /**
     * An inner class, so its message can name the element type from the enclosing spec.
     */
    public class JsonTypeSpecListException extends ParserException {
        public JsonTypeSpecListException(String msg) {
            super("JSONTypeSpecList (object type is "
                    + specObject.getType() + "): " + msg);
        }

        public JsonTypeSpecListException(Throwable t) {
            super(t);
        }
    }

}
