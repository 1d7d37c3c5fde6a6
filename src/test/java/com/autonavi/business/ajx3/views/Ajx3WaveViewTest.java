package com.autonavi.business.ajx3.views;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Ajx3WaveViewTest {
    @Test
    public void smoke() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Ajx3WaveView v = new Ajx3WaveView(() -> a);
        v.setAttribute("switch", "true", false, false, false, false);
        assertTrue(v.isDrawing());
    }
}
