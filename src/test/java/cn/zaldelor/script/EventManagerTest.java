/*
 * Tests a round trip between Lua and Java through EventManager. A script is written to a temporary
 * folder, and libGDX file lookup is pointed there. Java values and a Java function go into the
 * globals, and the table the script returns is checked from Java, including a call back into a Lua
 * function.
 */
package cn.zaldelor.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.zaldelor.script.lua.ConfigElement;
import cn.zaldelor.script.lua.ConfigNode;
import cn.zaldelor.script.lua.EventManager;
import cn.zaldelor.script.lua.ScriptClosure;
import cn.zaldelor.script.lua.ScriptFunction;
import cn.zaldelor.script.lua.ScriptTableImpl;
import cn.zaldelor.script.util.DataUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventManagerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void scriptCallsJavaAndHandsBackATable() throws Exception {
		File data = dir.newFolder("data");
		java.nio.file.Files.write(new File(data, "test.luac").toPath(), ("print('hi')\n"
				+ "local sum, extra = game.add(2, 3, seen)\n"
				+ "return { sum = sum, extra = extra, count = select('#', game.add(1, 1)),\n"
				+ "  seen = seen, list = { 'x', true }, twice = function(x) return x * 2 end }\n")
				.getBytes(StandardCharsets.UTF_8));
		// Every Files method answers with a handle for its first argument under the temporary
		// folder, so the script loads from disk without a libGDX backend.
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[] { Files.class },
				(proxy, method, args) -> new FileHandle(new File(dir.getRoot(), (String) args[0])));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EventManager lua = new EventManager(new PrintStream(out, true, "UTF-8"));
		ConfigElement game = new ScriptTableImpl();
		lua.getGlobals().put("game", game);
		Object seen = new Object();
		lua.getGlobals().put("seen", seen);
		// Holds the argument count of the latest call. The later game.add(1, 1) overwrites the
		// earlier call's 3, so 2 is expected.
		int[] argCount = new int[1];
		// put after game is in the globals: the table is a live view
		game.put("add", (ScriptFunction) (args, n) -> {
			argCount[0] = n;
			args.push(DataUtils.toNumber(args.get(0)).doubleValue() + DataUtils.toNumber(args.get(1)).doubleValue());
			// Reports two results while pushing one, so extra reads as nil and select('#') counts
			// 2.
			return 2;
		});

		ScriptClosure chunk = EventManager.loadScript("test.luac", lua.getGlobals());
		ConfigElement result = (ConfigElement) lua.execute(chunk, null, null, null);

		assertEquals("hi\n", out.toString("UTF-8"));
		assertEquals(5.0, result.get("sum"));
		assertEquals(2, argCount[0]);
		assertNull(result.get("extra"));
		assertEquals(2.0, result.get("count"));
		assertSame(seen, result.get("seen"));
		ConfigElement list = (ConfigElement) result.get("list");
		assertEquals(2, list.size());
		// Lua arrays start at index 1.
		assertEquals("x", list.get(1));
		assertEquals(Boolean.TRUE, list.get(2));
		// twice(4) gives 4 * 2 = 8.0, since Lua numbers arrive as doubles.
		assertEquals(8.0, lua.execute((ConfigNode) result.get("twice"), 4.0, null, null));
		assertNull(lua.execute(null, null, null, null));
		// The double 5.0 renders as "5", without a fraction.
		assertEquals("5", DataUtils.asString(result.get("sum")));
	}
}
