/*
 * Walks tokenizer output one token at a time, keeping the latest token as current so parsers can
 * look back at it and logging every token read into a trail for error messages. next fails at end
 * of input while nextOptional returns null. Both consume variants advance before comparing, so a
 * mismatched token is still used up.
 */
package com.ixbenia.util.json;

import java.util.Iterator;
import java.util.List;

public class TokenIterator {

	private StringBuffer trail;
	private Iterator<String> iterator;
    private String current;
	
	public TokenIterator(List<String> tokens) {
		iterator = tokens.iterator();
		trail = new StringBuffer();
	}
	
	public boolean hasNext() {
		return iterator.hasNext();
	}
    
    protected String getCurrent() {
        return current;
    }
	
	protected String next() {
		String token = nextOptional();
		if (token == null) {
			throw new TokenIteratorException("unexpected end of input string: " + trail.toString());
		}
		return token;
	}
	protected String nextOptional() {
		String token = (hasNext()) ? iterator.next() : null;
		Trace.out("nextOptional: " + ((token == null) ? "null" : token));
        // At end of input current becomes null.
        current = token;
		// A null token is appended as the text "null".
		trail.append(token).append(" ");
		return token;
	}
    public boolean consumeOptional(String expected) {
    	String token = nextOptional();
    	return (token != null && token.equals(expected));
    }
	public void consume(String expected) {
		if (! consumeOptional(expected)) {
			throw new TokenIteratorException("expected token not found: " + expected + " after " + trail.toString());
		}
	}
	
	// access
	public String getTrail() {
		return trail.toString();
	}
	
	
	public class TokenIteratorException extends ParserException {
		public TokenIteratorException(String msg) {
			super(msg);
		}
	}
}
