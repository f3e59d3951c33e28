// Stand-in for the classes of the WireGuard fork that the served com.wireguard.android:tunnel AAR
// lacks, a VPN engine being a device: it takes the Config that the app builds and moves through the
// states that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the
// members the app calls.
package com.wireguard.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Elements kept in the order of their keys, looked up by key.
 */
public class SortedKeyedList<K extends Comparable<? super K>, E> implements Iterable<E> {

    private final TreeMap<K, E> mElements = new TreeMap<>();

    public boolean containsKey(K key) {
        return mElements.containsKey(key);
    }

    /**
     * @return the element with this key, or null
     */
    public E get(K key) {
        return mElements.get(key);
    }

    public void put(K key, E element) {
        mElements.put(key, element);
    }

    public E remove(K key) {
        return mElements.remove(key);
    }

    public int size() {
        return mElements.size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(mElements.values()).iterator();
    }
}
