/*
 * Presents a slice of a char array as a CharSequence without copying it. Reads, subsequences,
 * hashing and toString all index through offset into the shared array, so later writes to that
 * array show through. Equality accepts any CharSequence holding the same characters.
 */
package org.kefirsf.bb.util;

public final class ArrayCharSequence implements CharSequence {
    public final char[] chars;
    public final int offset;
    public final int count;

    public ArrayCharSequence(char[] chars, int offset, int count) {
        Exceptions.nullArgument("text", chars);
        Exceptions.negativeArgument("offset", offset);
        Exceptions.negativeArgument("length", count);
        // Rejects slices that run past the array; for example, a length of 10 with offset 8 and
        // count 3 gives 11 > 10 and throws.
        if (offset + count > chars.length) {
            throw new ArrayIndexOutOfBoundsException("The breaks are wrong.");
        }

        this.chars = chars;
        this.offset = offset;
        this.count = count;
    }

    public char charAt(int i) {
        // Index i is relative to the slice: with offset 4, charAt(0) reads chars[4].
        return chars[i + offset];
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CharSequence)) return false;
        CharSequence text = (CharSequence) o;
        if (count != text.length()) return false;

        for (int i = 0; i < count; i++) {
            if (charAt(i) != text.charAt(i)) return false;
        }

        return true;
    }

    public int hashCode() {
        int hashCode = 0;
        for (int i = 0; i < count; i++) {
            // Uses the same 31-multiplier formula as String.hashCode, so a slice hashes like a
            // String with the same characters.
            hashCode = 31 * hashCode + chars[offset + i];
        }
        return hashCode;
    }

    public int length() {
        return count;
    }

    public CharSequence subSequence(int start, int end) {
        // Start and end are relative to this slice: with offset 4, subSequence(2, 5) gives offset
        // 6 and count 3, and the constructor rechecks bounds against the whole array.
        return new ArrayCharSequence(chars, offset + start, end - start);
    }

    public String toString() {
        return String.valueOf(chars, offset, count);
    }

}
