/*
 * Breed whose loadFuncs keeps only functions reporting isObsFunc; addPredefinedFuncs passes those
 * also reporting isPredefined to properties.
 */
package template.general;

import template.BaseFunc;

public class Observer extends Breed {

    public Observer(Template t, String txt) {
	super("<observer>",t,txt);
    }

    public boolean loadFuncs() {
	return loadFuncs(true);
    }

    public void addPredefinedFuncs() {
	BaseFunc[] funcs = getAllFuncs();
	int i;
	for (i=0; i<funcs.length; i++) {
	    if (funcs[i].isObsFunc() && funcs[i].isPredefined()) {
		properties.addFunc(funcs[i]);
	    }
	}
    }

}
