/*
 * Abstract Swing panel that each function editor extends. It holds a bold label whose text is the
 * function's name, plus slider, breed, color and choice argument arrays that subclasses fill in.
 * The name drives the generated command word, the sort order and lookup by name, while the
 * arguments drive saving, loading and the slider and button text. writeSliders and writeButtons
 * move static layout counters on SliderInfo and ButtonInfo, so each call places its widgets below
 * the ones written before it. save and load form a text round trip of a header line followed by
 * one line per argument.
 */
package template;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

import template.arguments.BreedArg;
import template.arguments.ChoiceArg;
import template.arguments.ColorArg;
import template.arguments.SliderArg;

/**
 * Panel for one function's editor. Ordering and equality in sorted sets use the label text, so two
 * functions with the same name count as one; custom functions, whose label is empty, are told
 * apart by the order they were made.
 */
public abstract class BaseFunc extends JPanel implements Comparable{

	/**
	 * The label text is the function's name: getName, getCommand and compareTo all read it.
	 */
	protected JLabel funcName;
	protected SliderArg[] sliderArgs;
	protected BreedArg[] breedArgs;
	protected ColorArg[] colorArgs;
	protected ChoiceArg[] choiceArgs;
	protected boolean obsFuncP=false; /// is this an observer function?
	protected boolean inWanderP=true; /// is this function in the wander file?
	protected boolean predefinedP=false; /// is this in the function file?
	protected Collection breeds;
	public static final int TURTLE_VARS=0;
	public static final int GLOBAL_VARS=1;
	public static final int PATCH_VARS=2;
	
	/**
	 * Keyword that starts each saved function block; BreedFuncs.load splits saved text on this
	 * word plus a space, so changing it changes the file format.
	 */
	public static String functionWord="Function";

	protected BaseFunc() {
	  funcName=new JLabel();
	  Font font=funcName.getFont();
	  funcName.setFont(new Font(font.getName(),Font.BOLD,16));
	}

	public static String replace(String from,String what,String to){
		return Util.replace(from,what,to);}
	
	public void updateBreeds(){
	  // Subclasses without breed arguments leave the array null, and then there is nothing to
	  // update.
	  if(breedArgs==null) return;
	  for(int i=0;i<breedArgs.length;i++)
	  	breedArgs[i].updateBreeds(breeds);
	  }

	//// must implement
	public abstract String getBody();
	public abstract String describe();

	public String getName(){ return  funcName.getText();}

	public  String toString(){ return getName();}

	public String getCommand(){ return toCommand(funcName.getText());}
	
	/**
	 * The name is lower-cased and its spaces are replaced with hyphens, e.g. "Move Forward"
	 * becomes "move-forward".
	 */
	public static String toCommand(String name){
	  return replace(name.toLowerCase()," ","-");}
  
  
  public static String quote(String s){
  	return Util.quote(s);}

  public boolean finished(){ 
    return true;
    }

  /**
   * Only sliders reporting isNewSlider are kept. The result is null when there are no slider
   * arguments, and an empty array when none of them is new.
   */
  public SliderInfo[] getSliderInfo(){
    if(sliderArgs==null) return null;
    Collection sliders= new ArrayList();
    for(int i=0;i<sliderArgs.length;i++)
    	if(sliderArgs[i].isNewSlider())
	    sliders.add(sliderArgs[i].getSliderInfo());
    return (SliderInfo[])sliders.toArray(new SliderInfo[0]);
    }

  
  
	/**
	 * Each slider moves both SliderInfo.y and ButtonInfo.y down by 30, so sliders and buttons
	 * stack in one shared column; e.g. two sliders move both y values by 60 and raise
	 * SliderInfo.sliders by 2. These statics persist across functions.
	 */
	public String writeSliders(){
	  SliderInfo[] sInfos=getSliderInfo();
	  String ret="";
	  if(sInfos==null) return ret;
	  for(int i=0;i<sInfos.length;i++){
	    ret+=sInfos[i].writeSlider();
	    SliderInfo.y+=30;
			ButtonInfo.y+=30;
			SliderInfo.sliders++;
			}
		return ret;
	  }
 
  /**
   * By default a function has no buttons, so writeButtons returns an empty string unless a
   * subclass overrides this.
   */
  public ButtonInfo[] getButtonInfo(){
    return null;
    }

	public String writeButtons(){
	  ButtonInfo[] bInfos=getButtonInfo();
	  String ret="";
	  if(bInfos==null) return ret;
	  for(int i=0;i<bInfos.length;i++){
	    ret+=bInfos[i].writeButton();
	    // A button takes 40 units of the shared column, compared with 30 for a slider.
	    ButtonInfo.y+=40;
 	    SliderInfo.y+=40; 
			ButtonInfo.buttons++;
			}
		return ret;
	  }



  public boolean isObsFunc() { return obsFuncP;}

  public boolean isInWander() { return inWanderP;}
  
  public boolean isPredefined() { return predefinedP;}

  /**
   * type is one of TURTLE_VARS, GLOBAL_VARS or PATCH_VARS; the default null means no variables,
   * and BreedFuncs.writeVariables skips it.
   */
  public String[] getVariables(int type){
    return null;
    }
	
  /**
   * Output is "Function <name>", then each argument's saved text in slider, breed, color, choice
   * order, then an extra newline that ends the block.
   */
  public String save(){
    String ret=functionWord+" "+getName()+"\n";
    if(sliderArgs!=null){
      for(int i=0;i<sliderArgs.length;i++)
		ret+=sliderArgs[i].save();
      }
    if(breedArgs!=null){
      for(int i=0;i<breedArgs.length;i++)
        ret+=breedArgs[i].save();
      }
    if(colorArgs!=null){
      for(int i=0;i<colorArgs.length;i++)
		ret+=colorArgs[i].save();
      }
    if(choiceArgs!=null){
      for(int i=0;i<choiceArgs.length;i++)
		ret+=choiceArgs[i].save();
      }
    return ret+"\n";
    }
  
  /**
   * Each line is matched by argument-type prefix and goes to the next unused argument of that kind
   * in array order, so saving and loading must keep the same order. Lines matching no prefix, such
   * as the header, are ignored. Returns false as soon as a kind has more lines than arguments.
   */
  public boolean load(String lines){
    int sNum=0, cNum=0, bNum=0, chNum=0;
    String[] split=Util.split(lines,"\n");
    for(int i=0;i<split.length;i++){
      if(split[i].startsWith(SliderArg.argType())){
        if(sNum>=sliderArgs.length) return false;
		sliderArgs[sNum++].load(Util.parse(split[i]));
		}
      else if(split[i].startsWith(BreedArg.argType())){
        if(bNum>=breedArgs.length) return false;
		breedArgs[bNum++].load(Util.parse(split[i]));
		}
      else if(split[i].startsWith(ColorArg.argType())){
        if(cNum>=colorArgs.length) return false;
		colorArgs[cNum++].load(Util.parse(split[i]));
		}
      else if(split[i].startsWith(ChoiceArg.argType())){
        if(chNum>=choiceArgs.length) return false;
		choiceArgs[chNum++].load(Util.parse(split[i]));
		}
      }
    return true;
    }
	
  /**
   * Only label text is compared, so equal names give 0 and a TreeSet keeps just one of them; any
   * object that is not a BaseFunc sorts after this one.
   */
  public int compareTo(Object o1){
    if(o1 instanceof BaseFunc)
	  return funcName.getText().compareTo(((BaseFunc)o1).funcName.getText());
    else return -1;
    }

	}
