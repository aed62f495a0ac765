/*
 * Contract for editing a list of items, either by value or by index, plus bulk adding and full
 * replacement.
 */
package com.garnonia.adapter.quick.interfaces;

import java.util.List;

public interface IData<T> {

    void add(T item);

    void addAll(List<T> items);

    void replaceAll(List<T> items);

    boolean contains(T item);

    void set(T old, T item);

    void set(int index, T item);

    void remove(T item);

    void remove(int index);

    void clear();
}
