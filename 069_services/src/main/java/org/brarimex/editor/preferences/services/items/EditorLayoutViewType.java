/*
 * Lists the two editor layouts, stacked and table, each tied to a text name. A static lookup map,
 * built once from those names, backs isValid and parse, and toString returns the same name so it
 * round-trips through parse.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.HashMap;
import java.util.Map;

public enum EditorLayoutViewType {
    STACKED_VIEW("stackedView"),
    TABLE_VIEW("tableView");
    
    private static final Map<String, EditorLayoutViewType> map;
    
    static {
        map = new HashMap<>();
        for (EditorLayoutViewType option : values()) {
            map.put(option.getName(), option);
        }
    }
    
    public static boolean isValid(String name) {
        return map.containsKey(name);
    }
    
    /**
     * Throws IllegalArgumentException for any unknown name, including null, because the map holds
     * no null key.
     */
    public static EditorLayoutViewType parse(String name) {
        EditorLayoutViewType option = map.get(name);
        if (option == null) {
            throw new IllegalArgumentException("EditorLayoutViewType is null for value: " + name);
        }
        return option;
    }
    
    private final String _name;
    
    private EditorLayoutViewType(String name) {
        _name = name;
    }
    
    public String getName() {
        return _name;
    }
    
    @Override
    public String toString() {
        return _name;
    }
}
