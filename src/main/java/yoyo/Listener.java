package yoyo;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.TextArea;

/**
 * AWT version of JListener. Line bounds are found by scanning the text for '\n', and exceptions
 * are not caught.
 */
public class Listener extends TextArea implements YoYoCaller  {
	
	public Context c;
	/**
	offset of the bullet inserted after the last line that was run; removed again in done().
 */
	public int linemark;
	Ufun formatInput;
        String bullet = YoYo.solarisp ? "\u00b7" : "\u2022";
	private static Font LISTENER_FONT = new Font("Monospaced", Font.PLAIN, 12);

	public Listener (String init, Context c, int scrollbars) {
	    super(init, 15, 60, scrollbars);
		this.c = c;
		setBackground(Color.white);
		setForeground(SystemColor.textText);
		LISTENER_FONT = Font.getFont("yoyo.listener.font", LISTENER_FONT);
		setFont(LISTENER_FONT);
	}
		public Listener (String init) {this(init,null,TextArea.SCROLLBARS_BOTH);}
		public Listener (Context c) {this("",c,TextArea.SCROLLBARS_BOTH);}
		public Listener (String init, int scrollbars) {this (init,null,scrollbars);}
		public Listener () {this("",null,TextArea.SCROLLBARS_BOTH);}
			
	// Called when the enter key is pressed in the TextArea.
	// The text for the current line is retrieved, a bullet is
	// inserted at the end of the line, and a newline is inserted if
	// the line is the last one. The line is then either read and run
	// directly, or it is passed through the formatInput hook, whose
	// string result (if any) is run instead.
	
		public void handlecr () {

		String alltext = getText();
		// find the beginning of the current line
		int startline = findStartOfLine(alltext,getCaretPosition());
		// find the end of the current line
		int endline = findEndOfLine(alltext,startline);
		linemark = endline;
		// For "ab\ncd" with the caret at 5, start is 3, end is 5, and the line is "cd".
		String line = alltext.substring(startline,endline);
		// If the whole line is selected, replace it with a single
		// newline instead of running it.
		if (getSelectionStart() == startline && getSelectionEnd() == endline) {
			replaceRange("\n",startline,endline);
			setCaretPosition(startline+1);
			return;
		}
		if (!line.equals("")) {
		    insert(bullet,endline);
			// The newline is added only on the last line. In both cases endline+2 is past the
			// bullet and the newline.
			if (endline == alltext.length())
			    insert("\n",endline+1);
			setCaretPosition(endline+2);
			String realline = alltext.substring(startline,endline);
			if (formatInput == null)
			    runLine(realline);
			else {
			    Object[] ilist = Reader.read("");
			    Object result = null;
			    Object[] args = new Object[]{realline};
			    int savednargs = c.nargs;
			    Object[] savedilist = c.ilist;
			    int savedilistptr = c.ilistposptr;
			    try {
				c.ilist = ilist;
				c.nargs = 1;
				result=YoYo.evalFunction(formatInput.name,formatInput,c.getGlobalObj(),args,c);
			    } finally {
				c.nargs = savednargs;
				c.ilist = savedilist;
				c.ilistposptr = savedilistptr;
			    }
			    if (result instanceof String)
				runLine((String)result);
			    else runLine(realline);
			}
		}
	}

	int findStartOfLine (String s, int caretpos) {
		// When the caret is at 0, the search starts at -1, finds nothing, and the start is 0.
		int i = s.lastIndexOf('\n',caretpos - 1);
		if (i < 0) return 0;
		return i+1;
	}

	int findEndOfLine (String s, int startpos) {
		int i = s.indexOf("\n",startpos);
		// On the last line with no trailing newline, the end is the text length.
		if (i < 0) return s.length();
		else return i;
	}

	public void runLine (String line) {
		c.runList(Reader.read(line));
	}

	public void done (Context c) {
		
		// Removing the bullet shifts the text left by one. A caret at the end is kept, and any
		// other caret moves back one. A linemark of 0 (no bullet, or one removed already) changes
		// nothing.
		int olddot = getCaretPosition();
		if (linemark <= 0)
			return;
		replaceRange("",linemark,linemark+1);
		linemark = 0;
		// deal with the events from replaceRange
		if (olddot > 0) {
			if (olddot == getText().length())
				setCaretPosition(olddot);
			else
				setCaretPosition(olddot - 1);
		}
	}
	
	public void setFormatInput (Ufun f) {
		formatInput = f;
	}
}
