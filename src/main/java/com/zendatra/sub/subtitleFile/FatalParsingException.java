package com.zendatra.sub.subtitleFile;

/**
 * Thrown when a subtitle file cannot be parsed at all.
 */
public class FatalParsingException extends Exception {

	public FatalParsingException(String message) {
		super(message);
	}
}
