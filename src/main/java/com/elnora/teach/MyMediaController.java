/*
 * A playback control bar that tells an optional listener whenever its controls are shown or
 * hidden, so other code can react to them. Each show or hide first runs the standard
 * MediaController behaviour and only then calls the listener.
 */
package com.elnora.teach;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class MyMediaController extends MediaController {

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MyMediaController(Context context) {
        super(context);
    }

    /**
     * Holds at most one listener; setting a new one replaces the old, and null turns callbacks
     * off.
     */
    public OnControllerToggleListenr controllerToggleListener;
    
    public void setOnControllerToggleListener(OnControllerToggleListenr listener){
        controllerToggleListener = listener;
    }
    
    public static interface OnControllerToggleListenr{
        public void show();
        public void hide();
    }
    
    @Override
    public void show(int timeout) {
        super.show(timeout);
        // The listener runs after super.show, so the controls are already on screen when it is
        // told.
        if(controllerToggleListener != null){
            controllerToggleListener.show();
        }
    }
    
    @Override
    public void hide() {
        super.hide();
        if(controllerToggleListener != null){
            controllerToggleListener.hide();
        }
    }

}
