package com.zendatra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtils {

	/**
	 * UTF-8 URL encoding with spaces as "+".
	 */
	public static String encodeUrlXSpace(final String text_) {
		try {
			return URLEncoder.encode(text_, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * UTF-8 URL encoding with spaces as "%20". A literal "+" is already "%2B" at that point.
	 */
	public static String encodeUrl20(final String text_) {
		return encodeUrlXSpace(text_).replace("+", "%20");
	}
}
