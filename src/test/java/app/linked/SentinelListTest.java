/*
 * JUnit tests that drive SentinelList only through java.util.List: positional edits, index
 * searches, removal by value, sublist views, iteration, growth and refilling after clear, changes
 * made while iterating, and index bounds.
 */
package app.linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import org.junit.Test;

public class SentinelListTest {

    private static SentinelList of(Object... values) {
        SentinelList list = new SentinelList();
        list.addAll(Arrays.asList(values));
        return list;
    }

    @Test
    public void listOperations() {
        SentinelList list = of("a", "b", "c");
        list.add(1, "x");
        // After the first insert the size is 4, so index 4 appends at the end.
        list.add(4, "z");
        assertEquals(Arrays.asList("a", "x", "b", "c", "z"), list);
        // set returns the value it replaced, leaving a,x,a,c,z; that is why indexOf finds the
        // first "a" at 0 and lastIndexOf finds the second at 2.
        assertEquals("b", list.set(2, "a"));
        assertEquals(0, list.indexOf("a"));
        assertEquals(2, list.lastIndexOf("a"));
        assertEquals(-1, list.indexOf("b"));
        assertEquals("x", list.remove(1));
        // remove(1) took "x", giving a,a,c,z, so removing by value drops only the first "a".
        assertTrue(list.remove("a"));
        assertFalse(list.remove("missing"));
        assertEquals(Arrays.asList("a", "c", "z"), list);
        List sub = list.subList(1, 3);
        assertEquals(Arrays.asList("c", "z"), sub);
        // The view starts as c,z. Removing index 0 leaves a view of size 1, so add(1) appends "y"
        // at the end of the view, which is also the end of the list.
        sub.remove(0);
        sub.add(1, "y");
        assertEquals(Arrays.asList("a", "z", "y"), list);
        StringBuilder seen = new StringBuilder();
        for (Object o : list) {
            seen.append(o);
        }
        assertEquals("azy", seen.toString());
        // Starting at index 3 places the cursor past the last element, so previous returns "y" and
        // nextIndex drops to 2.
        ListIterator it = list.listIterator(3);
        assertEquals("y", it.previous());
        assertEquals(2, it.nextIndex());
    }

    @Test
    public void growsPastTheSparePoolAndReusesRemovedNodes() {
        SentinelList list = new SentinelList();
        for (int i = 0; i < 20; i++) {
            // Even values are appended and odd values go to the front, so the first element is 19,
            // the last odd value, and the last element is 18, the last even value.
            list.add(i % 2 == 0 ? list.size() : 0, i);
        }
        assertEquals(20, list.size());
        assertEquals(19, list.get(0));
        assertEquals(18, list.get(19));
        list.clear();
        assertTrue(list.isEmpty());
        for (int i = 0; i < 10; i++) {
            list.add(i);
        }
        list.addAll(5, Arrays.asList("p", "q"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, "p", "q", 5, 6, 7, 8, 9), list);
    }

    @Test
    public void removalAndClearWhileIterating() {
        SentinelList list = of("a", "b", "c", "d");
        StringBuilder seen = new StringBuilder();
        for (Object o : list) {
            seen.append(o);
            // Removing the element just returned leaves the iterator's next node linked, so all
            // four elements are still visited.
            list.remove(o);
        }
        assertEquals("abcd", seen.toString());
        assertTrue(list.isEmpty());

        list = of("a", "b", "c");
        seen.setLength(0);
        for (Object o : list) {
            seen.append(o);
            // clear moves the remaining nodes out of the list, so the iterator stops after "a";
            // the add that follows checks that the list still works afterward.
            list.clear();
        }
        assertEquals("a", seen.toString());
        list.add("e");
        assertEquals(Arrays.asList("e"), list);

        list = of("a", "b", "c");
        Iterator it = list.iterator();
        it.next();
        it.remove();
        assertEquals("b", it.next());
        assertEquals(Arrays.asList("b", "c"), list);
    }

    @Test
    public void indexErrors() {
        SentinelList list = of("a");
        Runnable[] calls = {
            () -> list.get(1), () -> list.get(-1), () -> list.set(1, "x"), () -> list.remove(1),
            () -> list.add(2, "x"), () -> list.listIterator(2), () -> list.subList(0, 2),
            () -> list.subList(1, 0)
        };
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (IndexOutOfBoundsException expected) {
            }
        }
        assertEquals(Arrays.asList("a"), list);
    }
}
