/*
 * Checks the text helpers that template and model files are read with, and that a custom function
 * survives a save and load round trip.
 */
package template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import template.turtleFuncs.Custom;

/** The text rules that template files and saved models rest on. */
public class TemplateRulesTest {
  @Test
  public void parseSplitAndChunks() {
    // Whitespace, tabs included, separates words; a quoted phrase stays one word, and an empty
    // pair of quotes gives an empty string.
    assertEquals(Arrays.asList("SliderArg", "Step size", "", "3"), Util.parse("SliderArg  \"Step size\" \"\"\t3\n"));
    assertArrayEquals(new String[] {"", "a", "", "b"}, Util.split("\n<f>a\n<f>\n<f>b", "\n<f>"));
    assertEquals(" x y", Util.isolateChunk("<t> x y\nz", "<t>", "\n"));
    assertEquals(" end", Util.isolateChunk("a <t> end", "<t>", "\n"));
    assertNull(Util.isolateChunk("a b", "<t>", "\n"));
    assertEquals("a \" b", Util.unquote("  \"a \" b\" "));
    assertEquals("  a\n  b", Util.indent("a\nb", "  "));
  }

  @Test
  public void customFunctionSavesAndLoadsItsNameBodyButtonsAndSliders() {
    Custom c = new Custom(new ArrayList());
    assertTrue(c.load("<custom function>\nName  \"jump high\"\nButton  \"u-jump-high\"\nSlider  \"height\"\nBody  \"fd 1\\nrt 90\""));
    // Loading prefixes u- to the stored name. In the body, each escaped newline becomes a line
    // break, every line is indented, and end is appended.
    assertEquals("u-jump high", c.getName());
    assertEquals("  fd 1\n  rt 90\nend", c.getBody());
    Custom again = new Custom(new ArrayList());
    // save begins with functionWord and one more character, which are cut off here because load
    // takes only the text after them.
    again.load(c.save().substring(BaseFunc.functionWord.length() + 1));
    assertEquals(c.save(), again.save());
    assertEquals("height", again.getSliderInfo()[0].variable);
    assertEquals("u-jump-high", again.getButtonInfo()[0].lineToRun);
  }
}
