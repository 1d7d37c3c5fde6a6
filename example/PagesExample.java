/*
 * The start of the page framework: an activity that creates Pages on its content view and hands
 * its own lifecycle to it, with two tiny pages; the first starts the second with a request.
 * Run: mvn -q -B test -Dtest=PagesExample. It prints each page call, and the stack after each step.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.autonavi.business.pages.framework.IPageAnimationProvider;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.framework.IPageFramework;
import com.autonavi.business.pages.framework.PageId;
import com.autonavi.business.pages.framework.PageParams;
import com.autonavi.business.pages.framework.PageRequest;
import com.autonavi.business.pages.framework.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs a scripted walk through the page framework under Robolectric. HostActivity builds a Pages
 * object on a FrameLayout, opens FirstPage in onCreate, and forwards its lifecycle callbacks and
 * back presses to it. The test starts SecondPage with a request and has it set a result and
 * finish, then finishes it again. It then restarts SecondPage without animation, presses back and
 * tears the activity down. Each action goes through step, which lets the main looper run for half
 * a second and then prints the framework's page-class stack. Each Page subclass prints the calls
 * it gets, so the output shows the order in which the framework drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesExample {
    /**
     * mPages is created in onCreate, and the test reaches it through framework(), so nothing can
     * use it before the activity has been created.
     */
    public static class HostActivity extends Activity {
        Pages mPages;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            setContentView(content);
            // Pages gets the activity, its inflater, the content frame that holds the pages'
            // views, and the Slide animations; FirstPage is started right after, so a page exists
            // before onStart forwards callStart.
            mPages = new Pages(this, getLayoutInflater(), content, new Slide());
            mPages.setCustom("the app's custom object");
            // Animation mode 0, which the run's steps treat as not animated, with no params and no
            // request.
            mPages.getPageFramework().startPage(FirstPage.class, 0, null, null, null);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Start and resume are forwarded after the activity's own super call, while pause,
            // stop and destroy are forwarded before it, so the pages come up after the activity
            // and go down before it.
            mPages.callStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            mPages.callResume();
        }

        @Override
        protected void onPause() {
            mPages.callPause();
            super.onPause();
        }

        @Override
        protected void onStop() {
            mPages.callStop();
            super.onStop();
        }

        @Override
        public void onBackPressed() {
            // A false answer lets the activity's default handling run, and in the back step that
            // finishes the activity.
            if (!mPages.callBackPressed()) {
                super.onBackPressed();
            }
        }

        @Override
        protected void onDestroy() {
            mPages.callDestroy();
            super.onDestroy();
        }
    }

    /** Slides pages in from the right and out to the right. */
    static class Slide implements IPageAnimationProvider {
        /**
         * Values are fractions of the container's width: 1 is one full width to the right, so
         * enterForAdd moves the new page from off-screen right to 0 and leaveForAdd pushes the old
         * one to -1, off-screen left; removal runs the same paths the other way.
         */
        public Animation enterForAdd(ViewGroup c, View v) { return slide(1, 0); }
        public Animation leaveForAdd(ViewGroup c, View v) { return slide(0, -1); }
        public Animation leaveForRemove(ViewGroup c, View v) { return slide(0, 1); }
        public Animation enterForRemove(ViewGroup c, View v) { return slide(-1, 0); }

        static Animation slide(float from, float to) {
            // Both Y values use type 0 with 0 deltas, so pages move only horizontally.
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, to, 0, 0, 0, 0);
            // 300 ms is shorter than the 500 ms that step idles the looper, so each slide has
            // ended before the stack is printed.
            a.setDuration(300);
            return a;
        }
    }

    /** Prints each call it gets. */
    public static class Page implements IPageController {
        IPageFramework mFramework;

        void say(String call) {
            System.out.println("  " + getClass().getSimpleName() + "." + call);
        }

        public boolean onCreate(Context context, IPageFramework framework, PageParams params, Object custom) {
            say("onCreate " + params + ", " + custom);
            mFramework = framework;
            return true;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            TextView view = new TextView(container.getContext());
            view.setText(getClass().getSimpleName());
            // PageContainer adds the view with its own layout params, as an inflated view has
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            return view;
        }

        public void onStart() { say("onStart"); }
        public void onResume() { say("onResume"); }
        public void onPause() { say("onPause"); }
        public void onStop() { say("onStop"); }
        public void onDestroy() { say("onDestroy"); }

        public boolean onBackPressed() {
            say("onBackPressed");
            // Not consuming the press is what the back step in run relies on for the activity to
            // finish.
            return false;
        }

        public void onResult(int requestCode, int resultCode, PageParams params) {
            // The values run passes are request 7, result code 1 and params holding answer 42.
            say("onResult request " + requestCode + ", code " + resultCode + ", " + params);
        }
    }

    public static class FirstPage extends Page {
    }

    public static class SecondPage extends Page {
    }

    private ActivityController<HostActivity> mController;

    /**
     * Reads through the controller on each call, so it works only after the first step has set
     * mController.
     */
    private IPageFramework framework() {
        return mController.get().mPages.getPageFramework();
    }

    private void step(String what, Runnable action) {
        System.out.println("> " + what);
        action.run();
        // Idling 500 ms of main-looper time runs the work the framework posted, and lets the 300
        // ms animations end, before the stack is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StringBuilder stack = new StringBuilder("stack, bottom to top:");
        for (Class<?> c : framework().getInternalClassStacks()) {
            stack.append(' ').append(c.getSimpleName());
        }
        System.out.println(stack);
    }

    private void startSecond(int animationMode) {
        PageParams params = new PageParams();
        params.put("question", "which number?");
        // The request pairs the current top page, FirstPage, with request code 7; animationMode 1
        // is the animated start and 0 the plain one, as the step labels say.
        framework().startPage(SecondPage.class, animationMode, params, new PageRequest(framework().getInternalTopPage(), 7), null);
    }

    @Test
    public void run() {
        step("the activity is created, started and resumed", () -> mController = Robolectric.buildActivity(HostActivity.class).setup());
        step("the first page starts the second with request 7, animated", () -> startSecond(1));
        // Taken right after the second page starts, while it is the top page; both later
        // finishPage calls use this id, including the one made after the page is gone.
        PageId second = new PageId(framework().getInternalTopPage());
        step("the second page sets its result and finishes itself, animated", () -> {
            PageParams result = new PageParams();
            result.put("answer", 42);
            // Result code 1 and the answer are set before finishPage, so they are in place when
            // the page finishes.
            framework().setPageResult(second, 1, result);
            framework().finishPage(second, null);
        });
        step("mistake: the second page is finished again, but it is gone (ignored)", () -> framework().finishPage(second, null));
        step("the first page starts the second again, not animated", () -> startSecond(0));
        step("back: the second page does not consume it, so the activity handles it and finishes", () -> {
            // Goes through HostActivity.onBackPressed, which asks the pages first.
            mController.get().onBackPressed();
            System.out.println("activity finishing: " + mController.get().isFinishing());
        });
        // Pause, stop and destroy each pass through HostActivity, which forwards them to the pages
        // before its own super call.
        step("the activity is paused, stopped and destroyed", () -> mController.pause().stop().destroy());
    }
}
