package cn.zaldelor.script.util;

import org.luaj.vm2.LuaValue;

/**
 * Converters for values read from Lua: toNumber gives the number (a numeric string is parsed;
 * nil gives null), asString gives the text as Lua's tostring would (null for nil).
 */
public final class DataUtils {
	private DataUtils() {
	}

	public static Number toNumber(Object value) {
		// A string that is not a number throws NumberFormatException; a non-number of another type
		// throws ClassCastException.
		return value instanceof String ? Double.valueOf(((String) value).trim()) : (Number) value;
	}

	public static String asString(Object value) {
		if (value instanceof Number) {
			// Goes through Lua's conversion, so a whole Double such as 2.0 gives "2".
			return LuaValue.valueOf(((Number) value).doubleValue()).tojstring();
		}
		return value == null ? null : value.toString();
	}
}
