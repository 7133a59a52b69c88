/*
 * Single-pass character cursor over a string: peek and peekpeek look one and two characters ahead
 * without moving, read returns and advances, and reset rewinds to the start.
 */
package yoyo;

import java.text.CharacterIterator;

public class StringStream {
  String input;
  int current = 0;
  public StringStream(String s) {
    input = s;
    current = 0;
  }
  public void reset() {
    current = 0;
  }
  public boolean empty() {
    if (current >= input.length()) return true;
    else return false;
  }
  public char peek() {
    if (current < input.length())
      return input.charAt(current);
    // Past the end, peek, peekpeek and read return CharacterIterator.DONE instead of throwing.
    return CharacterIterator.DONE;
  }
  public char peekpeek() {
    // For "ab" at position 0 this returns 'b'; at the last character it returns DONE.
    if (current < input.length() - 1)
      return input.charAt(current + 1);
    return CharacterIterator.DONE;
  }
  public char read() {
    if (current < input.length())
      return input.charAt(current++);
    return CharacterIterator.DONE;
  }

}
