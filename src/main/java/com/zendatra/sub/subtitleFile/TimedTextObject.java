package com.zendatra.sub.subtitleFile;

/**
 * A parsed subtitle file. Only the type exists: nothing reads or writes subtitles yet.
 */
public class TimedTextObject {
}
