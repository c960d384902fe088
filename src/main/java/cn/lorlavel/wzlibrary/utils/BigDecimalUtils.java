/*
 * Parses each text argument once with toDecimal, which trims it and turns empty or unparsable text
 * into null. Every other method then checks for null before computing on exact BigDecimal values,
 * so malformed input never throws. Results are written with toPlainString, which never uses
 * exponent notation.
 */
package cn.lorlavel.wzlibrary.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on amounts given as text. Text that is no number (null, "", "null")
 * makes the comparisons false and the results "".
 */
public class BigDecimalUtils {

    /**
     * Trimming first lets " 12.5 " parse. Text that BigDecimal does not accept, such as "1,000",
     * gives null instead of throwing, while exponent forms like "1E3" do parse.
     */
    public static BigDecimal toDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * v1 / v2 rounded half up to scale decimals, e.g. div("12345", "100", 2) gives "123.45".
     */
    public static String div(String v1, String v2, int scale) {
        BigDecimal b1 = toDecimal(v1);
        BigDecimal b2 = toDecimal(v2);
        // A zero divisor in any spelling, such as "0" or "0.00", gives "" rather than the
        // ArithmeticException that divide would throw.
        if (b1 == null || b2 == null || b2.signum() == 0) {
            return "";
        }
        // Example: div("2", "3", 2) gives 0.666…, which rounds half up to "0.67".
        return b1.divide(b2, scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * v1 * v2 rounded half up to scale decimals, e.g. multiply("12.34", "100", 0) gives "1234".
     */
    public static String multiply(String v1, String v2, int scale) {
        BigDecimal b1 = toDecimal(v1);
        BigDecimal b2 = toDecimal(v2);
        if (b1 == null || b2 == null) {
            return "";
        }
        // The product is exact, so rounding happens only once, in setScale.
        return b1.multiply(b2).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Same value whatever the scale: "12.0" equals "12.00".
     */
    public static boolean equation(String v1, String v2) {
        BigDecimal b1 = toDecimal(v1);
        BigDecimal b2 = toDecimal(v2);
        return b1 != null && b2 != null && b1.compareTo(b2) == 0;
    }

    public static boolean isGreater(String v1, String v2) {
        BigDecimal b1 = toDecimal(v1);
        BigDecimal b2 = toDecimal(v2);
        // With a non-number either comparison is false, so !isGreater does not mean less or equal.
        return b1 != null && b2 != null && b1.compareTo(b2) > 0;
    }

    public static boolean isGreaterOrEqual(String v1, String v2) {
        BigDecimal b1 = toDecimal(v1);
        BigDecimal b2 = toDecimal(v2);
        return b1 != null && b2 != null && b1.compareTo(b2) >= 0;
    }

    /**
     * Cut (not rounded) to scale decimals, no grouping: "12.349" gives "12.34", "2" gives "2.00".
     */
    public static String format(String value, int scale) {
        BigDecimal b = toDecimal(value);
        if (b == null) {
            return "";
        }
        // DOWN cuts toward zero, so "-12.349" gives "-12.34". A scale larger than the digits
        // present pads with zeros.
        return b.setScale(scale, RoundingMode.DOWN).toPlainString();
    }
}
