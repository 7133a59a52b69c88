/*
 * A text-entry command center that runs typed lines for all turtles, all patches or the observer,
 * as chosen by which (0, 1 or 2), or for one turtle or one patch. runLine handles the clear words
 * and one special word itself. For anything else it hands CommandRunner instances to the
 * application. A CommandRunner wraps the text in a compile prefix, reads it, appends this object
 * and enqueues it. runCompiledCommand installs compiled instructions and starts stack processes
 * for the chosen target. Processes are counted through addStackProcessParent and
 * done(StackProcessParent), and when the count reaches zero the base command center is told it is
 * done. The break key or any edit stops everything that is running.
 */
package solsario;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import yoyo.Context;
import yoyo.JCommandCenter;
import yoyo.JToplevel;
import yoyo.Reader;
import yoyo.TopApplication;
import yoyo.YoYo;

/**
 * Command Center for the turtles, the patches, the observer, or a single turtle or patch
 */
public class JSLCommand extends JCommandCenter
	implements SLCommand, JControlCenterTextArea
{

	/**
	 * Prefixes that wrap command center text for compilation
	 */
	public static final String obsPrefix = "compile-observer-cc ";
	public static final String turPrefix = "compile-turtle-cc ";
	public static final String patPrefix = "compile-patch-cc ";
	/**
	 * Font used in Command Center
	 */
	public static Font PROC_FONT;
	static {
		// On Macintosh the system property solsario.procedures.font may replace the font; a
		// failure is printed and leaves whatever font was already set.
		try  {
			PROC_FONT = new Font("Monospaced", Font.PLAIN, 12);
			if (YoYo.macintoshp){
				PROC_FONT = Font.getFont("solsario.procedures.font",PROC_FONT);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	};
	/**
	 * Whether a command from this command center is running
	 */
	public boolean runningp = false;
	/**
	 * The value 0 means turtles, 1 patches and 2 the observer. It selects the label colour, the
	 * compile prefix and which run method executes compiled code.
	 */
	int which;
	/**
	 * Whether or not this command center is for an individual turtle
	 */
	boolean whop = false;
	/**
	 * Set only by the individual-turtle constructor; it is spliced into the compiled text to
	 * restrict the command to that turtle.
	 */
	String who;
	SolsaRio sl;
	Application app;
	// This exists for patch individual command centers:
	Patch patch = null;
	JLabel label;
	/**
	 * Set only by the group constructor, which is also the only one that registers the caret and
	 * mouse listeners that rely on it.
	 */
	JControlCenter jcc;
	private JLabel getLabel(String title, Color color){
		JLabel out = new JLabel(title, JLabel.LEFT){
			public Dimension getPreferredSize(){
				// The height is the font line height plus 5 pixels, so a 15-pixel font line gives
				// a 20-pixel label.
				int width = super.getPreferredSize().width;
				int height = getFontMetrics(getFont()).getHeight();
				return new Dimension(width, height + 5);
			}
		};
		out.setBackground(color);
		return out;
	}

	/**
	 * Command center for all turtles, all patches or the observer
	 */
	public JSLCommand(int which, SolsaRio sl, JControlCenter jcc){
		super();
		this.sl = sl;
		app = sl.app;
		this.jcc = jcc;
		// Here the context comes from the control center's application, while the individual
		// constructors take it from the app argument.
		c = jcc.app.cc;
		this.which = which;
		setFont(PROC_FONT);
		// which must be 0, 1 or 2, since any other value leaves label null for the setFont call
		// below.
		switch (which) {
			case 0:
				label = getLabel(sl.app.textBundle.getString("turtle_command_center_label"), new Color(23, 118, 51));
				break;
			case 1:
				label = getLabel(sl.app.textBundle.getString("patch_command_center_label"), new Color(23, 118, 51));							
				break;
			case 2:
				label = getLabel(sl.app.textBundle.getString("observer_command_center_label"), new Color(92, 61, 36));							
				break;
		}
		label.setFont(JSLDialog.LABEL_FONT);
		label.setForeground(Color.white);
		// the observer keeps the brown that the switch gave it
		if (which != 2)
			label.setBackground(new Color(23, 118, 51));
		setupKeys();
		addCaretListener(jcc);
		addMouseListener(new ControlMouseAdapter(this));
		getDocument().addDocumentListener(new SLCommandTextChanged());
	}
   
	public void formatText(JTextComponent tc){
		tc.setFont(PROC_FONT);
		tc.setBackground(Color.white);
		tc.setForeground(Color.black);
	}

	/**
	 * Turtle-specific command center
	 */
	public JSLCommand(int which, SolsaRio sl, int who, Application app){
		super();
		this.sl = sl;
		this.app = sl.app;
		this.which = which;
		c = app.cc;

		setFont(PROC_FONT);

		whop = true;
		this.who = Integer.toString(who);
		label = getLabel(sl.app.textBundle.getString("turtle_number_label") + this.who + " " + sl.app.textBundle.getString("command_center_label"), new Color(23, 118, 51));
		label.setFont(new Font("Dialog", Font.PLAIN, 12));
		label.setForeground(Color.white);
		setupKeys();
		getDocument().addDocumentListener(new SLCommandTextChanged());
	}

	public JSLCommand(int which, SolsaRio sl, Patch p, Application app){
		super();
		this.sl = sl;
		this.app = sl.app;
		this.which = which;
		c = app.cc;
		patch = p;

		setFont(PROC_FONT);

		label = getLabel(sl.app.textBundle.getString("patch_label") + p.toString() + sl.app.textBundle.getString("command_center_label"), new Color(23, 118, 51));
		label.setFont(new Font("Dialog", Font.PLAIN, 12));
		label.setForeground(Color.white);
		label.setBackground(new Color(23, 118, 51));
		setupKeys();
		getDocument().addDocumentListener(new SLCommandTextChanged());
	}

	public void setupKeys(){
		// Mac uses Command-period as the break key and other platforms use Escape. Both stop all
		// running code.
		if (YoYo.macintoshp){
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD,KeyEvent.META_MASK);
			Action act = new TextAction("Break"){
				public void actionPerformed(ActionEvent e){
					// This locks the same object as runCompiledCommand and checkToStop, so
					// stopping cannot interleave with installing or starting instructions.
					synchronized(sl.runningp){
						sl.stopAllSolsaRio();
					}
				}
			};
			km.addActionForKeyStroke(ks,act);
		} else {
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			Action act = new TextAction("Break"){
				public void actionPerformed(ActionEvent e){
					synchronized(sl.runningp){
						sl.stopAllSolsaRio();
					}
				}
			};
			km.addActionForKeyStroke(ks,act);
		}
	}

	private class CommandRunner implements Runnable {
		private String s;

		public CommandRunner(String s){		
			this.s = s;
		}

		public void run(){
			// runningp is set before the text is checked, so it is true even when nothing is
			// enqueued.
			runningp = true;
			// Null or empty text enqueues nothing.
			if (!(s == null || s.equals(""))){
				Object[] listtocompile = null;
				switch (which) {
					case 0:
						{
							// For turtle 5 and the text "fd 1", with the bundle giving "if" and
							// "who", this builds "compile-turtle-cc [ if who = 5 [fd 1] ]".
							String whoPrefix =
								"[ " + app.commandsBundle.getString("if") + " " + app.commandsBundle.getString("who") + " = ";
							listtocompile = Reader.read(turPrefix +
									(whop ? whoPrefix + who + " " : "") + "["
									+ s + "]" + (whop ? " ]" : ""));
							break;
						}
					case 1:
						listtocompile = Reader.read(patPrefix + "[" + s
								+ "]");
						break;
					case 2:
						listtocompile = Reader.read(obsPrefix + "[" + s
								+ "]");
						break;
				}
				// The read list is copied into an array one element longer so that this command
				// center travels as its last element.
				Object[] newlist = new Object[listtocompile.length + 1];
				System.arraycopy(listtocompile, 0, newlist, 0, listtocompile.length);
				newlist[newlist.length - 1] = JSLCommand.this;
				sl.app.cc.enqueue(newlist, sl.app.message, sl.app.err, JSLCommand.this);
			}
		}
	}

	/**
	 * Runs a line typed into the command center.
	 */
	public void runLine(String s){
		// A new line first stops the previous run, meaning the context and every registered stack
		// process.
		if (runningp){
			c.stop();		
			stopAll();
		} 
		// The clear words are matched case-insensitively against the bundle. They end the run and
		// empty the text instead of being compiled.
		if (s.equalsIgnoreCase(app.commandsBundle.getString("cc")) || s.equalsIgnoreCase(app.commandsBundle.getString("clear_command_center"))){	
			super.done(c);
			callerClearText();
		} else if (s.equalsIgnoreCase(app.commandsBundle.getString("%yoyo"))) {
			// The window is opened on the event thread, and the base command center is marked done
			// only after that.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					new JToplevel("YoYo", TopApplication.ub);
					JSLCommand.super.done(c);
				}
			});
			return;
		}else {
			// Two separate CommandRunner instances are passed, plus a runnable that only marks the
			// base command center done. Which of them runs is decided by the application.
			sl.app.maybeCompileAndThenRunElseRunIfFailedAlotRun(
					false,
					new CommandRunner(s),
					new Runnable(){
						public void run(){
							JSLCommand.super.done(c);
						}
					},
					new CommandRunner(s));
		}
	}

	public void runCompiledCommand(Object[] ilist, Object[] olist){
		// The instructions arrive as boxed numbers, and each one is narrowed with intValue.
		int[] newarray = new int[ilist.length];
		for (int i = 0; i < ilist.length; i++){
			newarray[i] = ((Number)ilist[i]).intValue();
		}
		// While sl is locked nothing runs. The refusal goes through displayOneString, which also
		// clears runningp and ends the run.
		if (sl.locked){
			displayOneString(app.textBundle.getString("cant_run_cc") + " " + app.textBundle.getString("cant_run_while_obscured"));
		} else {
			synchronized (sl.runningp){
				// The index returned for the newly installed instructions is passed to the run
				// method that matches which.
				int whichip = sl.internalSetInstructions(toString(), newarray, olist);
				switch (which) {
					case 0:
						StackProcessParent.runTurtles(sl, whichip, false, this);
						break;
					case 1:
						StackProcessParent.runPatch(sl, whichip, patch, false, this);
						break;
					case 2:
						StackProcessParent.runObserver(sl, whichip, false, this);
						break;
				}
			}
		}
	} 

	public void done(Context c){

	}

	/**
	 * The stack processes started from here. sppcount is changed together with spps, and donep
	 * tests it for zero.
	 */
	private Vector spps = new Vector();
	private int sppcount = 0;

	public void done(StackProcessParent spp){
		spps.removeElement(spp);
		sppcount--;
		// When the count hits zero, the base done call is deferred to the event thread while
		// runningp is cleared at once. The runningp test keeps a later zero from repeating the
		// call.
		if (sppcount == 0 && runningp){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					JSLCommand.super.done(c);
				};
			});
			runningp = false;
		}
	}

	public boolean donep(){
		return sppcount == 0;
	}

	public void undo(){};
	public void redo(){};

	public SolsaRioCaller caller(){
		return this;
	}

	public void addStackProcessParent(StackProcessParent s){
		spps.addElement(s);
		sppcount++;
	}

	public void stopAll(){
		// The loop iterates over a clone, so removals from spps during the loop, such as through
		// done, do not disturb the enumeration.
		for (Enumeration e = ((Vector)spps.clone()).elements(); e.hasMoreElements();){
			StackProcessParent spp = (StackProcessParent)e.nextElement();
			spp.stopAll();
		}
	}

	public void displayOneString(String s){
		// In kiosk mode or inside an applet, the text is also echoed to the application's error
		// stream.
		if (app.kioskp || YoYo.applet != null){
			sl.app.err.println(s);
		}
		// Unlike displayAString, this adds a newline and ends the run, just as done does when the
		// last process finishes.
		s += "\n";
		print(s);
		getOut().flush();
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				JSLCommand.super.done(c);
			};
		});
		runningp = false;
	}

	public void displayAString(String s){
		if (app.kioskp || YoYo.applet != null){
			sl.app.err.println(s);
		}
		print(s);
		getOut().flush();
	}

	public void callerPrintln(String s){
		println(s);
	}

	public void callerClearText(){
		if (!getText().equals("")){
			setText("");
		}
	}

	public void println(String s){
		print(s + "\n");
	}

	public void print(String s){
		getOut().print(s);
	}
	
	class SLCommandTextChanged implements javax.swing.event.DocumentListener {
		
		public void changedUpdate(javax.swing.event.DocumentEvent e) {}
		
		public void checkToStop(){
			/*
			* Editing the text stops whatever this command center is running.
		  */
			if (c.runningnowp){
				c.stop();
				synchronized (sl.runningp){
					stopAll();
				}
			}
			if (!donep()){
				synchronized (sl.runningp){
					stopAll();
				}
			}
		}

		public void insertUpdate(javax.swing.event.DocumentEvent e) {
			checkToStop();
		}

		public void removeUpdate(javax.swing.event.DocumentEvent e) {
			checkToStop();
		}		
	}

	public class ControlMouseAdapter extends JProcMouseAdapter {
		JSLCommand parent;
		public ControlMouseAdapter(JSLCommand parent){
			super(parent);
			this.parent = parent;
		}
		public void mousePressed(MouseEvent e){
			super.mousePressed(e);
			// A click focuses this area and records it as the control center's text target before
			// the control center updates its current line.
			parent.requestFocus();
			parent.jcc.textFocus = parent;        
			parent.jcc.updateLine(parent);
		}
		public void mouseReleased(MouseEvent e){
			super.mouseReleased(e);
		}
	}
}
