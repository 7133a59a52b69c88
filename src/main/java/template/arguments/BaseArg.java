package template.arguments;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;

import template.Util;

/*
When creating a new kind of argument:
(1) extend BaseArg
*/
public abstract class BaseArg extends JPanel {

	/**
	 * Set only through the subclass constructors that take one; stays null otherwise, which
	 * getVariable passes on.
	 */
	String variable;

	int fontSize = 10;
	Font argFont = new Font ("dialog.bold", Font.PLAIN, fontSize); 

	// sets label of the argument
	abstract String setLabel (String label);

	abstract String getLabel ();

	/**
	 * Output starts with the argType tag, so load can accept lists with or without it.
	 */
	abstract String save ();

	abstract boolean load (ArrayList arg);

	public static String replace(String orig, String oldString, String newString) {
		return Util.replace(orig, oldString, newString);
	}	

	public static String argType() {
		return "no type";
	}


	// this is null for non-interface args
	public String getVariable() {
		return variable;
	}

}
