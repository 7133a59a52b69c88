/*
 * Builds the File, Edit and Windows menus for whichever frame it is given and installs itself as
 * that frame's menu bar. File and Windows items come back to this bar's actionPerformed; Edit
 * items go to the frame only when it implements ActionListener. Windows items restore and raise
 * the main window, the Control Center or the Output Window.
 */
package solsario;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import template.general.Template;

/**
 * The menu bar of every window of the application. File and Windows are handled here; the Edit
 * items go to the window, when it listens for them.
 */
public class JSLMenu extends JMenuBar implements ActionListener {
  Application app;
  ResourceBundle text;

  public JSLMenu(JFrame frame, Application app) {
    this.app = app;
    text = app.textBundle;
    add(menu("file_menu", new String[] {"file_menu_template", "file_menu_restore_shapes", "file_menu_quit"}, this));
    // When the frame does not implement ActionListener, the Edit items are added with no listener.
    add(menu("edit_menu", new String[] {"edit_menu_cut", "edit_menu_copy", "edit_menu_paste", "edit_menu_select_all",
                                        "edit_menu_clear"}, frame instanceof ActionListener ? (ActionListener) frame : null));
    add(menu("windows_menu", new String[] {"windows_menu_interface", "windows_menu_control_center",
                                           "windows_menu_output_window"}, this));
  }

  JMenu menu(String name, String[] items, ActionListener to) {
    JMenu m = new JMenu(text.getString(name));
    for (int i = 0; i < items.length; i++) {
      JMenuItem item = new JMenuItem(text.getString(items[i]));
      // The key, not the translated label, is the action command, so actionPerformed compares
      // against fixed keys.
      item.setActionCommand(items[i]);
      if (to != null)
        item.addActionListener(to);
      m.add(item);
    }
    return m;
  }

  public void setMenuBar(JFrame f) {
    f.setJMenuBar(this);
  }

  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    if (command.equals("file_menu_template")) {
      // The template is made on first use and the same one is shown each time after.
      if (app.theTemplate == null)
        app.theTemplate = Template.makeTemplate(app);
      app.theTemplate.show();
    } else if (command.equals("file_menu_restore_shapes")) {
      ChoiceDialog d = new JRestoreShapesDialog(app, text.getString("restore_shapes_title"),
                                                text.getString("restore_shapes_prompt"),
                                                text.getString("restore_shapes_ok"),
                                                text.getString("restore_shapes_cancel"));
      // The dialog's result is its chosen label, so it is compared with the translated OK text.
      if (text.getString("restore_shapes_ok").equals(d.getResult()))
        app.sl.restoreShapes();
    } else if (command.equals("file_menu_quit")) {
      System.exit(0);
    } else {
      // Any command not matched above falls here; only the two named keys pick the main window or
      // the Control Center, and anything else picks the Output Window.
      JFrame w = command.equals("windows_menu_interface") ? app
        : command.equals("windows_menu_control_center") ? app.jcc : app.output;
      // NORMAL restores a window that was iconified before it is shown and raised.
      w.setExtendedState(Frame.NORMAL);
      w.setVisible(true);
      w.toFront();
    }
  }
}
