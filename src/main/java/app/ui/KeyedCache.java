/*
 * Abstract base holding one static map that every subclass and instance shares.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

public abstract class KeyedCache {
    
    public static Map cache = new HashMap<>();

    public KeyedCache() {}

    public final String toString() {
        return null;
    }
}
