package yoyo;

import java.io.PrintWriter;

/**
   Class to tie together an ilist and a calling YoYoCaller
   that will get notified when the ilist is all done.
**/
public class QueueItem {
  /**
   * The ilist to run, the streams it writes to, and the caller to notify when it finishes.
   */
  Object[] ilist;
  PrintWriter out;
  PrintWriter err;
  YoYoCaller caller;

  public QueueItem(Object[] argIlist, PrintWriter argOut, PrintWriter argErr, YoYoCaller argCaller) {
    ilist = argIlist; out = argOut; err = argErr; caller = argCaller;
  }
}
