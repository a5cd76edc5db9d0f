/*
 * Caps a Swing document's length by filtering inserts and replacements. Text that fits passes
 * through unchanged, text that would overflow is cut to the room left, and edits that arrive with
 * no room left are dropped.
 */
package net.dalviza.client.utilities;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * DocumentSizeFilter - limits the maximum size of a Document.
 * Edit events that would bring the document over this limit are trimmed to the maximum length .
 */

public class DocumentSizeFilter extends DocumentFilter {
    private int maxCharacters;

    public DocumentSizeFilter(int maxChars) {
        this.maxCharacters = maxChars;
    }

    public void insertString(DocumentFilter.FilterBypass fb, int offset,
                             String string, AttributeSet attr)
            throws BadLocationException {

        // Null or empty strings are ignored, so nothing reaches the document.
        if ((string == null) || string.length() == 0) {
        } else {
            if ((fb.getDocument().getLength() + string.length()) <= maxCharacters) {
                fb.insertString(offset, string, attr);
            } else {
                // The room left is the maximum minus the current length: with a maximum of 10 and
                // a length of 8, inserting "abcd" keeps only "ab".
                int copyCharCount = maxCharacters - fb.getDocument().getLength();
                if(copyCharCount <= 0)
                    return;
                fb.insertString(offset, string.substring(0, copyCharCount), attr);
            }
        }
    }

    public void replace(DocumentFilter.FilterBypass fb, int offset, int length,
                        String text, AttributeSet attrs)
            throws BadLocationException {

        if(text == null) {
            fb.replace(offset, length, text, attrs);
        } else if ((fb.getDocument().getLength() + text.length() - length) <= maxCharacters) {
            fb.replace(offset, length, text, attrs);
        } else {
            // The replaced span frees its length first: with a maximum of 10 and a length of 8,
            // replacing 3 characters with "abcdef" gives 10 - 8 + 3 = 5, so "abcde" is written.
            int copyCharCount = maxCharacters - fb.getDocument().getLength() + length;
            if(copyCharCount <= 0)
                return;
            fb.replace(offset, length, text.substring(0, copyCharCount), attrs);
        }
    }
}
