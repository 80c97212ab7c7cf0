/*
 * Pairs a public index with a value of any type, tied to an owning ContactActionAdapter.
 */
package com.evletec.dialer.adapter;

public class IndexedItem {
    final ContactActionAdapter owner;

    public int index;
    public Object value;

    public IndexedItem(ContactActionAdapter owner, int index, Object value) {
        this.owner = owner;

        this.index = index;
        this.value = value;
    }
}
