package com.ixbenia.util;

public class Trace {
    public static void out(Object s) {
        System.out.println(s.toString());
    }
    public static void trace(Object s) {
        out("[trace] " + s.toString());
    }
    public static void thisMethod() {
        thisMethod("");
    }
    public static void thisMethod(Object message) {
        thisMethod(message.toString(), false);
    }
    public static void thisMethodAndStack() {
        thisMethod("", true);
    }
    public static void thisMethodAndStack(Object message) {
        thisMethod(message.toString(), true);
    }
    /**
     * Prints the stack element of the method that called this method, skipping
     * frames of this class.  This method must be called directly from the method
     * for which we want to print the line number and method name.
     * 
     * @param msgObject optional msg text
     * @param fullStack if true, print entire stack, otherwise just the target method
     */
    public static void thisMethod(Object msgObject, boolean fullStack) {
        String message = msgObject.toString();
        try {
            throw new Exception("Trace.thisMethod");
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            Integer stackStart = null;
            for(int i = 0; i < stack.length; i++) {
                String line = stack[i].toString();
                if(line.indexOf("com.ixbenia.util.Trace") == -1) {
                    if(stackStart == null) stackStart = i;
                    trace((fullStack ? "[" + (i - stackStart) + "] " : "") + stack[i].toString() + 
                          (i == stackStart && message.trim().length() > 0 ? ": " + message : ""));
                    if(! fullStack) return;
                }
            }
            if(stackStart == null) {
                throw new RuntimeException("No element in stack found beyond com.ixbenia.util.Trace!");
            }
        }
    }
    
}
