/*
 * Abstract Source of T that carries a public final key of type K, fixed at construction.
 */
package app.model;

import app.annotation.ValueHint;
import app.core.Source;

public abstract class KeyedItem<K, T> extends Source<T> {

    public KeyedItem(@ValueHint K key) {
        this.key = key;
    }

    @ValueHint
    public K getKey() {
        return key;
    }

    public final K key;
}
