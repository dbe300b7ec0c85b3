/*
 * Swing dialog that shows a message above a scrollable, read-only text area holding the
 * throwable's stack trace, with a Close button below that disposes the dialog.
 */
package com.ixbenia.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog showing an error message and the stack trace of its cause, closed by its button.
 */
@SuppressWarnings("serial")
public class ErrorDialog extends JDialog {

    public ErrorDialog(String message, Throwable throwable) {
        setTitle("Error");
        StringWriter stackTrace = new StringWriter();
        // printStackTrace writes into the StringWriter, so the trace, including its chained
        // causes, becomes the text area's contents; a null throwable throws a NullPointerException
        // here.
        throwable.printStackTrace(new PrintWriter(stackTrace));
        JTextArea details = new JTextArea(stackTrace.toString(), 15, 60);
        details.setEditable(false);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().add(new JLabel(message), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(details), BorderLayout.CENTER);
        getContentPane().add(close, BorderLayout.SOUTH);
        // pack sizes the dialog to its contents, chiefly the 15-row by 60-column text area, so it
        // must come after all three adds.
        pack();
        // A null reference component centres the dialog on the screen.
        setLocationRelativeTo(null);
    }
}
