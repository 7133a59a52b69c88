package yoyo;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Editable text area that runs each line entered at the caret through the Context. A bullet at the
 * end of the line marks it as running until done() is called.
 */
public class JListener extends JTextArea implements YoYoCaller  {
    
    public Context c;
    /**
       offset of the bullet inserted after the last line that was run; removed again in done().
       */
    public int linemark;
    public Ufun formatInput;
    /**
     * The bullet is one character wide. done() removes exactly one character at linemark.
     */
    public String bullet = YoYo.solarisp ? "\u00b7" : "\u25cf";
    protected static Font LISTENER_FONT = new Font("Monospaced", Font.PLAIN, 12);

    public JListener (String init, Context c) {
	super(init, 15, 60);
	this.c = c;
	setBackground(Color.white);
	setForeground(SystemColor.textText);
	// Reads the "yoyo.listener.font" system property and keeps the current font when the property
	// is absent.
	LISTENER_FONT = Font.getFont("yoyo.listener.font", LISTENER_FONT);
	setFont(LISTENER_FONT);

	setLineWrap(false);
	setWrapStyleWord(true);
	setEditable(true);
    }
    public JListener (String init) { this(init,null); }
    public JListener (Context c) { this("",c); }
    public JListener () { this("",null); }
	
    // Called when the enter key is pressed in the text area.
    // The text for the current line is retrieved, a bullet is
    // inserted at the end of the line, and a newline is inserted if
    // the line is the last one. The line is then either read and run
    // directly, or it is passed through the formatInput hook, whose
    // string result (if any) is run instead.
	
    public void handlecr () {
	String alltext = getText();
	try {
	    // Returns line number of the caret 
	    int linenum = getLineOfOffset(getCaretPosition());
	    // Returns offset in the text of start of line of argument
	    int startline = getLineStartOffset(linenum);
	    // Returns offset in the text of end of line of argument
	    int lastoffset = getLineEndOffset(linenum);
	    // move the end back to just before the newline; the last line has none
	    int endline = (linenum == getLineCount() - 1) ? lastoffset : lastoffset - 1;
	    // Saved so done() can remove the bullet that is inserted at this offset below.
	    linemark = endline;
	    String line = alltext.substring(startline,endline);
	    // If the whole line is selected, replace it with a single
	    // newline instead of running it.
	    if (getSelectionStart() == startline && getSelectionEnd() == endline) {
		// The caret lands just after the newline that replaces the selected line.
		replaceRange("\n",startline,endline);
		setCaretPosition(startline+1);
		return;
	    }
	    if (!line.equals("")) {
		// Offsets after endline shift right by one from here on, so positions are taken from
		// alltext, which is the text before the insert.
		getDocument().insertString(endline,bullet,null);
		// On the last line a newline follows the bullet so there is a fresh input line. In both
		// cases the caret skips the bullet and the newline (endline+2).
		if (endline == alltext.length())
		    getDocument().insertString(endline+1,"\n",null);
		setCaretPosition(endline+2);
		String realline = alltext.substring(startline,endline);
		if (formatInput == null)
		    runLine(realline);
		else {
		    // The hook runs with an empty instruction list and one argument. nargs, ilist and
		    // ilistposptr are restored in finally, so a failing hook leaves the context as it was.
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
		    // Any non-String result, including null, runs the line as typed.
		    if (result instanceof String)
			runLine((String)result);
		    else runLine(realline);
		}
	    }
	} catch (BadLocationException ble) {
	    // c must be non-null here. The null-Context constructors leave it to be assigned later.
	    c.err.println("bad location: " + ble.toString());
	} catch (Exception e) {
	    c.err.println("uncaught: " + e.toString());
	} 
    }	    
	
    public void runLine (String line) {
	c.runList(Reader.read(line));
    }

    public void done (Context c) {
	// Removing the bullet shifts text after linemark left by one, so the caret is pulled back one,
	// or clamped to the text length. A linemark of 0 (no bullet, or one removed already) changes
	// nothing.
	int olddot = getCaretPosition();
	if (linemark <= 0)
	    return;
	replaceRange("",linemark,linemark+1);
	linemark = 0;
	// deal with the events from replaceRange
	if (olddot > 0) {
	    if (olddot > getText().length())
		setCaretPosition(getText().length());
	    else
		setCaretPosition(olddot - 1);
	}
    }
    
    public void setFormatInput (Ufun f) {
	formatInput = f;
    }
}
