/*
 * Runs an AWT window that holds a Listener text area tied to a Context interpreter, with File,
 * Edit, Font and Size menus. The first window (firstone true) builds the static base URL and
 * UberContext in appInit before any Context exists. Every later window reuses those shared
 * statics. The constructor then calls windowInit, which makes the Listener and Context, shows the
 * frame, wires the key and window handlers, builds the menus and prints a welcome. Last,
 * loadBootFile loads the command-line boot file for the first window only. Menu clicks reach
 * actionPerformed, and font and size choices reach itemStateChanged.
 */
package yoyo;

import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

public class Toplevel extends Frame
    implements ActionListener, ItemListener, ClipboardOwner {
  /**
   * Interpreter context for this window, created in createComponents and also handed to the
   * Listener as cc.c.
   */
  public Context c;
  /**
   * Text area where input is typed and all output of c is printed.
   */
  public Listener cc;
  /**
   * Checked items of the Font and Size menus; itemStateChanged unchecks the old one, so only one
   * of each stays checked.
   */
  CheckboxMenuItem currentfont, currentsize;
  /**
   * System clipboard shared by every window for Cut, Copy and Paste.
   */
  static Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
  /**
   * Set once by the first window's appInit and passed to every Context built afterwards.
   */
  public static UberContext ub;
  /**
   * File URL of the user's home directory when YoYo.pcp is set, else of the working directory,
   * with a trailing slash; it stays null if the URL cannot be built.
   */
  public static URL base = null;
  /**
   * Filled by readArgs from the command line; null when absent or blank.
   */
  public static String bootfile = null;
  public static String bootpath = null;
  /**
   * True only for the window built by main, which alone does appInit and loads the boot file.
   */
  public boolean firstone;
  /**
   * The text before the last change, for Undo, and the text now.
   */
  String undoText = "", lastText = "";

  /**
   * Labels of the Size menu; itemStateChanged tells a size from a font name by whether its label
   * parses as an integer.
   */
  static String[] sizes = {
    "6", "8", "9", "10", "11", "12", "14", "16", "18", "24", "36", "48", "72"
  };

  /**
   * appInit must come before windowInit, because createComponents passes base and ub into the new
   * Context. YoYo.yoyoframe always ends up pointing at the newest window.
   */
  public Toplevel(final String title, boolean firstone) {
    super(title);
    this.firstone = firstone;
    YoYo.yoyoframe = this;
    if (firstone)
      appInit();
    windowInit();
    // c only exists after windowInit. Later windows take their title from its string form with the
    // first and last characters cut off.
    String s = c.toString();
    if (!firstone)
      setTitle(s.substring(1, s.length()-1));
    loadBootFile();
  }

  /**
   * Each runLine is followed by waitUntilDone, so the cd starts only after the load has finished,
   * and startup runs only after both.
   */
  public void loadBootFile() {
    if (firstone && bootfile != null) {
      // quote doubles backslashes so a path such as C:\a\b.yoyo survives inside the string literal
      // as C:\\a\\b.yoyo.
      cc.runLine("load \"file:" + quote(bootfile) + "\"");
      c.waitUntilDone();
      if (bootpath != null) {
        cc.runLine("cd \"file:" + quote(bootpath) + "\"");
        c.waitUntilDone();
      }
      runStartup();
    }
  }

  /**
   * Runs startup only when the global object binds that symbol to a Function; any other value, or
   * no binding, does nothing.
   */
  public void runStartup() {
    Object obj = null;
    if ((obj = c.getGlobalObj().lookupValue(Symbol.lookup("startup"))) != null &&
        obj instanceof Function)
      cc.runLine("startup");
  }
  
  /**
   * Each backslash becomes two; every other character, a double quote included, is copied
   * unchanged.
   */
  public static String quote(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i=0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\') sb.append("\\\\"); else sb.append(c);
    }
    return sb.toString();
  }
  
  public static void main(String[] argv) { 
    readArgs(argv);
    new Toplevel("YoYo", true);
  }

  /**
   * With two or more arguments, the first is the directory to cd into and the second is the boot
   * file; with one, it is the boot file; any further arguments are ignored. A blank argument
   * becomes null, so ["", "x.yoyo"] gives bootpath null and bootfile "x.yoyo".
   */
  public static void readArgs(String[] argv) {
    if (argv.length > 1) {
      bootpath = argv[0].trim();
      if (bootpath.equals(""))
        bootpath = null;
      bootfile = argv[1].trim();
      if (bootfile.equals(""))
        bootfile = null;
    }
    else if (argv.length > 0) {
      bootfile = argv[0].trim();
      if (bootfile.equals(""))
        bootfile = null;
    }
  }
    
  void appInit() {
    try {
      base = new URL("file", "", System.getProperty(YoYo.pcp ? "user.home" : "user.dir") + "/");
    }
    catch (MalformedURLException e) {
      // On failure base stays null, and the UberContext below is still built with it.
      System.out.println(e);
    }
    ub = new UberContext(base);
  }

  public void windowInit() {
    createComponents();
    addComponentsToLayout();
    addListeners();
    setupMenus();
    cc.requestFocus(); 
    sendWelcome();
  }

  public void createComponents() {
    cc = new Listener();
    // Output written to the Context goes through NTEStream into the Listener, with autoflush on so
    // each println shows at once.
    c = new Context(null, base,
                    new PrintWriter(new NTEStream(cc), true), cc, ub);
    // The key handler reaches the Context through this link (lst.c), so it must be set before any
    // key arrives.
    cc.c = c;
    // Keeps two snapshots: undoText is the text before the latest change, so Undo goes back
    // exactly one change. Printed output counts as a change too.
    cc.addTextListener(new TextListener() {
      public void textValueChanged(TextEvent e) {
        undoText = lastText;
        lastText = cc.getText();
      }
    });
  }

  public void addComponentsToLayout() {
    add(cc);
    // pack sizes the frame to the Listener before show makes it visible.
    pack();
    show();
  }
  
  public void addListeners() {
    addWindowListener(new WindowAdapter() {
      // Closing any window stops its context and then exits the whole program, not just that
      // window.
      public void windowClosing(WindowEvent e) {
        c.die();
        e.getWindow().dispose();
        System.exit(0);
      }
    });
    cc.addKeyListener(new KeyAdapter() {
      // whether the key last pressed stopped a run, so that keyTyped swallows it too
      boolean stopping;
      public void keyPressed(KeyEvent ev) {
        Listener lst = (Listener)ev.getComponent();
        char c = ev.getKeyChar();
        // While a run is in progress, any key press stops it and is swallowed rather than typed.
        stopping = lst.c.runningnowp;
        if (stopping) {
          lst.c.stop();
          ev.consume();
        }
        else {
          // Enter without Shift submits the line through handlecr. With Shift held, the key is not
          // consumed, so the text area inserts a newline.
          if ((c == '\n'||c == '\r') && !ev.isShiftDown()) {
            lst.handlecr();
            ev.consume();
          }
          if (c == '\t') {
            // A tab is replaced by three spaces printed through the context's output stream.
            lst.c.out.print("   ");
            lst.c.out.flush();
            ev.consume();
          }
        }
      }
      // The same keys are consumed here too, otherwise the text area would still insert the
      // stopping key, or the newline or tab already handled in keyPressed.
      public void keyTyped(KeyEvent ev) {
        char c = ev.getKeyChar();
        if (stopping) {
          ev.consume();
        }
        else if (c == '\n' || c == '\r') {
          if (!ev.isShiftDown())
            ev.consume();
        }
        else if (c == '\t') {
          ev.consume();
        }
      }
    });
  }

  public void sendWelcome() {
    c.out.println("Welcome to YoYo!");
  }

  void setupMenus() {
    MenuBar mb = new MenuBar();
    Menu FileMenu = new Menu("File");
    Menu EditMenu = new Menu("Edit");
    Menu FontMenu = new Menu("Font");
    Menu SizeMenu = new Menu("Size");

    setupFileMenu(FileMenu);
    mb.add(FileMenu);
    setupEditMenu(EditMenu);
    mb.add(EditMenu);
    setupFontMenu(FontMenu);
    mb.add(FontMenu);
    setupSizeMenu(SizeMenu);
    mb.add(SizeMenu);
    setMenuBar(mb);
  }

  void setupFileMenu(Menu FileMenu) {
    MenuItem NewMenuItem = new MenuItem("New", new MenuShortcut(KeyEvent.VK_N));
    NewMenuItem.addActionListener(this);
    FileMenu.add(NewMenuItem);

    MenuItem OpenMenuItem = new MenuItem("Open...", new MenuShortcut(KeyEvent.VK_O));
    OpenMenuItem.addActionListener(this);
    FileMenu.add(OpenMenuItem);

    MenuItem OpenURLMenuItem = new MenuItem("Open URL...");
    OpenURLMenuItem.addActionListener(this);
    FileMenu.add(OpenURLMenuItem);

    FileMenu.addSeparator();

    MenuItem NewListenerMenuItem = new MenuItem("New Listener");
    NewListenerMenuItem.addActionListener(this);
    FileMenu.add(NewListenerMenuItem);

    MenuItem CloseListenerMenuItem = new MenuItem("Close Listener", new MenuShortcut (KeyEvent.VK_W));
    CloseListenerMenuItem.addActionListener(this);
    FileMenu.add(CloseListenerMenuItem);

    // Quit is left out of the menu when YoYo.macosxp is set.
    if (!YoYo.macosxp) {
      FileMenu.addSeparator(); 
      MenuItem QuitMenuItem = new MenuItem("Quit", new MenuShortcut (KeyEvent.VK_Q));
      QuitMenuItem.addActionListener(this);
      FileMenu.add(QuitMenuItem);
    }
  }

  void setupEditMenu(Menu EditMenu) { 
    MenuItem UndoMenuItem = new MenuItem("Undo", new MenuShortcut(KeyEvent.VK_Z));
    UndoMenuItem.addActionListener(this);
    EditMenu.add(UndoMenuItem);
    MenuItem CutMenuItem = new MenuItem("Cut", new MenuShortcut(KeyEvent.VK_X));
    CutMenuItem.addActionListener(this);
    EditMenu.add(CutMenuItem);
    MenuItem CopyMenuItem = new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C));
    CopyMenuItem.addActionListener(this);
    EditMenu.add(CopyMenuItem);
    MenuItem PasteMenuItem = new MenuItem("Paste", new MenuShortcut(KeyEvent.VK_V));
    PasteMenuItem.addActionListener(this);
    EditMenu.add(PasteMenuItem);
    EditMenu.addSeparator();
    MenuItem SelectAllMenuItem = new MenuItem("Select All", new MenuShortcut(KeyEvent.VK_A));
    SelectAllMenuItem.addActionListener(this);
    EditMenu.add(SelectAllMenuItem);
  }

  /**
   * Each font family is listed in its own face at 11 points. Monospaced starts checked and becomes
   * currentfont.
   */
  void setupFontMenu(Menu fm) { 
    String[] s = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    for (int i=0; i < s.length; ++i) {
      CheckboxMenuItem cmi = new CheckboxMenuItem(s[i]);
      cmi.addItemListener(this);
      cmi.setFont(new Font(s[i], Font.PLAIN, 11));
      if (s[i].equals("Monospaced")) {
        cmi.setState(true);
        currentfont = cmi;
      }
      fm.add(cmi);
    }
  }

  void setupSizeMenu(Menu sm) { 
    for (int i=0; i < sizes.length; ++i) {
      CheckboxMenuItem cmi = new CheckboxMenuItem(sizes[i]);
      cmi.addItemListener(this);
      // Size 12 starts checked and becomes currentsize.
      if (sizes[i].equals("12")) {
        cmi.setState(true);
        currentsize = cmi;
      }
      sm.add(cmi);
    }
  }

  public void actionPerformed(ActionEvent ev) {
    // Dispatch is by label text, so renaming a menu item means changing the matching string here.
    // Open... and Open URL... load a file as the boot file is loaded.
    String s = ((MenuItem)ev.getSource()).getLabel();
    if (s.equals("New Listener") || s.equals("New")) {
      // Both labels open another window that shares ub. Because firstone is false, no boot file is
      // loaded.
      new Toplevel("YoYo", false);
    }
    else if (s.equals("Open...")) {
      FileDialog fd = new FileDialog(this, "Open", FileDialog.LOAD);
      // Presets the file name to a pattern that suggests .yoyo files.
      fd.setFile("*.yoyo");
      fd.show();
      // getFile is null when the dialog is cancelled, so nothing is loaded.
      if (fd.getFile() != null)
        cc.runLine("load \"file:" + quote(new File(fd.getDirectory(), fd.getFile()).getPath()) + "\"");
    }
    else if (s.equals("Open URL...")) {
      String url = new TextDialog(this, "Open URL", "URL of a YoYo file:").getResult();
      // A null result, as from a cancelled dialog, loads nothing.
      if (url != null)
        cc.runLine("load \"" + quote(url) + "\"");
    }
    else if (s.equals("Undo")) {
      // Replaces the whole text with the snapshot taken before the last change.
      cc.setText(undoText);
    }
    else if (s.equals("Close Listener")) {
      // Stops only this window's context and closes it; the program keeps running.
      c.die();
      dispose();
    }
    // A new if chain begins here. Labels handled above match none of the tests below, so they fall
    // through without further effect.
    if (s.equals("Quit")) {
      System.exit(0);
    }
    else if (s.equals("Cut")) {
      String str = cc.getSelectedText();
      // An empty selection leaves both the text and the clipboard untouched.
      if (str.equals(""))
        return;
      StringSelection ss = new StringSelection(str);
      clip.setContents(ss, this);
      int start = cc.getSelectionStart();
      // Removes the selection and collapses the caret to where it began.
      cc.replaceRange("", start, cc.getSelectionEnd());
      cc.select(start, start);
    }
    else if (s.equals("Copy")) {
      String str = cc.getSelectedText();
      if (str.equals(""))
        return;
      StringSelection ss = new StringSelection(str);
      clip.setContents(ss, this);
    }
    else if (s.equals("Paste")) {
      Transferable t = clip.getContents(this);
      if (t != null) {
        try {
          Object data = t.getTransferData(DataFlavor.stringFlavor);
          if (data instanceof String) {
            String str = (String)data;
            int length = str.length();
            int pos = cc.getCaretPosition();
            // An empty clipboard string inserts nothing. Otherwise the text replaces the
            // selection, or is inserted at the caret when nothing is selected, and the caret moves
            // past it. Pasting "hello" over selection 3..7 leaves the caret at 8.
            if (length == 0) {
              cc.insert(str, pos);
              cc.select(pos+length, pos+length);
            }
            else {
              int start = cc.getSelectionStart();
              cc.replaceRange(str, start, cc.getSelectionEnd());
              cc.select(start+length, start+length);
            }
          }
        }
        catch (IOException e) {
        }
        catch (UnsupportedFlavorException e) {
        }
      }
    }
    else if (s.equals("Select All")) {
      cc.selectAll();
    }
  }

  /**
   * A label that parses as an integer sets the size and keeps the family and style. Any other
   * label is taken as a family name and keeps the style and size. So "14" sets 14 points, while
   * "Serif" fails the parse and switches family.
   */
  public void itemStateChanged(ItemEvent ie) {
    CheckboxMenuItem cmi = (CheckboxMenuItem)ie.getSource();
    String s = cmi.getLabel();
    try {
      int i = Integer.parseInt(s);
      Font f = cc.getFont();
      cc.setFont(new Font(f.getName(), f.getStyle(), i));
      currentsize.setState(false);
      cmi.setState(true);
      currentsize = cmi;
      return;
    }
    catch (Exception e) {
      Font f = cc.getFont();
      cc.setFont(new Font(s, f.getStyle(), f.getSize()));
      currentfont.setState(false);
      cmi.setState(true);
      currentfont = cmi;
      return;
    }
  }

  /**
   * Nothing needs doing when another owner takes the clipboard.
   */
  public void lostOwnership(java.awt.datatransfer.Clipboard clipboard, java.awt.datatransfer.Transferable contents) {
  }  
}
