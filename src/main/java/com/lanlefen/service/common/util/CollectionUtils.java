package com.lanlefen.service.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {

    /**
     * Get diff items from a list.
     *
     * @param source Source list.
     * @param dest   Items that need to be removed.
     * @param <E>    Type of the item.
     * @return The left items after removing.
     */
    public static <E> Collection<E> diff(Collection<E> source, Collection<E> dest) {
        if (isEmpty(source) || isEmpty(dest)) {
            // Hands back the caller's own source object, not a copy, so changing the result
            // changes source. A null source returns null.
            return source;
        }

        Collection<E> results = new ArrayList<E>(source);
        // Drops every occurrence of each dest item. For example, source [a, a, b] with dest [a]
        // gives [b].
        results.removeAll(dest);

        return results;
    }

    /**
     * Get the items of source that are not in dest, and remove the items of source from dest.
     *
     * @param source Source list
     * @param dest   Dest list, modified in place
     * @param <E>    Type of the item
     * @return Items of source that are not in dest.
     */
    public static <E> Collection<E> diffLeft(Collection<E> source, Collection<E> dest) {
        if (isEmpty(source) || isEmpty(dest)) {
            // When either side is empty, dest is left unmodified and source itself is returned.
            return source;
        }

        Collection<E> results = new ArrayList<E>(source);
        // This must run before dest is trimmed. Once dest has lost the shared items, nothing would
        // be removed from results and all of source would come back.
        results.removeAll(dest);

        dest.removeAll(source);
        return results;
    }

    /**
     * Get the first item of a list.
     *
     * @param source Source list
     * @param <T>    Type of the item
     * @return The first item
     */
    public static <T> T first(Collection<T> source) {
        if (isEmpty(source)) {
            return null;
        }

        // For a List, a null element at index 0 also returns null, which looks the same as an
        // empty input.
        if (source instanceof List) {
            return ((List<T>) source).get(0);
        }

        Iterator<T> i = source.iterator();
        if (i.hasNext()) {
            return i.next();
        }
        return null;
    }

    /**
     * Get the size of a list
     *
     * @param source Source list
     * @param <E>    Type of the item
     * @return The size of the list. If it's empty, return 0.
     */
    public static <E> int sizeOf(Collection<E> source) {
        if (isEmpty(source)) {
            return 0;
        }

        return source.size();
    }

    /**
     * Get the intersection item
     *
     * @param source Source list
     * @param dest   Dest list
     * @param <E>    Type of item
     * @return The intersection of source and dest
     */
    public static <E> Collection<E> same(Collection<E> source, Collection<E> dest) {
        // Unlike diff, empty or null input gives null rather than source.
        if (isEmpty(source) || isEmpty(dest)) {
            return null;
        }

        Collection<E> temp = new ArrayList<E>(source);
        temp.removeAll(dest);

        // Keeps the source order and duplicates. Source [a, a, b] with dest [a] gives temp [b], so
        // results are [a, a].
        Collection<E> results = new ArrayList<E>(source);
        results.removeAll(temp);

        return results;
    }

    /**
     * Get the last item of a list
     *
     * @param source Source list
     * @param <T>    Type of the item
     * @return The last item of the list
     */
    public static <T> T last(Collection<T> source) {
        if (isEmpty(source)) {
            return null;
        }

        if (source instanceof List) {
            return ((List<T>) source).get(source.size() - 1);
        }

        // A collection that is not a List is copied in full, costing O(n) time and memory. Its
        // "last" item follows the collection's own iteration order.
        List<T> temp = new ArrayList<T>(source);
        return temp.get(temp.size() - 1);
    }

    /**
     * Get the item in a specified pos
     *
     * @param source Source list
     * @param pos    The position of the item. 0-based.
     * @param <T>    Type of the item
     * @return The item in a specified pos. Return null in case of errors.
     */
    public static <T> T get(Collection<T> source, int pos) {
        if (isEmpty(source)) {
            return null;
        }

        // An out-of-range position returns null instead of throwing.
        if (pos < 0 || pos >= source.size()) {
            return null;
        }

        if (source instanceof List) {
            return ((List<T>) source).get(pos);
        }

        // Non-List collections are indexed by iteration order, which may not be stable for some
        // collection types.
        List<T> temp = new ArrayList<T>(source);
        return temp.get(pos);
    }

    /**
     * Check if the collection empty
     *
     * @param collection source collection
     * @return true if collection is empty(null).
     */
    public static boolean isEmpty(Collection<? extends Object> collection) {
        return (collection == null || collection.size() == 0);
    }

    /**
     * Check if the array empty
     *
     * @param array source array
     * @return true if array is empty(null).
     */
    public static boolean isEmpty(Object[] array) {
        return (array == null || array.length == 0);
    }
}
