/*
 * Drives one camera2 device for an Ajx3Facescan view. start opens the camera, and the preview
 * begins once both the camera and the view's surface texture exist, whichever comes last. Samples
 * are taken on request through lockFocus, or by a self-repeating runnable when autoScan is "true".
 * Each sample turns the view's current frame into a JPEG file and sends its path, with the scan
 * settings, as a "facescan" event. pause stops sampling and closes the session and the camera; the
 * fields it clears let late camera callbacks see that the camera is gone. Builder fills the
 * private fields before start.
 */
package com.autonavi.business.ajx3.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.autonavi.minimap.ajx3.context.IAjxContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventDispatcher;

/**
 * Opens a camera2 device with its preview on the view and takes samples: a frame of the preview,
 * clipped, compressed to JPEG, saved under the external cache dir's scan folder and sent to JS.
 * Camera callbacks and sampling run on the main looper.
 */
public class Ajx3FacescanHelper implements TextureView.SurfaceTextureListener {
    private static final String TAG = "Ajx3FacescanHelper";

    /**
     * Clip rectangle in frame pixels; it applies only when both width and height are above zero,
     * so the zero defaults keep the whole frame.
     */
    public int clipping_left = 0;
    public int clipping_top = 0;
    public int clipping_width = 0;
    public int clipping_height = 0;
    /**
     * JPEG quality handed to Bitmap.compress, on its 0 to 100 scale.
     */
    public int compressRate = 90;

    private Context mContext;
    private long mNodeID;
    private Ajx3Facescan mView;
    private String mCameraId;
    private String mAutoScan;
    private String mCameraType;
    /**
     * Seconds between automatic samples: 3 gives a first sample 3000 ms after the camera opens and
     * then one every 3000 ms.
     */
    private int mSamplingFrequency;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    /**
     * Set by pause and read when the camera finishes opening.
     */
    private boolean mPaused = false;

    private final Runnable mSampler = new Runnable() {
        @Override
        public void run() {
            takeSample("repeat");
            // Reposts itself after each sample, so only the removeCallbacks in pause ends the
            // loop; a frequency of 0 reposts with no delay.
            mHandler.postDelayed(this, mSamplingFrequency * 1000L);
        }
    };

    /**
     * Opens the camera; with autoScan "true", sampling starts once it is open.
     */
    public void start() {
        // Registered before the camera opens, so a surface texture that becomes available later
        // can still start the preview.
        mView.setSurfaceTextureListener(this);
        try {
            ((CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE)).openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // pause() may have come while the camera was opening.
                    if (mPaused) {
                        camera.close();
                        return;
                    }
                    mCamera = camera;
                    // If the texture is not ready yet, onSurfaceTextureAvailable starts the
                    // preview later.
                    if (mView.isAvailable()) {
                        startPreview();
                    }
                    if ("true".equals(mAutoScan)) {
                        mHandler.postDelayed(mSampler, mSamplingFrequency * 1000L);
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    camera.close();
                    // Clearing it makes lockFocus do nothing and keeps onSurfaceTextureAvailable
                    // from starting a preview.
                    mCamera = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    onDisconnected(camera);
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            // A camera that cannot be opened is only logged, and the helper stays without a
            // camera.
            Log.e(TAG, "openCamera " + mCameraId, e);
        }
    }

    /**
     * Closes the camera and stops sampling.
     */
    public void pause() {
        mPaused = true;
        mHandler.removeCallbacks(mSampler);
        // The session is closed before its camera.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    /**
     * Takes one sample of the open camera's preview.
     */
    public void lockFocus(String captureType) {
        if (mCamera != null) {
            // Manual samples carry the caller's captureType, while the sampler's samples carry
            // "repeat".
            takeSample(captureType);
        }
    }

    private void startPreview() {
        try {
            Surface surface = new Surface(mView.getSurfaceTexture());
            final CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The view's texture is the preview's only target, and the session is created with
            // that one surface.
            request.addTarget(surface);
            mCamera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // pause may have closed the camera while the session was configuring, so the
                    // late session is closed rather than kept.
                    if (mCamera == null) {
                        session.close();
                        return;
                    }
                    mSession = session;
                    try {
                        // The repeating request keeps frames flowing into the texture until the
                        // session is closed; no capture callback is needed.
                        session.setRepeatingRequest(request.build(), null, mHandler);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "preview", e);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Log.e(TAG, "preview session failed");
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "preview", e);
        }
    }

    /**
     * The frame is the preview's bitmap; a view without one (no image data) is drawn instead.
     */
    private void takeSample(String captureType) {
        Bitmap frame = mView.getBitmap();
        if (frame == null) {
            // Same size as the view; drawing the view into it captures its current content.
            frame = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
            mView.draw(new Canvas(frame));
        }
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("action", "didCaptureImg");
        dataMap.put("orderId", "");
        JSONObject json = new JSONObject();
        try {
            json.put("nodeID", mNodeID);
            json.put("cameraType", mCameraType);
            json.put("samplingFrequency", mSamplingFrequency);
            json.put("autoScan", mAutoScan);
            json.put("captureType", captureType);
            if (clipping_width > 0 && clipping_height > 0) {
                // Example: on a 400x400 frame, left 300 with width 200 ends at 500, past 400, so
                // createBitmap throws.
                frame = Bitmap.createBitmap(frame, clipping_left, clipping_top, clipping_width, clipping_height);
            }
            File dir = new File(mContext.getExternalCacheDir(), "scan");
            dir.mkdirs();
            // createTempFile adds a unique part after "scan_", so a new sample never overwrites an
            // earlier file.
            File file = File.createTempFile("scan_", ".jpg", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, compressRate, out);
            }
            json.put("path", file.getPath());
        } catch (IllegalArgumentException e) {
            // Only the clip throws this: a rect outside the frame; nothing is saved.
            dataMap.put("action", Ajx3FacescanProperty.CLIPEXCEPTION);
        } catch (JSONException | IOException e) {
            Log.e(TAG, "sample", e);
            // On a JSON or file error no event is sent.
            return;
        }
        // After a failed clip the event still goes out, with the settings but no path.
        dataMap.put("data", String.valueOf(json));
        EventDispatcher.send("native", "facescan", dataMap);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the texture itself after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public static class Builder {
        /**
         * Each setter writes straight into this one helper and build returns that same object, so
         * setters called after build still change the built helper.
         */
        private final Ajx3FacescanHelper mHelper = new Ajx3FacescanHelper();

        public Builder context(Context context) {
            mHelper.mContext = context;
            return this;
        }

        /** The helper needs only the native context. */
        public Builder ajxContext(IAjxContext ajxContext) {
            return this;
        }

        public Builder nodeID(long nodeID) {
            mHelper.mNodeID = nodeID;
            return this;
        }

        public Builder previewOn(Ajx3Facescan view) {
            mHelper.mView = view;
            return this;
        }

        public Builder specificCameraId(String cameraId) {
            mHelper.mCameraId = cameraId;
            return this;
        }

        public Builder autoScan(String autoScan) {
            mHelper.mAutoScan = autoScan;
            return this;
        }

        public Builder cameraType(String cameraType) {
            mHelper.mCameraType = cameraType;
            return this;
        }

        public Builder samplingFrequency(int samplingFrequency) {
            mHelper.mSamplingFrequency = samplingFrequency;
            return this;
        }

        public Ajx3FacescanHelper build() {
            return mHelper;
        }
    }
}
