/*
 * Opens the template editor through the application's first menu item, with the file it loads set
 * in advance, and tests the editor's Clear as well as how a single function definition is parsed
 * from template text. Template.loadFile is static, so it is set before each menu click and reset
 * in close. The menu item runs on a thread of its own, which leaves the test thread free to answer
 * the dialogs it opens and to wait for the editor to show.
 */
package template.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static yoyo.Screen.click;
import static yoyo.Screen.dialog;
import static yoyo.Screen.onScreen;
import static yoyo.Screen.waitFor;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solsario.Application;
import yoyo.Screen;
import template.BaseFunc;
import template.BreedFuncs;

/** The editor opened from the application's menu, and started over. */
public class TemplateMenuTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  Application app;

  @After
  public void close() {
    // Reset so the static file does not leak into later tests; the first test also calls close
    // between its two openings.
    Template.loadFile = null;
    Screen.closeAll();
  }

  void openFromMenu(File file) throws Exception {
    // Set before the click, since this is the field the editor takes its file from.
    Template.loadFile = file;
    onScreen(() -> {
      try {
        app = new Application(new File(".").toURI().toURL());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // The first item of the first menu is expected to open the template editor.
    JMenuItem item = app.getJMenuBar().getMenu(0).getItem(0);
    new Thread(() -> onScreen(() -> item.doClick())).start();
  }

  @Test
  public void templateMenuOpensTheEditorOrRefusesAnInvalidFile() throws Exception {
    File invalid = tmp.newFile("plain.slogt");
    Files.write(invalid.toPath(), "no template here\n".getBytes());
    openFromMenu(invalid);
    // A file without template text is refused with the Invalid Template dialog.
    click(dialog("Invalid Template"), "OK");
    close();
    openFromMenu(new File("Templates/Sample.slogt"));
    waitFor(() -> app.theTemplate != null && app.theTemplate.isShowing());
    assertEquals("Sample", app.theTemplate.getTitle());
    assertEquals("Sample", app.theTemplate.templateType());
  }

  @Test
  public void clearStartsOverWithTheSameTemplate() throws Exception {
    openFromMenu(new File("Templates/Sample.slogt"));
    waitFor(() -> app.theTemplate != null && app.theTemplate.isShowing());
    Template first = (Template) app.theTemplate;
    onScreen(() -> first.addBreed("frogs"));
    new Thread(() -> click(first, "Clear")).start();
    // Same rebuilds the editor from the same template as a new object, which drops the added frogs
    // breed and hides the old window.
    click(dialog("Clear Template"), "Same");
    waitFor(() -> app.theTemplate != first && app.theTemplate.isShowing());
    assertNotSame(first, app.theTemplate);
    assertEquals("[<default>, <observer>]", app.theTemplate.allBreedFuncs.keySet().toString());
    assertTrue(!first.isShowing());
  }

  @Test
  public void functionArgumentsSwitchesVariablesAndBranches() {
    // Quoted body lines are kept, and argument variables in them are replaced by current values:
    // steps by 3, col by blue, up by 1, down by 2.
    Function f = new Function(" \"Go far\"\n<slider> \"Steps\" steps 3 0 9\n<color> \"Colour\" col blue\n"
        + "<choice> \"Way\" \"up\" \"down\"\n<slider> \"Up by\" up 1 0 5\n<slider> \"Down by\" down 2 0 5\n"
        + "<switches> observer predefined notinwander\n<turtlevars> a b\n<patchvars> p\n"
        + "<description> \"Goes.\" </description>\n<body>\n\"to-do steps col\"\nif 1\n\"  up\"\nelse\n\"  down\"\nendif\n\"end\"\n</body>\n",
        new java.util.ArrayList());
    assertEquals("Go far", f.getName());
    assertEquals("Goes.", f.describe());
    assertTrue(f.isObsFunc() && f.isPredefined() && !f.isInWander());
    assertEquals("[a, b]", java.util.Arrays.toString(f.getVariables(BaseFunc.TURTLE_VARS)));
    assertEquals(null, f.getVariables(BaseFunc.GLOBAL_VARS));
    assertEquals("[p]", java.util.Arrays.toString(f.getVariables(BaseFunc.PATCH_VARS)));
    // The choice starts on its first option, so the if 1 branch with up is taken, giving 1.
    assertEquals("to-do 3 blue\n  1\nend", f.getBody());
    // Loading ChoiceArg false switches the choice to its second option, so the else branch gives
    // down's value, 2.
    assertTrue(f.load("ChoiceArg  false\n"));
    assertEquals("to-do 3 blue\n  2\nend", f.getBody());
    BreedFuncs frogs = new BreedFuncs("frogs", null);
    // writeFunction heads the body with to, the name lowercased and hyphenated, and the breed
    // suffix.
    assertEquals("to go-far-frogs\nto-do 3 blue\n  2\nend\n", frogs.writeFunction(f));
    Function nested = new Function("n\n<choice> a x y\n\n\n<choice> b x y\n<body>\nif 1\nif 2\n\"11\"\nelse\n\"12\"\nendif\n"
        + "else\n\"2\"\nendif\n\"end\"\n</body>", new java.util.ArrayList());
    // if 1 and if 2 test the first and second choice; both start true, giving 11.
    assertEquals("11\nend", nested.getBody());
    // true then false takes the inner else, giving 12; false for the first choice skips the inner
    // if altogether, giving 2.
    nested.load("ChoiceArg true\nChoiceArg false\n");
    assertEquals("12\nend", nested.getBody());
    nested.load("ChoiceArg false\nChoiceArg true\n");
    assertEquals("2\nend", nested.getBody());
    Function noElse = new Function("e\n<choice> a x y\n<body>\nif 1\n\"up\"\nendif\n\"ifelse x [a] [b]\"\n\"end\"\n</body>",
        new java.util.ArrayList());
    // With no else, a false choice drops the branch entirely; the quoted ifelse line, with x, a
    // and b, passes through unchanged.
    assertEquals("up\nifelse x [a] [b]\nend", noElse.getBody());
    noElse.load("ChoiceArg false\n");
    assertEquals("ifelse x [a] [b]\nend", noElse.getBody());
  }
}
