/*
 * Imports one photo, GIF or video through ViewerTestBase, opens it in ViewActivity and checks the
 * page widget that shows it. Decryption runs off the main thread, so each test waits with
 * Looping.await for the drawable or for the progress dialog to close. play taps the video page,
 * waits out its progress dialog and returns the VideoView with its path set. The shake test adds a
 * shadow accelerometer before the viewer opens, then feeds alternating readings until the detector
 * stops the video, finishes the viewer and starts ClockActivity.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.idle;
import static com.renneza.timelock.pro.android.Looping.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.VideoView;

import com.gif.anim.GifAnimationDrawable;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ViewerMediaTest extends ViewerTestBase {

    @Test
    public void photoIsDecryptedIntoAZoomablePhotoView() throws Exception {
        importItem("beach.png", FileType.Photo, png(8, 6));
        ViewActivity viewer = openViewer(0);
        PhotoView photo = currentPage(viewer).findViewById(R.id.photo);
        // Waits for the decrypted drawable; its size must match the 8 by 6 image from png(8, 6).
        await(() -> photo.getDrawable() != null);
        assertEquals(8, photo.getDrawable().getIntrinsicWidth());
        assertEquals(6, photo.getDrawable().getIntrinsicHeight());
        assertTrue(photo.canZoom());
        // For a still image, the GIF replay overlay stays hidden.
        assertEquals(View.GONE, currentPage(viewer).findViewById(R.id.gif).getVisibility());
    }

    @Test
    public void gifPlaysAndATapOnItsOverlayReplaysIt() throws Exception {
        importItem("dance.gif", FileType.Photo, GIF);
        ViewActivity viewer = openViewer(0);
        PhotoView photo = currentPage(viewer).findViewById(R.id.photo);
        // A GIF item shows a GifAnimationDrawable, and the asserts below pin the frames, timing
        // and colours that GIF must produce.
        await(() -> photo.getDrawable() instanceof GifAnimationDrawable);
        AnimationDrawable gif = (AnimationDrawable) photo.getDrawable();
        assertEquals(2, gif.getIntrinsicWidth());
        assertEquals(2, gif.getNumberOfFrames());
        assertEquals(100, gif.getDuration(0));
        assertEquals(Color.RED, ((BitmapDrawable) gif.getFrame(0)).getBitmap().getPixel(0, 0));
        assertEquals(Color.BLUE, ((BitmapDrawable) gif.getFrame(1)).getBitmap().getPixel(0, 0));
        assertTrue(gif.isVisible());

        // Hiding the drawable shows the replay overlay; tapping it makes the same drawable visible
        // again instead of loading a new one.
        gif.setVisible(false, false);
        View overlay = currentPage(viewer).findViewById(R.id.gif);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertTrue(gif.isVisible());
        assertEquals(gif, photo.getDrawable());
    }

    @Test
    public void videoIsDecryptedWithProgressThenPlaysWithControls() throws Exception {
        importItem("party.mp4", FileType.Video, VIDEO);
        ViewActivity viewer = openViewer(0);
        VideoView video = play(viewer);
        ShadowVideoView shadow = shadowOf(video);
        // The video path holds the decrypted bytes, equal to VIDEO, and playback has started.
        assertArrayEquals(VIDEO, read(shadow.getVideoPath()));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // Once playing, the play button and the thumbnail are hidden.
        assertEquals(View.GONE, currentPage(viewer).findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, currentPage(viewer).findViewById(R.id.thumbnail).getVisibility());
    }

    @Test
    public void shakeStopsThePlayingVideoAndLocks() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the viewer opens, so the viewer finds it when it
        // registers for sensor events.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        importItem("party.mp4", FileType.Video, VIDEO);
        ViewActivity viewer = openViewer(0);
        VideoView video = play(viewer);

        // Alternates x between 5 and 15 while y and z stay fixed. Twenty readings about 60 ms
        // apart span about 1.2 s, inside the detector's window.
        for (int i = 0; i < 20; i++) {
            float x = i % 2 == 0 ? 5f : 15f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 9f, 1f}).build());
            Thread.sleep(60); // the detector reads the wall clock: 20 swings within 1.5 s
            idle();
        }
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertTrue(viewer.isFinishing());
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ClockActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Taps the video page: a progress dialog shows while it decrypts, then the video plays. */
    static VideoView play(ViewActivity viewer) throws Exception {
        // The page is captured before the click; the progress dialog must already be showing when
        // the click returns.
        View page = currentPage(viewer);
        page.findViewById(R.id.videoClickable).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        await(() -> !progress.isShowing());
        VideoView video = page.findViewById(R.id.video);
        // After decryption, the VideoView must have been given a path.
        assertFalse(shadowOf(video).getVideoPath() == null);
        return video;
    }
}
