/*
 * Binds attributes sent from the JS layer to a native face-scan camera helper for the Ajx3Facescan
 * view. Each recognised attribute is stored in a field, and most then call initView, which pauses
 * any existing helper and builds a new one from all current fields, so every change takes effect
 * through a full rebuild. The first build waits for the view's first global layout. Setting
 * autoScan to "false" also clears the scan cache folder and sends a didFinishCaptureImg event
 * through EventDispatcher. The constructor casts the native context to Activity and reads its
 * external cache directory, so the context must be an Activity.
 */
package com.autonavi.business.ajx3.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventDispatcher;

public class Ajx3FacescanProperty extends BaseProperty<Ajx3Facescan> implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String ID = "id";//JS传递的ID
    private static final String CAMERA_TYPE = "cameraType";//前置或后置摄像头
    public static final String COMPRESS_RATE = "compressRate";//压缩比例 20 - 100
    private static final String AUTO_SCAN = "autoScan";//自动扫描
    private static final String SAMPLING_FREQUENCY = "samplingFrequency";//采样频率
    public static final String SAMPLING = "sampling";//单次触发采样
    private static final String CLIPPING_RECT = "clippingRect";//裁剪区位置
    public static final String CLIPEXCEPTION = "clipException";//裁剪异常
    public static final String AUTHORIZING = "authorizing";//用户授权

    private String id = "";
    public String autoScan = "false";//自动采样 false 单次触发采样  true 频率采样
    public int samplingFrequency = 3;//采样频率
    public int compressRate = 90;//压缩比例 20 - 100
    public String cameraType = "front";//"front" 前置摄像头  "back" 后置摄像头
    /**
     * A cameraType other than front or back keeps the previous id.
     */
    private String cameraID = "1";//front的ID值为1  back的ID值为0

    public String clippingRect = "";//裁剪区位置
    /**
     * Pixel values parsed from clippingRect in the order left, top, width, height; all four are 0
     * when clippingRect is empty, and initView copies them onto each new helper.
     */
    public int clipping_left = 0;
    public int clipping_top = 0;
    public int clipping_width = 0;
    public int clipping_height = 0;

    private Context mContext;
    private Ajx3FacescanHelper camera2Helper;//原生摄像头实现类

    public String captureType = "repeat";
    /**
     * Capture folder under the external cache directory, set once in the constructor; deleteFile()
     * renames it to delScanPath before deleting it.
     */
    private String scanPath = "";
    private String delScanPath = "";

    public Ajx3FacescanProperty(@NonNull Ajx3Facescan view, @NonNull IAjxContext ajxContext) {
        super(view, ajxContext);
        this.mContext = ajxContext.getNativeContext();
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The camera is first started from onGlobalLayout, once the view has been laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scanPath = mContext.getExternalCacheDir().getPath() + "/scan";
        delScanPath = mContext.getExternalCacheDir().getPath() + "/del_scan";
    }

    @Override
    protected void updateAttribute(String attribute, Object value) {
        // Values are cast to String for every handled attribute, so they must arrive as strings.
        switch (attribute) {
            case ID:
                id = (String) value;
                break;
            case AUTO_SCAN:
                autoScan = (String) value;
                // Only the "false" value clears the cache and notifies the native side, with empty
                // orderId and captureType; initView then runs for any value.
                if (autoScan.equals("false")) {
                    deleteFile();
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("action", "didFinishCaptureImg");
                    dataMap.put("orderId", "");

                    JSONObject json = new JSONObject();
                    try {
                        json.put("nodeID", getNodeId());
                        json.put(Ajx3FacescanProperty.CAMERA_TYPE, cameraType);
                        json.put(Ajx3FacescanProperty.SAMPLING_FREQUENCY, samplingFrequency);
                        json.put(Ajx3FacescanProperty.AUTO_SCAN, autoScan);
                        json.put("captureType", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // String.valueOf gives the JSON text, or "null" for a null object.
                    dataMap.put("data", String.valueOf(json));
                    EventDispatcher.send("native", "facescan", dataMap);
                }
                initView();
                break;
            case SAMPLING_FREQUENCY:
                // A null or empty value leaves samplingFrequency unchanged and skips the rebuild;
                // non-numeric text makes parseInt throw NumberFormatException.
                if (value != null && !TextUtils.isEmpty((String) value)) {
                    samplingFrequency = Integer.parseInt((String) value);
                    initView();
                }
                break;
            case CAMERA_TYPE:
                cameraType = (String) value;
                if (cameraType.equals("front")) {
                    cameraID = "1";
                } else if (cameraType.equals("back")) {
                    cameraID = "0";
                }
                initView();
                break;
            case COMPRESS_RATE:
                // Clamps to 20–100, e.g. "10" becomes 20, "150" becomes 100 and "75" stays 75.
                compressRate = Integer.parseInt((String) value);
                if (compressRate < 20) {
                    compressRate = 20;
                } else if (compressRate > 100) {
                    compressRate = 100;
                }
                initView();
                break;
            case CLIPPING_RECT:
                clippingRect = (String) value;
                if (clippingRect.equals("")) {
                    clipping_left = 0;
                    clipping_top = 0;
                    clipping_width = 0;
                    clipping_height = 0;
                } else {
                    // Expects four whitespace-separated tokens such as "10px 20px 300px 400px";
                    // each keeps the text before "px", is parsed as a double and converted with
                    // standardUnitToPixel. A token without "px" makes substring(0, -1) throw, and
                    // fewer than four tokens throws ArrayIndexOutOfBoundsException.
                    String[] array = clippingRect.split("\\s+");
                    clipping_left = DimensionUtils.standardUnitToPixel(
                            (float) Double.parseDouble(array[0].substring(0, array[0].indexOf("px"))));
                    clipping_top = DimensionUtils.standardUnitToPixel(
                            (float) Double.parseDouble(array[1].substring(0, array[1].indexOf("px"))));
                    clipping_width = DimensionUtils.standardUnitToPixel(
                            (float) Double.parseDouble(array[2].substring(0, array[2].indexOf("px"))));
                    clipping_height = DimensionUtils.standardUnitToPixel(
                            (float) Double.parseDouble(array[3].substring(0, array[3].indexOf("px"))));
                }
                initView();
                break;
            case AUTHORIZING:
            // Both are accepted and ignored here, so they never reach the base class.
            case SAMPLING:
                break;
            default:
                super.updateAttribute(attribute, value);
                break;
        }
    }

    /**
     * View树布局完成后移除监听并初始化摄像头
     */
    @Override
    public void onGlobalLayout() {
        // Removed on the first call so later layout passes do not rebuild the camera again.
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        initView();
    }


    /**
     * Pausing the old helper first stops its camera before a new helper is created for the same
     * view.
     */
    public void initView() {
        if (camera2Helper != null) {
            camera2Helper.pause();
        }
        camera2Helper = new Ajx3FacescanHelper.Builder().context(mContext).ajxContext(mAjxContext).nodeID(getNodeId()).previewOn(mView)
                .specificCameraId(cameraID).autoScan(autoScan).cameraType(cameraType).samplingFrequency(samplingFrequency).build();
        // Clipping and compression are not passed through the builder chain, so they are assigned
        // as fields after build and before start.
        camera2Helper.clipping_left = clipping_left;
        camera2Helper.clipping_top = clipping_top;
        camera2Helper.clipping_width = clipping_width;
        camera2Helper.clipping_height = clipping_height;
        camera2Helper.compressRate = compressRate;

        camera2Helper.start();
    }

    /**
     * Does nothing before the first initView.
     */
    public void pause() {
        if (camera2Helper != null) {
            camera2Helper.pause();
        }
    }

    public void takeSample() {
        if (camera2Helper != null) {
            // Asks the current helper for a single focus-locked capture; nothing happens if no
            // helper exists yet.
            camera2Helper.lockFocus("single");
        }
    }

    /**
     * 删除方法
     */
    public void deleteFile() {
        // Leftover del_scan content is removed first so the rename target is free; the rename
        // moves scan aside at once, and del_scan is deleted only if the rename succeeded, so
        // nothing more happens when scan does not exist.
        deleteFolder(delScanPath);
        if (renameToNewFile(scanPath, delScanPath)) {
            deleteFolder(delScanPath);
        }
    }

    /**
     * 将scan文件夹重命名为del_scan
     */
    private boolean renameToNewFile(String oldfilePath, String newfilePath) {
        File oldFile = new File(oldfilePath);
        File newFile = new File(newfilePath);
        // File.renameTo returns false on failure, e.g. when the source path does not exist.
        return oldFile.renameTo(newFile);
    }


    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */

    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths return false without deleting anything.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param dir 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */

    public boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        // A trailing separator is appended first, so "a/b" and "a/b/" are handled the same.
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }

        boolean flag = true;

        //删除文件夹下的所有文件(包括子目录)

        File[] files = dirFile.listFiles();
        // Recurses into subdirectories and stops at the first entry that fails, leaving the
        // remaining entries in place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
            //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }

        // The directory itself is deleted only when every child was removed, because a non-empty
        // directory cannot be deleted.
        if (!flag)
            return false;

        //删除当前目录

        return dirFile.delete();
    }

    /**
     * Dispatches to file or directory deletion; a missing path returns false.
     */
    public boolean deleteFolder(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            if (file.isFile()) {
                // 为文件时调用删除文件方法
                return deleteFile(filePath);
            } else {
                // 为目录时调用删除目录方法
                return deleteDirectory(filePath);
            }
        }
    }


}
