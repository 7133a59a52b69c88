package template.arguments;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import template.SliderInfo;
import template.Util;

/*
 a special BaseArg to extract an instruction for a slider value.
 either by getting the value standing alone, or as a slider that will
 be created for the value
*/
public class SliderArg extends BaseArg implements ActionListener, ChangeListener {
	JRadioButton newSlider = new JRadioButton("Create SolsaRio slider"); 
	JRadioButton noNewSlider = new JRadioButton("Use a constant value"); 
	ButtonGroup bg = new ButtonGroup(); 
	JSlider value;
	JTextField sliderName = new JTextField(10);
	String prompt;
	JLabel info = new JLabel();
	boolean newSliderP = false; 
	JPanel left = new JPanel();
	JPanel right = new JPanel();	
  
	final String newSliderCommand = "new slider";
	final String noNewSliderCommand = "no new slider";
	final String valueCommand = "value";

	public SliderArg() {
		// Range 0..0, so the slider can only hold 0.
		this (null, 0, 0); 
	}

	public SliderArg(String prompt, int maximum) {
		this(prompt, maximum, maximum/2);
	}

	public SliderArg(String prompt, int maximum, int value) {
		this(prompt, null, 0, value, maximum);
	}

	public SliderArg (String prompt, String variable, int minimum, int value, int maximum) {
		// create the JSlider, with values minimum..maximum
	   this.value = new JSlider(JSlider.HORIZONTAL,minimum,maximum,value);
		this.value.setPaintLabels(true);
		setSliderLabels(minimum,maximum);
		// the name field starts out hidden, since a constant value is the default
		sliderName.setVisible(false);

		this.prompt = prompt;
		this.variable = variable;
		
		// to get the sliderName to render with the right height
		int height = sliderName.getFont().getSize() + 10 ;
		// Matches the field width to the slider plus 45 pixels and caps its height, for example a
		// 12-point font gives 22.
		sliderName.setMaximumSize(new Dimension(this.value.getPreferredSize().width + 45,height));

		// box set up
		bg.add(newSlider); 
		bg.add(noNewSlider); 
		noNewSlider.setSelected(true);

		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.add(noNewSlider);
		left.add(newSlider);

		right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
    info.setAlignmentX(JPanel.CENTER_ALIGNMENT);
    right.add(info);
		right.add(this.value);
    info.setText(this.value.getValue() + "");

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(null, prompt, TitledBorder.LEFT, TitledBorder.TOP, argFont));
		this.add(left);
		this.add(right);
		this.add(sliderName);
		
		newSlider.setActionCommand(newSliderCommand);
		noNewSlider.setActionCommand(noNewSliderCommand);
		newSlider.addActionListener(this);
		noNewSlider.addActionListener(this);
		this.value.addChangeListener(this);

		newSlider.setFont(argFont);
		noNewSlider.setFont(argFont);
		this.value.setFont(argFont);
		sliderName.setFont(argFont);
		info.setFont(argFont);
	}

  public void setSliderLabels(int min, int max) {
    Hashtable labels = new Hashtable();
    JLabel minLabel = new JLabel(min + "");
    // Integer division; for min 0 and max 25 the middle label sits at 12.
    JLabel middleLabel = new JLabel((min + max) / 2 + "");
    JLabel maxLabel = new JLabel(max + "");
    minLabel.setFont(argFont);
    middleLabel.setFont(argFont);
    maxLabel.setFont(argFont);
    minLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
    middleLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
    maxLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
    labels.put(new Integer(min), minLabel);
    labels.put(new Integer((min + max) / 2), middleLabel); 
    labels.put(new Integer(max), maxLabel);
    value.setLabelTable(labels); 
  }


	public String toString() {
		// A blank name falls back to the constant value even when a new slider is chosen.
		if (newSlider.isSelected() && !sliderName.getText().trim().equals(""))
			// the new slider is creating, and it has a name.  the trim is to eliminate just spaces
			return replace(sliderName.getText().trim()," ","-");
		else 
			return value.getValue() + "";
	}

	
	public String setLabel (String label) {
		String result = getLabel();
		this.setBorder(BorderFactory.createTitledBorder(null, label, TitledBorder.LEFT, TitledBorder.TOP, argFont));
		return result;
	}


	public String getLabel()
	{
		// the name of the TitledBorder is the label
		return ((TitledBorder)(this.getBorder())).getTitle();
	}


	public boolean isNewSlider()
	{ 
		// A hidden SliderArg, or one whose name is blank, never reports a new slider, whatever
		// button is selected.
		return newSlider.isSelected() && this.isVisible() && !sliderName.getText().trim().equals("");
	}


	public SliderInfo getSliderInfo()
	{
		if (newSlider.isSelected() && this.isVisible()) 	
			return new SliderInfo(sliderName.getText(), value.getMinimum(), value.getMaximum(), value.getValue());
		return null;
	}


	public String save() {
		String str = argType() + "   ";
		str += Util.quote(getLabel()) + " ";
		// Field order here must match the reads in load: label, new-slider flag, visibility, name,
		// minimum, maximum, value.
		str += newSlider.isSelected() + " ";
		str += this.isVisible() + " ";
		str += Util.quote(sliderName.getText()) + " ";
		str += value.getMinimum() + " ";
		str += value.getMaximum() + " ";
		str += value.getValue() + "\n" ;
		return str; 
	}


	// super is abstract - must implement super's load
	public boolean load(ArrayList args) { 
		try {
			// standard loading behavior
			Iterator i = args.iterator();
			// the type tag may be missing; then the first entry is the label
			String result = (String)i.next();
			if (!result.equals(argType()))
				setLabel(result);
			else
					setLabel((String)i.next());

			if ((new Boolean((String)i.next())).booleanValue())
				newSlider.doClick();
			else
				noNewSlider.doClick();
			this.setVisible((new Boolean((String)i.next())).booleanValue());
			sliderName.setText((String)i.next());
			// Minimum and maximum are set before the value, so the value is clamped to the loaded
			// range, not the old one.
			value.setMinimum((new Integer((String)i.next())).intValue());
			value.setMaximum((new Integer((String)i.next())).intValue());
			value.setValue((new Integer((String)i.next())).intValue());
  		// Labels are rebuilt because the range may have changed.
  		setSliderLabels(value.getMinimum(), value.getMaximum());
			value.setPaintLabels(true);
			return true;
		} catch (Exception e) {
			System.err.println ("Error loading sliderArg: " + e);
		}
		return false;
	}


	public void actionPerformed (ActionEvent e) {
		if (newSlider.isSelected()) {
			right.setVisible(false);
			sliderName.setVisible(true);
		}
		else {
			sliderName.setVisible(false);
			right.setVisible(true);
    }
  }

	public void stateChanged (ChangeEvent e) {
    // Keeps the number above the slider in step while it is dragged.
    info.setText(value.getValue() + "");
  }

  
	public static String argType () {
		return "SliderArg";
	}
	
	
}
