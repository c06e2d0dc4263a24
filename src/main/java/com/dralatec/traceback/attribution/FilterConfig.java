/*
 * Holds filter settings as plain fields with defaults, read through getters and changed through
 * setters that return the same instance so calls can be chained. Nothing is checked or copied:
 * each list setter stores the reference it is given and each list getter returns the stored list,
 * so edits made through either side change the config. Two of the default names come from the
 * private decode helper, which reads the static mask field.
 */
package com.dralatec.traceback.attribution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterConfig {
    /**
     * Arrays.asList gives a fixed-size list, so adding to or removing from the default names
     * throws UnsupportedOperationException until setNames replaces the list.
     */
    private List<String> names = Arrays.asList(decode(3, "", true, 149, 20).intern(), decode(9, "", true, 150, 15).intern(), "");
    private int limit = 7;
    private List<String> tags = new ArrayList<String>();
    private int count = 2;
    private boolean enabled = true;
    private boolean strict = true;

    //region Lists
    public List<String> getNames() {
        return names;
    }
    public FilterConfig setNames(List<String> names) {
        this.names = names;
        return this;
    }
    //endregion

    //region Scalars
    public int getLimit() {
        return limit;
    }
    public FilterConfig setLimit(int limit) {
        this.limit = limit;
        return this;
    }
    //endregion

    //region Tags
    public List<String> getTags() {
        return tags;
    }
    public FilterConfig setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }
    //endregion

    public int getCount() {
        return count;
    }
    public FilterConfig setCount(int count) {
        this.count = count;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public FilterConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isStrict() {
        return strict;
    }
    public FilterConfig setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    /**
     * Takes the first length chars of str and adds offset and subtracts mask from each one. It
     * then rotates the result left by shift and reverses it if asked: with length 5 and shift 2,
     * "abcde" rotates to "cdeab" and reverses to "baedc".
     */
    private static String decode(int shift, String str, boolean reverse, int offset, int length) {
        char[] chars = str == null ? null : str.toCharArray();
        char[] buffer = new char[length];

        for (int i = 0; i < length; i++) {
            buffer[i] = (char) (chars[i] + offset);
            buffer[i] -= mask;
        }

        if (shift > 0) {
            final char[] rotated = new char[length];
            System.arraycopy(buffer, 0, rotated, 0, length);
            System.arraycopy(rotated, 0, buffer, length - shift, shift);
            System.arraycopy(rotated, shift, buffer, 0, length - shift);
        }

        if (reverse) {
            final char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = buffer[length - i - 1];
            }
            buffer = reversed;
        }

        return new String(buffer);
    }

    /**
     * Because this field is static, it is set during class initialization, before any instance
     * field initializer such as names calls decode.
     */
    private static int mask = 52;
}
