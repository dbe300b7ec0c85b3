/*
 * Builds a JsonTypeSpec tree from a spec string by recursive descent over tokens from
 * JsonTokenizer. A spec is a type name, optionally followed by a brace block of "name : spec"
 * entries separated by commas. A type matching List<X> produces a list spec for X, anything else
 * an object spec. parse(TokenIterator) leaves the iterator one token past the spec it read, which
 * parseSpecProperties relies on when checking for "," or "}".
 */
package com.ixbenia.util.json;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonTypeSpecParser {

    // access methods
    
    public JsonTypeSpec parse(String spec) {
    	return parse(new JsonTokenizer().tokenize(spec));
    }
    
    public JsonTypeSpecObject parseObject(String spec) {
    	// Throws ClassCastException when the spec's top type is List<...>.
    	return (JsonTypeSpecObject) parse(spec);
    }
    
    public JsonTypeSpecList parseList(String spec) {
    	return (JsonTypeSpecList) parse(spec);
    }
    
    /// implementation
    
    protected JsonTypeSpec parse(TokenIterator tokens) {
	    Trace.out("parse");
        
        String type = tokens.next();
    	Trace.out("type=" + type);

    	// Properties are read before the list test, so a brace block after List<X> is handed to
    	// the list spec.
    	Map properties = parseSpecProperties(tokens);

        // The greedy group takes everything between the outer brackets, e.g. "List<List<A>>"
        // passes "List<A>".
        Pattern regex = Pattern.compile("List<(.*)>");
        Matcher matcher = regex.matcher(type);
        
        return (matcher.matches()) ? createSpecList(matcher.group(1), properties) : createSpecObject(type, properties);
    }
    
    protected Map parseSpecProperties(TokenIterator tokens) {
	    Trace.out("parseSpecProperties");
	    
    	Map properties = new HashMap();
    	
    	// The token is consumed even when it is not "{", and it stays current for the caller; in
    	// "{ name : String , age : int }" the nested parse of String reads "," this way.
    	if (tokens.consumeOptional("{")) {
    		
    		do {
    			String property = tokens.next();
    			Trace.out("property = " + property);
    			tokens.consume(":");
    			properties.put(property, parse(tokens));
    		}
    		while (tokens.getCurrent().equals(","));
    		
    		if (! tokens.getCurrent().equals("}")) {
    			throw new JsonTypeSpecParserException("Expecting } to mark end of spec properties, found " + tokens.getCurrent());
    		}
    		// step past the } so the caller sees the separator that follows, as after a plain type
    		tokens.nextOptional();
    	}
		
		return properties;
    }
    
    protected JsonTypeSpecObject createSpecObject(String type, Map properties) {
    	return new JsonTypeSpecObject(type, properties);
    }
    
    protected JsonTypeSpecList createSpecList(String type, Map properties) {
    	return new JsonTypeSpecList(type, properties);
    }
    
    
    public class JsonTypeSpecParserException extends ParserException {
		public JsonTypeSpecParserException(String msg) {
			super(msg);
		}
	}
}
