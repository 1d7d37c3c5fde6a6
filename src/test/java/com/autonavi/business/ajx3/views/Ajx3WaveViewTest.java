/*
 * Tests the wave view's switch attribute, its color parsing and its page lifecycle. Animation is
 * driven by calling draw on a 100x100 bitmap canvas frame by frame. The current color is read
 * through reflection from the view's private "paint" field.
 */
package com.autonavi.business.ajx3.views;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.autonavi.minimap.ajx3.Ajx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Ajx3WaveViewTest {
    private Ajx3WaveView mView;
    private final Canvas mCanvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new Ajx3WaveView(() -> activity);
        activity.setContentView(mView);
    }

    private void set(String attribute, Object value) {
        mView.setAttribute(attribute, value, false, false, false, false);
    }

    private int color() throws Exception {
        // Depends on the field name "paint"; if it is renamed, this lookup throws
        // NoSuchFieldException.
        Field paint = Ajx3WaveView.class.getDeclaredField("paint");
        paint.setAccessible(true);
        return ((Paint) paint.get(mView)).getColor();
    }

    private void draw(int frames) {
        for (int i = 0; i < frames; i++) {
            mView.draw(mCanvas);
        }
    }

    @Test
    public void switchOnGrowsTheRingsAndSwitchOffFreezesThem() {
        set("switch", "true");
        assertTrue(mView.isDrawing());
        draw(10);
        // Ten frames after switching on, the radius is 18.
        assertEquals(18, mView.mRadius);
        set("switch", 1);
        assertTrue(mView.isDrawing());
        set("switch", false);
        draw(5);
        assertFalse(mView.isDrawing());
        // Switching off does not reset the radius: over five more frames it reaches 20 and drawing
        // stops.
        assertEquals(20, mView.mRadius);
    }

    @Test
    public void waveColorTakesHexFormsAndConfiguredNamesAndLeavesBadOnesAlone() throws Exception {
        set("waveColor", "#FF8800");
        // A six-digit hex gets full alpha; an eight-digit hex is read as ARGB.
        assertEquals(0xFFFF8800, color());
        set("waveColor", "#80112233");
        assertEquals(0x80112233, color());
        // A name registered in saasColors with a "0x" value resolves to that color.
        Ajx.getInstance().saasColors.put("brand", "0x40139AFF");
        set("waveColor", "brand");
        assertEquals(0x40139AFF, color());
        set("waveColor", "unknown");
        // An unknown name leaves the previous color in place.
        assertEquals(0x40139AFF, color());
    }

    @Test
    public void pageStopAndResumeRestartOnlyARunningWave() {
        set("switch", "true");
        mView.onPageStop(false);
        assertFalse(mView.isDrawing());
        mView.onPageResume(false);
        assertTrue(mView.isDrawing());
        set("switch", "false");
        // After switch-off, a stop and resume pair does not restart drawing.
        mView.onPageStop(false);
        mView.onPageResume(false);
        assertFalse(mView.isDrawing());
    }
}
