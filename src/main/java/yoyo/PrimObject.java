/*
 * Primitives that create, copy and inspect YoYoObject instances and read or write their fields by
 * name. Field names arrive as strings and are turned into symbols with Symbol.lookup.
 * prim_to_object builds an object from a name/value list by temporarily swapping the Context's
 * input list.
 */
package yoyo;

import java.util.ResourceBundle;

public class PrimObject implements YoYoMethods {
	public String[] methodList() {
	ResourceBundle yoyoCB=PrimStartup.getYoYoCommandsBundle();
	return new String[] {
		yoyoCB.getString("primobject_new_object"), "prim_new_object",//(newobject) -> objnum
		yoyoCB.getString("primobject_copy_object"), "prim_copyobject",//(copyobject obj) -> objnum2
		yoyoCB.getString("primobject_get_fields"), "prim_fields",//(fields obj) -> list
		yoyoCB.getString("primobject_set_field"), "prim_setfield",//(setfield obj fieldname value) -> none
		yoyoCB.getString("primobject_get_field"), "prim_getfield",//(getfield obj fieldname) -> value
		yoyoCB.getString("primobject_get_fields_and_values"), "prim_printobject",//(printobject obj) -> list
		yoyoCB.getString("primobject_self"), "prim_thisobject",//(thisobject) -> objnum
		yoyoCB.getString("primobject_objectp"), "prim_objectp",
		yoyoCB.getString("primobject_global_environment"), "prim_global", // (global) -> objnum
		yoyoCB.getString("primobject_to_object"), "prim_to_object", // (toobject [name value ...]) -> object
	};
	}
	/**
	 * Returning null makes dload skip the infix step for this class.
	 */
	public String[] infixList() {
		return null;
	}
	public void prePrimCall(Primitive p, Object[] args, Context c) {}
	public void postPrimCall(Primitive p, Context c) {}

	public static Object prim_new_object(Context c) {
		return new YoYoObject(c);
	}
	public static Object prim_objectp(Object o1, Context c) {
		return (o1 instanceof YoYoObject) ? YoYo.symtrue : YoYo.symfalse;
	}
	public static Object prim_copyobject(Object o1, Context c) {
		return new YoYoObject(YoYo.aYoYoObject(c,o1));
	}
	public static Object prim_fields(Object o1, Context c) {
		return YoYo.aYoYoObject(c, o1).fields();
	}
	public static Object prim_printobject(Object o1, Context c) {
		return YoYo.aYoYoObject(c,o1).fieldsAndValues();
	}
	public static Object prim_getfield(Object o1, Object o2, Context c) {
		// The field name is converted with aString and then interned through Symbol.lookup.
		Object ret = YoYo.aYoYoObject(c,o1).lookupValue(Symbol.lookup(YoYo.aString(c,o2)));
		// A missing field reads as symfalse, so it cannot be told apart from a field that holds
		// false.
		return (ret != null) ? ret : YoYo.symfalse;
	}
	public static Object prim_setfield(Object o1, Object o2, Object o3, Context c) {
		// Writes through setValue and reports no value.
		YoYo.aYoYoObject(c,o1).setValue(Symbol.lookup(YoYo.aString(c,o2)),o3);
		return null;
	}
	public static Object prim_thisobject(Context c) {
		return c.objenv;
	}
	public static Object prim_global(Context c) {
		return c.getGlobalObj();
	}
	public static Object prim_to_object(Object o1, Context c) {
		// The current input list and its position are saved so that evaluation can read from the
		// given list instead.
		Object[] ol = YoYo.aList(c,o1);
		Object[] savedlist = c.ilist;
		int savedlistptr=c.ilistposptr;
		YoYoObject ret = new YoYoObject();
		try {
			c.ilist=ol;
			c.ilistposptr=0;
			// Each round takes one symbol, then evaluates one expression from the following items
			// as its value, e.g. [x 1 y 2] defines x as 1 and y as 2; a trailing name with nothing
			// after it raises TOO_FEW_REPORTERS.
			while (c.ilistPeek()!=null) {
				Symbol var = YoYo.aSymbol(c, c.ilistNext());
				if (c.ilistPeek()==null) LogoError.error(LogoError.TOO_FEW_REPORTERS+PrimStartup.getYoYoCommandsBundle().getString("primobject_to_object"),c);
				ret.defineValue(var, YoYo.evalOneFromHere(c));
			}
		} finally {
			// Restored in finally, so an error inside the list still leaves the caller's input
			// list and position intact.
			c.ilist = savedlist;
			c.ilistposptr = savedlistptr;
		}
		return ret;
	}
}
