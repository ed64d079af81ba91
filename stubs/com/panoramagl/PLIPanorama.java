/*
 * Stand-in for the PanoramaGL renderer's PLIPanorama: the type of panorama a PLView shows.
 */
package com.panoramagl;

/**
 * A panorama a PLView can show.
 */
public interface PLIPanorama {
}
