package template;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Text helpers of the template editor. In parse, and so in template and save files, a run in
 * double quotes is one token.
 */
public class Util {
  /**
   * The text between the first start and the end after it (or the text's end); null without a
   * start.
   */
  public static String isolateChunk(String s, String start, String end) {
    // Nothing to cut out when start is absent, so callers can tell a missing chunk from an empty
    // one.
    int i = s.indexOf(start);
    if (i < 0)
      return null;
    // The search for end starts after start: with "<" and ">", "a<b>c" gives "b".
    i += start.length();
    int j = s.indexOf(end, i);
    return j < 0 ? s.substring(i) : s.substring(i, j);
  }

  /**
   * The trimmed text, without the double quotes around it if it has them; null (a chunk not there)
   * stays null.
   */
  public static String unquote(String s) {
    if (s == null)
      return null;
    s = s.trim();
    // length > 1 keeps a lone quote from being stripped: "\"" stays as it is.
    return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
  }

  public static String quote(String s) {
    return "\"" + s + "\"";
  }

  /**
   * The pieces between the delimiters, empty ones included.
   */
  public static String[] split(String s, String delimiter) {
    ArrayList parts = new ArrayList();
    int from = 0, i;
    while ((i = s.indexOf(delimiter, from)) >= 0) {
      parts.add(s.substring(from, i));
      // Resume after the whole delimiter: "a,,b" split on "," gives "a", "" and "b".
      from = i + delimiter.length();
    }
    // The rest after the last delimiter is always added, so an empty text gives one empty piece.
    parts.add(s.substring(from));
    return (String[]) parts.toArray(new String[0]);
  }

  /**
   * The tokens of the text: words between whitespace, and runs in double quotes, without them.
   */
  public static ArrayList parse(String s) {
    ArrayList tokens = new ArrayList();
    int n = s.length(), i = 0;
    while (i < n) {
      if (Character.isWhitespace(s.charAt(i))) {
        i++;
      } else if (s.charAt(i) == '"') {
        int end = s.indexOf('"', i + 1);
        // An unclosed quote runs to the end of the text.
        if (end < 0)
          end = n;
        tokens.add(s.substring(i + 1, end));
        i = end + 1;
      } else {
        int start = i;
        // A quote ends a word too: a"b c" gives a and b c.
        while (i < n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '"')
          i++;
        tokens.add(s.substring(start, i));
      }
    }
    return tokens;
  }

  public static String readToString(Reader r) throws IOException {
    StringBuffer sb = new StringBuffer();
    char[] buffer = new char[4096];
    for (int n; (n = r.read(buffer)) > 0;)
      sb.append(buffer, 0, n);
    // The reader is closed here after a full read, so callers hand over one they are done with.
    r.close();
    return sb.toString();
  }

  public static String replace(String from, String what, String to) {
    return from.replace(what, to);
  }

  /**
   * Puts with in the place of the first what in the array.
   */
  public static void replaceFirst(Object[] array, Object what, Object with) {
    for (int i = 0; i < array.length; i++) {
      // Compared by identity, not equals.
      if (array[i] == what) {
        array[i] = with;
        return;
      }
    }
  }

  /**
   * Puts offset in front of every line.
   */
  public static String indent(String s, String offset) {
    // A trailing newline gets the offset too: "a\n" with "  " gives "  a\n  ".
    return offset + s.replace("\n", "\n" + offset);
  }
}
