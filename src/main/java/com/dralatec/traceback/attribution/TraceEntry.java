/*
 * Wraps an Envelope so its JSON payload can be read, edited, trimmed and sorted. Field names are
 * built at run time by decodeString from the tmpArr table. Sorting uses a long field first and an
 * int field second. Equality and hashing use only the envelope id. getJson and truncateStrings
 * lock on the entry.
 */
package com.dralatec.traceback.attribution;

import org.json.JSONException;
import org.json.JSONObject;

public final class TraceEntry implements Comparable {
    /**
     * Backs every JSON accessor, and its id decides equality.
     */
    private Envelope source;

    @Override
    public final int compareTo(Object o) {
        // Comparing with anything that is not a TraceEntry throws ClassCastException.
        TraceEntry other = (TraceEntry) o;
        long primary;
        long otherPrimary;
        // optLong gives 0 when the key is missing or not numeric, so such entries sort like 0; for
        // example, 5 against 9 returns -1.
        primary = this.getJson().optLong(decodeString(new int[]{}, false, "").intern());
        otherPrimary = other.getJson().optLong(decodeString(new int[]{}, false, "").intern());
        if (primary < otherPrimary) {
            return -1;
        }
        if (primary > otherPrimary) {
            return 1;
        }
        // Equal primary values: order by the secondary int field.
        long secondary = this.getJson().optInt(decodeString(new int[]{}, false, "").intern());
        // optInt gives 0 when the key is missing, and the value is widened to long before
        // comparing.
        long otherSecondary = other.getJson().optInt(decodeString(new int[]{}, false, "").intern());
        if (secondary < otherSecondary) {
            return -1;
        }
        // For example, 3 against 3 returns 0 and 4 against 3 returns 1.
        return secondary == otherSecondary ? 0 : 1;
    }

    public final synchronized JSONObject getJson() {
        return source.getPayload();
    }

    public TraceEntry(Envelope source) {
        this.source = source;
    }

    public final synchronized void truncateStrings(int maxLength) {
        // Checking for null keeps JsonHelper from getting a missing payload, and this method locks
        // the same monitor as getJson.
        if (source.getPayload() != null) {
            JsonHelper.truncateStrings(source.getPayload(), maxLength);
        }
    }

    public final Envelope getSource() {
        return source;
    }

    public final String getLabel() {
        // optString with no fallback gives an empty string when the key is missing.
        return getJson().optString(decodeString(new int[]{}, false, "").intern());
    }

    public final String getText() {
        // The null fallback, unlike getLabel, lets callers tell missing text from empty text.
        return getJson().optString(decodeString(new int[]{}, false, "").intern(), null);
    }

    public final void setText(String text) {
        try {
            // A JSONException from put is discarded, so the caller is not told when nothing was
            // stored.
            getJson().put(decodeString(new int[]{}, false, "").intern(), text);
        } catch (JSONException e) {
        }
    }

    @Override
    public final String toString() {
        return getJson().toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return source.getId().equals(((TraceEntry) o).source.getId());
    }

    @Override
    public final int hashCode() {
        // A null id hashes to 0; otherwise the id's own hash is used, matching equals.
        if (source.getId() == null) {
            return 0;
        }
        return source.getId().hashCode();
    }

    // Decodes an obfuscated string constant from tmpArr.
    private static String decodeString(int[] offsets, boolean reverse, String key){
        try {
            byte[] dec = key == null ? null : key.getBytes("");
            // offsets gives start, length, amount to subtract and left rotation, in that order.
            int offset = offsets[0];
            int length = offsets[1];
            int mod = offsets[2];
            int rotate = offsets[3];
            char[] src = tmpArr;
            char[] buffer = new char[length];
            System.arraycopy(src, offset, buffer, 0, length);
            char[] flipBuffer = buffer;
            char[] unflipBuffer = flipBuffer;
            char feed = 0;
            if (dec != null) {
                unflipBuffer = new char[length];
                int i = 0;
                while (i < length) {
                    int mode = dec[i];
                    if (mode == 1) {
                        // Each char becomes twice its value, plus 1 when the key byte is 1, minus
                        // the previous output char; inputs 3,4 with modes 1,0 give 7 and 1.
                        unflipBuffer[i] = (char) ((flipBuffer[i] << 1) + 1 - feed);
                    } else {
                        unflipBuffer[i] = (char) ((flipBuffer[i] << 1) - feed);
                    }
                    feed = unflipBuffer[i];
                    i++;
                }
            }
            char[] rotBuffer = unflipBuffer;
            if (rotate > 0) {
                char[] tmpBuffer = new char[length];
                System.arraycopy(rotBuffer, 0, tmpBuffer, 0, length);
                // Rotates left by rotate; length 5 with rotate 2 turns abcde into cdeab.
                System.arraycopy(tmpBuffer, 0, rotBuffer, length - rotate, rotate);
                System.arraycopy(tmpBuffer, rotate, rotBuffer, 0, length - rotate);
            }
            char[] buffer2 = rotBuffer;
            if (reverse) {
                char temp[] = new char[length];
                int j = 0;
                while (j < length) {
                    temp[j] = buffer2[(length - j) - 1];
                    j += 1;
                }
                buffer2 = temp;
            }
            if (mod > 0) {
                int d = 0;
                while (d < length) {
                    // Subtracts offsets[2] from every char.
                    buffer2[d] = (char) (buffer2[d] - offsets[2]);
                    ++d;
                }
            }
            return new String(buffer2);
        } catch (Throwable e) {
            // Any failure is rethrown unchecked, so callers need no throws clause.
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Shared source chars that every decodeString call slices from.
     */
    private static char[] tmpArr = {};
}
