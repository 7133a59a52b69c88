/*
 * Loads a template file and turns its text into this window's breeds. show reads the file through
 * load on first use, then setup strips // comments, takes the type from the <template> line as the
 * window title and keeps the text after it as loadString, from which the breeds here are built.
 * The static loadFile is shared by all instances: restart builds a new window that reads the same
 * file again, and only choosing Different in clearListen clears it so a file dialog appears.
 */
package template.general;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import solsario.Application;

import template.Util;

public class Template extends template.Template {

    String loadString = null;
    String type;

    static String templateWord = "<template>";

    static String templateExtension = ".slogt";
    static String commentString = "//";

    static File loadFile;

    public static Template makeTemplate(Application app) {
	return new Template_java1_2(app);
    }

    protected Template(Application app) {
	super(app);
    }

    public void setup(String txt) {
	txt = deComment(txt);
	// Text before <template> is dropped; the type is the unquoted chunk isolateChunk finds after
	// the tag, and loadString is everything after that chunk.
	txt = txt.substring(txt.indexOf(templateWord));
	String typeTag = Util.isolateChunk(txt,templateWord,"\n");
	loadString = txt.substring(txt.indexOf(typeTag) + typeTag.length());
	type = Util.unquote(typeTag);
	super.setup();
	setTitle(type);
    }

    public void show() {
	// Only the first show loads; if the dialog is cancelled or the file is rejected, the window is
	// not shown.
	if (loadString == null) {
	    String txt = load();
	    if (txt==null) { return; }
	    setup(txt);
	}
	super.show();
    }

    public static String load() {
	String workingDir = System.getProperty("user.dir");
	workingDir = workingDir + File.separator + "Templates" + File.separator;
	String filename = "";
	// With loadFile unset, a dialog opens in Templates under the working directory, listing names
	// containing .slogt anywhere; a cancel returns null.
	if (loadFile==null) {
	    JFrame owner = new JFrame();
	    FileDialog loader = new FileDialog(owner,"Load Template...",FileDialog.LOAD);
	    loader.setDirectory(workingDir);
	    loader.setFilenameFilter(new FilenameFilter() {
		    public boolean accept(File dir, String name) {
			if (name.indexOf(templateExtension) < 0) {
			    return false;
			}
			return true;
		    }
		}
		);
	    loader.show();
	    workingDir = loader.getDirectory();
	    filename = loader.getFile();
	    loader.dispose();
	    owner.dispose();
	    if (filename==null) { return null; }
	}
	try {
	    // a restart with the same template reuses the previous file
	    if (loadFile==null) {
		loadFile = new File(workingDir,filename);
	    }

	    String res = Util.readToString(new FileReader(loadFile));

	    if (res.indexOf(templateWord)>=0) {
		return res;
	    } 
	    else {
		loadFile = null;
		JOptionPane.showMessageDialog(null,
				      "Invalid template file. Check that the file has a " +
			     templateExtension + " extension.\n" +
			     "(see SolsaRio documentation for more information" +
			     " on templates)",
			     "Invalid Template",
			     JOptionPane.ERROR_MESSAGE);
		return null;
	    }
	}
	catch (IOException e) {
	    System.err.println("uh oh, bad file name");
	    return null;
	}
    }

    public void addFirstBreeds() {
	addBreed(new Breed("<default>",this,loadString),false);
	addBreed(new Observer(this,loadString),false);
    }

    public void addBreed(String breed) {
	addBreed(new Breed(breed,this,loadString),true);
    }

    public String templateType() {
	return type;
    }

    public static String deComment(String desc) {
	int ci;
	int end;
	// Each pass removes the first // up to, not including, the next newline, wherever it sits,
	// even in quoted text: x = 1 // note becomes x = 1 followed by a space.
	while ((ci = desc.indexOf(commentString))!=-1) {
	    end = desc.indexOf("\n",ci+commentString.length());
	    if (end==-1) { end = desc.length(); }
	    desc = desc.substring(0,ci) + desc.substring(end);
	}
	return desc;
    }

    protected void makeBreedListen() {
	String breed = breedBox.getText();
	if (!allBreedFuncs.containsKey(breed) &&    
	    !breed.trim().equals("") &&
	    breed!=null) {
	    Breed B = new Breed(breed,this,loadString);
	    breeds.add(breed);
	    allBreedFuncs.put(B.getBreed(),B);
	    blModel.addElement(breed);
	    updateBreeds();
	}
	// The typed breed is selected whether just added or already present, then the box is cleared.
	breedList.setSelectedIndex(blModel.indexOf(breed));
	breedBox.setText("");
        app.project.markChanged();	
    }

    public static void restart(Application app) {
	try {
	    app.theTemplate.hide();
	    app.theTemplate = makeTemplate(app);
	    app.theTemplate.show();
	}
	catch (Throwable e) {
	    System.err.println("Exception: " + e);
	}
    }
    
    protected void clearListen() {
	Object[] options = {"Same","Different","Cancel"};
	
	int n = JOptionPane.showOptionDialog(this,
	    "Do you want to start over with the\n"+
	    "same template or a different one?",
	    "Clear Template",
	    JOptionPane.YES_NO_CANCEL_OPTION,
	    JOptionPane.QUESTION_MESSAGE,
	    null,options,options[2]);
	// Same keeps loadFile, so restart rereads that file without a dialog; Different clears it
	// first; Cancel or closing the dialog does nothing.
	if (n==0) {
	    restart(app);
	} 
	else if (n==1) {
	    loadFile = null;
	    restart(app);
	}
    }
}
