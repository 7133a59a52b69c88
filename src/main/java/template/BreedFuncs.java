/*
 * Panel that holds every function available to one breed and shows the one being edited above a
 * preview. Available functions live in pages, ordered by name, while BreedProps holds the subset
 * the user has defined. Code, sliders, buttons, variables and saved text are all built from that
 * defined subset. setup must run first, because it creates properties, which getDefinedFuncs,
 * remove and removeAll rely on. load reads text written by save back in by looking up each
 * function's name in pages.
 */
package template;

import java.awt.CardLayout;
import java.awt.Point;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import solsario.JInterface;

public class BreedFuncs extends JPanel{

  String breed; /// the name of our breed
  /**
   * Ordered and de-duplicated by BaseFunc.compareTo, that is, by name.
   */
  Set pages=new TreeSet(); /// the options 
  protected BreedProps properties;
  CardLayout layout=new CardLayout();
  String lastFunction;
  JPanel  lowerPanel=new JPanel(), mainPanel=new JPanel();
  Preview preview=new Preview();
  protected Template t;
  BaseFunc currentFunction;
  JScrollPane scrollPane=new JScrollPane();


 public static String breedFuncsWord="Breed";

 public BreedFuncs(String breed,Template t){
	this.breed=breed;
	this.t=t;}
 
 /**
  * addFunctions fills pages before setPossibleFuncs copies them. Predefined functions are then
  * added to the defined list, and only then is properties enabled, so its buttons do nothing until
  * setup is complete.
  */
 public void setup(){
   mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
   mainPanel.add(lowerPanel);
	 mainPanel.add(Box.createVerticalGlue());
   mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
   lowerPanel.setLayout(new BoxLayout(lowerPanel,BoxLayout.X_AXIS));
   lowerPanel.add(scrollPane);
	 scrollPane.setBorder(null);
   setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
   add(mainPanel);
   add(preview);
   properties=new BreedProps(breed,this);
   addFunctions();
	 properties.setPossibleFuncs(getAllFuncs());
	 addPredefinedFuncs();
	 properties.enable();}
 
 /* a function that must be overridden to create the functions */
 
 public void addFunctions(){
	}

 /**
  * Observer functions are skipped even when predefined.
  */
 public void addPredefinedFuncs(){
   BaseFunc[] pFuncs=getAllFuncs();
	 for(int i=0;i<pFuncs.length;i++)
		 if(!pFuncs[i].isObsFunc() && pFuncs[i].isPredefined())
		 properties.addFunc(pFuncs[i]);
	 }
 
 /**
  * Overloads JPanel.add, so calling add with a BaseFunc puts it in pages rather than in the panel.
  * pages is a TreeSet, so a second function with an equal name is dropped (custom functions never
  * are).
  */
 public void add(BaseFunc p){
	 pages.add(p);}
 
 public void remove(BaseFunc p){
	 pages.remove(p);
	 properties.remove(p);}
	 
 /**
  * Overrides Container.removeAll, so it clears the function set and the defined list rather than
  * removing child components.
  */
 public void removeAll(){
	 pages.clear();
	 properties.removeAll();}
 
 public void restart(){
	 removeAll();}
 
 /**
  * The page becomes the scroll pane's view and the current function, the preview is refreshed, and
  * then the lower panel is laid out and repainted so the new view shows.
  */
 public void show(BaseFunc page){
	   page.add(Box.createVerticalGlue());
	   scrollPane.setViewportView(page);
	 	currentFunction=page;
     updatePreview();
	   lowerPanel.validate(); 
	   lowerPanel.revalidate();
	   lowerPanel.repaint();
	   }
 
 public void updatePreview(){
	 updatePreview(null);}
	 
 /**
  * A point inside the preview's own bounds skips the refresh; a null point always refreshes.
  */
 public void updatePreview(Point p){
	 if(p==null || !preview.getBounds().contains(p))
	   preview.preview(currentFunction,this);}
 
 public String getBreed(){
	 return breed;
	 }
	 
 public void setBreed(String breed){
	 this.breed=breed;}
	
 public String toString(){
	 return getBreed();}

 
 /**
  * Scans linearly for an exact name match; returns null if none is found.
  */
 public BaseFunc getFunction(String name){
   Iterator iter=pages.iterator();
   while(iter.hasNext()){
	 BaseFunc bf=(BaseFunc)iter.next();
	 if(bf.getName().equals(name)) return bf;
   }
   return null;
   }

 public void updateFuncBreeds(){
   Iterator iter=pages.iterator();
   while(iter.hasNext()){
	 BaseFunc bf=(BaseFunc)iter.next();
	 bf.updateBreeds();
   }
  }
	   
 public BreedProps getProps(){
	 return properties;
	 }

 /**
  * Breed names starting with "<" add no suffix. Otherwise the breed is appended, e.g. command
  * "wander" for breed "ants" gives "to wander-ants".
  */
 public String writeFunction(BaseFunc func){
	 String ret="";
	 
	 if(func==null) return null;
	 if(breed.startsWith("<")){
		ret="to "+func.getCommand()+"\n";
	 }else{
	  ret="to "+func.getCommand()+"-"+breed+"\n";}
	 ret+=func.getBody()+"\n";
	 return ret;
	 }
 
 public String writeFunctions(boolean obsFunc){
	 return writeFunctions(null,obsFunc);}
 
 /**
  * Writes only functions whose observer flag equals obsFunc, each followed by a blank line.
  */
 public String writeFunctions(String filename,boolean obsFunc){
	 BaseFunc[] funcs=getDefinedFuncs();
	 String ret="";
	 if(funcs==null) return ret;
	 for(int i=0;i<funcs.length;i++)
		 if(obsFunc==funcs[i].isObsFunc())
            ret+=writeFunction(funcs[i])+"\n";
	 return ret;	 
	 }
 
 public String writeSliders(){
	 BaseFunc[] funcs=getDefinedFuncs();
	 String ret="";
	 
	 if(funcs==null) return ret;
	 for(int i=0;i<funcs.length;i++){
		 ret+=funcs[i].writeSliders();
		 }
	 return ret;
	 }
// make sliders on interface 
 public void makeSliders(){  
   // Builds sliders directly on the interface instead of as text, moving the same statics by the
   // same amounts as BaseFunc.writeSliders.
   BaseFunc[] funcs=getDefinedFuncs();
   if(funcs==null) return;
   JInterface iface=t.app.iface;
	 SliderInfo[] sInfos;
   for(int i=0;i<funcs.length;i++) {
	   sInfos=funcs[i].getSliderInfo();
     if(sInfos!=null){
	     for(int j=0;j<sInfos.length;j++) {
	       System.out.println("writing slider "+j);
	       sInfos[j].makeSlider(iface);
	       SliderInfo.sliders++;
	       SliderInfo.y+=30;
	       ButtonInfo.y+=30;
	       } } }
  }

	// make buttons on interface 
  public void makeButtons(){  
    // Button counterpart of makeSliders, moving both y counters by 40 per button.
    BaseFunc[] funcs=getDefinedFuncs();
    if(funcs==null) return;
    JInterface iface=t.app.iface;
    ButtonInfo[] bInfos;
    for(int i=0;i<funcs.length;i++) {
	    bInfos=funcs[i].getButtonInfo();
      if(bInfos!=null){
	      for(int j=0;j<bInfos.length;j++) {
	        System.out.println("writing button "+j);
	        bInfos[j].makeButton(iface);
	        ButtonInfo.buttons++;
	        SliderInfo.y+=40;
	        ButtonInfo.y+=40;
	        } } }
    }

 public String writeButtons(){
	 BaseFunc[] funcs=getDefinedFuncs();
	 String ret="";
	 if (funcs==null) return ret;
	 for(int i=0;i<funcs.length;i++) {
	   ret+=funcs[i].writeButtons();
	    }
	 return ret;
	 }

 /**
  * soFar seeds the space-separated list, e.g. soFar "speed " with variables {"speed","size"} gives
  * "speed size ".
  */
 public String writeVariables(String soFar,int type){
	 BaseFunc[] defs=getDefinedFuncs();
	 String ret=soFar; 
	 if(defs==null) return ret;
	 for(int i=0;i<defs.length;i++){
	   String[] vars=defs[i].getVariables(type);
	   if(vars==null) continue;
	   // A name is appended only if it is not already one of the words of the result, which keeps
	   // each variable listed once.
	   for(int j=0;j<vars.length;j++){
			 if((" "+ret+" ").indexOf(" "+vars[j]+" ")==-1)
	       ret+=vars[j]+" ";
			}
		 }
	 return ret;
	 }
		 	 
 /**
  * Covers every available function, not just defined ones, in name order.
  */
 public String[] getAllFuncNames(){
  BaseFunc[] funcs=getAllFuncs();
  String[] ret=new String[funcs.length];
  for(int i=0;i<funcs.length;i++)
	 ret[i]=funcs[i].getName();
  return ret;
  }     

 /**
  * Null when nothing is defined, which is why callers check for null.
  */
 public BaseFunc[] getDefinedFuncs(){
  return properties.getDefinedFuncs();
  }

 public BaseFunc[] getAllFuncs(){
   return (BaseFunc[])pages.toArray(new BaseFunc[0]);
   }



  /**
   * Header "Breed <name>" is followed by each defined function's save block.
   */
  public String save(){
    String ret=breedFuncsWord+" "+getBreed()+"\n";
    BaseFunc[] funcs=getDefinedFuncs();
    if(funcs==null) return ret;
    for(int i=0;i<funcs.length;i++)
      ret+=funcs[i].save();
    return ret;
    }

  public boolean load(String lines){
    return load(lines,false);
    }

  /**
   * With useDefaults, pages is rebuilt by addFunctions before loading. The text is split on
   * "Function ", and each piece's first line names a function in pages; unknown names are skipped.
   * Once one load fails, ret stays false, so later functions are neither loaded nor added.
   */
  public boolean load(String lines,boolean useDefaults){
    if(useDefaults){
	  removeAll();
	  addFunctions();
    }
    String[] split=Util.split(lines,BaseFunc.functionWord+" ");
    boolean ret=true;
    for(int i=0;i<split.length;i++){
      split[i]=split[i].trim();
      if(split[i].equals("")) continue;
      // Appending "\n" makes a piece with no newline give its full length, so the whole piece is
      // taken as the name.
      int index=(split[i]+"\n").indexOf("\n");
      BaseFunc newF=getFunction(split[i].substring(0,index));
      if(newF!=null){
		ret=ret&&newF.load(split[i]);
		if(ret)
	          properties.addFunc(newF);
		}
      }
    return ret;
    }
	
	
	}
