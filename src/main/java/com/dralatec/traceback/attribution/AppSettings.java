/*
 * Holds runtime settings for attribution reporting as plain fields with getters and setters. Only
 * the app key and platform accessors lock on the instance; the other fields are read and written
 * without locking. The platform default is built when each instance is created, by the private
 * static decodeText helper, which shifts, rotates and optionally reverses characters.
 */
package com.dralatec.traceback.attribution;

public final class AppSettings {

    private String text = "";
    private String platform = decodeText(252, 2, 7, false, "").intern();
    private boolean reportingEnabled = true;
    private boolean active = true;
    private String token = null;
    private boolean offlineMode = false;
    private boolean ready = true;
    private boolean strict = true;
    private String appKey = null;
    private boolean crossPromotionEnabled = false;

    /**
     * Because both this getter and setAppKey are synchronized on the instance, a value written by
     * one thread is visible to a later read from another thread.
     */
    public synchronized String getAppKey() {
        return appKey;
    }

    public synchronized void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCrossPromotionEnabled(boolean crossPromotionEnabled) {
        this.crossPromotionEnabled = crossPromotionEnabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public synchronized String getPlatform() {
        return platform;
    }

    public synchronized void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isReportingEnabled() {
        return reportingEnabled;
    }

    public void setReportingEnabled(boolean reportingEnabled) {
        this.reportingEnabled = reportingEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * Builds a string of length characters. Each input char is offset by start and then by minus
     * mask, the array is rotated left by total, and it is reversed if shouldDecrypt is set.
     * Example with length 5 and total 2: abcde becomes cdeab, and reversing that gives baedc. data
     * must hold at least length characters.
     */
    private static String decodeText(int start, int total, int length, boolean shouldDecrypt, String data) {
        char[] dataChars = data != null ? data.toCharArray() : null;

        char[] decrypt = new char[length];

        for (int i = 0; i < length; ++i) {
            decrypt[i] = (char)((dataChars[i] + start));
            decrypt[i] = (char)((int)decrypt[i] - mask);
        }

        // Skipped when total is zero or negative. A total above length makes the array copies
        // throw.
        if (total > 0) {
            char[] decrypt2 = new char[length];

            System.arraycopy(decrypt, 0, decrypt2, 0, length);

            System.arraycopy(decrypt2, 0, decrypt, length - total, total);
            System.arraycopy(decrypt2, total, decrypt, 0, length - total);
        }

        if (shouldDecrypt) {
            char[] decrypt3 = new char[length];
            for (int i = 0; i < length; ++i) {
                decrypt3[i] = decrypt[length - i - 1];
            }
            decrypt = decrypt3;
        }

        return new String(decrypt);
    }

    private static final int mask = 171;
}
