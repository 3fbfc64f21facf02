/*
 * Tells YouTube plugin entries apart from other Kodi media.
 */
package com.zendatra.kodi;

public enum KodiPlaylistEntryType {
    YOUTUBE,
    KODI_MEDIA
}
