/*
 * Holds settings for event handling: an entry limit, a port, a timeout in milliseconds, an enabled
 * flag, three timestamps, three string lists, a label and a service name. The label and service
 * name are built by unscramble when an instance is constructed. Every getter and setter first
 * advances two static counters, which are shared by all instances. Each method then picks a branch
 * from the parity of those counters; some branches throw. Setters store their value and return the
 * same instance. List setters copy their argument, while list getters return the stored list
 * itself.
 */
package com.dralatec.traceback.attribution;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Final, with only the default constructor; chaining works because every setter returns this, e.g.
 * new EventSettings().setPort(1).setEnabled(true).
 */
public final class EventSettings {
    /**
     * Defaults to 40; setMaxEntries stores any int without a check, so zero or a negative limit is
     * kept as given.
     */
    private int maxEntries = 40;

    /**
     * Default port; setPort stores any int, with no range check.
     */
    private int port = 9985;

    /**
     * TimeUnit turns 120 seconds into 120000 ms, and the cast to int is exact because that is far
     * below the int maximum.
     */
    private int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(120L);

    /**
     * Starts false; only setEnabled changes it.
     */
    private boolean enabled = false;
    /**
     * These three timestamps start at 0 and are only stored and returned; nothing in this class
     * fills them in or checks their units.
     */
    private long requestTime = 0L;
    private long responseTime = 0L;
    private long serverTime = 0L;

    /**
     * These lists start empty rather than null, so a fresh instance returns empty lists from its
     * getters.
     */
    private List<String> eventNames = new ArrayList<String>();
    private List<String> blockedEvents = new ArrayList<String>();
    private List<String> tags = new ArrayList<String>();
    /**
     * intern() makes equal results share one pooled String; unscramble runs for both fields each
     * time an instance is constructed.
     */
    private String label = unscramble(162, 2, 7, true, "").intern();
    private String serviceName = unscramble(158, 5, 9, true, "").intern();

    /**
     * Adding 81 to an odd entDefOffset gives an even step, e.g. 1 + 81 = 82, so onLoadOffset stays
     * even; 1 + 27 = 28 is also even, which selects 99 and returns the label.
     */
    public String getLabel() {
        int step = entDefOffset + 81;
        onLoadOffset = step % 128;
        if (step % 2 != 0) {}
        String str = label;
        int nextStep = entDefOffset + 27;
        onLoadOffset = nextStep % 128;
        switch (nextStep % 2 != 0 ? 72 : 99) {
            case 72:
                try {
                    int trap = 55 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return str;
    }

    /**
     * From an even onLoadOffset, 0 + 11 = 11 is odd, so entDefOffset stays odd and the plain store
     * in default runs; in case 0 the field is also written before anything can throw.
     */
    public EventSettings setLabel(final String label) {
        int step = onLoadOffset + 11;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 0 : 1) {
            case 0:
                this.label = label;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                this.label = label;
                break;
        }
        // 0 + 3 = 3 is odd and selects 84; the default branch calls baseHashCode on null and
        // throws NullPointerException.
        int nextStep = onLoadOffset + 3;
        entDefOffset = nextStep % 128;
        switch (nextStep % 2 == 0 ? 18 : 84) {
            case 84:
                break;
            default:
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return this;
    }

    /**
     * An odd entDefOffset plus 35 is even, e.g. 1 + 35 = 36, which selects 48 and returns
     * serviceName through default.
     */
    public String getServiceName() {
        int step = entDefOffset + 35;
        onLoadOffset = step % 128;
        String str;
        switch (step % 2 != 0 ? 31 : 48) {
            case 31:
                str = serviceName;
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                str = serviceName;
                break;
        }
        return str;
    }

    /**
     * 0 + 67 = 67 is odd, choosing 2 over 92; name is not checked, so null is stored as given.
     */
    public EventSettings setServiceName(final String name) {
        int step = onLoadOffset + 67;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 92 : 2) {
            case 92:
                this.serviceName = name;
                try {
                    int trap = 94 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                this.serviceName = name;
                break;
        }
        return this;
    }

    /**
     * Both branches read timeoutMillis, and only parity decides whether an exception follows; from
     * onLoadOffset 0 the steps are 57 and 33, both odd, so 48 and then 28 are taken.
     */
    public int getTimeoutMillis() {
        int step = onLoadOffset + 57;
        entDefOffset = step % 128;
        int value;
        switch (step % 2 == 0 ? 62 : 48) {
            case 48:
                value = timeoutMillis;
                break;
            default:
                value = timeoutMillis;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int nextStep = onLoadOffset + 33;
        entDefOffset = nextStep % 128;
        switch (nextStep % 2 == 0 ? 14 : 28) {
            case 14:
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return value;
    }

    /**
     * 1 + 69 = 70 is even, so onLoadOffset stays even and default stores millis as given,
     * including zero or negative values.
     */
    public EventSettings setTimeoutMillis(final int millis) {
        int step = entDefOffset + 69;
        onLoadOffset = step % 128;
        switch (step % 2 != 0 ? 83 : 91) {
            case 83:
                this.timeoutMillis = millis;
                try {
                    int trap = 18 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                this.timeoutMillis = millis;
                break;
        }
        return this;
    }

    /**
     * The empty if bodies do nothing; only the counter writes matter: 1 + 23 = 24 makes
     * onLoadOffset even, then 24 + 65 = 89 makes entDefOffset odd.
     */
    public int getMaxEntries() {
        int step = entDefOffset + 23;
        onLoadOffset = step % 128;
        if (step % 2 != 0) {}
        int max = maxEntries;
        int nextStep = onLoadOffset + 65;
        entDefOffset = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return max;
    }

    /**
     * 0 + 7 = 7 gives 1 and the plain store in default.
     */
    public EventSettings setMaxEntries(final int max) {
        int step = onLoadOffset + 7;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 0 : 1) {
            case 0:
                this.maxEntries = max;
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                this.maxEntries = max;
                break;
        }
        return this;
    }

    /**
     * Both steps add odd amounts to an even onLoadOffset, so nextStep, e.g. 0 + 31 = 31, selects
     * 52 and returns the port.
     */
    public int getPort() {
        int step = onLoadOffset + 45;
        entDefOffset = step % 128;
        if (step % 2 == 0) {}
        int value = port;
        int nextStep = onLoadOffset + 31;
        entDefOffset = nextStep % 128;
        switch (nextStep % 2 == 0 ? 0 : 52) {
            case 52:
                break;
            default:
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return value;
    }

    /**
     * 0 + 21 = 21 is odd and selects the plain store in case 18.
     */
    public EventSettings setPort(final int port) {
        int step = onLoadOffset + 21;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 22 : 18) {
            case 18:
                this.port = port;
                break;
            default:
                this.port = port;
                try {
                    int trap = 57 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return this;
    }

    /**
     * Order matters here: onLoadOffset is rewritten from entDefOffset first, then entDefOffset
     * from the new onLoadOffset, e.g. 1 + 11 = 12, then 12 + 113 = 125.
     */
    public long getRequestTime() {
        int step = entDefOffset + 11;
        onLoadOffset = step % 128;
        if (step % 2 != 0) {}
        long l = requestTime;
        int nextStep = onLoadOffset + 113;
        entDefOffset = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return l;
    }

    /**
     * With entDefOffset odd, the step is even and case 0 stores plainly; the default branch stores
     * first and only then throws.
     */
    public EventSettings setRequestTime(final long time) {
        int step = entDefOffset + 3;
        onLoadOffset = step % 128;
        switch (step % 2 != 0 ? 1 : 0) {
            case 0:
                this.requestTime = time;
                break;
            default:
                this.requestTime = time;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        // onLoadOffset was just made even, so adding 5 gives an odd value and 87 skips the null
        // call.
        int nextStep = onLoadOffset + 5;
        entDefOffset = nextStep % 128;
        switch (nextStep % 2 == 0 ? 25 : 87) {
            case 25:
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return this;
    }

    /**
     * 1 + 67 = 68 is even, so the test is false and 1 reaches default; both branches read
     * responseTime before any exception could arise.
     */
    public long getResponseTime() {
        int step = entDefOffset + 67;
        onLoadOffset = step % 128;
        long l;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                l = responseTime;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                l = responseTime;
                break;
        }
        int nextStep = onLoadOffset + 121;
        entDefOffset = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return l;
    }

    /**
     * This setter writes both counters: entDefOffset from onLoadOffset + 99, which is odd, then
     * onLoadOffset from that + 121, which is even, e.g. 0 → 99 → 220 % 128 = 92.
     */
    public EventSettings setResponseTime(final long time) {
        int step = onLoadOffset + 99;
        entDefOffset = step % 128;
        if (step % 2 == 0) {}
        responseTime = time;
        int nextStep = entDefOffset + 121;
        onLoadOffset = nextStep % 128;
        switch (nextStep % 2 != 0 ? 62 : 30) {
            case 62:
                try {
                    int trap = 85 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return this;
    }

    /**
     * 1 + 105 = 106 is even, so 1 is chosen and default returns serverTime.
     */
    public long getServerTime() {
        int step = entDefOffset + 105;
        onLoadOffset = step % 128;
        long value;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                value = serverTime;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                value = serverTime;
                break;
        }
        return value;
    }

    /**
     * 0 + 115 = 115 is odd, giving case 1; nextStep at 0 + 83 = 83 keeps entDefOffset odd.
     */
    public EventSettings setServerTime(final long time) {
        int step = onLoadOffset + 115;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 0 : 1) {
            case 1:
                serverTime = time;
                break;
            default:
                serverTime = time;
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int nextStep = onLoadOffset + 83;
        entDefOffset = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return this;
    }

    /**
     * Returns the stored list itself, so a caller who edits it changes these settings directly.
     */
    public List<String> getEventNames() {
        int step = entDefOffset + 31;
        onLoadOffset = step % 128;
        if (step % 2 != 0) {}
        List<String> value = eventNames;
        int nextStep = onLoadOffset + 65;
        entDefOffset = nextStep % 128;
        switch (nextStep % 2 == 0 ? 50 : 87) {
            case 50:
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return value;
    }

    /**
     * The copy comes before any counter work. A null argument therefore fails in the ArrayList
     * constructor with NullPointerException and leaves the old list in place. Later edits to the
     * caller's list do not reach the stored copy.
     */
    public EventSettings setEventNames(final List<String> eventNames) {
        this.eventNames = new ArrayList<String>(eventNames);
        int step = onLoadOffset + 85;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 0 : 1) {
            case 1:
                break;
            default:
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return this;
    }

    /**
     * 0 + 47 = 47 is odd, so the test gives 0 and default returns the stored list.
     */
    public List<String> getBlockedEvents() {
        int step = onLoadOffset + 47;
        entDefOffset = step % 128;
        List<String> value;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                value = blockedEvents;
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                value = blockedEvents;
                break;
        }
        return value;
    }

    /**
     * Copies on set, like setEventNames; duplicates and null elements in the argument are kept.
     */
    public EventSettings setBlockedEvents(final List<String> blockedEvents) {
        this.blockedEvents = new ArrayList<String>(blockedEvents);
        int step = onLoadOffset + 5;
        entDefOffset = step % 128;
        if (step % 2 == 0) {}
        return this;
    }

    /**
     * 0 + 69 = 69 selects 7 and returns the stored list, which callers can edit in place.
     */
    public List<String> getTags() {
        int step = onLoadOffset + 69;
        entDefOffset = step % 128;
        List<String> value;
        switch (step % 2 == 0 ? 32 : 7) {
            case 7:
                value = tags;
                break;
            default:
                value = tags;
                try {
                    ((EventSettings) null).baseHashCode();
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int nextStep = onLoadOffset + 101;
        entDefOffset = nextStep % 128;
        if (nextStep % 2 == 0) {}
        return value;
    }

    /**
     * The copy is made first; then 0 + 117 = 117 is odd, giving 0 and the default branch.
     */
    public EventSettings setTags(final List<String> tags) {
        this.tags = new ArrayList<String>(tags);
        int step = onLoadOffset + 117;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 1 : 0) {
            case 1:
                try {
                    int trap = 90 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return this;
    }

    /**
     * Same two-step pattern as setResponseTime: onLoadOffset + 21 is odd and written to
     * entDefOffset, then that + 91 is even and written back to onLoadOffset.
     */
    public boolean isEnabled() {
        int step = onLoadOffset + 21;
        entDefOffset = step % 128;
        if (step % 2 == 0) {}
        boolean value = enabled;
        int nextStep = entDefOffset + 91;
        onLoadOffset = nextStep % 128;
        if (nextStep % 2 != 0) {}
        return value;
    }

    /**
     * 0 + 25 = 25 is odd and selects the plain store in case 68.
     */
    public EventSettings setEnabled(final boolean enabled) {
        int step = onLoadOffset + 25;
        entDefOffset = step % 128;
        switch (step % 2 == 0 ? 52 : 68) {
            case 68:
                this.enabled = enabled;
                break;
            default:
                this.enabled = enabled;
                try {
                    int trap = 35 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        return this;
    }

    // Counters stepped on every call; the throwing branches are never taken while
    // onLoadOffset stays even and entDefOffset stays odd.
    private static int onLoadOffset = 0;
    /**
     * Taking each step mod 128 keeps both counters in 0..127 and leaves their parity unchanged,
     * because 128 is even.
     */
    private static int entDefOffset = 1;
    /**
     * Subtracted from every char in unscramble after rot is added, so rot 60 gives a net shift of
     * +10.
     */
    private static int charShift = 50;

    // Shifts each char by (rot - charShift), rotates left by length, then optionally reverses.
    private static String unscramble(final int rot, final int length, final int word, final boolean b, String str1) {
        // A null str1 gives a null array, which the loop then reads; so a null str1 throws
        // NullPointerException whenever word is positive.
        char[] cMs = (str1 != null ? str1.toCharArray() : (char[]) null);

        // The output length is word, not the input length. The loop reads cMs[0] to cMs[word - 1],
        // so str1 needs at least word chars or ArrayIndexOutOfBoundsException is thrown.
        char[] chars1 = new char[word];

        for (int i = 0; i < word; i++) {
            // Both arms only break; the one effect is setting onLoadOffset to (entDefOffset + 101)
            // % 128, which is even while entDefOffset is odd.
            switch ((onLoadOffset = (entDefOffset + 101) % 128) % 2 != 0 ? 22 : 8) {
                default:

                    break;
                case 22:

                    break;
            }
            // rot is added as an int before narrowing, and the compound subtraction on a char
            // wraps modulo 65536; e.g. 'a' (97) + 60 = 157, minus 50 = 107, which is 'k'.
            int xl = cMs[i];
            xl += rot;
            char dub = (char) xl;
            dub -= charShift;
            chars1[i] = dub;
        }

        // A length of zero or less skips the rotation; a length above word makes arraycopy throw
        // IndexOutOfBoundsException.
        if (length > 0) {
            char[] mcMs = new char[word];

            System.arraycopy(chars1, 0, mcMs, 0, word);

            // The first length chars move to the end and the rest move to the front: with word 7
            // and length 2, "abcdefg" becomes "cdefgab".
            System.arraycopy(mcMs, 0, chars1, word - length, length);

            System.arraycopy(mcMs, length, chars1, 0, word - length);
        }

        // Case 25 has no break and falls through to default, which only breaks, so the reversed
        // array is kept.
        switch (b ? 25 : 4) {
            case 25:
                int step = entDefOffset + 29;
                onLoadOffset = step % 128;
                if (step % 2 != 0) {}
                char[] cCs = new char[word];
                int nextStep = entDefOffset + 43;
                onLoadOffset = nextStep % 128;
                if (nextStep % 2 != 0) {}

                // Copies back to front, so "cdefgab" becomes "bagfedc".
                for (int i = 0; i < word; ++i) {
                    cCs[i] = chars1[word - i - 1];
                }
                chars1 = cCs;
            default:
                break;
        }
        String result = new String(chars1);
        // onLoadOffset is even at this point, so finalStep is odd, case 0 is skipped, and
        // entDefOffset ends odd.
        int finalStep = onLoadOffset + 31;
        entDefOffset = finalStep % 128;
        switch (finalStep % 2 == 0 ? 0 : 1) {
            case 0:
                try {
                    int trap = 1 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                break;
        }
        return result;
    }

    /**
     * Returns Object's identity hash. Every call to it in this class goes through a null
     * EventSettings reference, so each one throws NullPointerException before this body runs.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
