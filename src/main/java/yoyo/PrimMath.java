/*
 * Arithmetic, comparison, bitwise, trigonometric and logical primitives of the interpreter, each a
 * static method that takes already-evaluated arguments plus the Context. Arguments are coerced
 * with YoYo.aDouble, aInteger, aBoolean or aString. Results are boxed numbers, the YoYo.symtrue or
 * symfalse symbols, or, for min, max and abs, one of the original arguments. methodList and
 * infixList give the tables that PrimStartup.dload matches against these method names to bind them
 * as primitives.
 */
package yoyo;

import java.util.Random;
import java.util.ResourceBundle;

public class PrimMath implements YoYoMethods {
	/**
	 * One generator, shared by every call of prim_random.
	 */
	static Random random = new Random();
	/**
	 * Alternating pairs: even index is the localized command name from the commands bundle, odd
	 * index is the name of the static method it calls, which dload matches ignoring case.
	 */
	public String[] methodList() {
		ResourceBundle yoyoCB=PrimStartup.getYoYoCommandsBundle();
		return new String[] {
			yoyoCB.getString("primmath_sum"), "prim_sum",
			yoyoCB.getString("primmath_rem"), "prim_mod",
			yoyoCB.getString("primmath_difference"), "prim_sub",
			yoyoCB.getString("primmath_product"), "prim_mul",
			yoyoCB.getString("primmath_quotient"), "prim_div",
			yoyoCB.getString("primmath_power"), "prim_power",
			yoyoCB.getString("primmath_greaterp"), "prim_greater",
			yoyoCB.getString("primmath_lessp"), "prim_less",
			yoyoCB.getString("primmath_minus"), "prim_sub",
			yoyoCB.getString("primmath_rsh"), "prim_rsh",
			yoyoCB.getString("primmath_lsh"), "prim_lsh",
			yoyoCB.getString("primmath_bitneg"), "prim_bitneg",
			yoyoCB.getString("primmath_min"), "prim_min",
			yoyoCB.getString("primmath_max"), "prim_max",
			yoyoCB.getString("primmath_random"), "prim_random",
			yoyoCB.getString("primmath_sin"), "prim_sin", 
			yoyoCB.getString("primmath_cos"), "prim_cos", 
			yoyoCB.getString("primmath_tan"), "prim_tan", 
			yoyoCB.getString("primmath_atan"), "prim_atan", 
			yoyoCB.getString("primmath_acos"), "prim_acos", 
			yoyoCB.getString("primmath_asin"), "prim_asin", 
			yoyoCB.getString("primmath_exp"), "prim_exp",
			yoyoCB.getString("primmath_ln"), "prim_ln",
			yoyoCB.getString("primmath_int"), "prim_int",
			yoyoCB.getString("primmath_round"), "prim_round",
			yoyoCB.getString("primmath_abs"), "prim_abs",
			yoyoCB.getString("primmath_numberp"), "prim_numberp",
			yoyoCB.getString("primmath_sqrt"), "prim_sqrt",
			yoyoCB.getString("primmath_string_to_number"), "prim_ston",

			yoyoCB.getString("primmath_not"), "prim_not",
			yoyoCB.getString("primmath_string_is_numberp"), "prim_stnum",
		};
	}
	/**
	 * Triples of operator text, method name and a priority string; dload parses the priority with
	 * Integer.parseInt and skips an entry whose priority does not parse.
	 */
	public String[] infixList() {
		ResourceBundle yoyoCB=PrimStartup.getYoYoCommandsBundle();
		return new String[] {
			"+", "prim_sum", "-3",
			"*", "prim_mul", "-4",
			"-", "prim_sub", "-3",
			"/", "prim_div", "-4",
			"<=", "prim_lessequal", "-2",
			">=", "prim_greaterequal", "-2",
			">", "prim_greater", "-2",
			"<", "prim_less", "-2",
			"^", "prim_power", "-5",
			yoyoCB.getString("primmath_mod"), "prim_mod", "-4",
			yoyoCB.getString("primmath_bitand"), "prim_bitand", "-6",
			yoyoCB.getString("primmath_bitor"), "prim_bitor", "-6",
			yoyoCB.getString("primmath_bitxor"), "prim_bitxor", "-6",

			"=", "prim_equal", "-2",
			"!=", "prim_notequal", "-2",
			yoyoCB.getString("primmath_and"), "prim_and", "-1",
			yoyoCB.getString("primmath_or"), "prim_or", "-1",

		};
	}
	/**
	 * Empty hooks the YoYoMethods interface requires; these primitives need no setup or cleanup
	 * around a call.
	 */
	public void prePrimCall(Primitive p, Object[] args, Context c) {}
	public void postPrimCall(Primitive p, Context c) {}

	public static Object prim_sum(Object o1, Object o2, Context c) {
		return new Double(YoYo.aDouble(c,o1)+YoYo.aDouble(c,o2));
	}
	public static Object prim_sub(Object o1, Object o2, Context c) {
		return new Double(YoYo.aDouble(c,o1)-YoYo.aDouble(c,o2));
	}
	public static Object prim_mul(Object o1, Object o2, Context c) {
		return new Double(YoYo.aDouble(c,o1)*YoYo.aDouble(c,o2));
	}
	/**
	 * Plain double division, so a zero divisor gives Infinity or NaN rather than an error.
	 */
	public static Object prim_div(Object o1, Object o2, Context c) {
		return new Double(YoYo.aDouble(c,o1)/YoYo.aDouble(c,o2));
	}
	public static Object prim_mod(Object o1, Object o2, Context c) {
		double o1d = YoYo.aDouble(c,o1);
		double o2d = YoYo.aDouble(c,o2);
		// Java's % keeps the sign of the dividend; adding the divisor to a negative remainder
		// brings it into range for a positive divisor, e.g. -7 mod 3: -7 % 3 = -1, then -1 + 3 =
		// 2.
		double rem = o1d % o2d;
		return (rem < 0) ? (rem + o2d) : rem;
	}
	public static Object prim_power(Object o1, Object o2, Context c) {
		return new Double(Math.pow(YoYo.aDouble(c,o1),YoYo.aDouble(c,o2)));
	}
	public static Object prim_less(Object o1, Object o2, Context c) {
		return ((YoYo.aDouble(c,o1)<YoYo.aDouble(c,o2)) ? YoYo.symtrue : YoYo.symfalse);
	}
	public static Object prim_greater(Object o1, Object o2, Context c) {
		return ((YoYo.aDouble(c,o1)>YoYo.aDouble(c,o2)) ? YoYo.symtrue : YoYo.symfalse);
	}
	public static Object prim_lessequal(Object o1, Object o2, Context c) {
		return ((YoYo.aDouble(c,o1)<=YoYo.aDouble(c,o2)) ? YoYo.symtrue : YoYo.symfalse);
	}
	public static Object prim_greaterequal(Object o1, Object o2, Context c) {
		return ((YoYo.aDouble(c,o1)>=YoYo.aDouble(c,o2)) ? YoYo.symtrue : YoYo.symfalse);
	}
	/**
	 * Java masks an int shift count to its low five bits, so a shift by 33 acts as a shift by 1.
	 */
	public static Object prim_rsh(Object o1, Object o2, Context c) {
		return new Integer(YoYo.aInteger(c,o1)>>YoYo.aInteger(c,o2));
	}
	public static Object prim_lsh(Object o1, Object o2, Context c) {
		return new Integer(YoYo.aInteger(c,o1)<<YoYo.aInteger(c,o2));
	}
	public static Object prim_bitand(Object o1, Object o2, Context c) {
		return new Integer(YoYo.aInteger(c,o1)&YoYo.aInteger(c,o2));
	}
	public static Object prim_bitor(Object o1, Object o2, Context c) {
		return new Integer(YoYo.aInteger(c,o1)|YoYo.aInteger(c,o2));
	}
	public static Object prim_bitxor(Object o1, Object o2, Context c) {
		return new Integer(YoYo.aInteger(c,o1)^YoYo.aInteger(c,o2));
	}
	public static Object prim_bitneg(Object o1, Context c) {
		return new Integer(~YoYo.aInteger(c,o1));
	}
	/**
	 * Returns the original argument object, not a new Double; on a tie the second argument wins.
	 */
	public static Object prim_min(Object o1, Object o2, Context c) {
		return ((YoYo.aDouble(c,o1)<YoYo.aDouble(c,o2)) ? o1 : o2);
	}
	public static Object prim_max(Object o1, Object o2, Context c) {
		return ((YoYo.aDouble(c,o1)>YoYo.aDouble(c,o2)) ? o1 : o2);
	}
	public static Object prim_random(Object o1, Context c) {
		// floor of a value in [0, n) gives an integer from 0 to n-1, e.g. n = 6 gives 0..5; n = 0
		// always gives 0.
		return new Integer((int)Math.floor(random.nextDouble()*YoYo.aInteger(c,o1)));
	}

	/**
	 * Angles are in degrees; the input is first reduced modulo 360, keeping its sign, e.g. 450
	 * becomes 90 and then PI/2.
	 */
	public static double deg2Rad(double d) {
		return ((d%360)/180)*Math.PI;
	}
	public static double rad2Deg(double d) {
		return (d*180)/Math.PI;
	}

	public static Object prim_sin(Object o1, Context c) {
		return new Double(Math.sin(deg2Rad(YoYo.aDouble(c,o1))));
	}
	public static Object prim_cos(Object o1, Context c) {
		return new Double(Math.cos(deg2Rad(YoYo.aDouble(c,o1))));
	}
	public static Object prim_tan(Object o1, Context c) {
		return new Double(Math.tan(deg2Rad(YoYo.aDouble(c,o1))));
	}
	/**
	 * Takes two inputs and uses their quotient, so the result lies between -90 and 90 degrees; a
	 * zero second input with a nonzero first gives Infinity and so plus or minus 90.
	 */
	public static Object prim_atan(Object o1, Object o2, Context c) {
		return new Double(rad2Deg(Math.atan(YoYo.aDouble(c,o1) / YoYo.aDouble(c,o2))));
	}
	/**
	 * Inputs outside -1..1 give NaN from Math.asin and Math.acos.
	 */
	public static Object prim_asin(Object o1, Context c) {
		return new Double(rad2Deg(Math.asin(YoYo.aDouble(c,o1))));
	}
	public static Object prim_acos(Object o1, Context c) {
		return new Double(rad2Deg(Math.acos(YoYo.aDouble(c,o1))));
	}
	public static Object prim_exp(Object o1, Context c) {
		return new Double(Math.exp(YoYo.aDouble(c,o1)));
	}
	public static Object prim_ln(Object o1, Context c) {
		return new Double(Math.log(YoYo.aDouble(c,o1)));
	}
	/**
	 * Truncation is left to YoYo.aInteger; its int result is widened back to a Double.
	 */
	public static Object prim_int(Object o1, Context c) {
		return new Double(YoYo.aInteger(c,o1));
	}
	/**
	 * Math.round rounds halves upward, e.g. 2.5 gives 3 and -2.5 gives -2, and its long result is
	 * boxed as a Double.
	 */
	public static Object prim_round(Object o1, Context c) {
		return new Double(Math.round(YoYo.aDouble(c,o1)));
	}
	public static Object prim_abs(Object o1, Context c) {
		double o1d = YoYo.aDouble(c,o1);
		// A non-negative input is returned as the same object it arrived as.
		return (o1d < 0) ? (new Double(-o1d)) : o1;
	}
	/**
	 * Checks the Java type only; a string holding digits gives false here, which is what
	 * prim_stnum is for.
	 */
	public static Object prim_numberp(Object o1, Context c) {
		return (o1 instanceof Number) ? YoYo.symtrue : YoYo.symfalse;
	}
	public static Object prim_equal(Object o1, Object o2, Context c) {
		return YoYo.equal(o1, o2);
	}
	public static Object prim_notequal(Object o1, Object o2, Context c) {
		// The result of YoYo.equal is compared by reference with symtrue, so anything other than
		// that exact symbol counts as not equal.
		return (YoYo.equal(o1, o2) != YoYo.symtrue) ? YoYo.symtrue : YoYo.symfalse;
	}
	public static Symbol truefalse(boolean b) {
		return b ? YoYo.symtrue : YoYo.symfalse;
	}
	public static Object prim_and(Object o1, Object o2, Context c) {
		return ((YoYo.aBoolean(c,o1) && YoYo.aBoolean(c,o2)) ? YoYo.symtrue : YoYo.symfalse);
	}
	public static Object prim_or(Object o1, Object o2, Context c) {
		return (YoYo.aBoolean(c,o1) || YoYo.aBoolean(c,o2)) ? YoYo.symtrue : YoYo.symfalse;
	}
	public static Object prim_xor(Object o1, Object o2, Context c) {
		return (YoYo.aBoolean(c,o1) ^ YoYo.aBoolean(c,o2)) ? YoYo.symtrue : YoYo.symfalse;
	}
	public static Object prim_sqrt(Object o1, Context c) {
		return new Double(Math.sqrt(YoYo.aDouble(c,o1)));
	}
	/**
	 * Parses the string with Reader.read and accepts it only if the first element read is a
	 * Number, which is returned as is; otherwise it reports NOT_NUMBER through LogoError.
	 */
	public static Object prim_ston(Object o1, Context c) {
		String s1=YoYo.aString(c,o1);
		Object[] ol=Reader.read(s1);
		if (ol.length>0 && ol[0] instanceof Number) return ol[0];
		LogoError.error(s1+LogoError.NOT_NUMBER,c);
		return null;
	}
	/**
	 * Same parse test as prim_ston, but it answers true or false instead of raising an error.
	 */
	public static Object prim_stnum(Object o1, Context c) {
		String s1=YoYo.aString(c,o1);
		Object[] ol=Reader.read(s1);
		return (ol.length>0 && ol[0] instanceof Number)?YoYo.symtrue:YoYo.symfalse;
	}
}
