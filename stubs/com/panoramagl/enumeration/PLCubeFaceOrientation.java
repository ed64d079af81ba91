/*
 * Stand-in for the PanoramaGL renderer's PLCubeFaceOrientation: the six faces of a cubic panorama.
 */
package com.panoramagl.enumeration;

/**
 * Face of the cube an image is put on.
 */
public enum PLCubeFaceOrientation {
	PLCubeFaceOrientationFront,
	PLCubeFaceOrientationBack,
	PLCubeFaceOrientationLeft,
	PLCubeFaceOrientationRight,
	PLCubeFaceOrientationUp,
	PLCubeFaceOrientationDown
}
