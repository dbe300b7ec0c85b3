/*
 * Unchecked base for spec and token parsing failures, prefixing every message with one fixed tag.
 */
package com.ixbenia.util.json;

public class ParserException extends RuntimeException {
	public ParserException(String msg) {
		super("JsonToPojoParser: " + msg);
	}
	public ParserException(String msg, Throwable t) {
		super("JsonToPojoParser: " + msg, t);
	}
    public ParserException(Throwable t) {
        this("", t);
    }
}
