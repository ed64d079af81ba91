/*
 * An ImageContainer that reports its width and height multiplied by a scale factor, and carries
 * that factor through Parcel serialization. The public constructor copies the local path, remote
 * path and fill flag from a source container. The private constructor serves CREATOR, which then
 * reads the fields in the same order writeToParcel wrote them.
 */
package com.zenmeren.cointeractiveviewer.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;

/**
 * Wrapper para imageContainer que permite escalado.
 *
 */
public class ImageContainerScaleWrapper extends ImageContainer {

    private float scale;


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ImageContainerScaleWrapper>()
	{
		public ImageContainerScaleWrapper createFromParcel(Parcel in)
		{
			ImageContainerScaleWrapper libraryLoadInfo = new ImageContainerScaleWrapper();
			libraryLoadInfo.readFromParcel(in);
			return libraryLoadInfo;
		}

		public ImageContainerScaleWrapper[] newArray(int size)
		{
			return new ImageContainerScaleWrapper[size];
		}
	};

    private ImageContainerScaleWrapper(){

    }

    public ImageContainerScaleWrapper(ImageContainer imageContainer, float scale) {
        super();
        this.setLocalPath(imageContainer.getLocalPath());
        this.setRemotePath(imageContainer.getRemotePath());
        this.setFillContainer(imageContainer.isFillContainer());

        this.scale = scale;
    }

    /**
     * Los getters se reescriben para tener en cuenta el scale que hay que multiplicar a las dimensiones de ImageContainer
     */

    @Override
    public Integer getWidth() {
        // The stored width is multiplied by scale and rounded to the nearest integer. Example:
        // width 200 with scale 1.5 gives 300.
        return Math.round(super.getWidth() * scale);
    }

    @Override
    public Integer getHeight() {
        return Math.round(super.getHeight() * scale);
    }

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Scale is written after the parent's fields, so readFromParcel must read it back in that
        // same position.
        dest.writeFloat(scale);
    }

    @Override
    protected void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        this.scale=in.readFloat();
    }
}
