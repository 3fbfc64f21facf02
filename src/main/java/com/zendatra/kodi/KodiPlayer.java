/*
 * Builds JSON-RPC call objects for Kodi's playlist and player and hands them to the shared
 * connector, either singly or grouped into one batch request. Queueing first asks Kodi for the
 * player position and playlist length, then builds its calls inside that reply's callback, so they
 * go out only after the status has arrived. Replies to the calls sent, and a failed playlist query
 * while queueing, reach the callback given at construction.
 */
package com.zendatra.kodi;

import com.zendatra.interfaces.ActionCallbackInterface;
import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Kodi's video playlist and player (both id 1) through the connector's JSON-RPC calls. Replies go
 * to the callback, which may be null.
 */
public class KodiPlayer {
    private static final int PLAYLIST = 1;
    private static final int PLAYER = 1;

    /**
     * The properties KodiPlaylistEntry reads.
     */
    private static final String[] ITEM_PROPERTIES = {"title", "file", "thumbnail", "plot", "playcount", "artist", "year"};
    /**
     * Player state that getItemsAndStatus reads in the same batch as the playlist items.
     */
    private static final String[] PLAYER_PROPERTIES = {"speed", "position", "repeat", "shuffled"};

    /**
     * The connector runs calls on its single thread, so they reach Kodi in the order these methods
     * make them.
     */
    private final KodiServerConnector connector_;
    private final ActionCallbackInterface<JSONObject> callback_;

    public KodiPlayer(KodiServerConnector connector, ActionCallbackInterface<JSONObject> callback) {
        connector_ = connector;
        callback_ = callback;
    }

    /**
     * Replaces the playlist with the items and plays it from the start.
     */
    public void play(int playlistId, List<KodiItem> items) {
        // Only each item's URL is sent; the title is not used here.
        List<String> files = new ArrayList<>();
        for (KodiItem item : items) {
            files.add(item.getUrl());
        }
        playFiles(playlistId, files);
    }

    public void play(List<? extends KodiPlaylistEntry> entries) {
        List<String> files = new ArrayList<>();
        for (KodiPlaylistEntry entry : entries) {
            files.add(entry.getFile());
        }
        // Entries always go to the default playlist, unlike play(int, List), which takes the
        // playlist id.
        playFiles(PLAYLIST, files);
    }

    private void playFiles(int playlistId, List<String> files) {
        // For two files the batch holds four calls: Clear, Add, Add, then Open.
        JSONArray calls = new JSONArray().put(call("Playlist.Clear", playlist(playlistId)));
        for (String file : files) {
            calls.put(add(playlistId, file));
        }
        // Open at 0 starts from the first added file; with no files the batch still holds Clear
        // and Open, so it is sent.
        calls.put(open(playlistId, 0));
        connector_.send(calls, callback_);
    }

    /**
     * Appends the items; with start set, a stopped player then plays the first of them.
     */
    public void queue(int playlistId, List<KodiItem> items, boolean start) {
        // The calls are built in the reply callback, on the main thread, once Kodi has reported
        // the position and the size.
        getPlayingAndSize(playlistId, (playing, size) -> {
            JSONArray calls = new JSONArray();
            for (KodiItem item : items) {
                calls.put(add(playlistId, item.getUrl()));
            }
            // The old size is the index of the first appended item: with size 3, the items land at
            // 3 and 4 and Open starts at 3. A playing player is left alone.
            if (start && playing < 0) {
                calls.put(open(playlistId, size));
            }
            connector_.send(calls, callback_);
        });
    }

    /**
     * Inserts the items after the playing entry, or appends them when nothing plays; with start
     * set, a stopped player then plays the first of them.
     */
    public void queueNext(int playlistId, List<KodiItem> items, boolean start) {
        getPlayingAndSize(playlistId, (playing, size) -> {
            // With entry 2 playing, the items are inserted from 3; with nothing playing and size
            // 5, they start at 5, which appends them.
            int position = playing < 0 ? size : playing + 1;
            JSONArray calls = new JSONArray();
            for (KodiItem item : items) {
                // Adding the number of calls built so far keeps the items in order: 3, 4, 5.
                calls.put(call("Playlist.Insert", playlist(playlistId)
                        .put("position", position + calls.length())
                        .put("item", new JSONObject().put("file", item.getUrl()))));
            }
            if (start && playing < 0) {
                calls.put(open(playlistId, position));
            }
            connector_.send(calls, callback_);
        });
    }

    /**
     * The callback gets {"batch":[Playlist.GetItems reply, Player.GetProperties reply]}.
     */
    public void getItemsAndStatus() {
        JSONArray calls = new JSONArray()
                .put(call("Playlist.GetItems", playlist(PLAYLIST).put("properties", array(ITEM_PROPERTIES))))
                .put(call("Player.GetProperties", player(PLAYER).put("properties", array(PLAYER_PROPERTIES))));
        connector_.send(calls, callback_);
    }

    public void next(int playerId) {
        // Here "to" is the string "next" or "previous"; playItem passes an integer index instead.
        send("Player.GoTo", player(playerId).put("to", "next"));
    }

    public void previous(int playerId) {
        send("Player.GoTo", player(playerId).put("to", "previous"));
    }

    public void loadPlayList(int playlistId, int position) {
        // A single call, not a batch, so the callback gets Kodi's reply object directly.
        connector_.send(open(playlistId, position), callback_);
    }

    public void playPause(int playerId) {
        send("Player.PlayPause", player(playerId));
    }

    public void stop() {
        send("Player.Stop", player(PLAYER));
    }

    public void shuffle(int playerId) {
        send("Player.SetShuffle", player(playerId).put("shuffle", "toggle"));
    }

    /**
     * Kodi cycles off, all, one.
     */
    public void repeat(int playerId) {
        send("Player.SetRepeat", player(playerId).put("repeat", "cycle"));
    }

    public void playItem(int position) {
        send("Player.GoTo", player(PLAYER).put("to", position));
    }

    /**
     * Removing shifts later entries up, so several removals must go from the highest position
     * down, in call order.
     */
    public void removeItem(int position) {
        send("Playlist.Remove", playlist(PLAYLIST).put("position", position));
    }

    /**
     * Dragging moves an entry one row at a time, so a swap of the two positions is the move.
     */
    public void move(int from, int to) {
        send("Playlist.Swap", playlist(PLAYLIST).put("position1", from).put("position2", to));
    }

    /**
     * Receives the position and the length parsed from the status batch.
     */
    private interface PlayingAndSize {
        void onResult(int playing, int size);
    }

    /**
     * Asks for the player's position (-1 when nothing plays, Kodi answering an error then) and the
     * playlist's length.
     */
    private void getPlayingAndSize(int playlistId, PlayingAndSize result) {
        JSONArray calls = new JSONArray()
                .put(call("Player.GetProperties", player(PLAYER).put("properties", array("position"))))
                .put(call("Playlist.GetItems", playlist(playlistId)));
        // Index 0 is read as the status and 1 as the items, the order in which the calls were put.
        connector_.send(calls, reply -> {
            JSONArray replies = reply.getJSONArray("batch");
            JSONObject status = replies.getJSONObject(0);
            JSONObject items = replies.getJSONObject(1);
            // Only a playlist error stops here, and then no follow-up calls are sent; a status
            // error falls through and reads as position -1.
            if (KodiUtils.isError(items)) {
                if (callback_ != null) {
                    callback_.onCallback(items);
                }
                return;
            }
            // Because the default is an Integer, getr converts the number to Integer; with no
            // result.position it gives -1.
            Integer playing = status.getr("result.position", -1);
            // When result.items is absent, the empty default array gives size 0.
            JSONArray list = items.getr("result.items", new JSONArray());
            result.onResult(playing == null ? -1 : playing, list == null ? 0 : list.length());
        });
    }

    private void send(String method, JSONObject params) {
        connector_.send(call(method, params), callback_);
    }

    /**
     * Starts the playlist at that index: item {playlistid, position}.
     */
    private JSONObject open(int playlistId, int position) {
        return call("Player.Open", new JSONObject().put("item", playlist(playlistId).put("position", position)));
    }

    private JSONObject add(int playlistId, String file) {
        return call("Playlist.Add", playlist(playlistId).put("item", new JSONObject().put("file", file)));
    }

    private static JSONObject call(String method, JSONObject params) {
        // Each call gets the connector's jsonrpc field and a fresh id.
        return KodiServerConnector.call(method, params);
    }

    private static JSONObject playlist(int playlistId) {
        return new JSONObject().put("playlistid", playlistId);
    }

    private static JSONObject player(int playerId) {
        return new JSONObject().put("playerid", playerId);
    }

    private static JSONArray array(String... values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        return array;
    }
}
