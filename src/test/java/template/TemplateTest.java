/*
 * Exercises the template editor built from Templates/Sample.slogt inside a running Application:
 * adding breeds; adding, describing and removing functions; the live code preview; custom
 * functions with their sliders and buttons; writing procedures and widgets into the application;
 * and saving and reopening a model. Each test starts with a fresh application and editor, and
 * helpers wrap the common gestures. Buttons that open modal dialogs are clicked on a second thread
 * while the test thread finds and answers the dialog. The preview only refreshes after a change is
 * followed by a mouse release, so tests either send that release or call updatePreview.
 */
package template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static yoyo.Screen.click;
import static yoyo.Screen.dialog;
import static yoyo.Screen.find;
import static yoyo.Screen.onScreen;
import static yoyo.Screen.waitFor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solsario.Application;
import yoyo.Screen;
import template.arguments.ColorArg;
import template.arguments.SliderArg;
import template.turtleFuncs.Custom;

/** The template editor on the sample template. */
public class TemplateTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  Application app;
  /**
   * The editor under test. editor() replaces it with a fresh one on the same application when a
   * test reopens a saved model.
   */
  Template t;

  @Before
  public void start() throws Exception {
    onScreen(() -> {
      try {
        app = new Application(new File(".").toURI().toURL());
        app.setVisible(true);
      } catch (Exception e) {
        // Checked exceptions from construction cannot leave the lambda, so they are rethrown
        // unchecked and fail the test.
        throw new RuntimeException(e);
      }
    });
    t = editor();
  }

  Template editor() throws Exception {
    // The sample template is read relative to the working directory.
    final String sample = Util.readToString(new FileReader("Templates/Sample.slogt"));
    // A one-element array carries the template built inside onScreen back out to the test thread.
    final Template[] made = new Template[1];
    onScreen(() -> {
      // The general Template built here is assignable to this package's Template, whose fields the
      // tests read.
      template.general.Template g = template.general.Template.makeTemplate(app);
      g.setup(sample);
      g.show();
      made[0] = g;
    });
    return made[0];
  }

  @After
  public void close() {
    app.sl.stopAllSolsaRio();
    Screen.closeAll();
  }

  void addBreed(final String name) {
    onScreen(() -> t.breedBox.setText(name));
    click(t, "Add");
  }

  BreedFuncs breed(String name) {
    return (BreedFuncs) t.allBreedFuncs.get(name);
  }

  /** Clicks the button on a thread of its own, for the modal dialog it opens; join waits for its end. */
  static Thread clickLater(Component in, String label) {
    Thread t = new Thread(() -> click((java.awt.Container) in, label));
    t.start();
    return t;
  }

  /** The end of a click as the user makes it, which refreshes the preview. */
  static void release(Component on) {
    onScreen(() -> on.dispatchEvent(new MouseEvent(on, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)));
  }

  static void userClick(Component on, String label) {
    JRadioButton b = find((java.awt.Container) on, JRadioButton.class, label);
    onScreen(() -> b.doClick());
    // The click alone leaves the preview stale, so the release follows it.
    release(b);
  }

  void newFunction(String name) throws Exception {
    // New opens the modal New Function dialog, so it is clicked later. The dialog's combo box is
    // given the function object itself, not its name, and join waits until the click has returned.
    Thread later = clickLater(t.funcs.getProps(), "New");
    Dialog d = dialog("New Function");
    JComboBox choices = find(d, JComboBox.class, null);
    onScreen(() -> choices.setSelectedItem(t.funcs.getFunction(name)));
    click(d, "OK");
    later.join();
  }

  String preview() {
    return t.funcs.preview.code.getText();
  }

  @Test
  public void addingABreedListsItAndGivesSetupASlider() {
    addBreed("frogs");
    assertTrue(t.blModel.contains("frogs") && t.breeds.contains("frogs"));
    // A new breed becomes the selected one, and its function list starts with Wander only.
    assertEquals(breed("frogs"), t.funcs);
    assertEquals("[Wander]", Arrays.toString(t.funcs.getProps().getFuncNamesDefined()));
    onScreen(() -> t.breedList.setSelectedValue("<observer>", true));
    assertEquals(breed("<observer>"), t.funcs);
    BaseFunc setup = t.funcs.getFunction("Setup");
    assertEquals("[Setup]", Arrays.toString(t.funcs.getProps().getFuncNamesDefined()));
    // Adding frogs gives the observer's Setup a slider at index 1 labelled with the breed, and a
    // body line creating 100 frogs.
    assertEquals("Initial number of frogs", setup.sliderArgs[1].getLabel());
    assertTrue(setup.getBody().contains("create-frogs-and-do 100 [setup-frogs]"));
  }

  @Test
  public void functionsAreAddedDescribedAndRemovedButPredefinedOnesStay() throws Exception {
    addBreed("frogs");
    newFunction("Eat grass");
    assertEquals("[Wander, Eat grass]", Arrays.toString(t.funcs.getProps().getFuncNamesDefined()));
    // The Describe dialog is answered on this thread, and its click thread is not joined.
    clickLater(t.funcs.getProps(), "Describe");
    Dialog d = dialog("Eat grass description");
    assertEquals("Eats the grass of the patch it stands on.", find(d, JOptionPane.class, null).getMessage());
    click(d, "OK");
    // The added Eat grass is still selected, so Remove is enabled; Wander, selected at index 0
    // afterwards, cannot be removed.
    assertTrue(t.funcs.getProps().removeFunction.isEnabled());
    Thread later = clickLater(t.funcs.getProps(), "Remove");
    click(dialog("Remove Function"), "Yes");
    later.join();
    assertEquals("[Wander]", Arrays.toString(t.funcs.getProps().getFuncNamesDefined()));
    onScreen(() -> t.funcs.getProps().functionsDefined.setSelectedIndex(0));
    assertFalse(t.funcs.getProps().removeFunction.isEnabled());
  }

  @Test
  public void previewFollowsTheArguments() throws Exception {
    addBreed("frogs");
    // The default Wander preview for frogs: fd 1, a left turn, and 0 in any? 0-here all come from
    // the argument defaults.
    assertEquals("to wander-frogs\n  fd 1\n  lt random 90\n  setc red\n  if any? 0-here [ bk 1 ]\nend\n", preview());
    userClick(t.funcs.currentFunction, "right");
    assertTrue(preview().contains("\n  rt random 90\n"));
    onScreen(() -> {
      find(t.funcs.currentFunction, JSlider.class, null).setValue(7);
      find(t.funcs.currentFunction, JComboBox.class, null).setSelectedItem("frogs");
    });
    // One release refreshes the preview for both changes: 7 appears in both fd and bk, and
    // choosing frogs turns 0-here into frogs-here.
    release(t.funcs.currentFunction);
    assertTrue(preview(), preview().startsWith("to wander-frogs\n  fd 7\n  rt random 90\n  setc red\n  if any? frogs-here [ bk 7 ]"));
  }

  @Test
  public void customFunctionsTakeANameABodySlidersAndButtons() throws Exception {
    addBreed("frogs");
    newFunction("<custom function>");
    Custom custom = (Custom) t.funcs.currentFunction;
    onScreen(() -> {
      find(custom, JTextField.class, null).setText("jump");
      find(custom, JTextArea.class, null).setText("print who");
      // updatePreview is called directly here instead of sending a release.
      t.funcs.updatePreview();
    });
    // The name jump gets the u- prefix and the breed suffix, and the body is indented under it.
    assertEquals("to u-jump-frogs\n  print who\nend\n", preview());
    // The slider click thread is left running; only the button click is joined before the checks.
    clickLater(custom, "Add slider");
    Dialog d = dialog("New Slider");
    onScreen(() -> find(d, JTextField.class, null).setText("height"));
    click(d, "OK");
    Thread later = clickLater(custom, "Add button");
    Dialog b = dialog("New Button");
    onScreen(() -> find(b, JTextField.class, null).setText("u-jump-frogs"));
    click(b, "OK");
    later.join();
    assertEquals("height", custom.getSliderInfo()[0].variable);
    assertEquals("u-jump-frogs", custom.getButtonInfo()[0].lineToRun);
  }

  @Test
  public void createWritesProceduresSlidersAndButtonsIntoTheApplication() throws Exception {
    addBreed("frogs");
    newFunction("Eat grass");
    SliderArg gain = t.funcs.getFunction("Eat grass").sliderArgs[0];
    onScreen(() -> {
      // Eat grass's first slider is marked to become an application slider named gain rate, and
      // Wander's first slider gets the same radio button clicked.
      find(gain, JRadioButton.class, "Create SolsaRio slider").doClick();
      find(gain, JTextField.class, null).setText("gain rate");
      find(t.funcs.getFunction("Wander").sliderArgs[0], JRadioButton.class, "Create SolsaRio slider").doClick();
    });
    click(t, "Create");
    // Every widget Create places must lie wholly inside the interface panel's bounds.
    for (Component widget : app.iface.getComponents())
      assertTrue(widget.toString(), new Rectangle(app.iface.getSize()).contains(widget.getBounds()));
    String procedures = app.jcc.procedures.getText();
    // The written procedures are expected to open with the breed and variable declarations, then a
    // blank line.
    assertTrue(procedures, procedures.startsWith("breeds [frogs]\nturtles-own [energy]\nglobals [season grass-color]\npatches-own [grass]\n\n"));
    assertTrue(procedures.contains("to wander\n") && procedures.contains("to wander-frogs\n"));
    // The slider name gain rate appears as the variable gain-rate in the Eat grass body.
    assertTrue(procedures.contains("to eat-grass-frogs\n  if grass > 0 [ set energy energy + gain-rate set grass 0 ]\nend\n"));
    assertTrue(procedures.contains("to setup\n  ca\n  create-turtles-and-do 100 [setup]\n  create-frogs-and-do 100 [setup-frogs]\n"));
    assertTrue(procedures.contains("to wander-frogs\n  fd 1\n"));
    // writeVariables appends the frogs' turtle variables, here energy, to the given text.
    assertEquals("max-energy energy ", breed("frogs").writeVariables("max-energy ", BaseFunc.TURTLE_VARS));
    assertEquals(1, Arrays.stream(app.iface.getComponents()).filter(c -> c instanceof JSlider).count());
    JSlider slider = find(app.iface, JSlider.class, null);
    onScreen(() -> slider.setValue(12));
    // Moving the slider to 12 sets gain-rate, and handlecr, called on the screen thread, runs the
    // appended print line.
    onScreen(() -> {
      app.jcc.observer.append("print gain-rate");
      app.jcc.observer.handlecr();
    });
    waitFor(() -> app.output.getContents().equals("12\n") && !app.jcc.observer.getText().contains("\u25cf"));
    assertEquals("12\n", app.output.getContents());
    assertTrue(find(app.iface, JToggleButton.class, "Wander") != null);
    // Clicking setup runs it through the observer center, which is expected to end with the error
    // for ca.
    click(app.iface, "setup");
    waitFor(() -> app.jcc.observer.getText().endsWith("ca\n"));
    assertTrue(app.jcc.observer.getText().endsWith("I don't know how to ca\n"));
  }

  Custom newCustom(String title, String body) throws Exception {
    // Leaves the new custom function selected with its name and body typed in; the preview is not
    // refreshed.
    newFunction("<custom function>");
    Custom custom = (Custom) t.funcs.currentFunction;
    onScreen(() -> {
      find(custom, JTextField.class, null).setText(title);
      find(custom, JTextArea.class, null).setText(body);
    });
    return custom;
  }

  @Test
  public void saveThenOpenGivesBackBreedsFunctionsAndArguments() throws Exception {
    addBreed("frogs");
    // addSlider is called directly, without the New Slider dialog.
    newCustom("jump high", "fd 2").addSlider("height");
    onScreen(() -> t.funcs.getProps().functionsDefined.setSelectedIndex(0));
    newCustom("hop", "fd 1");
    newFunction("Eat grass");
    userClick(breed("frogs").getFunction("Wander"), "right");
    onScreen(() -> {
      find(breed("frogs").getFunction("Eat grass"), JSlider.class, null).setValue(12);
      ((JComboBox) breed("frogs").getFunction("Wander").colorArgs[0].getComponent(1)).setSelectedItem("blue");
    });
    File saved = tmp.newFile("frogs.slm");
    // saveModel writes to the temporary file; a fresh editor is then built and opens it on the
    // screen thread.
    t.saveModel(saved);
    t = editor();
    onScreen(() -> t.openModel(saved));
    assertEquals("[<default>, <observer>, frogs]", Arrays.toString(t.blModel.toArray()));
    BreedFuncs frogs = breed("frogs");
    // Functions come back in the order they were added, and custom names keep their u- prefix.
    assertEquals("[Wander, u-jump high, u-hop, Eat grass]", Arrays.toString(frogs.getProps().getFuncNamesDefined()));
    assertEquals("height", frogs.getFunction("u-jump high").getSliderInfo()[0].variable);
    assertEquals("12", frogs.getFunction("Eat grass").sliderArgs[0].toString());
    ColorArg color = frogs.getFunction("Wander").colorArgs[0];
    assertEquals("blue", color.toString());
    assertTrue(frogs.getFunction("Wander").getBody().contains("rt random 90"));
    // Reopening is expected to leave Setup with exactly 2 sliders, with no extra one for frogs.
    assertEquals(2, breed("<observer>").getFunction("Setup").sliderArgs.length);
    click(t, "Create");
    String procedures = app.jcc.procedures.getText();
    // After reopening, Create writes the custom functions with the space in a name turned into a
    // hyphen and the breed suffix added.
    assertTrue(procedures.contains("to u-jump-high-frogs\n  fd 2\nend\n") && procedures.contains("to u-hop-frogs\n  fd 1\nend\n"));
  }
}
