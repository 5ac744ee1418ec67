/*
 * Converts strings for URL use and parses numbers from text, reporting failure through the
 * package's own Optional rather than through exceptions. decode and encode apply UTF-8 URL form
 * coding. The parse methods trim the input, check it against the two regex fields, and only then
 * call the JDK parser. Each two-argument overload unwraps that result with a fallback.
 */
package com.tellalin.VastAd;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Matches an optionally signed run of digits such as "42" or "-7", with no decimal point or
     * exponent.
     */
    private static final Pattern WHOLE_NUMBER_PATTERN = Pattern.compile("[-+]?\\d+");
    /**
     * Needs a dot followed by at least one digit, so ".5" and "-3.25" match but "3." and "1e5" do
     * not.
     */
    private static final Pattern DECIMAL_NUMBER_PATTERN = Pattern.compile("[-+]?\\d*\\.\\d+");


    /**
     * Returns an Optional holding null, so isPresent is false, when text is null or decoding
     * throws, for example on a malformed escape such as "%zz"; the failure is only logged.
     */
    public static Optional<String> decode(String text) {
        String decoded = null;
        if (text != null) {
            try {
                decoded = URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                VastLogger.error("Could not decode input {}", text);
            }
        }
        return Optional.of(decoded);
    }

    public static Optional<String> encode(String text) {
        String encoded = null;
        if (text != null) {
            try {
                encoded = URLEncoder.encode(text, "UTF-8");
            } catch (Exception e) {
                VastLogger.error("Could not encode input {}", text);
            }
        }
        return Optional.of(encoded);
    }


    /**
     * "  2.5 " trims to "2.5", which matches the decimal pattern and yields 2.5; "abc" matches
     * neither pattern and yields an empty Optional.
     */
    public static Optional<Double> parseDoubleFromString(String value) {
        if (StringUtils.isBlank(value)) {
            return Optional.of(null);
        }

        final Matcher wholeMatcher = WHOLE_NUMBER_PATTERN.matcher(value.trim());
        final Matcher decimalMatcher = DECIMAL_NUMBER_PATTERN.matcher(value.trim());

        Optional<Double> result = Optional.of(null);
        if (wholeMatcher.matches() || decimalMatcher.matches()) {
            result = Optional.of(Double.parseDouble(value.trim()));
        }
        return result;
    }

    public static Double parseDoubleFromString(String value, Double defaultValue) {
        return parseDoubleFromString(value).orElse(defaultValue);
    }

    /**
     * A digit string beyond int range, such as "9999999999", still matches the pattern, so
     * Integer.parseInt throws NumberFormatException instead of returning empty.
     */
    public static Optional<Integer> parseIntegerFromString(String value) {
        if (StringUtils.isBlank(value)) {
            return Optional.of(null);
        }

        final Matcher wholeNumberMatcher = WHOLE_NUMBER_PATTERN.matcher(value.trim());

        Optional<Integer> result = Optional.of(null);
        if (wholeNumberMatcher.matches()) {
            result = Optional.of(Integer.parseInt(value.trim()));
        }
        return result;
    }

    /**
     * Returns defaultValue for blank or non-integer input, and defaultValue may itself be null.
     */
    public static Integer parseIntegerFromString(String value, Integer defaultValue) {
        return parseIntegerFromString(value).orElse(defaultValue);
    }

    public static Optional<Long> parseLongFromString(String value) {
        if (StringUtils.isBlank(value)) {
            return Optional.of(null);
        }

        final Matcher wholeNumberMatcher = WHOLE_NUMBER_PATTERN.matcher(value.trim());

        Optional<Long> result = Optional.of(null);
        if (wholeNumberMatcher.matches()) {
            result = Optional.of(Long.parseLong(value.trim()));
        }
        return result;
    }

    public static Long parseLongFromString(String value, Long defaultValue) {
        return parseLongFromString(value).orElse(defaultValue);
    }


}
