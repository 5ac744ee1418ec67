/*
 * Null-tolerant string helpers: emptiness and blankness checks, and a single-pass multi-replace
 * that scans the text left to right and builds the result in a StringBuilder.
 */
package com.tellalin.VastAd;

/**
 * The few string checks and replacements that VastAd and CommonUtils use.
 */
public final class StringUtils {

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * True for null, empty, or whitespace only.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        // Any non-whitespace character ends the scan early; an empty sequence falls through to
        // true.
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Replaces every occurrence of each search string by the replacement at the same index, in
     * one pass: text that a replacement put in is not searched again. At each position the
     * earliest match wins, and among matches at the same position the first listed. Null or empty
     * search strings and null replacements are skipped.
     */
    public static String replaceEach(String text, String[] searchList, String[] replacementList) {
        // Nothing to do, so the text comes back unchanged, including null for null.
        if (isEmpty(text) || searchList == null || replacementList == null
                || searchList.length == 0 || replacementList.length == 0) {
            return text;
        }
        // Checked only after the early return, so a length mismatch goes unreported when the text
        // or either list is empty.
        if (searchList.length != replacementList.length) {
            throw new IllegalArgumentException("Search and Replace array lengths don't match: "
                    + searchList.length + " vs " + replacementList.length);
        }
        StringBuilder out = new StringBuilder(text.length());
        int start = 0;
        while (true) {
            int foundAt = -1;
            int which = -1;
            // Among all searches, picks the one found earliest from start; on a tie the strict
            // less-than keeps the lower index. Example: text "abcd" with searches {"bc","b"} hits
            // both at 1, so "bc" wins.
            for (int i = 0; i < searchList.length; i++) {
                if (isEmpty(searchList[i]) || replacementList[i] == null) {
                    continue;
                }
                int at = text.indexOf(searchList[i], start);
                if (at != -1 && (foundAt == -1 || at < foundAt)) {
                    foundAt = at;
                    which = i;
                }
            }
            if (foundAt == -1) {
                break;
            }
            out.append(text, start, foundAt).append(replacementList[which]);
            // Resuming after the matched text, not after the replacement, keeps inserted text from
            // being searched again; e.g. "aa" with "a" to "aa" gives "aaaa" instead of looping
            // forever.
            start = foundAt + searchList[which].length();
        }
        // Copies the tail after the last match.
        return out.append(text, start, text.length()).toString();
    }

    private StringUtils() {
    }
}
