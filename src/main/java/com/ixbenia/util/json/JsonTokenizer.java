package com.ixbenia.util.json;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * example input, parsed into tokens...
 *
 * [{ "x" : 42 }] => [ { "x" : 42 } ]
 */
public class JsonTokenizer {
    public TokenIterator tokenize(String string) {
        List<String> tokens = new ArrayList<String>();
        for(int offset = 0 ;  offset < string.length() ; ) {
            while(offset < string.length() && Character.isWhitespace(string.charAt(offset))) {
                offset++; // skip whitespace
            }
            if(offset >= string.length()) break; // only trailing whitespace left
            String token = parseToken(string, offset);
            tokens.add(token);
            offset = offset + token.length();
        }
        return new TokenIterator(tokens);
    }
    
    /**
     *
     * @param string
     * @param offset the current token begins here
     * @return the token at the beginning of this string, ignoring leading whitespace
     */
    protected String parseToken(String string, int offset) {
        char c = string.charAt(offset);
        if(c == '"')
            return parseDoubleQuotedString(string, offset);
        else if(isTokenChar(c))
            return String.valueOf(c);                    
        else 
            return parseUntilWhitespaceOrDelimiter(string, offset);
    }

    /**
     * 
     * @param string
     * @param offset starting pointer in string at a non-whitespace
     */
    protected String parseUntilWhitespaceOrDelimiter(String string,
            int offset) {
        StringBuffer token = new StringBuffer();
        for(int i = offset ; i < string.length() &&
        ! isWhitespaceOrDelimiter(string.charAt(i)) ; i++) {
            token.append(string.charAt(i));
        }
        return token.toString();
    }
    
    protected boolean isWhitespaceOrDelimiter(char c) {
        
        return Character.isWhitespace(c) || isTokenChar(c);
    }

    /**
     * 
     * @param string containing a double quoted string starting with double quote
     * char at offset
     */
    protected String parseDoubleQuotedString(String string, int offset) {
        int endQuote = offset + 1;
        while(endQuote < string.length() && string.charAt(endQuote) != '\"') {
            endQuote += (string.charAt(endQuote) == '\\') ? 2 : 1; // an escaped char never ends it
        }
        if(endQuote >= string.length()) {
            throw new JsonTokenizerException("End of double quoted string " +
            		"never found before end of input: " + string.substring(offset));
        }
        return string.substring(offset, endQuote+1);
    }

    /**
     * @param c a character
     * @return whether the character is ',', '{', '}', '[', ']', ':'.
     */
    protected boolean isTokenChar(char c) {
        char[] special = new char[] { ',', '{', '}', '[', ']', ':' };
        for(int i = 0; i < special.length; i++) {
            if(c == special[i]) return true;
        }
        return false;
    }

    public class JsonTokenizerException extends ParserException {
        public JsonTokenizerException(String msg) {
            super(msg);
        }
    }
}
