package com.mivorio.dev248677.app232196;

import java.util.NoSuchElementException;

/*
 * Implements a simple fixed-capacity ring buffer of chars; once full, new
 * elements overwrite the oldest ones. Double-ended queue operations are supported.
 */
public final class CharRingBuffer {
    private final char[] buffer;
    private int head;
    private int count;
    private int mask;

    public CharRingBuffer(int size) {
        int newCapacity = 4;
        // Round the capacity up to a power of two
        if (size >= 4) {
            newCapacity = size - 1;
            newCapacity |= newCapacity >>> 1;
            newCapacity |= newCapacity >>> 2;
            newCapacity |= newCapacity >>> 4;
            newCapacity |= newCapacity >>> 8;
            newCapacity |= newCapacity >>> 16;
            newCapacity++;
        }
        buffer = new char[newCapacity];
        mask = buffer.length - 1;
        head = 0;
        count = 0;
    }

    public final int remainingCapacity() {
        return this.buffer.length - this.count;
    }

    public final void addFirst(char element) {
        // Mask pseudo decrement of head
        this.head = ((this.head - 1) & this.mask);
        this.buffer[this.head] = element;
        // Check if full
        if (this.count != this.buffer.length) {
            this.count++;
        }
    }

    public final boolean endsWith(CharSequence suffix) {
        boolean match = false;
        // Long enough to hold the suffix
        if (this.count >= suffix.length()) {
            int length = suffix.length();
            int start = this.head + this.count - suffix.length();
            for (int i = 0; i < length; i++) {
                if (this.buffer[(start + i) & this.mask] != suffix.charAt(i)) {
                    return match;
                }
            }
            match = true;
        }
        return match;
    }

    public final boolean endsWith(char[] suffix) {
        boolean match = false;
        // Long enough to hold the suffix
        if (this.count >= suffix.length) {
            int length = suffix.length;
            int start = this.head + this.count - suffix.length;
            for (int i = 0; i < length; i++) {
                if (this.buffer[(start + i) & this.mask] != suffix[i]) {
                    return match;
                }
            }
            match = true;
        }
        return match;
    }

    public final char removeFirst() {
        if (this.count == 0) {
            throw new NoSuchElementException();
        }
        char element = this.buffer[this.head];
        // Mask pseudo increment of head
        this.head = ((this.head + 1) & this.mask);
        this.count--;
        return element;
    }

    public final boolean addLast(char o) {
        int pos = (this.head + this.count) & this.mask;
        this.buffer[pos] = o;
        // Check if full
        if (this.count == this.buffer.length) {
            // Mask pseudo increment of head
            this.head = ((this.head + 1) & this.mask);
        } else {
            this.count++;
        }
        return true;
    }

    public final char peekFirst() {
        return (this.count == 0) ? '\u0000' : this.buffer[this.head];
    }

    public final char peekLast() {
        return (this.count == 0) ? '\u0000' : this.buffer[(this.head + this.count - 1) & this.mask];
    }

    @Override
    public final String toString() {
        char[] copy = new char[this.count];
        if (this.count > 0) {
            int pos = this.head + this.count & this.mask;
            if (this.head < pos) {
                System.arraycopy(this.buffer, this.head, copy, 0, this.count);
            } else if (this.head == 0) {
                System.arraycopy(this.buffer, 0, copy, 0, this.count);
            } else if (this.head >= pos) {
                int b1length = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, copy, 0, b1length);
                System.arraycopy(this.buffer, 0, copy, b1length, pos);
            }
        }
        return new String(copy);
    }
}
