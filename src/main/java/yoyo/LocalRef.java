package yoyo;

 /** The data structure for a local variable reference. */

public class LocalRef implements Sym {
	/**
	 * Index into Locals.values. It is only valid while those arrays keep their layout.
	 */
	int num;
	Symbol name;
	LocalRef(int n, Symbol name) {this.name=name;this.num=n;}
	public String toString() {return name.toString();}
}
