/*
 * Listens for mouse presses and releases on a text component and consumes any that are popup
 * triggers, so other listeners can tell that they were handled.
 */
package solsario;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

public class JProcMouseAdapter extends MouseAdapter {
    protected JTextComponent ta;

    public JProcMouseAdapter(JTextComponent ta){
	this.ta = ta;
    }
    
    public void mousePressed(MouseEvent e){
	blockPopup(e);
    }
    public void mouseReleased(MouseEvent e){
	super.mouseReleased(e);
	blockPopup(e);
    }
    /**
     * Platforms differ on whether press or release is the popup trigger, so both handlers check.
     */
    private void blockPopup(MouseEvent e){
	if (e.isPopupTrigger()) e.consume();
    };
}
