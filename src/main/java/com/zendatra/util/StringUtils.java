/*
 * Null-aware string helpers: a blank test, joining with a separator, and capitalising the first
 * letter.
 */
package com.zendatra.util;

import java.util.List;

public class StringUtils {

	/**
	 * Null, empty and whitespace-only text is blank.
	 */
	public static boolean isBlank(final String text_) {
		return text_ == null || text_.trim().isEmpty();
	}

	/**
	 * "a" + separator + "b"; an empty list gives "".
	 */
	public static String join(final List<String> parts_, final String separator_) {
		final StringBuilder builder_ = new StringBuilder();
		for (int i = 0; i < parts_.size(); i++) {
			if ( i > 0 ) builder_.append(separator_);
			builder_.append(parts_.get(i));
		}
		return builder_.toString();
	}

	public static String upperFirst(final String text_) {
		if ( text_ == null || text_.isEmpty() ) return text_;
		// Only the first char changes: "kodi play" gives "Kodi play"; null and "" come back as
		// they were.
		return text_.substring(0, 1).toUpperCase() + text_.substring(1);
	}
}
