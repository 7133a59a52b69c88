package template.arguments;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import template.Util;

/*
A special BaseArg to extract an instruction for the breeds that currently exist
within a world.
*/
public class BreedArg extends BaseArg {
	JComboBox cb;  // the choice menu of breeds
	JLabel name;

	public BreedArg (String label) {
		this(label, null);
	}

	public BreedArg (String label, String variable) {
		this.variable = variable;
		cb = new JComboBox();
		cb.addItem ("<none>");  // this is to allow choosing the value 0 in a breed-construct
		name = new JLabel (label + "  ");
		name.setFont(argFont);
		cb.setFont(argFont);
		// this makes the maximum size of the JComboBox be the preferred height - otherwise, it is too tall
		Dimension dim = cb.getMaximumSize();
		dim.height = cb.getPreferredSize().height;
		cb.setMaximumSize(dim);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(name);
		add(cb);
	}

	
	public String toString() {
		if (((String)(cb.getSelectedItem())).equals("<none>")) {
			return "0";  // if nothing is selected, the breedArg is just 0
		} else
			return (String)(cb.getSelectedItem()); // this is the name of the breed - note that there could be spaces!
	}


	public String save() {
		String str = argType() + "   ";
		str += Util.quote(getLabel()) + " ";
		str += Util.quote((String)cb.getSelectedItem()) + "\n";
		return str; 
	}


	public boolean load(ArrayList args) {
		try {
			// standard loading behavior
			Iterator i = args.iterator();
			String label = (String) i.next();
			// The type tag is optional; without it the first entry is taken as the label.
			if (label.equals(argType()))
			label = (String) i.next();			
			setLabel(label);
			// An item not in the list leaves the selection unchanged.
			cb.setSelectedItem(i.next());
			return true;
		} catch (Exception e) {
			System.err.println ("Error loading breedArg: " + e);
		}
		return false;
	}  


	public void updateBreeds (Collection breeds) {
		Iterator i = breeds.iterator();
		Object selected = cb.getSelectedItem();
		cb.removeAllItems();
		cb.addItem("<none>");
		while (i.hasNext()) {
			cb.addItem((String)i.next());
		}
		cb.setSelectedItem(selected);
	}


	public String getLabel () {
		// without the two spaces that setLabel puts after it
		return name.getText().substring(0, name.getText().length() - 2);
	}


	public String setLabel (String label) {
		String result = getLabel();
		name.setText(label + "  ");
		return result;
	}


	public static String argType () {
		return "BreedArg";
	}


}
