/*
 * Saves, loads and deletes named playlists through a FileDialog and a PlaylistDbHelper, and
 * reports each outcome as a message. The host sets the entries to save with setPlaylistItems
 * before save() runs. Each public action first checks what is stored, then shows a dialog whose
 * callback sends the chosen name to a private handler. Each handler opens its own PlaylistDbHelper
 * and closes it when done. Loading a playlist and logging a save only work when the Activity is a
 * KodiPlayActivity.
 */
package com.zendatra.kodiplay.model.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.zendatra.kodiplay.KodiPlayActivity;
import com.zendatra.kodiplay.R;
import com.zendatra.kodiplay.db.PlaylistDbHelper;
import com.zendatra.kodiplay.db.bean.KodiPlaylistEntryWrapper;
import com.zendatra.kodiplay.db.bean.Playlist;
import com.zendatra.kodiplay.dialog.FileDialog;
import com.zendatra.util.NotificationHelper;
import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaylistManager {                                    

    private Activity context_;                                              
    private View root_;                                                       

    /**
     * Holds the same list object that setPlaylistItems received, and save() writes whatever it
     * contains at that moment.
     */
    private List<KodiPlaylistEntryWrapper> items_;

    public PlaylistManager(Activity context, View root) {
        context_ = context;                                           
        root_ = root;
    }

    public void save() {
        // Nothing is saved when no entries are set or the list is empty, so no empty playlist ever
        // gets a row.
        if (items_ == null || items_.isEmpty()) {
            showMessage(context_.getString(R.string.err_save_empty));     
            return;                                                       
        }

        // The dialog shows the names already stored, so the user can see which names a save would
        // overwrite.
        FileDialog dialog = new FileDialog(context_, getFileList(), (d, s) -> {
            savePlaylist(d, s);
        }, FileDialog.FileDialogMode.SAVE);

        dialog.show();
    }

    public void load() {                                                    
        // Each call to getFileList runs a new database query, so the dialog gets the list as it is
        // at that point.
        if (getFileList().isEmpty()) {
            showMessage(context_.getString(R.string.err_no_saved_playlists));   
            return;                                                             
        }

        FileDialog dialog = new FileDialog(context_, getFileList(), (d, s) -> {
            loadPlaylist(d, s);
        }, FileDialog.FileDialogMode.LOAD);

        dialog.show();
    }

    public void delete() {
        if (getFileList().isEmpty()) {
            showMessage(context_.getString(R.string.err_no_saved_playlists));
            return;
        }

        FileDialog dialog = new FileDialog(context_, getFileList(), (d, s) -> {
            deletePlaylist(d, s);
        }, FileDialog.FileDialogMode.DELETE);

        dialog.show();
    }

    public void deleteAll() {
        if (getFileList().isEmpty()) {
            showMessage(context_.getString(R.string.err_no_saved_playlists));
            return;
        }

        // The deletion happens only in the callback, and only after the user confirms.
        NotificationHelper.confirm(
                createContextForMessage(),
                context_.getString(R.string.delete_all_playlists),
                context_.getString(R.string.delete_all_playlists_confirm),
                r -> deletePlaylists(r)
        );
    }

    private void deletePlaylists(Boolean r) {
        // A null answer counts as a refusal, the same as false.
        if (r == null || !r) return;

        PlaylistDbHelper helper = new PlaylistDbHelper(context_, false);
        helper.deleteAll();
        helper.close();

        showMessage(context_.getString(R.string.all_playlists_deleted));
    }

    /**
     * Returns only the names of the stored playlists, in the order helper.retrieve() gives them.
     */
    private List<String> getFileList() {
        List<String> files = new ArrayList<>();

        for (Playlist playlist : getPlaylists()) {
            files.add(playlist.getName());
        }

        return files;
    }

    private List<Playlist> getPlaylists() {
        PlaylistDbHelper helper = new PlaylistDbHelper(context_);

        List<Playlist> playlists = helper.retrieve();

        helper.close();

        return playlists;
    }

    private void savePlaylist(FileDialog dialog, String s) {
        // A blank name returns without closing the dialog, so the user can type another name.
        if (StringUtils.isBlank(s)) return;

        PlaylistDbHelper helper = new PlaylistDbHelper(context_);
        Playlist playlist = helper.getPlaylist(s);
        helper.close();

        // An existing name asks before overwriting; on a yes, the stored Playlist object is
        // reused, so updateInsert updates that row rather than adding a new one.
        if (playlist != null) {
            NotificationHelper.confirm(
                    createContextForMessage(),
                    context_.getString(R.string.playlist_exists_overwrite),
                    r -> savePlaylist(dialog, playlist, r)
            );
        } else {
            // A new name needs no confirmation, so true is passed directly.
            savePlaylist(dialog, new Playlist(s), true);
        }
    }

    private void loadPlaylist(FileDialog dialog, String s) {
        if (StringUtils.isBlank(s)) return;

        PlaylistDbHelper helper = new PlaylistDbHelper(context_);
        Playlist playlist = helper.getPlaylist(s);
        helper.close();
        // The dialog closes even when no playlist matches the name; doLoadPlaylist then does
        // nothing.
        dialog.close();

        doLoadPlaylist(playlist);
    }

    private void doLoadPlaylist(Playlist playlist) {
        if (playlist == null) return;

        // Outside a KodiPlayActivity nothing can receive the playlist, so loading is skipped.
        KodiPlayActivity activity = getKodiPlayActivity();
        if (activity == null) return;

        activity.loadPlaylist(playlist);
    }

    private void deletePlaylist(FileDialog dialog, String s) {
        if (StringUtils.isBlank(s)) return;

        // Reads in this class use the one-argument constructor, while writes such as this delete
        // pass false.
        PlaylistDbHelper helper = new PlaylistDbHelper(context_, false);
        Playlist playlist = helper.getPlaylist(s);

        if (playlist != null) {
            helper.delete(playlist);
            // The success message appears only when the name matched a stored playlist.
            showMessage(context_.getString(R.string.deleted_playlist));
        }

        helper.close();
        dialog.close();
    }

    private void savePlaylist(FileDialog dialog, Playlist playlist, Boolean r) {
        // The dialog closes before the answer is checked, so refusing the overwrite also ends the
        // save.
        dialog.close();

        if (r == null || !r) return;

        // The current entries replace the playlist's items, and the timestamp records when it was
        // last saved.
        playlist.setItems(items_);
        playlist.setUpdated(new Date());

        PlaylistDbHelper helper = new PlaylistDbHelper(context_, false);
        helper.updateInsert(playlist);
        helper.close();

        showMessage(context_.getString(R.string.saved_playlist));
        logSave();
    }

    private void showMessage(String message) {
        // Inside a KodiPlayActivity, messages go through its showMessage with the root view; any
        // other Activity gets a short Toast.
        if (context_ instanceof KodiPlayActivity) {
            KodiPlayActivity.showMessage(root_, message);
        } else {
            Toast.makeText(context_, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the Activity in R.style.AppTheme, and the confirmation dialogs are built on this
     * wrapped context.
     */
    private Context createContextForMessage() {
        return new ContextThemeWrapper(context_, R.style.AppTheme);
    }

    /**
     * Must be called before save(); otherwise save() reports the empty-list message.
     */
    public void setPlaylistItems(List<KodiPlaylistEntryWrapper> items) {
        items_ = items;
    }

    /**
     * A save is logged only when the host is a KodiPlayActivity.
     */
    private void logSave() {
        KodiPlayActivity activity = getKodiPlayActivity();
        if (activity == null) return;

        activity.getFirebase().logSavePlaylist();
    }

    public KodiPlayActivity getKodiPlayActivity() {
        if (context_ instanceof KodiPlayActivity) {
            return (KodiPlayActivity)context_;
        }

        return null;
    }
}
