package com.zenmeren.cointeractiveviewer;

import android.net.Uri;

import com.zenmeren.commons.utils.MD5Utils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/*****************************************************************************
 *  Los nombres de la ficheros son demasiado
 *  largos y eso da problemas con el sistema de
 *  ficheros.
 *  
 */
public class COIImageLoaderFileNameGenerator implements FileNameGenerator {

	/**
	 * Gives a short name built from the first 5 lowercase MD5 hex chars and the last path segment,
	 * e.g. ".../a/img.png" gives "xxxxx_img.png". The prefix keeps equal file names from different
	 * URIs apart.
	 */
	@Override
	public String generate(String imageUri) {		
		// 5 chars del MD5
		final String md5Part = MD5Utils.calculateMD5(imageUri).substring(0, 5).toLowerCase();
		// Nombre del fichero
		final String fileName = Uri.parse(imageUri).getLastPathSegment();
		
		
		// A URI with no path segment yields a null segment, which concatenates as "null".
		final String cacheFileName = md5Part + "_" + fileName; 
		
		return cacheFileName;
	}

}
