/*
 * Builds one template function from its text block: the first line gives the name, a
 * <body>…</body> chunk gives code tokens, a <description> chunk gives help text, and other lines
 * declare argument controls, switches, variable lists and buttons. The constructor parses these in
 * a fixed order, stacking the argument controls vertically under the name label and collecting
 * them into per-type arrays. getBody later walks the body tokens, keeps or drops if/else/endif
 * sections according to the choice arguments, and substitutes current slider, breed and color
 * values for their variable names.
 */
package template.general;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

import template.BaseFunc;
import template.ButtonInfo;
import template.Util;
import template.arguments.BaseArg;
import template.arguments.BreedArg;
import template.arguments.ChoiceArg;
import template.arguments.ColorArg;
import template.arguments.SliderArg;

public class Function extends BaseFunc {

    static String sliderWord = "<slider>";
    static String breedWord = "<breed>";
    static String colorWord = "<color>";
    static String choiceWord = "<choice>";
    static String buttonWord = "<button>";

    static String bodyStart = "<body>";
    static String bodyEnd = "</body>";

    static String descStart = "<description>";
    static String descEnd = "</description>";

    static String switches = "<switches>";
    static String obsFuncSW = "observer";
    static String noWander = "notinwander";
    static String predefined = "predefined";

    static String tVars = "<turtlevars>";
    static String gVars = "<globalvars>";
    static String pVars = "<patchvars>";

    static String ifString = "if";
    static String elseString = "else";
    static String endifString = "endif";

    /**
     * Body tokens; getBody rereads them on each call, so its output follows the controls' current
     * state.
     */
    String[] body;
    String[] turtleVars;
    String[] globalVars;
    String[] patchVars;

    String desc = "This function has no description";
    /**
     * Filled by add while the constructor runs and copied into the inherited arrays by
     * finalizeArrays, which must come last since getBody reads only the arrays.
     */
    Collection sliderList = new ArrayList();
    Collection breedList = new ArrayList();
    Collection colorList = new ArrayList();
    Collection choiceList = new ArrayList();
    Collection buttonList = new ArrayList();

    ButtonInfo[] buttons;

    public Function(String desc, Collection breeds) {
	super();
	this.breeds = breeds;
	loadName(desc);
	body = tokenize(Util.isolateChunk(desc,bodyStart,bodyEnd));
	this.desc = Util.unquote(Util.isolateChunk(desc,descStart,descEnd));
	setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	add(funcName);
	loadArgs(desc);
	loadSwitches(desc);
	loadVariables(desc);
	loadButtons(desc);
	finalizeArrays();
    }

    public String getBody() {
	String retVal = "";
	int i;

	// if / else / endif sections are picked by the choice arguments
	BoolStack stack = new BoolStack(8);
	// The outer level counts as kept; the stack holds eight levels and push drops any deeper one
	// silently.
	stack.push(true);
	for (i=0; i<body.length; i++) {
	    if (body[i].equals(ifString)) {
		int j;
		try {
		    // The token after if is the 1-based choice number, so if 2 tests choiceArgs[1]; when
		    // it is not a number, the next token is read instead.
		    j = new Integer(body[++i]).intValue();
		}
		catch (NumberFormatException e) {
		    j = new Integer(body[++i]).intValue();
		}
		// A choice off its default drops the if section: matchElse returns the else, or the token
		// before endif, and the loop's i++ steps past it.
		if (!choiceArgs[j-1].isDefaultSelected()) {
		    i = matchElse(i);
		    stack.push(false);
		} 
		else {
		    stack.push(true);
		}
	    } 
	    else if (body[i].startsWith(elseString)) {
		if (stack.isEmpty()) {
		    System.err.println("No " + ifString + " for this "
				       + elseString + ": " + body[i]);
		    return null;
		}
		// A true top means the if section was kept, so this jumps to the matching endif; i++ then
		// steps over that endif, so nothing is popped on this path.
		if (stack.peek()) {
		    i = matchEndIf(i);
		}
	    } 
	    else if (body[i].startsWith(endifString)) {
		if (stack.isEmpty()) {
		    System.err.println("No " + ifString + " for this "
				       + endifString + ": " + body[i]);
		    return null;
		}
		stack.pop();
	    } 
	    else {
		// No newline is added while the output so far is blank.
		if (!retVal.trim().equals("")) {
		    retVal = retVal + "\n";
		}
		retVal = retVal + body[i];
	    }
	}
	
	return replaceVariables(retVal);

    }

    public String describe() {
	return desc;
    }

    /**
     * Arguments of the four listed types also go into their lists; struts and other plain
     * components reach the inherited add instead.
     */
    public void add(BaseArg C) {
	if (C instanceof SliderArg) {
	    sliderList.add(C);
	} 
	else if (C instanceof BreedArg) {
	    breedList.add(C);
	} 
	else if (C instanceof ColorArg) {
	    colorList.add(C);
	} 
	else if (C instanceof ChoiceArg) {
	    choiceList.add(C);
	}
	super.add(C);
    }

    public String[] getVariables(int type) {
	if (type==TURTLE_VARS) {
	    return turtleVars;
	} 
	else if (type==GLOBAL_VARS) {
	    return globalVars;
	}
	else if (type==PATCH_VARS) {
	    return patchVars;
	}
	return null;
    }

    public ButtonInfo[] getButtonInfo() {
	return buttons;
    }

    /**
     * Lines that are not argument declarations give null. The two lines after a choice line become
     * its panels whatever they hold: a choice, a slider line and a color line make the slider the
     * default panel and the color the alternate. Struts, zero-high while vs is 0, go only before
     * arguments outside that window.
     */
    public boolean loadArgs(String desc) {
	String[] argLines = Util.split(desc,"\n");
	BaseArg C;
	ChoiceArg prevC = null;
	int choicePhase = 0;
	int vs = 0;
	int i;
	for (i=0; i<argLines.length; i++) {
	    C = loadArg(argLines[i]);
	    Component vstrut = Box.createVerticalStrut(vs);
	    if (C!=null) {
		if (getComponentCount()>0 && choicePhase==0) {
		    add(vstrut);
		}
		add(C); 
	    }
	    if (choicePhase==2 && prevC!=null) {
		prevC.setPanels(C,null); choicePhase--;
	    }
	    else if (choicePhase==1 && prevC!=null) {
		prevC.setPanels(prevC.getDefaultPanel(),C); choicePhase--;
	    }
	    else if (C instanceof ChoiceArg) {
		prevC = (ChoiceArg)C;
		choicePhase = 2;
	    }
	}
	return true;
    }

    public void loadSwitches(String sl) {
	// Only the rest of the <switches> line is searched, by substring, so word order does not
	// matter.
	sl = Util.isolateChunk(sl,switches,"\n");
	if (sl==null) { return; }
	if (sl.indexOf(obsFuncSW)!=-1) { obsFuncP = true; }
	if (sl.indexOf(noWander)!=-1) { inWanderP = false; }
	if (sl.indexOf(predefined)!=-1) {predefinedP = true; }
    }

    /**
     * A missing tag leaves its array null, which getVariables then returns.
     */
    public void loadVariables(String desc) {
	String T = Util.isolateChunk(desc,tVars,"\n");
	String G = Util.isolateChunk(desc,gVars,"\n");
	String P = Util.isolateChunk(desc,pVars,"\n");

	Collection c = new ArrayList();
	Iterator i;

	if (T!=null) {
	    c.clear(); i = Util.parse(T).iterator();
	    while (i.hasNext()) { c.add(i.next()); }
	    turtleVars = (String[])c.toArray(new String[0]);
	}
	if (G!=null) {
	    c.clear(); i = Util.parse(G).iterator();
	    while (i.hasNext()) { c.add(i.next()); }
	    globalVars = (String[])c.toArray(new String[0]);
	}
	if (P!=null) {
	    c.clear(); i = Util.parse(P).iterator();
	    while (i.hasNext()) { c.add(i.next()); }
	    patchVars = (String[])c.toArray(new String[0]);
	}
    }

    /**
     * Button lines must start with <button> exactly, case and all; a malformed one throws out of
     * the constructor, as loadButton catches nothing.
     */
    public void loadButtons(String desc) {
	String[] lines = Util.split(desc,"\n");
	int i;
	for (i=0; i<lines.length; i++) {
	    if (lines[i].startsWith(buttonWord)) {
		buttonList.add(loadButton(lines[i]));
	    }
	}
    }

    /**
     * The text needs a newline, or indexOf gives -1 and substring throws.
     */
    public void loadName(String desc) {
	desc = desc.substring(0,desc.indexOf("\n"));
	desc = Util.unquote(desc);
	funcName.setText(desc);
    }

    public BaseArg loadArg(String desc) {
	try {
	    // Lowercasing lets <Slider> match too; a missing token or bad number is printed and yields
	    // null, like a non-argument line.
	    String lowerDesc = desc.toLowerCase();
	    if (lowerDesc.startsWith(sliderWord)) {
		return loadSlider(desc);
	    } 
	    else if (lowerDesc.startsWith(breedWord)) {
		return loadBreed(desc);
	    } 
	    else if (lowerDesc.startsWith(colorWord)) {
		return loadColor(desc);
	    } 
	    else if (lowerDesc.startsWith(choiceWord)) {
		return loadChoice(desc);
	    }
	} 
	catch (Exception e) {
	    System.err.println("Bad argument definition: " + desc);
	}
	return null;
    }

    public BaseArg loadChoice(String desc) throws Exception {
	// format:
	//  <choice> label defaultpanel alternatepanel
	Iterator i = Util.parse(desc).iterator();
	String label,dpt,apt;
	label = (String)i.next();
	// If the first token is the tag itself it is skipped, so the label follows; the other loaders
	// do the same.
	if (label.equals(choiceWord)) {
	    label = (String)i.next();
	}
	dpt = (String)i.next();
	apt = (String)i.next();
	return new ChoiceArg(label,dpt,apt);
    }

    public BaseArg loadSlider(String desc) throws Exception {
	// format:
	//  <slider> label name initval min max
	Iterator i = Util.parse(desc).iterator();
	String label,name;
	int init,min,max;
	label = (String)i.next();
	if (label.equals(sliderWord)) {
	    label = (String)i.next();
	}
	name = (String)i.next();
	// Text order is init, min, max but the constructor takes min, init, max: tokens Speed speed 5
	// 0 10 give SliderArg("Speed","speed",0,5,10).
	init = new Integer((String)i.next()).intValue();
	min = new Integer((String)i.next()).intValue();
	max = new Integer((String)i.next()).intValue();

	return new SliderArg(label,name,min,init,max);
    }

    public BaseArg loadBreed(String desc) throws Exception {
	// format:
	//  <breed> label name
	Iterator i = Util.parse(desc).iterator();
	String label,name;
	label = (String)i.next();
	if (label.equals(breedWord)) {
	    label = (String)i.next();
	}
	name = (String)i.next();
	return new BreedArg(label,name);
    }

    public BaseArg loadColor(String desc) throws Exception {
	// format:
	//  <color> label name defaultcolor
	Iterator i = Util.parse(desc).iterator();
	String label,name,defclr="";
	label = (String)i.next();
	if (label.equals(colorWord)) {
	    label = (String)i.next();
	}
	name = (String)i.next();
	// The default color is optional and stays empty when the line ends after the name.
	if (i.hasNext()) {
	    defclr = (String)i.next();
	}
	return new ColorArg(label,name,defclr);
    }

    public ButtonInfo loadButton(String desc) {
	Iterator i = Util.parse(desc).iterator();
	String label,res;
	boolean turtle,global;

	label = (String)i.next();
	if (label.equals(buttonWord)) {
	    label = (String)i.next();
	}
	// Boolean gives true only for the text true, in any case. A fifth token becomes res, with the
	// last flag true.
	turtle = new Boolean((String)i.next()).booleanValue();
	global = new Boolean((String)i.next()).booleanValue();
	if (i.hasNext()) {
	    res = (String)i.next();
	    return new ButtonInfo(turtle,res,label,global,true);
	} 
	else {
	    return new ButtonInfo(turtle,label,global);
	}
    }

    public void finalizeArrays() { 
	sliderArgs = (SliderArg[])sliderList.toArray(new SliderArg[0]);
	colorArgs = (ColorArg[])colorList.toArray(new ColorArg[0]);
	breedArgs = (BreedArg[])breedList.toArray(new BreedArg[0]);
	choiceArgs = (ChoiceArg[])choiceList.toArray(new ChoiceArg[0]);
	buttons = (ButtonInfo[])buttonList.toArray(new ButtonInfo[0]);
    }

    public static String[] tokenize(String body) {
	return (String[])Util.parse(body).toArray(new String[0]);
    }

    /**
     * Only visible, enabled arguments are substituted, sliders first, then breeds, then colors;
     * others leave their variable names in the text.
     */
    public String replaceVariables(String body) {
	// doesn't (yet?) handle replacing variables inside of variables...
	int i;
	if (sliderArgs!=null) {
	    for (i=0; i<sliderArgs.length; i++) {
		if (sliderArgs[i].isVisible() && sliderArgs[i].isEnabled()) {
		    body = Util.replace(body,
					sliderArgs[i].getVariable(),
					sliderArgs[i].toString());
		}
	    }
	}
	if (breedArgs!=null) {
	    for (i=0; i<breedArgs.length; i++) {
		if (breedArgs[i].isVisible() && breedArgs[i].isEnabled()) {
		    body = Util.replace(body,
					breedArgs[i].getVariable(),
					breedArgs[i].toString());
		}
	    }
	}
	if (colorArgs!=null) {
	    for (i=0; i<colorArgs.length; i++) {
		if (colorArgs[i].isVisible() && colorArgs[i].isEnabled()) {
		    body = Util.replace(body,
					colorArgs[i].getVariable(),
					colorArgs[i].toString());
		}
	    }
	}
	return body;
    }

    /**
     * Finds the else belonging to this if, skipping nested if/endif pairs. Without an else, returns
     * the place just before its endif, so that the endif still closes the section. Returns
     * body.length if there is neither.
     */
    public int matchElse(int i) {
	int skip = 0; i++;
	for (; i<body.length; i++) {
	    if (body[i].equals(ifString)) {
		skip++;
	    }
	    else if (body[i].startsWith(elseString)) {
		if (skip==0) {
		    return i;
		}
	    }
	    else if (body[i].startsWith(endifString)) {
		if (skip==0) {
		    return i-1;
		}
		skip--;
	    }
	}
	return i;
    }

    /**
     * Returns the endif closing the current if, counting nested ifs and ignoring else, or
     * body.length if none does.
     */
    public int matchEndIf(int i) {
	int skip = 0; i++;
	for (; i<body.length; i++) {
	    if (body[i].equals(ifString)) {
		skip++;
	    }
	    else if (body[i].startsWith(elseString)) {
	    }
	    else if (body[i].startsWith(endifString)) {
		if (skip<=0) {
		    return i;
		} 
		else {
		    skip--;
		}
	    }
	}
	return i;
    }
    
    /**
     * pop and peek return false when empty, same as a stored false, so getBody checks isEmpty
     * before them.
     */
    class BoolStack {
	boolean[] array;
	int pos = -1;

	public BoolStack(int size) {
	    array = new boolean[size];
	}

	public boolean push(boolean value) {
	    if (pos>=array.length-1) { return false; }
	    pos++; array[pos] = value; return true;
	}

	public boolean pop() {
	    if (pos==-1) { return false; }
	    boolean retVal = array[pos]; pos--;
	    return retVal;
	}

	public boolean peek() {
	    if (!isEmpty()) {
		return array[pos];
	    } else {
		return false;
	    }
	}

	public boolean isEmpty() {
	    if (pos==-1) { return true; } else { return false; }
	}
    }

}
