package template.general;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import template.BaseFunc;
import template.BreedFuncs;
import template.Util;

public class Breed extends BreedFuncs {

    String[] functionStrings;

    static String functionWord = "\n<function>";
    static String javaString = "java";

    public Breed(String aBreed, Template T, String theDesc) {
	super(aBreed,T);
	// Each chunk after a "\n<function>" marker is one function definition; text before the first
	// marker is the first chunk, and blank chunks are skipped below.
	functionStrings = Util.split(theDesc,functionWord);
	setup();
    }
    
    public boolean loadFuncs() {
	return loadFuncs(false);
    }

    /**
     * Only functions whose observer flag equals obsFuncsOnly are kept, so a breed gets the
     * non-observer functions and Observer gets only observer ones.
     */
    public boolean loadFuncs(boolean obsFuncsOnly) {
	for (int i=0; i<functionStrings.length; i++) {
	    if (!functionStrings[i].trim().equals("")) {

		BaseFunc N;
		// if this is a java function, load it as such
		if (functionStrings[i].trim().startsWith(javaString)) {
		    N = loadJavaFunction(functionStrings[i].trim());
		} 
		else {
		    N = new Function(functionStrings[i],t.breeds);
		}
		// A java class that failed to load yields null and is left out.
		if (N!=null && 
		    (obsFuncsOnly==N.isObsFunc()))  {
		    add(N);
		}
	    }
	}
	return true;
    }

    public void addFunctions() {
	loadFuncs();
    }

// Loads a java function class and constructs it with the breed collection
	
    public BaseFunc loadJavaFunction(String theDesc) {
	try {
	    int s = theDesc.indexOf(" ");
	    if (s<0) { s=0; }
	    // Drops the leading keyword, so "java MyFunc" leaves "MyFunc".
	    theDesc = theDesc.substring(s+1);
	    // if no java package is specified, assume that it
	    // is residing in the template package
	    if (theDesc.indexOf(".")<0) {
		// Example: "MyFunc" becomes "template.MyFunc", while "a.b.MyFunc" is used as given.
		theDesc = "template." + theDesc; 
	    }

	    // here we have lots of fancy reflection stuff to get
	    // the constructor of the class and return a 
	    // new BaseFunc
	    Object initargs[] = new Object[] {t.breeds};
	    // The class needs a public constructor taking a java.util.Collection; it receives
	    // t.breeds.
	    Class initsig[] = new Class[] { java.util.Collection.class };
	    Constructor construct = 
		Class.forName(theDesc).getConstructor(initsig);
	    return (BaseFunc)construct.newInstance(initargs);
	}

	catch(ClassNotFoundException e) {
	    System.err.println("The class \"" + e.getMessage() +
			       "\" was not found");
	    return null;
	}
	catch(InvocationTargetException e) {
	    System.err.println("InvocationTargetException: "
			       +"but the real exception was: " +
			       e.getTargetException());
	    e.getTargetException().printStackTrace();
	    return null;
	}
	catch(Exception e) {	    
	    System.err.println("Exception: " + e);
	    System.err.println("  class \"" + theDesc + "\" not found!");
	    return null;
	}
    }


}
