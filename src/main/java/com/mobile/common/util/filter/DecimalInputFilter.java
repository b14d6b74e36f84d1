/*
 * Limits an EditText to a non-negative decimal with at most decimalDigits digits after the point,
 * no larger than maxValue and, when set, no smaller than minValue. filter first checks the allowed
 * characters and the decimal-point rules, then the leading-zero rules, then parses the text the
 * edit would produce. It returns "" to block an insertion, input to accept it, and the replaced
 * part of dest to leave the text unchanged.
 */
package com.mobile.common.util.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

    private static final String DECIMAL_POINT = ".";

    private Pattern pattern;
    private int decimalDigits;
    private double minValue;
    private double maxValue;

    public DecimalInputFilter(double maxValue, int decimalDigits) {
        this.maxValue = maxValue;
        this.decimalDigits = decimalDigits;
        // The source must consist only of digits and '.' characters.
        this.pattern = Pattern.compile("([0-9]|\\" + DECIMAL_POINT + ")*");
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        String input = source.toString();
        String origin = dest.toString();

        // A deletion arrives with an empty source. Returning "" lets it go through.
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        Matcher matcher = pattern.matcher(source);
        if (origin.contains(DECIMAL_POINT)) {
            // 已经输入了小数点的情况
            if (!matcher.matches()) {
                return "";
            } else {
                // 已经输入小数点的情况下，只能输入数字
                if (DECIMAL_POINT.equals(source)) {
                    return "";
                }
                // 小数点后超过限定位数的情况
                int index = origin.indexOf(DECIMAL_POINT);
                // For decimalDigits 2, origin "1.2" gives 3 - 1 = 2, so a digit after the point is
                // allowed. "1.23" gives 3 > 2, so a third fraction digit is blocked. Digits typed
                // before the point are still allowed.
                if ((origin.length() - index) > this.decimalDigits && index < dstart) {
                    return "";
                }
            }
        } else {
            // 未输入小数点的情况
            if (!matcher.matches()) {
                return "";
            } else {
                // A '.' typed into an empty field is blocked, so the text can't start with a
                // point.
                if (DECIMAL_POINT.equals(source) && TextUtils.isEmpty(origin)) {
                    return "";
                }
            }

        }
        int index = dest.toString().indexOf(DECIMAL_POINT);
        if (start < end && index > 1 && dest.toString().equals("0.") && source.equals("0")) {
            return "";
        }
        // While the field is exactly "0", any input without a point is blocked, so "0" can only be
        // followed by "." (no "05").
        if (start < end && index < 0 && dest.toString().equals("0") && !input.contains(DECIMAL_POINT)) {
            return "";
        }
        // Typing "0" at the front of non-empty text is blocked, which stops "0123".
        if (start < end && dstart == 0 && origin.length() > 0 && source.equals("0")) {
            return "";
        }
        // 验证数值合法性
        try {
            // Builds the text as it would be after the edit. Origin "12.5" with dstart = dend = 2
            // and input "3" gives "123.5".
            String sourceNew = origin.substring(0, dstart) + input;
            if (dend < origin.length()) {
                sourceNew += origin.substring(dend);
            }
            double value = Double.parseDouble(sourceNew);
            // The minimum is checked only once origin + input is as long as minValue's string
            // form. For minValue 1.5 ("1.5", length 3), typing "0" after "1." gives "1.0", and 1.0
            // < 1.5 is blocked.
            if (minValue > 0) {
                String inputText = origin + input;
                String minLength = minValue + "";
                if (inputText.length() == minLength.length()) {
                    if (value < minValue) {
                        // Returning the replaced part of dest keeps the field exactly as it was.
                        return dest.subSequence(dstart, dend);
                    }
                }
            }
            if (value > maxValue) {
                return dest.subSequence(dstart, dend);
            }

        } catch (NumberFormatException e) {
            // A paste such as "1..2" passes the character check into a field without a point, but
            // fails to parse and is blocked here.
            return dest.subSequence(dstart, dend);
        }

        return input;
    }

}
