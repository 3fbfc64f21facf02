package com.zendatra.kodi;

/**
 * Something Kodi can play: the URL goes into Kodi's playlist, the title into messages.
 */
public abstract class KodiItem {

    public abstract String getUrl();

    public abstract String getTitle();
}
