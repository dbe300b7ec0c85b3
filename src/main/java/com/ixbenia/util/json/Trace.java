/*
 * Static switch shared by all callers that prints debug lines to standard output, off by default.
 */
package com.ixbenia.util.json;

public class Trace {
    
    private static boolean trace = false;
    
    public static void on() {
      trace = true;   
    }
    
    public static void off() {
        trace = false;
    }

    public static void out(String s) {
    if (trace) {
    	  System.out.println(s);
      }
    }

}
