package template;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solsario.Application;

/**
 * The template editor's window: the list of breeds, where a name typed in the box is added as a
 * breed, and the functions of the breed chosen there. Create writes the model into the
 * application; Save... and Open... keep the choices of every breed in a file.
 */
public abstract class Template extends JFrame implements ActionListener, ListSelectionListener {
  /**
   * The first word of a saved file; openModel checks for it.
   */
  static String fileWord = "Template";

  public Application app;
  /**
   * The names of the breeds that were added, which the functions offer.
   */
  public Collection breeds = new ArrayList();
  /**
   * Every breed's functions, by breed name, in the order they were added.
   */
  public Map allBreedFuncs = new LinkedHashMap();
  protected DefaultListModel blModel = new DefaultListModel();
  protected JList breedList = new JList(blModel);
  protected JTextField breedBox = new JTextField(10);
  /**
   * The functions of the breed shown.
   */
  protected BreedFuncs funcs;
  JPanel shown = new JPanel(new BorderLayout());
  JButton add = new JButton("Add"), clear = new JButton("Clear"), create = new JButton("Create"),
    save = new JButton("Save..."), open = new JButton("Open...");

  protected Template(Application app) {
    this.app = app;
  }

  protected abstract void addFirstBreeds();

  public abstract void addBreed(String breed);

  public abstract String templateType();

  protected abstract void makeBreedListen();

  protected abstract void clearListen();

  public void setup() {
    JPanel left = new JPanel();
    left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
    left.setBorder(BorderFactory.createTitledBorder("Breeds"));
    breedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    breedList.addListSelectionListener(this);
    left.add(new JScrollPane(breedList));
    JPanel name = new JPanel();
    name.add(breedBox);
    name.add(add);
    left.add(name);
    JPanel buttons = new JPanel();
    JButton[] all = {add, clear, create, save, open};
    for (int i = 0; i < all.length; i++) {
      all[i].addActionListener(this);
      // Add sits beside the name box, not in the bottom row, but all five buttons listen.
      if (i > 0)
        buttons.add(all[i]);
    }
    // Pressing Enter in the box adds the breed, like the Add button.
    breedBox.addActionListener(this);
    getContentPane().add(left, BorderLayout.WEST);
    getContentPane().add(shown, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // The first breeds are added before index 0 is selected. With no breeds, nothing is selected
    // and nothing is shown.
    addFirstBreeds();
    breedList.setSelectedIndex(0);
    setSize(900, 620);
  }

  /**
   * Lists the breed; a breed of the model (not one of the first ones) is also offered to every
   * function.
   */
  public void addBreed(BreedFuncs b, boolean modelBreed) {
    // Keyed by name: adding a name again replaces its functions in the map and keeps its place in
    // the order, but the list shows the name twice.
    allBreedFuncs.put(b.getBreed(), b);
    blModel.addElement(b.getBreed());
    if (modelBreed) {
      breeds.add(b.getBreed());
      // Every breed's functions are refreshed, so each one offers the new breed.
      updateBreeds();
    }
  }

  public void updateBreeds() {
    for (Iterator i = allBreedFuncs.values().iterator(); i.hasNext();)
      ((BreedFuncs) i.next()).updateFuncBreeds();
  }

  /**
   * Shows the chosen breed's functions and the one picked among them.
   */
  public void valueChanged(ListSelectionEvent e) {
    BreedFuncs chosen = (BreedFuncs) allBreedFuncs.get(breedList.getSelectedValue());
    // There is none when the selection is cleared.
    if (chosen == null)
      return;
    funcs = chosen;
    // The panel is rebuilt for each choice of breed.
    shown.removeAll();
    shown.add(funcs.getProps(), BorderLayout.WEST);
    shown.add(funcs, BorderLayout.CENTER);
    shown.revalidate();
    shown.repaint();
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == add || source == breedBox)
      makeBreedListen();
    else if (source == clear)
      clearListen();
    else if (source == create)
      createModel();
    else if (source == save || source == open) {
      FileDialog d = new FileDialog(this, ((JButton) source).getText(), source == save ? FileDialog.SAVE : FileDialog.LOAD);
      // The dialog is modal. getFile gives null when it is cancelled, and then nothing is saved or
      // opened.
      d.show();
      if (d.getFile() != null && source == save)
        saveModel(new File(d.getDirectory(), d.getFile()));
      else if (d.getFile() != null)
        openModel(new File(d.getDirectory(), d.getFile()));
    }
  }

  /**
   * Puts the breeds, variables and procedures of every breed into the Control Center's
   * procedures, and their sliders and buttons onto the interface in place of those made before;
   * the main window then fits the interface.
   */
  void createModel() {
    String turtleVars = "", globalVars = "", patchVars = "", procedures = "";
    for (Iterator i = allBreedFuncs.values().iterator(); i.hasNext();) {
      BreedFuncs b = (BreedFuncs) i.next();
      // Each breed adds to the text gathered from the breeds before it.
      turtleVars = b.writeVariables(turtleVars, BaseFunc.TURTLE_VARS);
      globalVars = b.writeVariables(globalVars, BaseFunc.GLOBAL_VARS);
      patchVars = b.writeVariables(patchVars, BaseFunc.PATCH_VARS);
      // Each breed's functions for false come before its functions for true.
      procedures += b.writeFunctions(false) + b.writeFunctions(true);
    }
    String breedNames = "";
    for (Iterator i = breeds.iterator(); i.hasNext();)
      breedNames += " " + i.next();
    // With breeds a and b this starts "breeds [a b]"; trim drops the leading space.
    app.jcc.procedures.setText("breeds [" + breedNames.trim() + "]\nturtles-own [" + turtleVars.trim() + "]\nglobals ["
                               + globalVars.trim() + "]\npatches-own [" + patchVars.trim() + "]\n\n" + procedures);
    // Only components are removed: the painted widgets stay, and every slider and button is made
    // anew.
    app.iface.removeAll();
    // Sliders and buttons both start again at the top of their column.
    SliderInfo.y = ButtonInfo.y = 10;
    for (Iterator i = allBreedFuncs.values().iterator(); i.hasNext();) {
      BreedFuncs b = (BreedFuncs) i.next();
      b.makeSliders();
      b.makeButtons();
    }
    // Packing lets the main window grow to the interface's new preferred size.
    app.pack();
    app.iface.repaint();
    app.project.markChanged();
  }

  /**
   * Writes a line that names the template, then each breed's choices.
   */
  void saveModel(File f) {
    // This first line must match exactly what openModel checks for this template.
    StringBuffer text = new StringBuffer(fileWord + " " + Util.quote(templateType()) + "\n");
    for (Iterator i = allBreedFuncs.values().iterator(); i.hasNext();)
      text.append(((BreedFuncs) i.next()).save()).append("\n");
    try {
      FileWriter w = new FileWriter(f);
      w.write(text.toString());
      w.close();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), "Save...", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Reads a file that Save... wrote for this template: the breeds that are missing are added
   * first, since the functions of one breed may offer the others, then each breed's choices are
   * loaded.
   */
  void openModel(File f) {
    String[] chunks;
    try {
      // Splitting on a newline plus the word leaves the header in chunk 0. Each later chunk starts
      // with its breed's name line.
      chunks = Util.split(Util.readToString(new FileReader(f)), "\n" + BreedFuncs.breedFuncsWord + " ");
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, e.getMessage(), "Open...", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // A file from another template is refused before anything is changed.
    if (!chunks[0].trim().equals(fileWord + " " + Util.quote(templateType()))) {
      JOptionPane.showMessageDialog(this, "This file was not saved from the template " + templateType() + ".",
                                    "Open...", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Sized like chunks so indexes match; names[0] stays unset.
    String[] names = new String[chunks.length];
    for (int i = 1; i < chunks.length; i++) {
      // The added newline makes a chunk with no newline take the whole chunk as its name.
      names[i] = chunks[i].substring(0, (chunks[i] + "\n").indexOf("\n"));
      if (!allBreedFuncs.containsKey(names[i]))
        addBreed(names[i]);
    }
    for (int i = 1; i < chunks.length; i++)
      ((BreedFuncs) allBreedFuncs.get(names[i])).load(chunks[i].substring(names[i].length()));
    app.project.markChanged();
  }
}
