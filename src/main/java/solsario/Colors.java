package solsario;

import java.awt.Color;

/**
 * The colours of SolsaRio. A colour number runs from 0 to 140: its tens pick a hue (grey, red,
 * orange, brown, yellow, green, lime, turquoise, cyan, sky, blue, violet, magenta, pink) and the
 * rest a shade, from black at 0 through the pure hue at 5 to white at 10. colorarray holds 32
 * steps per unit, so colour number c is colorarray[c * 32].
 */
public class Colors {
  static final Color[] hues = {
    new Color(128, 128, 128), new Color(215, 50, 41), new Color(241, 105, 19), new Color(157, 110, 72),
    new Color(237, 237, 49), new Color(89, 176, 60), new Color(44, 209, 59), new Color(29, 159, 120),
    new Color(84, 196, 196), new Color(45, 141, 190), new Color(52, 93, 169), new Color(124, 80, 164),
    new Color(167, 27, 106), new Color(224, 127, 150)
  };
  /**
   * 14 hues times 10 units times 32 steps makes 4480 entries. Shade 10 of a hue is not stored, so
   * it is the next hue's black.
   */
  public static final Color[] colorarray = new Color[hues.length * 10 * 32];
  static {
    for (int i = 0; i < colorarray.length; i++) {
      Color hue = hues[i / 320];
      // For example, i = 480 gives hue 1 at shade 5.0, the pure hue.
      double shade = (i % 320) / 32.0;
      Color to = shade < 5 ? Color.black : Color.white;
      // Shade 2.5 gives part 0.5, halfway from the hue to black; shade 7.5 gives halfway to white.
      double part = shade < 5 ? 1 - shade / 5 : (shade - 5) / 5;
      colorarray[i] = new Color(mix(hue.getRed(), to.getRed(), part), mix(hue.getGreen(), to.getGreen(), part),
                                mix(hue.getBlue(), to.getBlue(), part));
    }
  }

  static int mix(int from, int to, double part) {
    return (int) Math.round(from + (to - from) * part);
  }

  /**
   * The colour of a colour number, which wraps around at 140.
   */
  public static Color color(double number) {
    // For example, 15 gives 480. -1 gives -32, which becomes 4448 (colour 139).
    int i = (int) Math.round(number * 32) % colorarray.length;
    return colorarray[i < 0 ? i + colorarray.length : i];
  }
}
