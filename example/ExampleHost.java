/*
 * The example host: the part of the AJX engine and the device that starts the project's modules
 * and views, run under Robolectric on an Activity. It reads the script named by -Dscript and runs
 * it a line at a time:
 *   new NAME MODULE_OR_VIEW     a module by its @AjxModule name, or a view class of
 *                               com.autonavi.business.ajx3.views, created with the host's context
 *   call NAME METHOD [ARGS]     a module method by its @AjxMethod name, else a public method
 *                               of the object or of a view's property;
 *                               ARGS is a JSON array; a string parameter takes an object's JSON
 *                               text; fn stands for a JS function that prints what it receives
 *   set NAME ATTRIBUTE VALUE    a view attribute by its JS name
 *   color NAME 0xAARRGGBB       a color that the host configures
 *   wait MS                     lets the main looper and the device run for MS milliseconds
 * It prints every sync result, callback and event that the code sends to JS. When the script ends
 * the host stops, and the microphone with it: a recording still running ends with an error.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final String[] MODULES = {
            "com.amap.bundle.audio.ajxmodule.AjxModuleAudio", "com.amap.bundle.im.ajxmodule.AjxModuleIm"};

    private final Map<String, Object> mObjects = new HashMap<>();
    private final PrintStream mOut = System.out;
    private Activity mActivity;
    private FrameLayout mRoot;
    private IAjxContext mContext;
    private final Canvas mFrame = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                mOut.println("> " + line);
                runLine(line);
            }
        }
        stop();
    }

    /** Switches the microphone off before Robolectric resets it to a source that answers at once. */
    private void stop() throws Exception {
        mOut.println("> the host stops");
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                return android.media.AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        runLine("wait 200");
    }

    /** Starts the activity that the views are shown on and the devices that the code uses. */
    public void start() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(mActivity);
        mActivity.setContentView(mRoot);
        mContext = () -> mActivity;
        shadowOf(mActivity.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The device's cameras: back "0" and front "1".
        for (String id : new String[] {"0", "1"}) {
            shadowOf(mActivity.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera(id,
                    org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        // The microphone hears a 440 Hz tone and delivers it at the pace a real one records.
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record ->
                new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
                    private long mSample;

                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                        for (int i = offset; i + 1 < offset + size; i += 2) {
                            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSample++ / record.getSampleRate()));
                            data[i] = (byte) s;
                            data[i + 1] = (byte) (s >> 8);
                        }
                        java.util.concurrent.locks.LockSupport.parkNanos(
                                size * 1_000_000_000L / (2L * record.getChannelCount() * record.getSampleRate()));
                        return size;
                    }
                });
        // The speaker takes its data as fast as a real one plays it.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) ->
                java.util.concurrent.locks.LockSupport.parkNanos(
                        data.length * 1_000_000_000L / (2L * format.getChannelCount() * format.getSampleRate())));
        // The text-to-speech engine answers each new instance's init on the main thread.
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            private android.speech.tts.TextToSpeech mAnswered;

            @Override
            public void run() {
                android.speech.tts.TextToSpeech tts =
                        org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
                if (tts != null && tts != mAnswered) {
                    mAnswered = tts;
                    shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
                }
                main.postDelayed(this, 10);
            }
        });
        Ajx.getInstance().eventListener = (module, event, data) ->
                mOut.println("event " + module + " " + event + " " + data);
    }

    public void runLine(String line) throws Exception {
        String[] words = line.split("\\s+", 4);
        switch (words[0]) {
            case "new":
                mObjects.put(words[1], create(words[2]));
                break;
            case "call":
                call(words[1], words[2], words.length > 3 ? words[3] : "[]");
                break;
            case "set":
                ((ViewExtension) mObjects.get(words[1])).setAttribute(words[2], words.length > 3 ? words[3] : "",
                        false, false, false, false);
                break;
            case "color":
                Ajx.getInstance().saasColors.put(words[1], words[2]);
                break;
            case "wait":
                for (long left = Long.parseLong(words[1]); left > 0; left -= 10) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    mRoot.draw(mFrame); // the host renders a frame
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    private Object create(String name) throws Exception {
        if (Character.isUpperCase(name.charAt(0))) {
            Object view = Class.forName("com.autonavi.business.ajx3.views." + name)
                    .getConstructor(IAjxContext.class).newInstance(mContext);
            mRoot.addView((android.view.View) view);
            return view;
        }
        for (String module : MODULES) {
            Class<?> c = Class.forName(module);
            if (c.getAnnotation(com.autonavi.minimap.ajx3.modules.AjxModule.class).value().equals(name)) {
                return c.getConstructor(IAjxContext.class).newInstance(mContext);
            }
        }
        throw new IllegalArgumentException("no module " + name);
    }

    private void call(String name, String methodName, String json) throws Exception {
        Object target = mObjects.get(name);
        Method method = find(target.getClass(), methodName);
        if (method == null && target instanceof ViewExtension) { // a method of the view's property
            target = ((ViewExtension) target).getProperty();
            method = find(target.getClass(), methodName);
        }
        JSONArray args = new JSONArray(json.replaceAll("(?<=[\\[,\\s])fn(?=[\\],\\s])", "\"fn\""));
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.opt(i);
            if (types[i] == JsFunctionCallback.class) {
                String label = name + "." + methodName;
                values[i] = (JsFunctionCallback) received -> {
                    mOut.println("callback " + label + " " + Arrays.deepToString(received));
                    return null;
                };
            } else if (types[i] == String.class) {
                values[i] = arg == null || arg == org.json.JSONObject.NULL ? null : arg.toString();
            } else if (types[i] == int.class || types[i] == long.class || types[i] == short.class) {
                values[i] = convert(types[i], Long.parseLong(String.valueOf(arg)));
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.parseBoolean(String.valueOf(arg));
            } else {
                values[i] = types[i] == double.class || types[i] == float.class
                        ? convert(types[i], Double.parseDouble(String.valueOf(arg))) : arg;
            }
        }
        Object result = method.invoke(target, values);
        if (method.getReturnType() != void.class) {
            mOut.println(name + "." + methodName + " = " + result);
        }
    }

    private static Object convert(Class<?> type, Number n) {
        return type == int.class ? (Object) n.intValue() : type == long.class ? (Object) n.longValue()
                : type == short.class ? (Object) n.shortValue() : type == float.class ? (Object) n.floatValue()
                : (Object) n.doubleValue();
    }

    private static Method find(Class<?> c, String name) {
        List<Method> methods = Arrays.asList(c.getMethods());
        for (Method m : methods) {
            AjxMethod ajx = m.getAnnotation(AjxMethod.class);
            if (ajx != null && ajx.value().equals(name)) {
                return m;
            }
        }
        for (Method m : methods) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }
}
