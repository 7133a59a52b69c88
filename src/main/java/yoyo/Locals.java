/*
 * Holds local variables as two parallel arrays, names and values. A variable's index is the same
 * in both and is the num a LocalRef uses to reach it directly. Variables are added by copying into
 * arrays one longer, so existing indexes never shift. Pool.undefined marks a variable that exists
 * but has no value.
 */
package yoyo;

 /**
  A data structure for locally bound local variables.  Reference is by
  name as well as by number. */

public class Locals {
	Locals parent;
	Symbol names[];
	Object values[];
	
	/**
	 * Shared zero-length arrays for new instances. Adding a variable always allocates new arrays
	 * instead of writing into these.
	 */
	static Symbol nonames[] = new Symbol[0];
	static Object empty[] = new Object[0];
	
	public Locals(Locals parent)
	{
		this.parent = parent;
		names = nonames;
		values = empty;
	}
	
	public Locals()
	{
		parent = null;
		names = nonames;
		values = empty;
	}	
	
	public Locals(Symbol[] names, Object[] values)
	{
		parent = null;
		this.names = names;
		this.values = values;
	}
	
	
	
	/**
	      defines all the vars in the list, initializing to undefined. */
	public void defineVars (Symbol v[]) {
		// Appends v after the existing names. For example, 2 locals plus 3 gives 5, with the new
		// ones at indexes 2 to 4 set to undefined.
		Symbol names2[] = new Symbol[names.length + v.length];
		Object values2[] = new Object[values.length + v.length];
		System.arraycopy(names,0,names2,0,names.length);
		System.arraycopy(values,0,values2,0,values.length);
		System.arraycopy(v,0,names2,names.length,v.length);
		for (int i = 0; i<v.length; i++) {
			values2[i + values.length] = Pool.undefined;
		}
		names = names2;
		values = values2;
	}
	/**
		one-time operation to smash out old list of local variables before initializing local
		variable data structure */
	public void defineLocals (Symbol v[]) {
		names = v;
		// The new slots hold null, not Pool.undefined, so boundp reports them as bound while
		// lookupValue returns null.
		values = new Object[v.length];
	}

	public int defineVar (Symbol v) {
		Symbol names2[] = new Symbol[names.length + 1];
		Object values2[] = new Object[values.length + 1];
		System.arraycopy(names,0,names2,0,names.length);
		System.arraycopy(values,0,values2,0,values.length);
		names2[names.length] = v;
		values2[values.length] = Pool.undefined;
		names = names2;
		values = values2;
	    // Returns the new variable's index, which can serve as a LocalRef number.
	    return names.length - 1;
	}

	public void defineValue (Symbol v, Object value) {
		Symbol names2[] = new Symbol[names.length + 1];
		Object values2[] = new Object[values.length + 1];
		System.arraycopy(names,0,names2,0,names.length);
		System.arraycopy(values,0,values2,0,values.length);
		names2[names.length] = v;
		values2[values.length] = value;
		names = names2;
		values = values2;
	}

	/**
	 * Names are compared by reference. The first match is updated, and an unknown name is appended
	 * as a new variable.
	 */
	public void setValue (Symbol v, Object value) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] == v) {
				values[i] = value;
				return;
			}
		}
		defineValue(v, value);
	}

	public void setValue (LocalRef r, Object value) {
		values[r.num] = value;
	}
	
	/**
	 * Returns null both for an unknown name and for one holding Pool.undefined. parent is not
	 * searched.
	 */
	public Object lookupValue (Symbol v) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] == v) {
				if (values[i] == Pool.undefined)
					return null;
				return values[i];
			}
		}
		return null;
	}

	public Object lookupValue (LocalRef r) {
		if (values[r.num] == Pool.undefined)
			return null;
		return values[r.num];
	}
	
	public void undefineVar (LocalRef v) {
		values[v.num] = Pool.undefined;
	}

	/**

		removes all local variables from the environment
		*/
	public void undefineLocals () {
		names = new Symbol[0];
		values = new Object[0];
	}

	public boolean boundp (Symbol s) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] == s) {
				if (values[i] == Pool.undefined)
					return false;
				return true;
			}
		}
		return false;
	}
	
	public boolean boundp (LocalRef r) {
		if (values[r.num] != Pool.undefined)
			return true;
		return false;
	}

	public int index (Symbol s) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] == s) return i;
		}
		return -1;
	}
}
