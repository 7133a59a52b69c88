package template.arguments;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import template.Util;

/*
A special BaseArg to extract an instruction when a list of colors
is presented to choose from.
*/
public class ColorArg extends BaseArg {

	final String[] colors = {"black", "grey", "white",  "red", "orange", "brown", "yellow", 
	"green","lime", "turquoise", "cyan", "sky", "blue",  "violet", "magenta", "pink"};

	JComboBox colorList = new JComboBox();
	JLabel name;

	public ColorArg(String label) {
		this(label, "black");
	}

	public ColorArg(String label, String defaultColor) {
		this(label,null,defaultColor);
	}


	public ColorArg(String label, String variable, String defaultColor) {
		this.variable = variable;
		name = new JLabel (label + "  ");
		for (int i = 0; i < colors.length; i++) {
			colorList.addItem(colors[i]);
		}
		if(defaultColor.equals("")){
			// An empty default picks a random color; the index stays below colors.length because
			// Math.random() is below 1.0.
			colorList.setSelectedIndex((int)(Math.random() * colors.length));
		}else{
			// Lowercased because every list entry is lowercase; an unknown name leaves the first
			// item, "black", selected.
			colorList.setSelectedItem(defaultColor.toLowerCase());
		}

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(name);
		add(colorList);

		name.setFont(argFont);
		colorList.setFont(argFont);

		// this makes the maximum size of the JComboBox be the preferred height - otherwise, it is too tall
		Dimension dim = colorList.getMaximumSize();
		dim.height = colorList.getPreferredSize().height;
		colorList.setMaximumSize(dim);
	}


	public String toString() {
		return (String)(colorList.getSelectedItem());
	}


	public String getLabel()
	{
		// note: we trim it because we may have created it by adding spaces
		// see the code for sliderArg
		return name.getText().trim();
	}


	public String setLabel (String label) {
		String result = getLabel();
		name.setText(label + "  ");
		return result;
	}


	public String save() {
		String str = argType() + "   ";
		str += Util.quote(getLabel()) + " ";
		str += Util.quote(this.toString()) + "\n";
		return str; 
	}


	public boolean load(ArrayList args) {
		try {
			// drop the type tag if present
			if (((String)args.get(0)).equals(argType()))
				args.remove(0);
			Iterator i = args.iterator();
			setLabel((String) i.next());
			// A color not in the list leaves the selection unchanged.
			colorList.setSelectedItem(i.next());
			return true;
		} catch (Exception e) {
			System.err.println ("Error loading colorArg: " + e);
		}
		return false;
	}  


	public static String argType() {
		return "ColorArg";
	}


}
