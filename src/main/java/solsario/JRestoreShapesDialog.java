/*
 * Shows a modal two-button prompt whose answer is the text of the chosen button. The constructor
 * builds the prompt label and buttons, and then lays them out in a TableLayout grid. That grid
 * uses fixed pixel sizes on Mac OS X and dialog-unit sizes elsewhere. The constructor then sizes
 * and places the window, and has the base dialog route the buttons, Enter, Escape and window
 * closing to ok or cancel. getResult shows the dialog, which blocks while it is modal, and returns
 * the field that the hiding action set.
 */
package solsario;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import yoyo.YoYo;

public class JRestoreShapesDialog extends JSLDialog
   implements ActionListener, SolsaRioFrame, ChoiceDialog
{
    private JButton bok;
    private JButton bca;
    private JButton bfocus;
    private int numChoices;
    private final String chRET;
    private final String chESC;
    private JLabel promptLab;
    private JPanel butPanel;
    private String result = null;

    public JRestoreShapesDialog(Frame parent,
			String title,
			String prompt,
			String ok,
			String cancel)
    {
	super(parent, title, true);
	// The two strings are kept so that ok() and cancel() can be reached from Enter, Escape or
	// closing the window. They then return the same strings that clicking the matching button
	// yields.
	chRET = ok;
	chESC = cancel;
	// The order matters: the components must exist before layout, layout before pack in
	// setupPosition, and the buttons before initOKCancel and initFocus use them.
	setupComponents(prompt,ok,cancel);
	setupLayout();
	setupPosition();
	initOKCancel(bok,bca);
	initFocus(bok);
	initShortcuts();
    }

    private void setupComponents(String prompt, String ok, String cancel){
	bok = new JButton(ok);
	formatLabel(bok);
	bok.addActionListener(this);
	bca = new JButton(cancel);
	formatLabel(bca);
	bca.addActionListener(this);
	promptLab = new JLabel("<html>" + prompt + "</html>");
	formatLabel(promptLab);
    }

    private void setupLayout(){
			// Other platforms use dialog units, which dluToPixelsHorizontal and
			// dluToPixelsVertical scale only on PC and otherwise return unchanged.
			int borderWidth = YoYo.macosxp ? 20 : dluToPixelsHorizontal(7);
			int borderHeight = YoYo.macosxp ? 20 : dluToPixelsVertical(7);
	    int buttonWidth = YoYo.macosxp ? 75 : dluToPixelsHorizontal(50);
	    int buttonHeight = YoYo.macosxp ? 22 : dluToPixelsVertical(14);
			int textHeight = YoYo.macosxp ? 20 : dluToPixelsVertical(8);
			int lineSepHeight = dluToPixelsVertical(2);
			// The columns are border, spacer, a 40-pixel gap, Cancel, a small gap, OK and border.
			// The rows are border, a fill row for the prompt, a gap, the button row and border.
			double[][] size = new double[][]{
				{	
					borderWidth,
					YoYo.macosxp ? buttonWidth + 20 : TableLayout.PREFERRED,
					40,
					YoYo.macosxp ? buttonWidth : TableLayout.PREFERRED,
					YoYo.macosxp ? 12 : 4,
					YoYo.macosxp ? buttonWidth : TableLayout.PREFERRED,
					borderWidth
				},{
					borderHeight,
	        TableLayout.FILL,
					YoYo.macosxp ? 10 : borderHeight,
					TableLayout.PREFERRED,
					borderHeight
				}
			}; 
			getContentPane().setLayout(new TableLayout(size));
			promptLab.setAlignmentY(LEFT_ALIGNMENT);
			if (YoYo.macosxp) {
				promptLab.setFont(UIManager.getFont("Panel.font"));
			}
			if (!YoYo.macosxp){
				// On other platforms the prompt gets room for two text lines plus a line gap, at
				// the dialog's current preferred width.
				promptLab.setPreferredSize(new Dimension(getPreferredSize().width, textHeight * 2 + lineSepHeight));
			}
			// The prompt spans columns 1 through 5 of row 1, which is the row that takes up
			// leftover height.
			getContentPane().add(promptLab, "1, 1, 5, 1");
			bok.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
			if (YoYo.macosxp) {
				bok.setFont(UIManager.getFont("Button.font"));
			}
	    // OK sits to the right of Cancel, and "f, f" makes each button fill its cell both ways.
	    getContentPane().add(bok, "5, 3, f, f");
			bca.setMinimumSize(new Dimension(buttonWidth,buttonHeight));
			if (YoYo.macosxp) {
				bca.setFont(UIManager.getFont("Button.font"));
			}
	    getContentPane().add(bca, "3, 3, f, f");
    }

    private void setupPosition(){
			// addNotify creates the native peer so that the sizing below works against a realized
			// window.
			addNotify();
			if (YoYo.macosxp){
				getInsets();
				// Mac OS X gets a fixed 330 by 130 window instead of a packed one.
				setSize(330, 130);
			} else {
		    pack();
			}
	    initLocation();
    }

    protected void ok(){
	result = chRET;
	setVisible(false);
    }

    protected void cancel(){
	result = chESC;
	setVisible(false);
    }
	
    public void actionPerformed(ActionEvent e){
	Object source = e.getSource();
	if (source instanceof JButton){	    
	    // The clicked button's label becomes the result, so with these labels it matches chRET or
	    // chESC.
	    result =  ((JButton)source).getLabel();
	    setVisible(false);
	}
    }
    
    public String getResult(){
	// show() does not return while the modal dialog is visible, so result is read only after
	// something hides it.
	show();
	return result;
    }

    /**
     * Not used; implemented to ensure interface compatibility
     */
    public void markChanged() {}
    /**
     * Not used; implemented to ensure interface compatibility
     */
    public void clearChanged() {}

}
