/*
 * Tests the page stack on a FrameLayout root. Test pages log each callback into LOG, prefixed with
 * their simple class name, and the tests compare the whole LOG sequence. A page is steered by the
 * keys of the params it is started with. Fade supplies 100 ms alpha animations and logs their
 * start and end. mFw, the framework interface from Pages, starts and finishes pages and sets
 * results, while the callX methods on Pages pass the host lifecycle down.
 */
package com.autonavi.business.pages.framework;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Static and shared by every test, so setUp clears it before each one.
     */
    static final List<String> LOG = new ArrayList<>();

    /** Logs its calls; its params may ask onCreate to fail, for a null view or to consume back. */
    public static class P implements IPageController {
        /**
         * Null when a page is started without params, which is why has() checks for null.
         */
        PageParams mParams;

        void log(String s) {
            LOG.add(getClass().getSimpleName() + s);
        }

        boolean has(String key) {
            return mParams != null && mParams.containsKey(key);
        }

        public boolean onCreate(Context c, IPageFramework f, PageParams params, Object custom) {
            mParams = params;
            log("create" + custom);
            // Returning false for a "create" key makes the stack destroy the page without asking
            // for a view.
            return !has("create");
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            log("view");
            View v = new View(container.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // The -1 values are MATCH_PARENT; a "view" key returns null, and the page is then
            // destroyed.
            return has("view") ? null : v;
        }

        public void onStart() { log("start"); }
        public void onResume() { log("resume"); }
        public void onPause() { log("pause"); }
        public void onStop() { log("stop"); }
        public void onDestroy() { log("destroy"); }

        public boolean onBackPressed() {
            log("back");
            // Only a "back" key consumes the back press.
            return has("back");
        }

        public void onResult(int requestCode, int resultCode, PageParams params) {
            log("result" + requestCode + " " + resultCode + " " + params);
        }
    }

    /**
     * A and B add nothing; they exist only to give distinct names in LOG and in the class stack.
     */
    public static class A extends P {
    }

    public static class B extends P {
    }

    static class Fade implements IPageAnimationProvider, IPageAnimationListener {
        Animation fade() {
            Animation a = new AlphaAnimation(0, 1);
            a.setDuration(100);
            return a;
        }

        public Animation enterForAdd(ViewGroup c, View v) { return fade(); }
        public Animation leaveForAdd(ViewGroup c, View v) { return fade(); }
        public Animation leaveForRemove(ViewGroup c, View v) { return fade(); }
        public Animation enterForRemove(ViewGroup c, View v) { return fade(); }
        public void onStarted() { LOG.add("animStart"); }
        public void onFinished() { LOG.add("animEnd"); }
    }

    private FrameLayout mRoot;
    private Pages mPages;
    private IPageFramework mFw;

    @Before
    public void setUp() {
        LOG.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(activity);
        activity.setContentView(mRoot);
        mPages = new Pages(activity, activity.getLayoutInflater(), mRoot, null);
        mFw = mPages.getPageFramework();
    }

    private static void idle() {
        // One second outlasts the 100 ms fades, so the animation callbacks have fired before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PageParams params(String key) {
        PageParams params = new PageParams();
        params.put(key, 1);
        return params;
    }

    @Test
    public void startsPagesWithAndWithoutAnimationAndReadsStacks() {
        // The host is started and resumed first, so each new page gets start and resume right
        // away.
        mPages.callStart();
        mPages.callResume();
        mFw.startPage(A.class, 1, null, null, null);
        Fade fade = new Fade();
        mPages.setAnimationProvider(fade);
        mFw.startPage(B.class, 1, null, null, new PageAnimationParams(fade));
        idle();
        // The animated start pauses and stops A before B starts; the animation callbacks come
        // after that.
        assertEquals("[Acreatenull, Aview, Astart, Aresume, Bcreatenull, Bview, Apause, Astop, Bstart, Bresume,"
                + " animStart, animEnd]", LOG.toString());
        assertEquals(Arrays.asList(A.class, B.class), mFw.getInternalClassStacks());
        // Once B is on top, the page view underneath is GONE.
        assertEquals(View.GONE, mRoot.getChildAt(0).getVisibility());
    }

    @Test
    public void finishesPageWithResultToItsRequest() {
        mPages.callStart();
        mPages.callResume();
        mFw.startPage(A.class, 0, null, null, null);
        // B is started as a request from A with code 7.
        mFw.startPage(B.class, 0, null, new PageRequest(mFw.getInternalTopPage(), 7), null);
        mPages.setAnimationProvider(new Fade());
        LOG.clear();
        mFw.setPageResult(new PageId(mFw.getInternalTopPage()), 1, params("answer"));
        // Child 1 is B's view; PageId is built from a view here and from a page object elsewhere.
        mFw.finishPage(new PageId(mRoot.getChildAt(1)), null);
        idle();
        // The page below starts before the finished page is destroyed, then receives the result,
        // and only then resumes.
        assertEquals("[Bpause, Bstop, Astart, Bdestroy, Aresult7 1 {answer=1}, Aresume]", LOG.toString());
        assertEquals(singletonList(A.class), mFw.getInternalClassStacks());
        assertEquals(1, mRoot.getChildCount());
        assertEquals(View.VISIBLE, mRoot.getChildAt(0).getVisibility());
    }

    @Test
    public void handsLifecycleToTopPage() {
        // Pages started before the host starts log only create and view.
        mFw.startPage(A.class, 0, null, null, null);
        mFw.startPage(B.class, 0, null, new PageRequest(mFw.getInternalTopPage(), 2), null);
        // Host lifecycle calls reach only the top page B; A logs none of them.
        mPages.callStart();
        mPages.callResume();
        mPages.callPause();
        mPages.callStop();
        mPages.callStart();
        mPages.callResume();
        // B does not consume the back key, and stays
        assertFalse(mPages.callBackPressed());
        mPages.callDestroy();
        assertEquals("[Acreatenull, Aview, Bcreatenull, Bview, Bstart, Bresume, Bpause, Bstop, Bstart, Bresume,"
                + " Bback, Bpause, Bstop, Bdestroy, Adestroy]", LOG.toString());
        // With the stack emptied, back is no longer consumed.
        assertFalse(mPages.callBackPressed());
    }

    @Test
    public void leavesStackOnFailedStartsConsumedBackAndGoneIds() {
        // The custom object is passed to every onCreate, giving "!" in place of "null" in the log.
        mPages.setCustom("!");
        mFw.startPage(A.class, 0, null, null, null);
        mFw.startPage(B.class, 0, params("create"), null, null);
        mFw.startPage(B.class, 0, params("view"), null, null);
        mFw.startPage(B.class, 0, params("back"), null, null);
        // The back-consuming B stays on top and is then finished by its id.
        assertTrue(mPages.callBackPressed());
        PageId b = new PageId(mFw.getInternalTopPage());
        mFw.finishPage(b, null);
        // Finishing an id a second time, or setting a result on it, logs nothing.
        mFw.finishPage(b, null);
        mFw.setPageResult(b, 1, null);
        assertEquals("[Acreate!, Aview, Bcreate!, Bdestroy, Bcreate!, Bview, Bdestroy, Bcreate!, Bview, Bback,"
                + " Bdestroy]", LOG.toString());
        assertEquals(singletonList(A.class), mFw.getInternalClassStacks());
        assertEquals(1, mRoot.getChildCount());
    }
}
