/*
 * Wraps one type spec, parsed from the spec string once in the constructor by JsonTypeSpecParser,
 * and hands each parse call to it. parseObject and parseList check the spec's kind first, so
 * calling the one that doesn't match the spec throws JsonToPojoParserException.
 */
package com.ixbenia.util.json;

import java.util.List;

/**
 * 
 * Parses json into Java objects according to a type spec.
 *
 */
public class JsonToPojoParser {
    private JsonTypeSpec spec;
    
    public JsonToPojoParser(String spec) {
        this.spec = new JsonTypeSpecParser().parse(spec);
    }

    /**
     * Returns whatever the spec produces, without checking whether it is an object or a list.
     */
    public Object parse(String json) {
        return spec.parse(json);
    }
    
    public Object parseObject(String json) {
        if(!(spec instanceof JsonTypeSpecObject)) {
            throw new JsonToPojoParserException("parseObject called, but spec provided to constructor defines a list.");
        }
        return ((JsonTypeSpecObject)spec).parse(json);
    }
    
    public List parseList(String json) {
        if(!(spec instanceof JsonTypeSpecList)) {
            throw new JsonToPojoParserException("parseList called, but spec provided to constructor defines an object, not a list of objects.");
        }

        return ((JsonTypeSpecList)spec).parse(json);
    }

    public class JsonToPojoParserException extends ParserException {
        public JsonToPojoParserException(String msg) {
            super("JsonToPojoParserException: " + msg);
        }
    }
}
