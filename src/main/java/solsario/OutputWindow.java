/*
 * Shows program output in a scrollable monospaced text area and applies Edit menu cut, copy,
 * paste, select all and clear to that area through the clipboard held in clip. Text arrives
 * through print and println, which queue it in a shared buffer and insert it on the Swing event
 * thread, or through pw, a PrintWriter that wraps the area in a JTEStream. ta and pw are made only
 * by setupText, called from init, so init must run before any printing or editing. On Macintosh,
 * Command-period stops all running SolsaRio work.
 */
package solsario;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import yoyo.JTEStream;
import yoyo.YoYo;

public class OutputWindow extends InfoWindow
{
    /**
     * Shared by every output window; the static initializer sets the default and each constructor
     * may replace it.
     */
    private static Font OUT_FONT;

    public OutputWindow (Application app)
    {
        super(app, app.textBundle.getString("windows_menu_output_window"));
        // OUT_FONT is static, so this reassigns the font shared by every instance. A font named by
        // the system property solsario.procedures.font wins; otherwise the Monospaced 12 default
        // from the static initializer is kept.
        OUT_FONT = Font.getFont ("solsario.procedures.font", OUT_FONT);
    }
    
    public void init()
    {
        setLocation (0, 0);
        setSize (300, 200);
        setFont(OUT_FONT);
        // setupText creates ta and pw, which print, println and the edit commands all use, so it
        // runs before the menu and key trackers are attached.
        setupText();
        setupLayout();
        slmenu = new JSLMenu(this, app);
        slmenu.setMenuBar(this);
        addNotify();
        setupKeyTrackers();
    }

    public void setupText()
    {
        ta = new JTextArea("", 10, 10);
        // On Macintosh the vertical scrollbar always shows, elsewhere only when the text
        // overflows; there is never a horizontal scrollbar.
        JScrollPane scrollPane = new JScrollPane(ta,
                YoYo.macintoshp ?
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS :
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ta.setFont(OUT_FONT);
        JSLDialog.colorText(ta);
        // Autoflush is on, so each println through pw reaches the text area at once instead of
        // waiting in the writer's buffer.
        pw = new PrintWriter(new JTEStream(ta), true);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }
    /**
     * On Macintosh, meta plus '.' stops all running SolsaRio work; other keys are ignored.
     */
    class ControlKeyAdapter extends KeyAdapter
    {
        JFrame parent;
        ControlKeyAdapter(JFrame frame) { parent = frame; }

        public void keyPressed (KeyEvent e)
        {
            char key = e.getKeyChar();
            if ((YoYo.macintoshp) && e.isMetaDown() && (key == '.'))
                synchronized (OutputWindow.this.sl.runningp)
                {
                    OutputWindow.this.sl.stopAllSolsaRio();
                }
        }

        public void keyTyped (KeyEvent e)
        {
        }

        public void keyReleased (KeyEvent e)
        {
        }
    }

    public void actionPerformed (ActionEvent e)
    {
        // Labels are read from both Swing and AWT menu items; the command is then chosen by
        // comparing the label with the localized menu texts.
        Object o = e.getSource();
        String arg = "";
        if (o instanceof JMenuItem) {
            JMenuItem mi = (JMenuItem)e.getSource();
            arg = mi.getLabel();
        } else if (o instanceof MenuItem)  {
            MenuItem mi = (MenuItem)e.getSource();
            arg = mi.getLabel();
        }

        // Cut puts the selection on the clipboard with this window as owner, deletes it and leaves
        // the caret where the selection began; with nothing selected it does nothing.
        if (arg.equals(app.textBundle.getString("edit_menu_cut")))
        {
            String selected = ta.getSelectedText();
            if (selected == null || selected.equals(""))
                return;
            clip.setContents(new StringSelection(selected), this);
            int start = ta.getSelectionStart();
            ta.replaceRange("", start, ta.getSelectionEnd());
            ta.select(start, start);
        }
        else if (arg.equals(app.textBundle.getString("edit_menu_copy")))
        {
            String selected = ta.getSelectedText();
            if (selected == null || selected.equals(""))
                return;
            clip.setContents(new StringSelection(selected), this);
        }
        else if (arg.equals(app.textBundle.getString("edit_menu_paste")))
        {
            // Paste replaces the selection with the clipboard text and puts the caret right after
            // it, e.g. pasting "abc" over a selection starting at 5 leaves the caret at 8. Absent,
            // non-text or unreadable contents leave the area untouched.
            Transferable trans = clip.getContents(this);
            if (trans != null)
            {
                try
                {
                    Object thing = trans.getTransferData(DataFlavor.stringFlavor);
                    if (thing instanceof String)
                    {
                        String  s = (String) thing;
                        int len = s.length();
                        int cur = ta.getCaretPosition();
                        // An empty string inserts nothing and only collapses the selection to the
                        // caret.
                        if (len == 0)
                        {
                            ta.insert(s, cur);
                            ta.select(cur + len, cur + len);
                        }
                        else
                        {
                            int start = ta.getSelectionStart();
                            ta.replaceRange(s, start, ta.getSelectionEnd());
                            ta.select(start + len, start + len);
                        }
                    }
                }
                catch (IOException ioe) { }
                catch (UnsupportedFlavorException ufe) { }
            }
        }
        else  if (arg.equals(app.textBundle.getString("edit_menu_select_all")))
            ta.selectAll();
        else  if (arg.equals(app.textBundle.getString("edit_menu_clear")))
            ta.setText("");
    }
    /**
     * Clipboard callback for when other contents replace what cut or copy put there; the window
     * keeps no clipboard state, so nothing is done.
     */
    public void lostOwnership(Clipboard clip, Transferable t)
    {
    }

    public String getContents()
    {
        return ta.getText();
    }

    /**
     * Adds a newline and goes through print, so it shares print's batching.
     */
    public void println(String s)
    {
        print(s + "\n");
    }

    /**
     * Text from print not yet inserted; both the appending caller and the event-thread task below
     * lock this buffer.
     */
    StringBuffer tempsb = new StringBuffer();

    /**
     * Runs once at class load, before any constructor, so the constructor's Font.getFont has a
     * default to fall back on.
     */
    static
    {
        try
        {
            OUT_FONT = new Font("Monospaced", Font.PLAIN, 12);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void print(String s)
    {
        // StringBuffer.append locks the buffer itself, so this append cannot land between the
        // insert and the reset in the task below.
        tempsb.append(s);
        // Each call schedules a task, but the first task to run inserts everything appended so far
        // and empties the buffer; later tasks find it empty and skip. For print("a") then
        // print("b") before the event thread runs, one task inserts "ab".
        SwingUtilities.invokeLater(
                                   new Runnable () {
                                       public void run ()
                                       {
                                           synchronized (tempsb)
                                           {
                                               if (tempsb.length() > 0)
                                               {
                                                   // Text goes in at the caret, which may not be the
                                                   // end, and the caret moves past it so consecutive
                                                   // writes stay in order.
                                                   int i = ta.getCaretPosition();
                                                   ta.insert(tempsb.toString(), i);
                                                   ta.setCaretPosition(i + tempsb.length());
                                                   tempsb.setLength(0);
                                               }
                                           }
                                       }
                                   });
    }

    /**
     * Same localized title the constructor gives the window.
     */
    public String getWindowName()
    {
        return app.textBundle.getString("windows_menu_output_window");
    }

  }
