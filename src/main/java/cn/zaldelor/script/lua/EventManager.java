package cn.zaldelor.script.lua;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import com.badlogic.gdx.Gdx;

/**
 * The Lua VM (LuaJ) with its standard libraries; print writes to the stream given here.
 * loadScript compiles the Lua source text of the asset data/&lt;name&gt; with the given table as
 * its environment, execute calls a function with three arguments and returns its first result
 * (a null function does nothing), getGlobals is the one global table.
 * <p>
 * Values cross as: number - Double, string - String, boolean - Boolean, table - ConfigElement,
 * function - ScriptClosure (a ConfigNode), thread - ScriptListener, nil - null; a ScriptFunction
 * becomes a Lua function, and any other Java object becomes userdata that comes back as itself.
 */
public class EventManager {
	/**
	 * One VM per EventManager; its globals are the table getGlobals shows.
	 */
	private final Globals globals = JsePlatform.standardGlobals();
	private final ConfigElement globalsView = new ConfigElement(globals);

	public EventManager(PrintStream out) {
		// Lua's print writes here, not to System.out.
		globals.STDOUT = out;
	}

	/**
	 * Static: the chunk's environment is env.table, not this instance's globals, unless env is
	 * getGlobals().
	 */
	public static ScriptClosure loadScript(String name, ConfigElement env) {
		InputStream in = Gdx.files.internal("data/" + name).read();
		try {
			// The source is compiled on each call; nothing is cached.
			return new ScriptClosure(new LuaClosure(LuaC.instance.compile(in, name), env.table));
		} catch (IOException e) {
			// IOException becomes LuaError, which is unchecked, so callers need no throws clause.
			throw new LuaError(e);
		} finally {
			try {
				// A failure to close is ignored so it cannot hide the result or the first error.
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public Object execute(ConfigNode fn, Object arg1, Object arg2, Object arg3) {
		if (fn == null) {
			return null;
		}
		// Only the first result is returned; a function that returns nothing gives null.
		return toJava(fn.function.invoke(toLua(arg1), toLua(arg2), toLua(arg3)).arg1());
	}

	public ConfigElement getGlobals() {
		return globalsView;
	}

	/**
	 * Each table, function or thread gets a new wrapper on every crossing, so identity of wrappers
	 * is not kept.
	 */
	static Object toJava(LuaValue value) {
		switch (value.type()) {
		case LuaValue.TBOOLEAN:
			return Boolean.valueOf(value.toboolean());
		case LuaValue.TNUMBER:
			// Every number becomes a Double, so a Lua 3 arrives as 3.0.
			return Double.valueOf(value.todouble());
		case LuaValue.TSTRING:
			return value.tojstring();
		case LuaValue.TTABLE:
			return new ConfigElement((LuaTable) value);
		case LuaValue.TFUNCTION:
			return new ScriptClosure(value);
		case LuaValue.TTHREAD:
			return new ScriptListener(value);
		case LuaValue.TUSERDATA:
			// Userdata made by toLua yields the original Java object.
			return value.touserdata();
		default:
			// nil and any type not listed give null.
			return null;
		}
	}

	static LuaValue toLua(Object value) {
		if (value == null) {
			return LuaValue.NIL;
		} else if (value instanceof Boolean) {
			return LuaValue.valueOf(((Boolean) value).booleanValue());
		} else if (value instanceof Number) {
			// Every Number becomes a double; a long beyond 2^53 loses precision.
			return LuaValue.valueOf(((Number) value).doubleValue());
		} else if (value instanceof String) {
			return LuaValue.valueOf((String) value);
		} else if (value instanceof ConfigElement) {
			return ((ConfigElement) value).table;
		} else if (value instanceof ConfigNode) {
			// A ScriptClosure also lands here, being a ConfigNode.
			return ((ConfigNode) value).function;
		} else if (value instanceof ScriptListener) {
			return ((ScriptListener) value).thread;
		} else if (value instanceof ScriptFunction) {
			// Checked after the wrapper types, so an object that is also one of them crosses as
			// that type.
			final ScriptFunction function = (ScriptFunction) value;
			return new VarArgFunction() {
				@Override
				public Varargs invoke(Varargs args) {
					// Each Lua call gets a fresh ScriptArgs, so pushed results never carry over
					// between calls.
					ScriptArgs scriptArgs = new ScriptArgs(args);
					// The Java return value sets how many results Lua receives.
					return scriptArgs.results(function.call(scriptArgs, args.narg()));
				}
			};
		}
		// Any other object is wrapped as userdata and comes back to Java as itself.
		return LuaValue.userdataOf(value);
	}
}
