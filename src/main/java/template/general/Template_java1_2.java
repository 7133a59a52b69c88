/*
 * Template window that watches mouse events from all application components through the AWT
 * toolkit while shown. It registers in setup and show, unregisters in hide, and on each click or
 * release converts the point into funcs' coordinates and has funcs refresh its preview.
 */
package template.general;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import solsario.Application;

class Template_java1_2 extends Template implements AWTEventListener {
    public Template_java1_2(Application app) { 
        super(app); 
    }

    public void setup(String txt) { 
        super.setup(txt);
	// Listens to mouse events from every component in the application while the window is shown;
	// registering again is harmless.
	Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
    }

    public void show() {
	super.show();
	if (isVisible())
	    Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
    }

    public void hide() {
	Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	super.hide();
    }

    public void eventDispatched(AWTEvent e) {
	long eid = e.getID(); 
	// A click also arrives as a release, so one click updates the preview twice.
	if (e instanceof MouseEvent && (eid == MouseEvent.MOUSE_CLICKED || eid == MouseEvent.MOUSE_RELEASED)) { 
	    funcs.updatePreview(SwingUtilities.convertPoint((Component)e.getSource(), ((MouseEvent)e).getPoint(), funcs));
	}
    }
}
