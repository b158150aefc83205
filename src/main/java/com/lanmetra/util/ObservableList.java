/*
 * Wraps an ArrayList behind the List interface and reports changes through java.util.Observable.
 * Each mutating method forwards to the backing list, marks the observable changed when the list
 * really changed, and calls notifyObservers, which reaches observers only after setChanged. Reads
 * are forwarded unchanged.
 */
package com.lanmetra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;

/**
 * Represents a list that is observable...
 */
public class ObservableList<E> extends Observable implements List<E> {
    /**
     * Backing storage; changes made to it directly, or through iterators and sublists handed out
     * by this class, do not notify observers.
     */
    List<E> items = new ArrayList<E>();

    @Override
    public void add(int location, E object) {
        // Index-based add always marks a change; an out-of-range index throws before any
        // notification.
        items.add(location, object);
        setChanged();
        notifyObservers();
    }

    @Override
    public boolean add(E object) {
        // notifyObservers is called even when nothing changed, but Observable skips observers
        // unless setChanged ran, so only real changes are announced. Observers run synchronously
        // on the calling thread with a null argument.
        boolean ret = items.add(object);
        if (ret) {
            setChanged();
        }
        notifyObservers();
        return ret;
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> collection) {
        boolean ret = items.addAll(location, collection);
        if (ret) {
            setChanged();
        }
        notifyObservers();
        return ret;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        boolean ret = items.addAll(collection);
        if (ret) {
            setChanged();
        }
        notifyObservers();
        return ret;
    }

    @Override
    public void clear() {
        // Marks a change even on an empty list, so observers hear about every clear.
        items.clear();
        setChanged();
        notifyObservers();
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hash code are those of the backing list.
        return items.equals(object);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // Iterators come from the backing list, so removing through them bypasses notification.
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<E> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int location) {
        return items.listIterator(location);
    }

    @Override
    public E remove(int location) {
        // Removal by index, like set, always marks a change, even when set stores the same
        // element.
        E ret = items.remove(location);
        setChanged();
        notifyObservers();
        return ret;
    }

    @Override
    public boolean remove(Object object) {
        boolean ret = items.remove(object);
        if (ret) {
            setChanged();
        }
        notifyObservers();
        return ret;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean ret = items.removeAll(collection);
        if (ret) {
            setChanged();
        }
        notifyObservers();
        return ret;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean ret = items.retainAll(collection);
        if (ret) {
            setChanged();
        }
        notifyObservers();
        return ret;
    }

    @Override
    public E set(int location, E object) {
        E ret = items.set(location, object);
        setChanged();
        notifyObservers();
        return ret;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<E> subList(int start, int end) {
        return items.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

    @Override
    public String toString() {
        return items.toString();
    }

}
