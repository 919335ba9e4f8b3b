package com.renneza.timelock.pro.android.data.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the part of Android for BackgroundService: every start the app asks for is handed to the
 * running instance, or to a new one once it has stopped itself.
 */
abstract class ServiceTestBase {
    TimeLockApplication app;
    ServiceController<BackgroundService> controller;
    int startId;

    @Before
    public void setUpApp() {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopService() throws Exception {
        if (controller != null) {
            awaitQueue();
            controller.destroy();
        }
    }

    BackgroundService service() {
        return controller == null ? null : controller.get();
    }

    /** Delivers the service starts asked for so far; returns false when there were none. */
    boolean deliverStarts() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertTrue(intent.getComponent().getClassName().equals(BackgroundService.class.getName()));
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                if (controller != null) controller.destroy();
                controller = Robolectric.buildService(BackgroundService.class, intent).create();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            any = true;
        }
        return any;
    }

    /** Waits until the worker has emptied the queue. */
    void awaitQueue() throws Exception {
        for (int i = 0; i < 1500 && service() != null && service().nextAction() != null; i++) {
            Thread.sleep(10);
        }
        assertTrue("queue not done", service() == null || service().nextAction() == null);
    }

    /**
     * Runs the service and the screens' 300 ms polls until a while passes in which nothing asks for
     * the service (the screens' background tasks may still ask late).
     */
    void runService() throws Exception {
        for (int quiet = 0; quiet < 10; ) {
            if (deliverStarts()) {
                quiet = 0;
                awaitQueue();
            } else {
                quiet++;
                Thread.sleep(30);
            }
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }


    static void writeEncrypted(File file, byte[] data, String key) throws Exception {
        file.getParentFile().mkdirs();
        OutputStream out = CryptoUtil.encryptStream(new FileOutputStream(file), key);
        out.write(data);
        out.close();
    }

    static byte[] readDecrypted(String path, String key) throws Exception {
        return read(CryptoUtil.decryptStream(new FileInputStream(path), key));
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
