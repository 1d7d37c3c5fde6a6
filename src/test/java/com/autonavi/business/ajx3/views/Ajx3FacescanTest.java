/*
 * Robolectric tests for the face-scan view. Each test builds an activity with camera "1", collects
 * every event's data map from the Ajx event listener, and sets the view as the content. Attributes
 * go through setAttribute, and the main looper is then advanced 1.5 s so that scheduled sampling
 * runs. Assertions read the action of an event or the JSON carried in its "data" entry.
 */
package com.autonavi.business.ajx3.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.autonavi.minimap.ajx3.Ajx;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Ajx3FacescanTest {
    private final List<Map<String, String>> events = new ArrayList<>();
    private Activity a;
    private Ajx3Facescan v;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers one camera, id "1", so the view has a camera to open; the camera test adds a
        // second one, id "0".
        shadowOf(a.getSystemService(CameraManager.class)).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Events pile up in call order for the whole test, so index 0 is the first event and
        // last() reads the newest.
        Ajx.getInstance().eventListener = (m, e, d) -> events.add((Map<String, String>) d);
        v = new Ajx3Facescan(() -> a);
        a.setContentView(v);
    }

    private void set(String k, String value) {
        v.setAttribute(k, value, false, false, false, false);
        idle();
    }

    private void idle() {
        // A 1500 ms window is long enough for a capture at samplingFrequency "1" to be posted and
        // logged, as the tests assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /**
     * Fails with an index error if no event has arrived yet.
     */
    private JSONObject last() throws Exception {
        return new JSONObject(events.get(events.size() - 1).get("data"));
    }

    @Test
    public void scanSamplesThenFinishDeletes() throws Exception {
        set("clippingRect", "10px 20px 100px 120px");
        set("samplingFrequency", "1");
        set("autoScan", "true");
        assertEquals("didCaptureImg", events.get(0).get("action"));
        File f = new File(last().getString("path"));
        // The decoded height equals 120, the fourth clippingRect value.
        assertEquals(120, BitmapFactory.decodeFile(f.getPath()).getHeight());
        v.mProperty.takeSample();
        assertEquals("single", last().getString("captureType"));
        set("autoScan", "false");
        // Turning autoScan off removes the captured file and ends with a didFinishCaptureImg
        // event.
        assertFalse(f.exists());
        assertEquals("didFinishCaptureImg", events.get(events.size() - 1).get("action"));
    }

    @Test
    public void clippingAndCompressClamp() throws Exception {
        Ajx3FacescanProperty p = (Ajx3FacescanProperty) v.getProperty();
        set("compressRate", "5");
        // compressRate is clamped to 20..100: 5 becomes 20, and 150 becomes 100.
        assertEquals(20, p.compressRate);
        set("compressRate", "150");
        assertEquals(100, p.compressRate);
        v.mProperty.takeSample();
        // With no clippingRect set, the sample keeps the view's full width.
        assertEquals(v.getWidth(), BitmapFactory.decodeFile(last().getString("path")).getWidth());
        set("clippingRect", "0px 0px 9999px 10px");
        v.mProperty.takeSample();
        // A rect wider than the view yields a CLIPEXCEPTION event whose data has no path.
        assertEquals(Ajx3FacescanProperty.CLIPEXCEPTION, events.get(events.size() - 1).get("action"));
        assertFalse(last().has("path"));
    }

    @Test
    public void newViewOpensFrontCameraAfterAnotherChoseBack() {
        ShadowCameraManager cameras = shadowOf(a.getSystemService(CameraManager.class));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        set("cameraType", "back");
        // opening the back camera again would now throw
        cameras.removeCamera("0");
        // The first view never scanned, so the first event must come from this new view opening
        // camera "1".
        v = new Ajx3Facescan(() -> a);
        a.setContentView(v);
        set("samplingFrequency", "1");
        set("autoScan", "true");
        assertEquals("didCaptureImg", events.get(0).get("action"));
    }

    @Test
    public void pageStopPausesAndResumeRestarts() {
        set("samplingFrequency", "1");
        set("autoScan", "true");
        // While stopped, neither idle time nor a manual takeSample adds an event.
        v.onPageStop(false);
        int n = events.size();
        idle();
        v.mProperty.takeSample();
        assertEquals(n, events.size());
        v.onPageResume(false);
        idle();
        // Resuming restarts sampling: exactly one capture arrives within the idle window.
        assertEquals(n + 1, events.size());
    }

    @Test
    public void deleteFileClearsScanAndLeftovers() throws Exception {
        File cache = a.getExternalCacheDir();
        File scan = new File(cache, "scan/sub"), del = new File(cache, "del_scan");
        assertTrue(scan.mkdirs() && new File(scan, "a.jpg").createNewFile() && del.mkdirs());
        Ajx3FacescanProperty p = (Ajx3FacescanProperty) v.getProperty();
        // Removes the scan tree with its nested file, plus the separate del_scan directory.
        p.deleteFile();
        assertFalse(scan.getParentFile().exists() || del.exists());
        assertTrue(del.mkdirs());
        // The second call covers the case where only del_scan remains.
        p.deleteFile();
        assertFalse(del.exists());
    }
}
