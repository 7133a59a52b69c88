/*
 * Draws and handles a paint toolbar of ten tools numbered 1 to 10, with 0 meaning none, laid out
 * as five columns by two rows when horizontalp is true or two columns by five rows otherwise.
 * pointToButton maps a point to a tool number and buttonToRowColumn maps a number back to a grid
 * cell; paint overlays the pressed image only on that cell. Choosing a tool while none was chosen
 * clears the pressed button of the parent's toolbar, and a click that changes the tool saves an
 * undo step on the patch canvas. loadImages must run before construction, since the constructor
 * passes one of its static images to Widget.
 */
package solsario;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;

public class Painttool extends Widget
{
    public static final int NONE = 0;
    public static final int PEN = 1;
    public static final int ERASER = 2;
    public static final int LINE = 3;
    public static final int EYEDROPPER = 4;
    public static final int REC = 5;
    public static final int FILLREC = 6;
    public static final int OVAL = 7;
    public static final int FILLOVAL = 8;
    public static final int POLY = 9;
    public static final int FILLSHAPE = 10;

    static final int buttonWidth = 24;
    static final int buttonHeight = 24;

    private SolsaRio sl;

    private static final Font patchfont = new Font("Dialog", Font.PLAIN, 12);
    private FontMetrics patchfm;

    public static Image paintHorizImage;
    public static Image paintHorizImagePush;
    public static Image paintVertImage;
    public static Image paintVertImagePush;

    /**
     * Chosen tool number, NONE when none; rowDown and columnDown hold its grid cell for paint.
     */
    public int buttonDown;
    public int rowDown;
    public int columnDown ;

    public int oldButtonDown = NONE;

    private int offset = 0;

    public boolean horizontalp;

    public Painttool(JInterface parent)
    {
        this(parent, true);
    }

    public Painttool(JInterface parent, boolean horizontalp)
    {
        // The base image follows orientation, so the static images must already be loaded.
        super(parent, horizontalp ? paintHorizImage : paintVertImage);
        sl = parent.sl();
        patchfm = parent.getToolkit().getFontMetrics(patchfont);
        this.horizontalp = horizontalp;
        buttonDown = NONE;
        rowDown = NONE;
        columnDown = NONE;
    }

    public void	setButtonDown(int button)
    {
        this.drawButtonDown(button);
        // oldButtonDown now holds the previous tool, set by drawButtonDown.
        if (oldButtonDown == NONE && buttonDown != NONE)
            parent.getToolbar().drawButtonDown(NONE);
    }

    public void drawButtonDown(int button)
    {
        oldButtonDown = buttonDown;
        buttonDown = button;
        buttonToRowColumn(button);
        if (oldButtonDown == buttonDown)
            return;
        parent.addToClipRect(position);
    }

    // Inverse of the numbering used by pointToButton.
    public void buttonToRowColumn(int button)
    {
        // Numbering runs down each column when horizontal and across each row when vertical; e.g.
        // horizontal button 6 becomes 5, row 1, column 2. For NONE one coordinate comes out -1,
        // which paint never uses since it draws no pressed cell for NONE.
        if (horizontalp)
        {
            button--;
            rowDown = (button % 2);
            columnDown = (button / 2);
        }
        else
        {
            button--;
            rowDown = (button / 2);
            columnDown = (button % 2);
        }
    }

    public int pointToButton(int x, int y)
    {
        int button = 0;
        if (horizontalp)
        {
            // The arithmetic is integer, so ceil receives an already truncated value. With an
            // image 120 by 48, a point 50 right and 30 down gives column 250 / 120 = 2, row 60 /
            // 48 = 1, button 2 * 2 + 1 + 1 = 6, FILLREC.
            columnDown = (int)Math.ceil(5 * (x - position.x) / image.getWidth(parent));
            rowDown = (int)Math.ceil(2 * (y - position.y) / image.getHeight(parent));
            button = columnDown * 2 + rowDown + 1;
        }
        else
        {
            // Vertical grid of 2 columns by 5 rows, numbered across each row.
            columnDown = (int)Math.ceil(2 * (x - position.x) / image.getWidth(parent));
            rowDown = (int)Math.ceil(5 * (y - position.y) / image.getHeight(parent));
            button = rowDown * 2 + columnDown + 1;
        }
        return button;
    }

    public void	mouseClicked(MouseEvent e)
    {
        if (!position.contains(new Point(e.getX(), e.getY())))
            return;
        oldButtonDown = buttonDown;
        buttonDown = pointToButton(e.getX(), e.getY());
        if (oldButtonDown == buttonDown)
            return;
        // Repaint, the toolbar reset and the undo save happen only when the tool actually changes.
        parent.addToClipRect(position);
        if (oldButtonDown == NONE)
            parent.getToolbar().drawButtonDown(NONE);
        // An undo point is saved only when the canvas is a PatchCanvas.
        if (sl.patchcanvas instanceof PatchCanvas)
            ((PatchCanvas)sl.patchcanvas).saveUndo();
    }

    public void mouseDragged(MouseEvent e)
    {
        mouseClicked(e);
    }

    public void	mousePressed(MouseEvent e)
    {
        mouseClicked(e);
    }

    public void paint(Graphics g)
    {
        g.translate(position.x, position.y);
        g.drawImage(image, 0, 0, null);
        if (buttonDown != NONE)
        {
            Shape oldclip = g.getClip();
            // Clip to the chosen cell, e.g. column 2, row 1 gives (48, 24, 24, 24), so only that
            // cell of the pressed image covers the base.
            g.setClip(buttonWidth * columnDown, buttonHeight * rowDown, buttonWidth, buttonHeight);
            g.drawImage(horizontalp ? paintHorizImagePush : paintVertImagePush, 0, 0 , null);
            g.setClip(oldclip);
        }

        g.translate(-position.x, -position.y);
    }

      public static void loadImages(String gifdir, MediaTracker tracker, Toolkit kit)
        throws MalformedURLException
      {
          // Four images under gifdir, each registered under its own next trackerID so callers can
          // wait for all of them.
          paintHorizImagePush = kit.createImage(Painttool.class.getResource(gifdir+"paint-toolbar-press.gif"));
          paintHorizImage     = kit.createImage(Painttool.class.getResource(gifdir+"paint-toolbar2.gif"));
          paintVertImagePush  = kit.createImage(Painttool.class.getResource(gifdir+"paint-toolbar-vertical-down.gif"));
          paintVertImage      = kit.createImage(Painttool.class.getResource(gifdir+"paint-toolbar-vertical-up.gif"));
          tracker.addImage(paintHorizImagePush, trackerID++);
          tracker.addImage(paintHorizImage, trackerID++);
          tracker.addImage(paintVertImagePush, trackerID++);
          tracker.addImage(paintVertImage, trackerID++);
      }
}
