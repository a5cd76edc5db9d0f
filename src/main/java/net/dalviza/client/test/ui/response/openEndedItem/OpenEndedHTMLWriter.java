/*
 * Writes an HTMLDocument as HTML text without the html, head and body tags, without indentation
 * and without tags built from a run's character attributes, and escapes the text itself. The
 * two-argument constructor covers the whole document. startTag and endTag skip the three outer
 * elements and pass every other element to HTMLWriter. The char-array output method splits text
 * into literal runs, which it flushes through the superclass, and replacement entities, which it
 * writes through the private string overload and its reusable buffer.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

import net.dalviza.client.TestWizard;

public class OpenEndedHTMLWriter extends HTMLWriter {

	public OpenEndedHTMLWriter(Writer w, HTMLDocument doc) {
		this(w, doc, 0, doc.getLength());
	}	
	
	public OpenEndedHTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
		super(w, doc, pos, len);
	}

	/**
	 * Empty override, so no indentation whitespace is written before tags.
	 */
	protected void indent() {
	}

	/**
	 * Empty override, so tags that the base class would open from a text run's attribute set are
	 * not written.
	 */
	protected void writeEmbeddedTags(AttributeSet attr) throws IOException {
	}

	
	protected void endTag(Element elem) throws IOException {
		try {
			// Lower-casing makes the match case-insensitive, so "BODY" is skipped like "body".
			String name = elem.getName().toLowerCase();
			if (name.equals("html") || name.equals("head") || name.equals("body") ) {
				return;
			}
			super.endTag(elem);
		} catch (Exception ex) {
			// On any failure while reading or comparing the name, the error is logged and the
			// superclass still writes the tag, so markup output goes on.
			TestWizard.logError(ex);
			super.endTag(elem);			
		}
	}
	
	protected void startTag(Element elem) throws IOException, BadLocationException {
		try {
			String name = elem.getName().toLowerCase();
			if (name.equals("html") || name.equals("head") || name.equals("body") ) {
				return;
			}
			super.startTag(elem);
		} catch (Exception ex) {
			// Same fallback as endTag: log the failure and let the superclass write the start tag.
			TestWizard.logError(ex);
			super.startTag(elem);
		}
	}
	
	/**
	 * Escapes <, >, & and " as entities. Drops newline, CR and tab. Writes chars outside 32..127
	 * as numeric references. In a run of spaces the first is literal and the rest are &nbsp;, so
	 * "a   b" becomes "a &nbsp;&nbsp;b".
	 */
	protected void output(char[] chars, int offset, int length) throws IOException {
		// precedingState is 0 after any non-space character and SEQUENCE after a space or char
		// 160. start is the first index not yet written, so [start, idxChars) is the pending
		// literal run.
		int precedingState = 0;
		final int SEQUENCE = 1;

		int start = offset;
		int end = length + offset;
		// Each replaced character first flushes the pending run, then writes its entity and moves
		// start past itself, so the output keeps the input's order.
		for (int idxChars = offset; idxChars < end; idxChars++) {
			switch (chars[idxChars]) {
			case '<':
				precedingState = 0;
				if (idxChars > start) {
					super.output(chars, start, idxChars - start);
				}
				start = idxChars + 1;
				output("&lt;");
				break;
			case '>':
				precedingState = 0;
				if (idxChars > start) {
					super.output(chars, start, idxChars - start);
				}
				start = idxChars + 1;
				output("&gt;");
				break;
			case '&':
				precedingState = 0;
				if (idxChars > start) {
					super.output(chars, start, idxChars - start);
				}
				start = idxChars + 1;
				output("&amp;");
				break;
			case '"':
				precedingState = 0;
				if (idxChars > start) {
					super.output(chars, start, idxChars - start);
				}
				start = idxChars + 1;
				output("&quot;");
				break;
			case '\n':
			case '\r':
			case '\t':
				// Moving start past the character without writing anything is what drops it.
				precedingState = 0;
				if (idxChars > start) {
					super.output(chars, start, idxChars - start);
				}
				start = idxChars + 1;
				break;
			case ' ':
				// Trace of "a   b": the space at 1 sets SEQUENCE and stays in the run. The space
				// at 2 flushes "a " and writes &nbsp;. The space at 3 flushes nothing and writes
				// &nbsp;. "b" is flushed at the end.
				if (precedingState == SEQUENCE) {
					if (idxChars > start) {
						super.output(chars, start, idxChars - start);
					}
					start = idxChars + 1;
					output("&nbsp;");
				} else {
					if (precedingState == 0) {
						precedingState = SEQUENCE;
					}
				}
				break;
			default:
				// Control characters other than newline, CR and tab, and anything above 127, leave
				// the run. For example, 'é' (233) becomes "&#233;". 127 itself is written
				// literally.
				if (chars[idxChars] < 32
						|| chars[idxChars] > 127) {
					if (idxChars > start) {
						super.output(chars, start, idxChars - start);
					}
					start = idxChars + 1;
					// Char 160, the non-breaking space, joins space runs: literal space at a run
					// start, &nbsp; after.
					if (chars[idxChars] != 160) {
						precedingState = 0;
						output("&#");
						output(String.valueOf((int) (chars[idxChars])));
						output(";");
					} else {
						if(precedingState == 0){
						    output(" ");
						} else {
							// precedingState == SEQUENCE
						    output("&nbsp;");
						}
					    precedingState = SEQUENCE;					    
					}
				} else {
					// Any ordinary character ends a space run, so the next space is written
					// literally again.
					precedingState = 0;
				}
			}
		}
		// Flushes the literal run still pending after the last special character.
		if(start<end){
			if (end > start) {
				super.output(chars, start, end - start);
			}			
		}

	}

	/**
	 * Shared scratch buffer for output(String). It is created on first use and replaced only when
	 * a longer string arrives, so it never shrinks.
	 */
	private char[] tempChars;
	
	private void output(String s) throws IOException {
		int count = s.length();
		if ((tempChars == null) || (tempChars.length < count)) {
			tempChars = new char[count];
		}
		s.getChars(0, count, tempChars, 0);
		super.output(tempChars, 0, count);
	}

}
