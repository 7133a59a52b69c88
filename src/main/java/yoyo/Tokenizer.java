package yoyo;

import java.util.ArrayList;

/**
 * Splits YoYo text into the tokens the Reader reads. Whitespace separates tokens; [ ] ( ) and :
 * are tokens of their own; a "." between two parts of a word is a token, but stays inside a
 * number; a string in double quotes is one token, kept with its quotes, in which a backslash
 * escapes the next character.
 */
public class Tokenizer {
  String text;

  public Tokenizer(String s) {
    text = s;
  }

  public ArrayList tokenize() {
    ArrayList tokens = new ArrayList();
    StringBuffer word = new StringBuffer();
    int n = text.length();
    for (int i = 0; i < n; i++) {
      char ch = text.charAt(i);
      if (ch == '"') {
        endWord(word, tokens);
        StringBuffer s = new StringBuffer("\"");
        for (i++; i < n && text.charAt(i) != '"'; i++) {
          // A backslash is dropped and the next character kept, a quote included; a backslash as
          // the last character is kept.
          if (text.charAt(i) == '\\' && i + 1 < n)
            i++;
          s.append(text.charAt(i));
        }
        // The closing quote is added even when the text ends first.
        tokens.add(s.append('"').toString());
      } else if (Character.isWhitespace(ch) || "[]():".indexOf(ch) >= 0) {
        endWord(word, tokens);
        // Whitespace only separates; brackets, parentheses and the colon are tokens themselves.
        if (!Character.isWhitespace(ch))
          tokens.add(String.valueOf(ch));
      } else if (ch == '.' && !(Reader.possibleNumberp(word.toString()) && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
        // A dot splits the word unless a possible number comes before it and a digit after it.
        endWord(word, tokens);
        tokens.add(".");
      } else {
        word.append(ch);
      }
    }
    endWord(word, tokens);
    return tokens;
  }

  static void endWord(StringBuffer word, ArrayList tokens) {
    if (word.length() > 0)
      tokens.add(word.toString());
    // Cleared so the next word starts empty.
    word.setLength(0);
  }

  /**
   * False when a close token comes before the open token it would close.
   */
  public boolean balancedp(String open, String close) {
    ArrayList tokens = tokenize();
    int depth = 0;
    // Only a close before its open fails; more opens than closes still gives true.
    for (int i = 0; i < tokens.size(); i++) {
      if (tokens.get(i).equals(open))
        depth++;
      else if (tokens.get(i).equals(close) && --depth < 0)
        return false;
    }
    return true;
  }
}
