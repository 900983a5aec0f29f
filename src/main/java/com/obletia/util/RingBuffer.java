/*
 * Stores samples in a fixed array used as a circle, with null marking a skipped tick. next is the
 * slot the next tick overwrites, and so it is also the oldest slot.
 */
package com.obletia.util;

/**
 * A window over the last N ticks, N being the length of the backing array. Each tick either adds
 * a sample or skips; a sample leaves the window N ticks after it was added. get(0) is the oldest
 * sample still in the window and size counts them.
 */
public final class RingBuffer<T> {

    private final T[] slots;
    private int next = 0;
    public int size = 0;

    public RingBuffer(T[] backing) {
        this.slots = backing;
        clear();
    }

    public void add(T sample) {
        put(sample);
    }

    public void skip() {
        put(null);
    }

    public void clear() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        next = 0;
        size = 0;
    }

    public T get(int index) {
        // Scans from next, oldest first, and counts only non-null slots. With length 3, the
        // sequence add a, skip, add b, add c leaves [c, null, b] with next 1, so get(0) is b and
        // get(1) is c.
        for (int i = 0; i < slots.length; i++) {
            T sample = slots[(next + i) % slots.length];
            if (sample != null && index-- == 0) {
                return sample;
            }
        }
        throw new IndexOutOfBoundsException("index " + index + " of " + size);
    }

    private void put(T sample) {
        if (slots[next] != null) {
            size--;
        }
        slots[next] = sample;
        if (sample != null) {
            size++;
        }
        next = (next + 1) % slots.length;
    }
}
