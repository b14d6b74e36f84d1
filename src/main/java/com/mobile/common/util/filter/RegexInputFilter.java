package com.mobile.common.util.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegexInputFilter implements InputFilter {
	private Pattern pattern;

	public RegexInputFilter(String reg) {
		this.pattern = Pattern.compile(reg);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String input = source.toString();
		String origin = dest.toString();

		// An empty source is a deletion, and returning "" allows it.
		if (TextUtils.isEmpty(input)) {
			return "";
		}

		// The candidate is the text as it would be after the edit, so the pattern must accept every
		// prefix of a valid value.
		String candidate = origin.substring(0, dstart) + source.subSequence(start, end) + origin.substring(dend);
		if (!pattern.matcher(candidate).matches()) {
			return "";
		}
		return null;
	}
}
