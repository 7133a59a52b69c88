/*
 * A base for the application's dialogs that supplies shared fonts, the platform background,
 * placement, default-button and focus handling, and Enter and Escape shortcuts. Subclasses build
 * their components and then call initOKCancel, initFocus and initShortcuts. initShortcuts must
 * come after the components are added, because it attaches its key listener only to components
 * present at that moment. ok and cancel only hide the dialog unless overridden, and closing the
 * window calls cancel. The dialog-unit helpers turn layout sizes into pixels using the average
 * width and height of the button font.
 */
package solsario;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import yoyo.YoYo;

abstract class JSLDialog extends JDialog implements SLDialog {
	protected Frame parent;
	public static Font TEXT_FONT;
	public static Font LABEL_FONT;
	static {
		try {
			TEXT_FONT = new Font("Monospaced", Font.PLAIN, 12);
			// On Macintosh the system properties solsario.text.font and solsario.label.font may
			// replace these fonts.
			if (YoYo.macintoshp){
				TEXT_FONT = Font.getFont("solsario.text.font",TEXT_FONT);
			}
			LABEL_FONT = new Font("Dialog", Font.PLAIN, 12);
			if (YoYo.macintoshp){
				LABEL_FONT = Font.getFont("solsario.label.font",LABEL_FONT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
protected JSLDialog(Frame parent, String title, boolean modal) {
	this(parent, title, modal, false);
}
protected JSLDialog(Frame parent, String title, boolean modal, boolean resizable) {
	super(parent, title, modal);
	this.parent = parent;
	// This is checked only when assertions are enabled.
	assert (parent instanceof SolsaRioFrame);
	this.addWindowListener(new Closer());
	// Dialogs are fixed-size unless resizing is requested or the platform is Unix.
	if (!resizable && !YoYo.unixp)
		this.setResizable(false);
	// Calling addNotify creates the native peer during construction, and the override below
	// applies the platform background.
	addNotify();
}
protected JSLDialog(String title, boolean modal) {
	this(title, modal, false);
}
protected JSLDialog(String title, boolean modal, boolean resizable) {
	// parent stays null in this form, since the implicit JDialog() is given no named owner.
	this.setTitle(title);
	this.setModal(modal);
	this.addWindowListener(new Closer());
	if (!resizable && !YoYo.unixp)
		this.setResizable(false);
		addNotify();
	}
public void addNotify() {
	super.addNotify();
	if (YoYo.macosxp){
		setBackground(UIManager.getColor("window"));
	} else {
		setBackground(SystemColor.control);
	}
}
protected void initOKCancel(JButton bok, JButton bcancel) {
	okcancel = new OKCancel(bok, bcancel);
}
/**
 * The focus component gets focus whenever the dialog gains focus or is activated. Closer also
 * makes it the default button if it is a JButton.
 */
protected void initFocus(Component focus) {
	this.focus = focus;
	FocusGrabber fg = new FocusGrabber(focus);
	this.addFocusListener(fg);
	this.addWindowListener(fg);
}
protected void initShortcuts() {
	addKeyListeners(this, new Shortcuts(this));
}
/**
 * The dialog is centred horizontally and placed 60 pixels from the top. For example, a 1280-pixel
 * screen and a 330-pixel dialog put it at x = 475. On Solaris the location is left as it is.
 */
protected void initLocation() {
	Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	int screenwidth = screen.width;
	Dimension dialog = this.getSize();
	int dialogwidth = dialog.width;
	if (YoYo.solarisp) {
	} else {
		this.setLocation((screenwidth - dialogwidth) / 2, 60);
	}
}
private class Shortcuts extends KeyAdapter {
	private JSLDialog sld;
	public Shortcuts(JSLDialog sl) {
		sld = sl;
	}
	/**
	 * Enter and Return call ok, and Escape calls cancel, each only when shortcutsOn allows it. The
	 * key is consumed so that no other handler acts on it. VK_ESCAPE's code 27 is also the Escape
	 * character, so it can be compared with the key char.
	 */
	public void keyPressed(KeyEvent e) {
		char key = e.getKeyChar();
		if (key == '\n' || key == '\r') {
			if (sld.shortcutsOn()) {
				e.consume();
				ok();
			}
		} else if (key == (char) KeyEvent.VK_ESCAPE) {
			if (sld.shortcutsOn()) {
				e.consume();
				cancel();
			}
		}
	}
}
public static void formatText(JTextComponent tc){
	tc.setFont(TEXT_FONT);
	colorText(tc);
}
public static void formatLabel(Component c){
	c.setFont(LABEL_FONT);
	colorControl(c);
}
public static void colorControl(Component c){
}
public static void colorText(JTextComponent c){
	c.setBackground(Color.white);
	c.setForeground(Color.black);
}
protected void cancel() {
	setVisible(false);
}
protected void ok() {
	setVisible(false);
}
protected class OKCancel implements ActionListener {
	public final JButton bok;
	public final JButton bcancel;
	public OKCancel(JButton bok,
						 JButton bcancel
						 ) {
		this.bok = bok;
		this.bcancel = bcancel;
		if (bok != null)
			bok.addActionListener(this);
		if (bcancel != null)
			bcancel.addActionListener(this);
	}
	public void actionPerformed(ActionEvent evt) {
	// The cast assumes the source is a button, which holds because this listener is added only to
	// the two buttons.
	JButton b = (JButton) evt.getSource();
	if (b == bok) {
		ok();
	} else if (b == bcancel) {
		cancel();
	}
	}
}
private class Closer extends WindowAdapter {
  public void windowActivated(WindowEvent evt) {
	// The default button is reset on every activation, but only once initOKCancel has run. It
	// prefers the focus button and otherwise uses OK.
	if (okcancel != null) {
	 JButton defaultButton = (focus instanceof JButton) ?
		(JButton) focus : okcancel.bok;
	 getRootPane().setDefaultButton(defaultButton);
	}
  }
  public void windowClosing(WindowEvent evt) {
	cancel();
  }
}
private class FocusGrabber extends WindowAdapter implements FocusListener {
	Component focus;
	public FocusGrabber(Component focus) {
		this.focus = focus;
	}
	public void focusGained(FocusEvent e) {
		focus.requestFocus();
	}
	public void focusLost(FocusEvent e) {}
	public void windowActivated(WindowEvent evt) {
		focus.requestFocus();
	}
}
private Component focus;
public OKCancel okcancel;
/**
 * Shortcuts consults this on each key press, and here it always allows them.
 */
public boolean shortcutsOn() {
	return true;
}
protected static void addKeyListeners(Container container, KeyListener key) {
	// Every Swing component is a Container, so Swing parts get the listener through the recursive
	// call. Each container, including the dialog itself, is registered before its children.
	container.addKeyListener(key);
	Component[] components = container.getComponents();
	for (int i = 0; i < components.length; i++) {
	if (components[i] instanceof Container) {
		addKeyListeners((Container) components[i], key);
	} else {
		components[i].addKeyListener(key);
	}
	}
}
/**
 * These are static averages, so all dialogs share them. They are filled lazily on the first
 * dialog-unit conversion.
 */
static int avgFontHeight;
static int avgFontWidth;
public void initAverages() {
	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(
		UIManager.getFont("Button.font"));
	avgFontHeight = fm.getHeight();
	// getWidths gives the advances of the first 256 characters, and they are averaged. For
	// example, a total of 1792 gives 1792 / 256 = 7.
	int[] charwidths = fm.getWidths();
	int totalFontWidth = 0;
	for (int i = 0; i < charwidths.length; i++)
		totalFontWidth += charwidths[i];
	avgFontWidth = totalFontWidth / charwidths.length;
}
public int dluToPixelsHorizontal(int dlu) {
	// The averages are computed on first use, and again whenever either of them is still zero.
	if (avgFontHeight == 0 || avgFontWidth == 0) {
		initAverages();
	}
	// Only PC platforms scale, at a quarter of the average width per unit, so 7 units with a width
	// of 7 give 49 / 4 = 12 pixels. Elsewhere the unit count is returned as pixels.
	if (YoYo.pcp) {
		return dlu * avgFontWidth / 4;
	} else {
		return dlu;
	}
}
public int dluToPixelsVertical(int dlu) {
	if (avgFontHeight == 0 || avgFontWidth == 0) {
		initAverages();
	}
	if (YoYo.pcp) {
		// Each unit is an eighth of the font height, so 7 units with a height of 16 give 112 / 8 =
		// 14 pixels.
		return dlu * avgFontHeight / 8;
	} else {
		return dlu;
	}
}
/**
 * Not used; implemented to ensure interface compatibility
 */
public void markChanged() {}
/**
 * Not used; implemented to ensure interface compatibility
 */
public void clearChanged() {}
}
