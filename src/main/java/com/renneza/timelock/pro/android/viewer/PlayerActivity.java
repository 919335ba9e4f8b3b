/*
 * Adds playback to the voice import screen, with one MediaPlayer at a time. onItemClick starts a
 * PlayVoiceTask, whose result returns through startPlayback. stopPlayback is the single teardown
 * path: it runs before each new start, on completion, on a failed start and on pause. It always
 * releases the player and deletes the decrypted file together.
 */
package com.renneza.timelock.pro.android.viewer;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.data.VoiceMemo;

import java.io.File;

/**
 * Voice list whose rows play on a tap. The memo is decrypted to a temporary file and played; the
 * file is deleted as soon as playback stops. A tap on the playing memo stops it.
 */
public class PlayerActivity extends ImportVoiceActivity implements AdapterView.OnItemClickListener,
        MediaPlayer.OnCompletionListener {
    MediaPlayer player;
    /**
     * Decrypted temporary file owned by the current player. stopPlayback deletes it and sets the
     * field to null.
     */
    File playingFile;
    /**
     * Id of the memo the player belongs to, -1 before any playback. stopPlayback does not reset
     * it, so onItemClick also requires a non-null player.
     */
    long playingId = -1;

    @Override
    protected void setupList() {
        super.setupList();

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        VoiceMemo memo = (VoiceMemo) getVoices().get(position);
        // Read before stopPlayback clears player, so a second tap on the same row ends stopped
        // rather than starting a new decrypt.
        boolean wasPlaying = player != null && playingId == memo.getMemoId();
        stopPlayback();
        if (!wasPlaying) {
            runTask(new PlayVoiceTask(this, memo));
        }
    }

    /**
     * Plays the decrypted copy of memo. A file the player cannot open is deleted at once.
     */
    void startPlayback(VoiceMemo memo, File file) {
        stopPlayback();
        playingFile = file;
        playingId = memo.getMemoId();
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Cleans up the half-built player and deletes the file, so a failed start leaves
            // nothing behind.
            stopPlayback();
        }
    }

    void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                // Ignore
            }
            player.release();
            player = null;
        }
        if (playingFile != null) {
            playingFile.delete();
            playingFile = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }
}
