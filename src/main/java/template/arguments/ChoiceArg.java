package template.arguments;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/*
a special BaseArg to extract an instruction when two choices are available.
*/

public class ChoiceArg extends BaseArg implements ActionListener {
	ButtonGroup bg = new ButtonGroup();
	JLabel name;
	JRadioButton defaultRB;
	JRadioButton otherRB;
	JPanel defaultPanel;  // panel displayed when defaultRB.isSelected() is true
	JPanel otherPanel;  // panel displayed when otherRB.isSelected() is true

	final String defaultCommand="default command";
	final String otherCommand="other command";

	public ChoiceArg (String label, String defaultLabel, String otherLabel) {
		this(label, defaultLabel, otherLabel, null, null);
	}
			
	public ChoiceArg (String label, String defaultLabel, String otherLabel, JPanel defaultPanel, JPanel otherPanel) {
		this(label, null, defaultLabel, otherLabel, defaultPanel, otherPanel);
	}


	public ChoiceArg (String label, String variable, String defaultLabel, String otherLabel, JPanel defaultPanel, JPanel otherPanel) {
		name = new JLabel (label + "  ");
		defaultRB = new JRadioButton(defaultLabel);
		otherRB = new JRadioButton(otherLabel);
		setPanels(defaultPanel,otherPanel);
		this.variable = variable;

		defaultRB.setActionCommand(defaultCommand);
		otherRB.setActionCommand(otherCommand);
		defaultRB.addActionListener(this);
		otherRB.addActionListener(this);

		bg.add(defaultRB);
		bg.add(otherRB);
		defaultRB.setSelected(true);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add (name);
		this.add(defaultRB);
		this.add(otherRB);

		name.setFont(argFont);
		defaultRB.setFont(argFont);
		otherRB.setFont(argFont);
	}


	public String setLabel (String label) {
		String result = getLabel();
		this.name.setText(label + "  ");
		return result;
	}


	public String getLabel () {
		// note: we trim it because we may have created it by adding spaces
		// see the code for sliderArg
		return name.getText().trim();
	}


	public void setDefaultRBLabel (String label) {
		defaultRB.setText(label);
	}

	public String getDefaultRBLabel() {
		return defaultRB.getText();
	}

	
	public void setOtherRBLabel (String label) {
		otherRB.setText(label);
	}

	public String getOtherRBLabel() {
		return otherRB.getText();
	}


	public static String argType() {
		return "ChoiceArg";
	}


	public String save() {
		String str = argType() + "  ";
		// Only which button is selected is saved, as "true" or "false"; the label and button texts
		// are not.
		str += defaultRB.isSelected() + "\n";
		return str; 
	}

	
	public boolean load(ArrayList args) {
		try {
			// standard loading behavior
			Iterator i = args.iterator();
			String result = (String)i.next(); // pops off type
			if (result.equals(argType())) 
				result = (String)i.next();
			// Any text other than "true" (case ignored) selects the other button.
			if ((new Boolean(result)).booleanValue()) {
				// doClick rather than setSelected so actionPerformed runs and panel visibility
				// follows the loaded choice.
				defaultRB.doClick();
			} else {
				otherRB.doClick();
			}
			return true;
		} catch (Exception e) {
			System.err.println ("Error loading choiceArg: " + e);
		}
		return false;
	}


	/*
		 the following methods specialize BaseArg/choiceArg
		 and aren't required by an "interface"
		 if we add another kind of choiceArg with <= 2 choices,
		 these should be methods of a ChoiceInterface.
	*/
	

	public boolean isDefaultSelected() {
		return defaultRB.isSelected();
	}


	public String toString() {
		if (defaultRB.isSelected()) {
			return defaultRB.getText();
		} else {
			return otherRB.getText();
		}
	}

		
	public void setPanels(JPanel defaultP, JPanel otherP) {
		defaultPanel = defaultP;
		otherPanel = otherP;
		
		//hide the choice panel
		if (otherPanel != null) {
			// Matches the constructor's initial selection of defaultRB; defaultPanel is left as
			// given.
			otherPanel.setVisible(false);
		}
	}


	public JPanel getDefaultPanel() {
		return defaultPanel;
	}


	public JPanel getOtherPanel() {
		return otherPanel;
	}


	public void actionPerformed (ActionEvent e) {
		String command = e.getActionCommand();

		//if no panels are supplied, then do nothing
		if ((defaultPanel == null) && (otherPanel == null)) {
			return;
		}

		//hide otherPanel if the default choice is selected
		if (otherPanel != null) {
			// Reference comparison works because the commands set on the buttons are these same
			// final string constants.
			if (command == defaultCommand) {
				otherPanel.setVisible(false);
			}
			else if (command == otherCommand) {
				otherPanel.setVisible(true);
			}
		}
		
		//hide defaultPanel if other choice is selected
		if (defaultPanel != null) {
			if (command == defaultCommand) {
				defaultPanel.setVisible(true);
			}
			else if (command == otherCommand) {
				defaultPanel.setVisible(false);
			}
		}
	}
}
