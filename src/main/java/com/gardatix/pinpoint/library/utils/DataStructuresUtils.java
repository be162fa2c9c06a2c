/*
 * Deduplicates a list of strings.
 */
package com.gardatix.pinpoint.library.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataStructuresUtils {

    /**
     * Returns a new list and leaves the input unchanged; a null list throws NullPointerException.
     */
    public static List<String> removeDuplicatesFromList(List<String> list) {
        // Copying through a set drops duplicates; the original order is not kept.
        Set<String> set = new HashSet<>();
        set.addAll(list);
        return new ArrayList<>(set);
    }
}
