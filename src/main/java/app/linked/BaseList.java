package app.linked;

import java.util.AbstractList;

/**
 * Supplies the java.util.List methods that SentinelList does not define itself.
 */
public abstract class BaseList extends AbstractList {

    /**
     * Removes the first element that indexOf finds, so the list's equality mode decides.
     */
    @Override
    public boolean remove(Object obj) {
        int i = indexOf(obj);
        if (i < 0) {
            return false;
        }
        // i is an int, so this calls remove(int) and removes by position, not remove(Object)
        // again.
        remove(i);
        return true;
    }
}
