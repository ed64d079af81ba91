/*
 * Stand-in for the PanoramaGL renderer's PLCubicPanorama: a cube of six face images. It only keeps
 * the images; the stand-in PLView shows them flat instead of texturing a cube with GL.
 */
package com.panoramagl;

import com.panoramagl.enumeration.PLCubeFaceOrientation;

import java.util.EnumMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Six face images, one per orientation; setting a face again replaces its image.
 */
public class PLCubicPanorama implements PLIPanorama {

	private Map<PLCubeFaceOrientation, PLImage> faces = new EnumMap<PLCubeFaceOrientation, PLImage>(PLCubeFaceOrientation.class);

	public PLCubicPanorama() {
	}

	/**
	 * The GL context is not used: no texture is made.
	 */
	public void setImage(GL10 gl, PLImage image, PLCubeFaceOrientation face) {
		faces.put(face, image);
	}

	/**
	 * Null when the face has no image.
	 */
	PLImage getImage(PLCubeFaceOrientation face) {
		return faces.get(face);
	}

}
