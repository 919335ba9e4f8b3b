/*
 * Tests the spy camera by adding a front camera to Robolectric's camera list and calling the
 * clock's preview SurfaceHolder callbacks by hand. Queued pictures are read as a JSON array of
 * file paths from the "intruder" preferences. The picture is saved on another thread, so
 * awaitQueue polls until the list is no longer empty. These helpers are also used by
 * LockRulesTest.
 */
package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Spy camera: a wrong try takes a front-camera picture and queues it for the safe's spy folder. */
@RunWith(RobolectricTestRunner.class)
public class LockSpyCameraTest {

    /**
     * Searches the view tree depth first and returns the first SurfaceView in child order, or null
     * when there is none.
     */
    static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String queue() {
        // Gives "[]" when nothing was ever queued, so a missing list and an empty one compare
        // alike.
        return RuntimeEnvironment.getApplication().getSharedPreferences("intruder", Context.MODE_PRIVATE).getString("intruders", "[]");
    }

    static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers the front camera as id 0, the id the test later expects to have been opened.
        ShadowCamera.addCameraInfo(0, front);
    }

    /** The device has a front camera and creates the clock's preview surface. */
    static void withFrontCamera(LockClock clock) {
        addFrontCamera();
        createSurface(clock);
    }

    static void createSurface(LockClock clock) {
        // Robolectric does not create the surface on its own, so surfaceCreated is called on every
        // callback the activity registered on the fake holder, as a real surface would do.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(findSurface(clock.activity.getWindow().getDecorView())).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Lets the picture's saving thread finish. */
    static String awaitQueue() throws InterruptedException {
        // Polls at most 100 times, 20 ms apart, and returns whatever the queue holds then, which
        // is "[]" on timeout.
        for (int i = 0; i < 100 && queue().equals("[]"); i++) {
            Thread.sleep(20);
        }
        return queue();
    }

    @Test
    public void aWrongTryQueuesAFrontCameraPicture() throws Exception {
        LockClock.storeCode(6, 0, 0);
        LockClock clock = new LockClock();
        withFrontCamera(clock);

        clock.enter(6, 0, 1);
        JSONArray pictures = new JSONArray(awaitQueue());
        assertEquals(1, pictures.length());
        // The queued entry is the path of a file that exists on disk.
        assertTrue(new File(pictures.getString(0)).isFile());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
