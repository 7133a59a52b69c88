package yoyo;

/**
 * A YoYo error; its message is what the user is shown. The texts come from the YoYoErrors
 * bundle.
 */
public class LogoError extends RuntimeException {
  /**
   * Read from the bundle when the class loads; some texts go before the thing named and some
   * after.
   */
  public static final String NOT_LIST = text("not_list");
  public static final String NOT_ILIST = text("not_ilist");
  public static final String NOT_NUMBER = text("not_number");
  public static final String NOT_PROCEDURE = text("not_procedure");
  public static final String I_DONT_KNOW_HOW = text("i_dont_know_how");
  public static final String TOO_FEW_REPORTERS = text("too_few_reporters");
  public static final String NOT_WEAK = text("not_weak");

  public LogoError() {
  }

  public LogoError(String s) {
    super(s);
  }

  public static void error(String s) {
    // Always throws, which Java cannot see, so callers may still need a return after it.
    throw new LogoError(s);
  }

  public static void error(String s, Context c) {
    throw new LogoError(s);
  }

  static String text(String key) {
    return PrimStartup.getYoYoErrorsBundle().getString(key);
  }
}
