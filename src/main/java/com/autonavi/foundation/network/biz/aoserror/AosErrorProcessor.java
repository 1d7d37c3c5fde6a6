/*
 * Dispatches numeric error codes, received as strings, to handlers registered per code through one
 * process-wide instance. Registering and unregistering lock the instance; process parses the code,
 * reads the handler under the same lock, then calls it.
 */
package com.autonavi.foundation.network.biz.aoserror;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.Log;

public class AosErrorProcessor {
	private static final String TAG = "network." + AosErrorProcessor.class.getSimpleName();
	
	private volatile static AosErrorProcessor sInstance;
	
	private Map<Integer, IAosErrorHandler> mHandlerMap;
	
	public static AosErrorProcessor getInstance() {
		// Double-checked locking; volatile on sInstance lets other threads see the fully built
		// instance.
		if (sInstance == null) {
			synchronized (AosErrorProcessor.class) {
				if (sInstance == null) {
					sInstance = new AosErrorProcessor();
				}
			}
		}
		return sInstance;
	}
	
	public void process(String code) {
		if (!TextUtils.isEmpty(code)) {
			Integer codeInt = null;
			try {
				// Surrounding spaces are trimmed, so " 1001 " maps to 1001; non-numeric text is
				// only logged.
				codeInt = Integer.parseInt(code.trim());
			} catch (Exception e) {
				Log.log("parse error code fail, code:" + code);
			}
			
			if (codeInt != null) {
				Log.log("process error, code:" + codeInt);
				
				if (mHandlerMap != null) {
					IAosErrorHandler handler = null;
					synchronized (this) {
						handler = mHandlerMap.get(codeInt);
					}
					// The handler runs outside the lock, so it can register or unregister handlers
					// without blocking.
					if (handler != null) {
						handler.handle();
					}
				}
			}
		}
	}
	
	public synchronized void registerHandler(int code, IAosErrorHandler handler) {
		Log.log("register handler, code:" + code);
		
		if (mHandlerMap == null) {
			mHandlerMap = new HashMap<Integer, IAosErrorHandler>();
		}
		// Registering a code again replaces its earlier handler.
		mHandlerMap.put(code, handler);
	}
	
	public synchronized void unregisterHandler(int code) {
		Log.log("unregister handler, code:" + code);
		
		if (mHandlerMap != null) {
			mHandlerMap.remove(code);
		}
	}
	
	public interface IAosErrorHandler {
		void handle();
	}
}
