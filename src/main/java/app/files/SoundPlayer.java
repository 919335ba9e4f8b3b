/*
 * Plays short sound effects from a singleton SoundPool. init builds a pool of up to four streams,
 * using the legacy constructor before Lollipop and notification audio attributes from Lollipop on.
 * It then loads the application's raw sound resources. playSound returns without effect until init
 * has set ready. After that, it plays the given sound id with the maximum volume index of the
 * music stream as both channel volumes.
 */
package app.files;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

public final class SoundPlayer {
    SoundPool soundPool;
    SparseIntArray soundIds;
    private boolean ready = false;
    private static SoundPlayer instance;
    private SoundPlayer(){

    }
    public static SoundPlayer getInstance(){
        if(instance == null){
            instance = new SoundPlayer();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private SoundPool createLegacyPool(){
        // Allows four simultaneous streams on the music stream, the same limit as the modern pool.
        SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        return pool;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createModernPool(){
        // FLAG_AUDIBILITY_ENFORCED asks the system to keep these sounds audible. The legacy stream
        // type here is notification, unlike the music stream used before Lollipop.
        AudioAttributes attr = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                .build();
        SoundPool pool = new SoundPool.Builder().setMaxStreams(4).
                setAudioAttributes(attr).
                build();
        return pool;
    }
    private SoundPool createPool(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return this.createLegacyPool();
        }
        else {
            return this.createModernPool();
        }
    }
    void init(MediaApplication application){
        this.soundPool = this.createPool();
        this.soundIds = new SparseIntArray();
        int[] soundResIds = application.getSoundResIds();
        if(soundResIds != null){
            // sounds are registered under 1-based keys
            for(int i = 0; i < soundResIds.length; i++) {
                // load returns the pool's sound id for the raw resource in soundResIds[i]. For example,
                // soundResIds[0] is stored under key 1.
                this.soundIds.put(i + 1,
                        this.soundPool.load(application, soundResIds[i], 1));
            }
        }
        this.ready = true;
    }
    public void playSound(MediaApplication application, int id){
        if(!this.ready) return;
        AudioManager manager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Plays with priority 1, no looping (0) and normal rate (1.0).
        this.soundPool.play(id, currentVolume, currentVolume, 1, 0, 1.0f);
    }
}
