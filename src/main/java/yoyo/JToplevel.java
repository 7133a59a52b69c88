/*
 * Builds a YoYo listener window: a JCommandCenter in a scroll pane, with File, Edit, Font and Size
 * menus and its own Context. main reads the boot arguments and opens the first window, which
 * creates the UberContext and base URL that later windows share through static fields. Keys in the
 * command area stop a running command, run the current line on Enter or print spaces for Tab. Menu
 * choices are dispatched by label.
 */
package yoyo;

import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.undo.UndoManager;

public class JToplevel extends JFrame implements ClipboardOwner, ActionListener, ItemListener {
    /**
     * Point sizes offered in the Size menu. "12" starts ticked, and itemStateChanged parses the
     * label back to an int.
     */
    static String sizes[] = {"6", "8", "9", "10", "11", "12", "14", "16", "18", "24", "36", "48", "72"};
    public static String bootpath, bootfile;
    static Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Static, so every window, including those opened from the File menu, shares one UberContext
     * and base URL.
     */
    public static UberContext ub;
    public static URL base = null;
    protected Context c;
    JCommandCenter cc;
    JScrollPane jsp;
    JCheckBoxMenuItem currentfont, currentsize;
    UndoManager undo = new UndoManager();
    protected boolean firstone;

    /**
       the platform's menu shortcut modifier, used for the edit menu accelerators.
       */
    public int commandMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    /**
     * appInit must run first because createComponents passes base and ub into the new Context.
     * Later windows are titled from the context's string with its first and last characters
     * dropped.
     */
    public JToplevel (String name, boolean firstone) {
	super(name);
	this.firstone = firstone;
	if (firstone) appInit();
	windowInit();
	String w = c.toString();
	if (!firstone) setTitle(w.substring(1,w.length() - 1));
	loadBootFile();
    }

    /**
     * Opens a window over a given UberContext and overwrites the shared static ub and base. No
     * boot file is loaded.
     */
    public JToplevel (String name, UberContext ub) {
	super(name);
	this.firstone = false;
	this.ub = ub;
	this.base = ub.base;
	windowInit();
	String w = c.toString();
	setTitle(w.substring(1,w.length() - 1));
    }

    /**
     * Doubles each backslash so a path can sit inside a quoted string passed to runLine. For
     * example, C:\dir becomes C:\\dir.
     */
    public static String quote (String s) {
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '\\')
		sb.append("\\\\");
	    else
		sb.append(c);
	}
	return sb.toString();
    }
	
    public static void main (String argv[]) {
	readArgs(argv);
	new JToplevel("YoYo",true);
    }
				
    /**
     * With two or more arguments the first is the boot path and the second the boot file, and with
     * one it is the boot file. Blank values become null, which loadBootFile treats as absent.
     */
    public static void readArgs (String argv[]) {
	if (argv.length > 1) {
	    bootpath = argv[0].trim();
	    if (bootpath.equals("")) bootpath = null;
	    bootfile = argv[1].trim();
	    if (bootfile.equals("")) bootfile = null;
	}
	else if (argv.length > 0) {
	    bootfile = argv[0].trim();
	    if (bootfile.equals("")) bootfile = null;
	}
    }
	
    void appInit() {
	try {
	    // The base is a file URL of the home directory when YoYo.pcp is set, else of the working
	    // directory. The trailing slash makes relative names resolve inside it.
	    base = new URL("file","",System.getProperty(YoYo.pcp ? "user.home" : "user.dir") + "/");
	} catch (MalformedURLException e) {
	    System.out.println(e);
	}
	ub = new UberContext(base);
    }
	
    /**
     * Components must exist before listeners are attached to cc, and the welcome goes through
     * c.out, which createComponents sets up. YoYo.yoyoframe always points at the most recently
     * built window.
     */
    public void windowInit() {
	YoYo.yoyoframe = this;
	setupMenus();
	createComponents();
	addComponentsToLayout();
	addListeners();
	cc.requestFocus();
	sendWelcome();
    }
	
    public void createComponents() {
	cc = new JCommandCenter();
	c = new Context(null, base, cc.getOut(), cc, ub);
	cc.c = c;
	// Records every document edit so the Edit menu's Undo can revert it.
	cc.getDocument().addUndoableEditListener(undo);
	jsp = new JScrollPane(cc, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public void addComponentsToLayout() {
	getContentPane().add(jsp);
	setSize(400,250);
	show();
    }
		  
    public void addListeners() {
	// Closing the window ends only this window's context before disposing the frame.
	addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent we) {c.die();we.getWindow().dispose();}});
	cc.addKeyListener(new KeyAdapter() {
	    // whether the key last pressed stopped a run, so that keyTyped does not type it
	    boolean stopping;
	    public void keyPressed(KeyEvent e) {
		JCommandCenter cc = (JCommandCenter) e.getComponent();
				    
		char cmd = e.getKeyChar();
				    
		// any key interrupts a running command
		stopping = cc.c.runningnowp;
		// While a command runs, any key press stops it and is swallowed. stopping is remembered so
		// keyTyped also swallows the matching typed character.
		if (stopping) {
		    cc.c.stop();
		    e.consume();
		    return;
		}
		// Shift+Enter is left alone and inserts a plain newline instead of running the line.
		if ((cmd == '\n' || cmd == '\r') && !e.isShiftDown()) {
		    cc.handlecr();
		    e.consume();
		}
		if (cmd == '\t') {
		    // Tab prints three spaces through the context's output stream rather than inserting a
		    // tab character.
		    cc.c.out.print("   ");
		    cc.c.out.flush();
		    e.consume();
		}
	    }
	    public void keyTyped(KeyEvent e) {
		char cmd = e.getKeyChar();
		if (stopping || ((cmd == '\n' || cmd == '\r')) && !e.isShiftDown()) {
		    e.consume();
		} else if (cmd == '\t')
		    e.consume();
	    }
	});
    }


    public void sendWelcome() {
	c.out.println("Welcome to YoYo!");
    }

    /**
     * Runs only for the first window and only when a boot file was named. It loads the file, then
     * changes to the boot path if one was given, waiting on the context after each command, and
     * finally calls runStartup.
     */
    public void loadBootFile() {
	if (firstone && bootfile != null) {
	    cc.runLine("load \"file:" + quote(bootfile) + "\"");
	    c.waitUntilDone();
	    if (bootpath != null) {
		cc.runLine("cd \"file:" + quote(bootpath) + "\"");
		c.waitUntilDone();
	    }
	    runStartup();

	}
    }

    public void runStartup() {
	Object o;
	// startup is run only when the global value named startup is a Function. Any other value, or
	// none, is ignored.
	if ((o = c.getGlobalObj().lookupValue(Symbol.lookup("startup")))!=null && o instanceof Function) {
	    cc.runLine("startup");
	}
    }

    void setupMenus() {
	JMenuBar mb = new JMenuBar();
	JMenu filemenu = setupFileMenu();
	JMenu editmenu = setupEditMenu();
	JMenu fontmenu = setupFontMenu();
	JMenu sizemenu = setupSizeMenu();
	mb.add(filemenu);
	mb.add(editmenu);
	mb.add(fontmenu);
	mb.add(sizemenu);
	setJMenuBar(mb);
    }
    
    JMenu setupFileMenu() {
	JMenuItem i;
	JMenu m = new JMenu("File");
	i = new JMenuItem("New",KeyEvent.VK_N);
	i.addActionListener(this);
	m.add(i);
	i = new JMenuItem("Open...",KeyEvent.VK_O);
	i.addActionListener(this);
	m.add(i);
	i = new JMenuItem("Open URL...");
	i.addActionListener(this);
	m.add(i);
	m.addSeparator();
	i = new JMenuItem("New Listener");
	i.addActionListener(this);
	m.add(i);
	i = new JMenuItem("Close Listener",KeyEvent.VK_W);
	i.addActionListener(this);
	m.add(i);
	if (!YoYo.macosxp) {
	    m.addSeparator();
	    i = new JMenuItem("Quit",KeyEvent.VK_Q);
	    i.addActionListener(this);
	    m.add(i);
	}

	return m;
    }
    JMenu setupEditMenu() {
	JMenuItem i;
	JMenu m = new JMenu("Edit");
	i = new JMenuItem("Undo",KeyEvent.VK_Z);
	i.addActionListener(this);
	m.add(i);
	// Built with the DefaultEditorKit action name, then relabelled.
	i = new JMenuItem("cut-to-clipboard");
	i.setText("Cut");
	i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,commandMask));
	i.addActionListener(this);
	m.add(i);
	i = new JMenuItem("copy-to-clipboard");
	i.setText("Copy");
	i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,commandMask));
	i.addActionListener(this);
	m.add(i);
	i = new JMenuItem("paste-from-clipboard");
	i.setText("Paste");
	i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,commandMask));
	i.addActionListener(this);
	m.add(i);
	m.addSeparator();
	i = new JMenuItem("select-all");
	i.setText("Select All");
	i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,commandMask));
	i.addActionListener(this);
	m.add(i);
	return m;
    }
	
    JMenu setupFontMenu() {
	JCheckBoxMenuItem i;
	JMenu m = new JMenu("Font");
	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	String fonts[] = ge.getAvailableFontFamilyNames();
	for (int j = 0; j < fonts.length; j++) {
	    if (fonts[j].equals("Monospaced")) {
		i = new JCheckBoxMenuItem(fonts[j], true);
		currentfont = i;
	    } else {
		i = new JCheckBoxMenuItem(fonts[j], false);
	    }
	    i.addItemListener(this);
	    m.add(i);
	}
	return m;
    }
	
    JMenu setupSizeMenu() {
	JCheckBoxMenuItem i;
	JMenu m = new JMenu("Size");
	for (int j = 0; j < sizes.length; j++) {
	    if (sizes[j].equals("12")) {
		i = new JCheckBoxMenuItem(sizes[j], true);
		currentsize = i;
	    } else {
		i = new JCheckBoxMenuItem(sizes[j], false);
	    }
	    i.addItemListener(this);
	    m.add(i);
	}
	return m;
    }
    
    public void actionPerformed (ActionEvent e) {
	// Dispatch is by item label. Open... and Open URL... load a file as the boot file is loaded.
	String command = ((JMenuItem) e.getSource()).getText();
	// New and New Listener both open a further window that shares the static UberContext.
	if (command.equals("New Listener") || command.equals("New"))
	    new JToplevel("YoYo",false);
	else if (command.equals("Open...")) {
	    FileDialog fd = new FileDialog(this, "Open", FileDialog.LOAD);
	    fd.setFile("*.yoyo");
	    fd.show();
	    // getFile returns null when the dialog is cancelled, so nothing is loaded.
	    if (fd.getFile() != null)
		cc.runLine("load \"file:" + quote(new File(fd.getDirectory(), fd.getFile()).getPath()) + "\"");
	}
	else if (command.equals("Open URL...")) {
	    String url = new TextDialog(this, "Open URL", "URL of a YoYo file:").getResult();
	    if (url != null)
		cc.runLine("load \"" + quote(url) + "\"");
	}
	else if (command.equals("Undo") && undo.canUndo())
	    undo.undo();
	else if (command.equals("Cut"))
	    cc.cut();
	else if (command.equals("Copy"))
	    cc.copy();
	else if (command.equals("Paste"))
	    cc.paste();
	else if (command.equals("Select All"))
	    cc.selectAll();
	else if (command.equals("Close Listener")) {
	    // Closes only this window and its context; Quit ends the whole JVM.
	    c.die();
	    this.dispose();
	}
	else if (command.equals("Quit"))
	    System.exit(0);
    }

    public void itemStateChanged(ItemEvent e) {
	Font f;
	JCheckBoxMenuItem i = (JCheckBoxMenuItem) e.getSource();
	String fnt = i.getText();
	// Deselection events are ignored, including those raised below by setSelected(false) on the
	// previous item.
	if (!i.isSelected()) {
	    return;
	}
	// Size items parse as numbers; anything else is a font family.
	try {
	    // A label that parses as an int is a size. For "14" the font keeps its name and style and
	    // becomes size 14. A family name throws here and falls through to the family branch.
	    int size = Integer.parseInt(fnt);
	    if (currentsize == i) {
		return;
	    }
	    f = cc.getFont();
	    cc.setFont(new Font(f.getName(),f.getStyle(),size));
	    currentsize.setSelected(false);
	    currentsize = i;
	    return;
	} catch (Exception ex) {}	
	if (currentfont == i) {
	    return;
	}
	f = cc.getFont();
	cc.setFont(new Font(fnt,f.getStyle(),f.getSize()));
	currentfont.setSelected(false);
	currentfont = i;
    }
    public void lostOwnership(Clipboard clip, Transferable t) {
	    
    }
}
