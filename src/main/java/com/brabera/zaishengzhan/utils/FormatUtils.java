package com.brabera.zaishengzhan.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Patterns;

import com.brabera.zaishengzhan.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Checks and number/text formatting shared by the screens.
 */
public class FormatUtils {

    /** True for null or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * Same result as isListEmpty: null counts as empty.
     */
    public static boolean isBlank(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        // Surrounding spaces are ignored, so " 13800138000 " passes.
        return phone != null && phone.trim().matches("1\\d{10}");
    }

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Reads a price the server sent as text; currency signs and units such as "¥12.50元" are
     * dropped, and text without a number gives 0.
     */
    public static float parsePrice(String price) {
        try {
            // A null price throws inside the try and gives 0; "1.2.3" fails to parse and gives 0;
            // "-5" gives -5.
            return Float.parseFloat(price.replaceAll("[^0-9.\\-]", ""));
        } catch (Exception e) {
            return 0f;
        }
    }

    /** Always two decimals with a dot, so the result can be parsed back with Float.parseFloat. */
    public static String formatTwoDecimals(double value) {
        // Locale.US keeps the dot even where the default locale uses a comma.
        return String.format(Locale.US, "%.2f", value);
    }

    /** Rounds half up to two decimals, e.g. 2.675 gives 2.68. */
    public static float roundToTwoDecimals(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static int roundToInt(float value) {
        // Halves round up: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    /** Counts and weights without trailing zeros: 3.0 gives "3", 2.50 gives "2.5". */
    public static String formatNumber(double value) {
        // Uses the default locale's decimal separator, so the result can contain a comma, unlike
        // formatTwoDecimals.
        return new DecimalFormat("0.##").format(value);
    }

    /** The RMB sign followed by the amount with two decimals. */
    public static String formatCurrency(Context context, String amount) {
        // For example, "12.5元" gives the RMB sign, a space and "12.50"; text without a number
        // shows 0.00.
        return context.getString(R.string.rmb) + " " + formatTwoDecimals(parsePrice(amount));
    }

    /** Colour from "#rrggbb" or "#aarrggbb"; throws IllegalArgumentException on other text. */
    public static int parseColor(String color) {
        return Color.parseColor(color.trim());
    }

    /** Like parseColor, but empty or malformed text gives black. */
    public static int parseColorOrDefault(String color) {
        // A null colour throws inside parseColor and also gives black.
        try {
            return parseColor(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /** The query parameter key of url, or null when it is absent. */
    public static String extractUrlParam(String key, String url) {
        Map<String, String> params = UrlParser.parseParams(url);
        return params == null ? null : params.get(key);
    }

    /** Label, then text, then the note in the small secondary text style; blank parts are left out. */
    public static CharSequence buildStyledText(Context context, String label, String text, String note) {
        // label must not be null; only the note gets the small text style.
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        if (!isBlank(text)) {
            builder.append(text);
        }
        if (!isBlank(note)) {
            int start = builder.length();
            builder.append(note);
            builder.setSpan(new TextAppearanceSpan(context, android.R.style.TextAppearance_Small), start,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
