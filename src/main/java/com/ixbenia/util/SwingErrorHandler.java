/*
 * Prints the throwable's stack trace, then shows an ErrorDialog asking the user to contact
 * support.
 */
package com.ixbenia.util;

public class SwingErrorHandler {
    public void handle(Throwable aThrowable) {
        aThrowable.printStackTrace();

        new ErrorDialog("The application encountered an unexpected error.  Please email support to report it.", aThrowable).setVisible(true);
    }
}
