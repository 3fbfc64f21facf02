/*
 * Shows a themed alert dialog for picking a playlist name to load, save or delete, and the mode
 * chooses the button label and the hint text. The caller supplies the names and a callback. After
 * show(), the dialog fills a list whose taps copy a name into a text field, and the user can type
 * a name only in save mode. The positive button passes the field's text, which may be empty, to
 * the callback together with this dialog.
 */
package com.zendatra.kodiplay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.zendatra.kodiplay.R;
import com.zendatra.util.DisplayMetricsUtil;

import java.util.Collections;
import java.util.List;

public class FileDialog {

    public enum FileDialogMode {LOAD, SAVE, DELETE}

    public interface FileDialogCallback {
        public void onCallback(FileDialog dialog, String file);
    }

    private Dialog dialog_;

    private TextView fileName_;
    private TextView textSelectPlaylist_;
    private ListView fileList_;

    private FileDialogMode mode_;
    private Activity context_;
    private List<String> files_;
    private FileDialogCallback callback_;

    /**
     * mode_ must be set before createDialog(), because the positive button label is read from it.
     */
    public FileDialog(Activity context, List<String> files, FileDialogCallback callback, FileDialogMode mode) {
        context_ = context;
        files_ = files;
        callback_ = callback;
        mode_ = mode;

        createDialog();
    }

    /**
     * Views set through setView exist only after the AlertDialog is shown, so init() must follow
     * show().
     */
    public void show() {
        dialog_.show();
        init();
    }

    public void close() {
        dialog_.dismiss();
    }

    /**
     * An AlertDialog dismisses itself after a button listener runs, so the callback does not have
     * to close it.
     */
    private void complete() {
        callback_.onCallback(this, getSelectedFile());
    }

    private String getSelectedFile() {
        return fileName_.getText().toString();
    }

    private void init() {
        fileName_ = dialog_.findViewById(R.id.fileName);
        fileList_ = dialog_.findViewById(R.id.fileList);
        fileName_.setEnabled(mode_ == FileDialogMode.SAVE);
        textSelectPlaylist_ = dialog_.findViewById(R.id.textSelectPlaylist);
        textSelectPlaylist_.setText(getSelectPlaylistResource());
        initFileList();
    }

    public void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context_, R.style.AppTheme));

        View view = context_.getLayoutInflater().inflate(R.layout.file_selector, null);

        builder.setView(view)
                .setPositiveButton(getPositiveButtonResource(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog_ = builder.create();
    }

    /**
     * SAVE takes the default branch and gets the save label.
     */
    private int getPositiveButtonResource() {
        switch (mode_) {
            case LOAD:
                return R.string.load;
            case DELETE:
                return R.string.delete;
            default:
                return R.string.save;
        }
    }

    private int getSelectPlaylistResource() {
        switch (mode_) {
            case SAVE:
                return R.string.overwrite_existing;
            default:
                return R.string.select_playlist;
        }
    }

    private void initFileList() {
        // Sorts the caller's list in place, ignoring case: "b", "A", "c" becomes "A", "b", "c".
        // The adapter's array is copied after this sort, so list positions match files_ indexes in
        // the click handler.
        Collections.sort(files_, (a, b) -> a.toLowerCase().compareTo(b.toLowerCase()));

        // More than five names caps the list at 200 dp so it scrolls. Five or fewer names keep the
        // layout's own height.
        if (files_.size() > 5) {
            fileList_.getLayoutParams().height = (int) DisplayMetricsUtil.dpToPixels(context_, 200);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context_, android.R.layout.simple_list_item_1, android.R.id.text1, files_.toArray(new String[]{}));
        fileList_.setAdapter(adapter);

        // With no names, both the hint and the list are hidden, and only the name field remains.
        textSelectPlaylist_.setVisibility((files_.isEmpty() ? View.GONE : View.VISIBLE));
        fileList_.setVisibility((files_.isEmpty() ? View.GONE : View.VISIBLE));

        fileList_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fileName_.setText(files_.get(position));
            }
        });
    }
}
