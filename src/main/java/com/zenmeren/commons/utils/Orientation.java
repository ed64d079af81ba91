/*
 * The two values that UIUtils.getOrientationForContext chooses between, read from the current
 * configuration.
 */
package com.zenmeren.commons.utils;

/**
 * Orientación de la pantalla.
 */
public enum Orientation {
	PORTRAIT, LANDSCAPE
}
