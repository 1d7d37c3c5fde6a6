/* Stand-in for the AJX engine (a host, not rebuilt): an error handed back to JS. */
package com.autonavi.minimap.ajx3.exception;

public class JsException extends Exception {
    public final int code;

    public JsException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "JsException{" + code + ", " + getMessage() + "}";
    }
}
