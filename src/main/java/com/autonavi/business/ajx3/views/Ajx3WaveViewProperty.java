/*
 * Handles two attributes of Ajx3WaveView and passes every other attribute to the base property.
 * "waveColor" accepts a #RRGGBB or #AARRGGBB literal, or else a name resolved through the SaaS
 * colour configuration to a "0x"-prefixed hex string. "switch" starts or stops the ripple
 * animation.
 */
package com.autonavi.business.ajx3.views;

import android.graphics.Color;
import android.text.TextUtils;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

import java.math.BigInteger;
import java.util.regex.Pattern;

public class Ajx3WaveViewProperty extends BaseProperty<Ajx3WaveView> {
    private static final String PROPERTY_COLOR = "waveColor";
    private static final String PROPERTY_SWITCH = "switch";

    /**
     * Accepts exactly 6 or 8 hex digits after '#'; Color.parseColor reads 8 digits as AARRGGBB.
     */
    private static Pattern sColorPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$");

    public Ajx3WaveViewProperty(Ajx3WaveView view, IAjxContext ajxContext){
        super(view, ajxContext);
    }

    @Override
    protected void updateAttribute(String attribute, Object value) {
        switch (attribute){
            case PROPERTY_COLOR:
                updateWaveColor(value);
                break;
            case PROPERTY_SWITCH:
                updateDrawingStatus(value);
                break;
            default:
                super.updateAttribute(attribute, value);
                break;
        }
    }

    /**
     * 设置水波纹的颜色
     */
    private void updateWaveColor(Object value){
        // Values that are not strings are ignored, leaving the current colour.
        if (value instanceof String) {
            String colorString = (String) value;
            if (sColorPattern.matcher(colorString).matches()) {
                int color = Color.parseColor(colorString);
                mView.setWaveColor(color);
            }else{
                String color = Ajx.getInstance().getSaasColorConfig(colorString);
                // The first two characters are dropped, so the "0x" must lead the string;
                // BigInteger.intValue keeps the low 32 bits, e.g. "0xFF139AFF" becomes the ARGB
                // int 0xFF139AFF.
                if(!TextUtils.isEmpty(color) && color.indexOf("0x") >= 0){
                    BigInteger bigInteger = new BigInteger(color.substring(2, color.length()), 16);
                    int c =  bigInteger.intValue();
                    mView.setWaveColor(c);
                }
            }
        }
    }

    /**
     * 开始或结束waveView的播放
     */
    private void updateDrawingStatus(Object value){
        // Defaults to the current state, so a null or other value type re-applies it.
        boolean isDrawing = mView.isDrawing();
        if(value instanceof Boolean){
            isDrawing = (Boolean)value;
        }else if(value instanceof String){
            // Only "true" in any letter case gives true; any other text such as "1" stops the
            // animation.
            isDrawing = Boolean.valueOf((String)value);
        }
        if(isDrawing){
            mView.start();
        }else{
            mView.stop();
        }
    }
}
