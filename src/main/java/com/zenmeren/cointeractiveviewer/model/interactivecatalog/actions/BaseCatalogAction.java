/*
 * Holds the settings that every catalog action subclass inherits: an animation type with duration,
 * repeat flag and auto-start value, two lists of trigger keys and voice sentences, and an
 * auto-trigger delay. Each subclass extends it, either with no extra state or with a few target
 * fields such as an item id. The static converter turns an Android KeyEvent into a short string: a
 * single digit, a single letter, or one of the TRIGGER_KEY constants declared here. The two lists
 * are created once per instance and have no setters, so callers fill them through their getters.
 */
package com.zenmeren.cointeractiveviewer.model.interactivecatalog.actions;

import android.view.KeyEvent;

import java.util.ArrayList;

public class BaseCatalogAction {
    /**
     * Each constant is the string that convertKeyEventToCOIKey returns for exactly one cursor or
     * media key code.
     */
    public static final String TRIGGER_KEY_CURSOR_UP = "UP";
    public static final String TRIGGER_KEY_CURSOR_DOWN = "DOWN";
    public static final String TRIGGER_KEY_CURSOR_LEFT = "LEFT";
    public static final String TRIGGER_KEY_CURSOR_RIGHT = "RIGHT";
    public static final String TRIGGER_KEY_CURSOR_HOME = "HOME";
    public static final String TRIGGER_KEY_CURSOR_END = "END";
    public static final String TRIGGER_KEY_MEDIA_FORWARD = "FORWARD";
    public static final String TRIGGER_KEY_MEDIA_REWIND = "REWIND";
    public static final String TRIGGER_KEY_MEDIA_PREVIOUS = "PREVIOUS";
    public static final String TRIGGER_KEY_MEDIA_NEXT = "NEXT";
    public static final String TRIGGER_KEY_MEDIA_STOP = "STOP";
    public static final String TRIGGER_KEY_MEDIA_PLAY = "PLAY";
    public static final String TRIGGER_KEY_MEDIA_PAUSE = "PAUSE";
    public static final String TRIGGER_KEY_MEDIA_PLAY_PAUSE = "PLAY_PAUSE";

    private ActionAnimationType animationType;
    /**
     * Starts at 1.0 while the other Float fields start as null, so a caller reading
     * animationAutoStart or autoTriggerDelay must check for null before unboxing.
     */
    private Float animationDuration = 1.0f;
    private boolean animationRepeat;
    private Float animationAutoStart;

    /**
     * Built empty when the action is constructed; because there is no setter, entries are added to
     * the list object the getter hands out.
     */
    private ArrayList<String> triggerKeys = new ArrayList<>();

    /**
     * Starts empty in the same way as triggerKeys and is filled through its getter.
     */
    private ArrayList<String> triggerVoiceSentences = new ArrayList<>();

    private Float autoTriggerDelay;

    private boolean executed;

    //getters and setters
    public ActionAnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(ActionAnimationType animationType) {
        this.animationType = animationType;
    }

    public Float getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(Float animationDuration) {
        this.animationDuration = animationDuration;
    }

    public boolean isAnimationRepeat() {
        return animationRepeat;
    }

    public void setAnimationRepeat(boolean animationRepeat) {
        this.animationRepeat = animationRepeat;
    }

    public Float getAnimationAutoStart() {
        return animationAutoStart;
    }

    public void setAnimationAutoStart(Float animationAutoStart) {
        this.animationAutoStart = animationAutoStart;
    }

    /**
     * Returns the list held by this action, so adding to the result changes this action's trigger
     * keys.
     */
    public ArrayList<String> getTriggerKeys() {
        return triggerKeys;
    }

    public ArrayList<String> getTriggerVoiceSentences() {
        return triggerVoiceSentences;
    }

    public Float getAutoTriggerDelay() {
        return autoTriggerDelay;
    }

    public void setAutoTriggerDelay(Float autoTriggerDelay) {
        this.autoTriggerDelay = autoTriggerDelay;
    }

    /**
     * Checks key ranges in order: digits, then letters, then the named cursor and media keys,
     * returning null for anything else; a null event throws NullPointerException at the first
     * getKeyCode call.
     */
    public static String convertKeyEventToCOIKey(KeyEvent event) {
        // Relies on KEYCODE_0 through KEYCODE_9 being consecutive codes, so KEYCODE_5 falls inside
        // and its display label gives "5".
        if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
            // Concatenating with an empty string turns the char label into a one-character String.
            return "" + event.getDisplayLabel();
        } else if (event.getKeyCode() >= KeyEvent.KEYCODE_A && event.getKeyCode() <= KeyEvent.KEYCODE_Z) {
            // Case depends only on Shift: the A key gives "A" with Shift held and "a" without;
            // caps lock is not consulted.
            if (event.isShiftPressed()) {
                return ("" + event.getDisplayLabel()).toUpperCase();
            } else {
                return ("" + event.getDisplayLabel()).toLowerCase();
            }
        } else {
            // Each remaining code is compared in turn against one directional, home/end or media
            // key and mapped to its matching constant.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return TRIGGER_KEY_CURSOR_LEFT;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                return TRIGGER_KEY_CURSOR_UP;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return TRIGGER_KEY_CURSOR_RIGHT;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                return TRIGGER_KEY_CURSOR_DOWN;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME) {
                return TRIGGER_KEY_CURSOR_HOME;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MOVE_END) {
                return TRIGGER_KEY_CURSOR_END;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                return TRIGGER_KEY_MEDIA_FORWARD;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                return TRIGGER_KEY_MEDIA_REWIND;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                return TRIGGER_KEY_MEDIA_PREVIOUS;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                return TRIGGER_KEY_MEDIA_NEXT;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                return TRIGGER_KEY_MEDIA_PLAY;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                return TRIGGER_KEY_MEDIA_PAUSE;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                return TRIGGER_KEY_MEDIA_STOP;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                return TRIGGER_KEY_MEDIA_PLAY_PAUSE;
            }
        }
        // Reached for every other key, for example KEYCODE_DPAD_CENTER or the numeric keypad
        // digits, whose codes lie outside the KEYCODE_0..KEYCODE_9 range.
        return null;
    }
}
