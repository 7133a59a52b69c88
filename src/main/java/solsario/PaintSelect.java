/*
 * Draws and handles a two-button selector, PATCH (0) and TURTLE (1), stacked top to bottom when
 * horizontalp is true and side by side otherwise. loadImages must fill turtleImage before any
 * instance is built, because the constructor grabs a band of that picture into newTurtleImage, a
 * recolorable copy whose black pixels take the current color through updateTurtleColor. Clicks,
 * presses and drags choose a button, and the parent is asked to repaint only when the choice
 * changes. paint shows a color swatch and a turtle picture whose look depends on the chosen
 * button.
 */
package solsario;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

public class PaintSelect extends Widget
{
    public static final int PATCH = 0;
    public static final int TURTLE = 1;

    static final int buttonWidth = 24;
    static final int buttonHeight = 24;

    static int turtlewidth = 16;
    static int turtleheight = 17;

    private JInterface iface;
    private SolsaRio sl;

    static Image turtleImage;
    static Image newTurtleImage;

    static int colorTransparent = 12632256;
    /**
     * Opaque black in the default ARGB model; pixels of exactly this value mark where the turtle
     * takes the current color.
     */
    static int colorBlack = 0xff000000;

    /**
     * Index of the chosen button, PATCH or TURTLE; oldButtonDown keeps the value from before the
     * last click.
     */
    public int buttonDown = PATCH;
    public int oldButtonDown = PATCH;

    /**
     * turtlepixels keeps the grabbed original so the black positions can be found again on every
     * recolor; imagepixels is the recolored copy behind source.
     */
    int[] turtlepixels = new int[turtlewidth*turtleheight];
    MemoryImageSource source;
    int[] imagepixels = new int[turtlewidth*turtleheight];

    boolean horizontalp;

    public PaintSelect(JInterface iface)
    {
        this(iface, true);
    }

    public PaintSelect(JInterface iface, boolean horizontalp)
    {
        super(iface);
        this.horizontalp = horizontalp;
        this.iface = iface;
        // With horizontalp the two 24-pixel buttons stack into a 24 by 48 area; otherwise they sit
        // side by side in 48 by 24.
        int width = horizontalp ? buttonWidth : buttonWidth * 2;
        int height = horizontalp ? buttonHeight * 2 : buttonHeight;
        position = new Rectangle(0, 0, width, height);
        sl = iface.sl();
        // Pixels must be grabbed before the first recolor, which fills the black positions with
        // the color tool's current color.
        makeTurtlePixels();
        updateTurtleColor(Colors.colorarray[iface.colortool().curcolor * 32]);
    }

    public void makeTurtlePixels()
    {
        // Grabs the turtleheight rows starting at y = turtleheight, the second 16 by 17 band of
        // turtleImage, into turtlepixels with row width turtlewidth.
        PixelGrabber pg = new PixelGrabber(turtleImage, 0, turtleheight,
                                           turtlewidth, turtleheight, turtlepixels, 0, turtlewidth);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            System.err.println("interrupted waiting for pixels!");
        }
        // On abort source stays null and newTurtleImage is not rebuilt.
        if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
            System.err.println("image fetch aborted or errored");
            return;                       
        }
        // Non-black pixels are copied now; black ones are left for updateTurtleColor to fill.
        for (int i = 0; i < turtlewidth * turtleheight; ++i)
        {
            if (turtlepixels[i] != colorBlack)
                imagepixels[i] = turtlepixels[i];
        }
        source = new MemoryImageSource(turtlewidth, turtleheight, imagepixels, 0, turtlewidth);
        // Animated so newPixels in updateTurtleColor pushes each recolor into the same image.
        // newTurtleImage is static, so the PaintSelect built last decides the image every instance
        // draws.
        source.setAnimated(true);
        newTurtleImage = iface.getToolkit().createImage(source);
    }

    void updateTurtleColor(Color color)
    {
        int currentColor = color.getRGB();
        for (int i = 0; i < turtlewidth * turtleheight; ++i)
        {
            if (turtlepixels[i] == colorBlack)
                imagepixels[i] = currentColor;
        }
        // No source is made when the turtle picture could not be grabbed.
        if (source != null)
            source.newPixels(0, 0, turtlewidth, turtleheight);
    }

    public void	mouseClicked(MouseEvent e)
    {
        if (!position.contains(new Point(e.getX(), e.getY())))
            return;
        oldButtonDown = buttonDown;
        // Integer division picks the button: with horizontalp a click 30 pixels below the top
        // gives 30 / 24 = 1, TURTLE. contains excludes the far edge, so the offset stays within
        // 0..47 and the result is 0 or 1.
        double num = horizontalp ? ((e.getY() - position.y) / buttonHeight) : ((e.getX() - position.x) / buttonWidth);
        buttonDown = (int) Math.floor(num);
        if (oldButtonDown == buttonDown)
            return;
        parent.addToClipRect(position);
    }

    /**
     * Drags and presses select like clicks, so sliding across the widget follows the pointer.
     */
    public void	mouseDragged(MouseEvent e)
    {
        mouseClicked(e);
    }

    public void	mousePressed(MouseEvent e)
    {
        mouseClicked(e);
    }

    public void paint(Graphics g)
    {
        // Drawing uses widget-local coordinates and is translated back at the end.
        g.translate(position.x, position.y);
        Color oldcolor = g.getColor();
        if (horizontalp)
        {
            if (buttonDown == PATCH)
            {
                g.setColor(Colors.colorarray[iface.colortool().curcolor * 32]);
                // Swatch at (4, 4) sized 16 by 16 from 24 / 6 and 24 * 2 / 3; the 17 by 17 outline
                // at (3, 3) marks the patch button as chosen.
                g.fillRect(buttonWidth / 6, buttonHeight / 6, buttonWidth * 2 / 3, buttonHeight * 2 / 3);
                g.setColor(Colors.colorarray[1440]);
                g.drawRect(buttonWidth / 8, buttonHeight / 8, buttonWidth * 3 / 4 - 1, buttonHeight * 3 / 4 - 1);

                Shape oldclip = g.getClip();
                // The clip limits turtleImage to its first turtleheight rows, shown in the lower
                // button at y = 24 + 3 = 27.
                g.clipRect(buttonWidth / 6, buttonHeight + buttonHeight / 8, buttonWidth * 2 / 3, turtleheight);
                g.drawImage(turtleImage, buttonWidth / 6, buttonHeight + buttonHeight / 8, iface);
                g.setClip(oldclip);
            }
            else
            {
                // With TURTLE chosen the swatch takes the first entry of Colors.colorarray with no
                // outline, and the recolored newTurtleImage is shown unclipped.
                g.setColor(Colors.colorarray[0]);
                g.fillRect(buttonWidth / 6, buttonHeight / 6, buttonWidth * 2 / 3, buttonHeight * 2 / 3);
                g.drawImage(newTurtleImage, buttonWidth / 6, buttonHeight + buttonHeight / 8, iface);
            }
        }
        else
        {
            if (buttonDown == PATCH)
            {
                g.setColor(Colors.colorarray[iface.colortool().curcolor * 32]);
                g.fillRect(buttonWidth / 6, buttonHeight / 6, buttonWidth * 2 / 3, buttonHeight * 2 / 3);
                g.setColor(Colors.colorarray[1440]);
                g.drawRect(buttonWidth / 8, buttonHeight / 8, buttonWidth * 3 / 4 - 1, buttonHeight * 3 / 4 - 1);

                Shape oldclip = g.getClip();
                // As in the stacked layout, but the turtle goes in the right button at x = 24 + 3
                // = 27.
                g.clipRect(buttonWidth + buttonWidth / 8, buttonHeight / 6, buttonWidth * 2 / 3, turtleheight);
                g.drawImage(turtleImage, buttonWidth + buttonWidth / 8, buttonHeight / 6, iface);
                g.setClip(oldclip);
            }
            else
            {
                g.setColor(Colors.colorarray[0]);
                g.fillRect(buttonWidth / 6, buttonHeight / 6, buttonWidth * 2 / 3, buttonHeight * 2 / 3);
                g.drawImage(newTurtleImage, buttonWidth + buttonWidth / 8, buttonHeight / 6, iface);
            }
        }
        g.setColor(oldcolor);
        g.translate(-position.x, -position.y);
    }

    public static void loadImages(String gifdir, MediaTracker tracker, Toolkit kit)
    throws MalformedURLException
    {
        // The GIF is looked up beside ToolbarWidget, and a missing resource raises
        // MalformedURLException. The image is registered with the tracker under the next trackerID
        // so callers can wait for it.
        URL u1 = ToolbarWidget.class.getResource(gifdir + "turtle.gif");
        if (u1 == null) throw new MalformedURLException();
        turtleImage = kit.createImage(u1);
        tracker.addImage(turtleImage, trackerID++);
    }
}
