package template;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import template.turtleFuncs.Custom;

/**
 * This is a class which handles the properties of a breed
 *
 * This class is a JPanel that is used as part of the interface for the creation
 * of a template. This is used to determine which functions are available, and
 * which have been selected for use in the final output.
 *
 */


public class BreedProps extends JPanel implements ActionListener, ListSelectionListener{
	
	/**
	 * functions holds the chosen BaseFuncs only. fdModel also holds the placeholder string until
	 * the first add.
	 */
	Collection commands=new ArrayList();
	Collection functions=new ArrayList();
	DefaultListModel fdModel=new DefaultListModel();
	JList functionsDefined=new JList(fdModel);
	String name;
	JLabel title;
	boolean firstTime=true;
	static String noFunctions="<no functions>";	
	BaseFunc[] possibleFunctions;
	JButton editFunction=new JButton("Edit Function"),newFunction=new JButton("New"),
			removeFunction=new JButton("Remove"),describeFunction=new JButton("Describe");    
	final String editCommand="edit function", newCommand="new function",
		removeCommand="remove function",listCommand="list command",describeCommand="describe command";
	BreedFuncs funcs;
	JPanel subPanel=new JPanel();
	boolean enabled=false;
	
	/**
	 * Standard constructor
	 * @param name name of the breed
	 * @param funcs the breed functions this panel belongs to
	 */
	public BreedProps(String name,BreedFuncs funcs){
		this.name=name;
		this.funcs=funcs;
		// Expects a name that starts with "<" and ends with ">". For example, "<turtles>" becomes
		// the title "<turtles definitions>".
		if(this.name.startsWith("<")){
			String myName=this.name.trim();
			title=new JLabel(myName.substring(0,myName.length()-1)+" definitions>");
		}else title=new JLabel(this.name+" define");
		Font font=title.getFont();
		title.setFont(new Font(font.getName(),Font.BOLD,font.getSize()));
		functionsDefined.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		functionsDefined.setVisibleRowCount(6);
		title.setAlignmentX(Component.CENTER_ALIGNMENT);
		newFunction.setAlignmentX(Component.CENTER_ALIGNMENT);
		subPanel.setLayout(new BoxLayout(subPanel,BoxLayout.X_AXIS));
	        subPanel.add(newFunction);
		subPanel.add(Box.createHorizontalStrut(5));
	        subPanel.add(removeFunction);
		subPanel.add(Box.createHorizontalStrut(5));
	        subPanel.add(describeFunction);
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Breed functions"),
							     BorderFactory.createEmptyBorder(5,15,5,15)));
		add(title);
		add(Box.createVerticalStrut(5));
		add(new JScrollPane(functionsDefined));
		add(Box.createVerticalStrut(5));
		add(subPanel);
		fdModel.addElement(noFunctions);
		editFunction.setEnabled(false);
		removeFunction.setEnabled(false);
		
		editFunction.setActionCommand(editCommand);
		editFunction.addActionListener(this);
		newFunction.setActionCommand(newCommand);
		newFunction.addActionListener(this);
	        removeFunction.setActionCommand(removeCommand);
		removeFunction.addActionListener(this);
		describeFunction.setActionCommand(describeCommand);
		describeFunction.addActionListener(this);
		functionsDefined.addListSelectionListener(this);		
	}
	
	/**
	 * Add a function to our list of defined functions
	 * @param func the function to add
	 * @return always true
	 */
	public boolean addFunc(BaseFunc func){
		// The first add swaps the placeholder out and enables editing. firstTime then stays false.
		if(firstTime){
			fdModel.removeElement(noFunctions);
			firstTime=false;
			editFunction.setEnabled(true);
		}
		if(!functions.contains(func)){
			functions.add(func);
			fdModel.addElement(func);
			// Selecting the new entry fires valueChanged, which opens it in the editor.
			functionsDefined.setSelectedIndex(fdModel.indexOf(func));
		}
		return true;
	}    
    
	/**
	 * sets the functions which can be chosen
	 * @param possible array of all possible new functions
	 */
	public void setPossibleFuncs(BaseFunc[] possible){
		this.possibleFunctions=possible;
	}
	
	/**
	 * remove a function from our list
	 * @param func the function
	 */
	public void removeFunc(BaseFunc func){
		// After removal, the entry above the old selection is selected. Selected index 3 gives 2,
		// while index 0 or no selection gives 0.
		if(fdModel.contains(func)){
			int i=functionsDefined.getSelectedIndex();
			if(i<1) i=1; // to avoid -1 index below.
			fdModel.removeElement(func);
			functionsDefined.setSelectedIndex(i-1);
		}
		if(functions.contains(func))
			functions.remove(func);
	}
        
	/**
	 * remove all our functions (including base functions)
	 */
	public void removeAll(){
		fdModel.clear();
		functions.clear();
	}

	/**
	 * whether a function has been added
	 * @param f the function
	 * @return whether it has been added
	 */
	public boolean contains(BaseFunc f){
		return functions.contains(f);
	}

	/**
	 * The defined functions
	 * @return an array of functions (null if there are none)
	 */
	public BaseFunc[] getDefinedFuncs(){
		// Returns null rather than an empty array when nothing is defined.
		if (functions.isEmpty()) return null;
		return (BaseFunc[])functions.toArray(new BaseFunc[0]);
	}
	
	/**
	 * The names of the defined functions
	 * @return an array of strings (or null if no functions defined)
	 */
	public String[] getFuncNamesDefined(){
		BaseFunc[] defined=getDefinedFuncs();
		if(defined==null) return null;
		String[] ret=new String[defined.length];
		for(int i=0;i<defined.length;i++)
			ret[i]=defined[i].getName();
		return ret;
	}

	/**
	 * The function currently selected
	 * @return the function or null if none selected
	 */
	public BaseFunc getSelectedFunction(){
		if(functionsDefined.getSelectedIndex()<0) return null;
		Object o=fdModel.elementAt(functionsDefined.getSelectedIndex());
		// The placeholder string can be selected, and it yields null here.
		if(!(o instanceof BaseFunc)) return null;
		return (BaseFunc)o;
	}
	
	/**
	 * turn on the functionality of this panel
	 */
	public void enable(){
		enabled=true;
	}

	/**
	 * Keep at most one unchanged custom function among the defined ones;
	 * each changed custom is replaced in the possible functions by a fresh one.
	 */
	
	
	public void updateCustoms(){
		// Keeps the first unchanged Custom among the defined functions and removes later unchanged
		// ones from both lists. Each changed Custom is replaced in the "New" choices by a fresh
		// Custom, so "New" always offers an untouched one.
		int usedUntouched=0;
		int i;
		Custom custom;
		BaseFunc[] defined=getDefinedFuncs();
		for(i=0;i<defined.length;i++) 
			if(defined[i] instanceof Custom) {
				if(!((Custom)defined[i]).isChanged()){	
					if(usedUntouched!=0) {
						// this is the second (or more) unchanged custom so we remove it
						// from the list and from the pages
						removeFunc(defined[i]);
						funcs.remove(defined[i]);
					}else usedUntouched=1; // we leave this one
				}
					else{
					// The changed Custom stays defined. Only its slot in possibleFunctions is
					// taken over, and the fresh one joins pages so it can be found by name.
					custom=new Custom(funcs.t.breeds);
					Util.replaceFirst(possibleFunctions,defined[i],custom);
					funcs.add(custom);
				}
			}
	   }
	
	/**
	 * response for JMenuItems, Buttons
	 * @param e an event
	 */
	
	public void actionPerformed(ActionEvent e){
		// Events are ignored until setup calls enable.
		if (!enabled) return;
		String o=e.getActionCommand();
		// Compared by reference. This only matches because each button's action command is set
		// from these same constant fields.
		if(o==editCommand)
			editListen();
		else if(o==newCommand)
			newListen();
		else if(o==removeCommand)
			removeListen();
		else if(o==describeCommand)
			describeListen();
	}
	
	/**
	 * Called when an edit button is pressed
	 *
	 */
	
	protected void editListen(){
		// firstTime still true means nothing has ever been added, so there is nothing to show.
		if(firstTime){
			JOptionPane.showMessageDialog(this,
					"You must create a new function first",
					"Edit Function",
					JOptionPane.ERROR_MESSAGE);
		return;
		}
		if (fdModel.getSize()>0)
		  funcs.show(getSelectedFunction());
		updateCustoms();
	}

	/**
	 * Called when a new is pressed
	 */
	
	protected void newListen(){
		// Called before setPossibleFuncs, or for a breed without functions, only a message is
		// shown.
		if(possibleFunctions==null || possibleFunctions.length<1){
			JOptionPane.showMessageDialog(this,
					"This Template has no functions defined for "+
					funcs.getBreed(),
					"Nothing to do",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		BaseFunc f=(BaseFunc)JOptionPane.showInputDialog(this,
				"Choose a new Function to make",
				"New Function",
				JOptionPane.QUESTION_MESSAGE,null,
				possibleFunctions,
				possibleFunctions[0]);
		// Null means the dialog was cancelled.
		if(f==null) return;
		if (funcs==null) System.out.println("funcs == null");
		addFunc(f);
		funcs.t.app.project.markChanged();
	}
    
	/**
	 * called when a remove is pressed
	 *
	 */
	
	protected void removeListen(){
		BaseFunc func=getSelectedFunction();
		if(func==null) return;
		if(JOptionPane.showConfirmDialog(this,
				"Are you sure you want to remove the function \""+
				func.getName()+"\"",
				"Remove Function",
				JOptionPane.YES_NO_OPTION)==
				JOptionPane.YES_OPTION)
			removeFunc(func);
	}

	/**
	 * called when the describe button is pressed
	 *
	 */

	protected void describeListen(){
		BaseFunc selected=getSelectedFunction();
		if(selected==null) return;
		JOptionPane.showMessageDialog(this,
							      selected.describe(),
							      selected.getName()+" description",
							      JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Called when a function is selected
         * The remove button is disabled for predefined functions, and the
         * editListen() method is called to display the function.
	 *
	 */

	public void valueChanged(ListSelectionEvent e){
		if(functionsDefined==null) return;
		BaseFunc selected=getSelectedFunction();
		if(selected==null) return;
		// Predefined functions can't be removed from the list.
		if(selected.isPredefined())
			removeFunction.setEnabled(false);
		else removeFunction.setEnabled(true);
		functionsDefined.ensureIndexIsVisible(functionsDefined.getSelectedIndex());
		// Every selection change opens the selected function in the editor.
		editListen();
	}
}
