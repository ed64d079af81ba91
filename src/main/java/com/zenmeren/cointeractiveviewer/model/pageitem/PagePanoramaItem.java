/*
 * Models a six-face panorama page item, with one ImageContainer per cube face and an optional face
 * to show first. It implements Parcelable so it can be passed between Android components. CREATOR
 * builds an empty item and fills it through readFromParcel, which must read the values in exactly
 * the order writeToParcel writes them. getStartImageContainer maps the chosen start face to its
 * container.
 */
package com.zenmeren.cointeractiveviewer.model.pageitem;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.cointeractiveviewer.model.ImageContainer;

public class PagePanoramaItem extends BasePageItem implements Parcelable {

	/**
	 * Android's parcel machinery calls this. The no-argument constructor plus readFromParcel
	 * rebuilds all seven values in one pass.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PagePanoramaItem createFromParcel(Parcel in) {
			PagePanoramaItem panoramaItem = new PagePanoramaItem();
			panoramaItem.readFromParcel(in);
			return panoramaItem;
		}

		public Object[] newArray(int size) {
			return new PagePanoramaItem[size];
		}
	};


	private ImageContainer topImageContainer;
	private ImageContainer leftImageContainer;
	private ImageContainer frontImageContainer;
	private ImageContainer rightImageContainer;
	private ImageContainer backImageContainer;
	private ImageContainer bottomImageContainer;
	/**
	 * Null means no start face was set, and getStartImageContainer then falls back to the front
	 * image.
	 */
	private PagePanoramaItemStartImage startImage;

	public ImageContainer getTopImageContainer() {
		return topImageContainer;
	}
	public void setTopImageContainer(ImageContainer topImageContainer) {
		this.topImageContainer = topImageContainer;
	}
	public ImageContainer getLeftImageContainer() {
		return leftImageContainer;
	}
	public void setLeftImageContainer(ImageContainer leftImageContainer) {
		this.leftImageContainer = leftImageContainer;
	}
	public ImageContainer getFrontImageContainer() {
		return frontImageContainer;
	}
	public void setFrontImageContainer(ImageContainer frontImageContainer) {
		this.frontImageContainer = frontImageContainer;
	}
	public ImageContainer getRightImageContainer() {
		return rightImageContainer;
	}
	public void setRightImageContainer(ImageContainer rightImageContainer) {
		this.rightImageContainer = rightImageContainer;
	}
	public ImageContainer getBackImageContainer() {
		return backImageContainer;
	}
	public void setBackImageContainer(ImageContainer backImageContainer) {
		this.backImageContainer = backImageContainer;
	}
	public ImageContainer getBottomImageContainer() {
		return bottomImageContainer;
	}
	public void setBottomImageContainer(ImageContainer bottomImageContainer) {
		this.bottomImageContainer = bottomImageContainer;
	}
	
	public PagePanoramaItemStartImage getStartImage() {
		return startImage;
	}
	public void setStartImage(PagePanoramaItemStartImage startImage) {
		this.startImage = startImage;
	}
	/**this values must be writed and read in order
	*/
	
	public void writeToParcel(final Parcel parcel, final int flags) {

		// Faces are written top, left, front, right, back, bottom, and readFromParcel reads them
		// back in the same sequence. Reordering either side shifts every later face into the wrong
		// field.
		parcel.writeParcelable(topImageContainer, flags);
		parcel.writeParcelable(leftImageContainer, flags);
		parcel.writeParcelable(frontImageContainer, flags);
		parcel.writeParcelable(rightImageContainer, flags);
		parcel.writeParcelable(backImageContainer, flags);
		parcel.writeParcelable(bottomImageContainer, flags);
		// The start face is stored by its enum name, with a null string standing for no start
		// face, so an unset value survives the round trip.
		parcel.writeString(startImage == null ? null : startImage.toString());
	}
	private void readFromParcel(final Parcel parcel) {

		topImageContainer=parcel.readParcelable(ImageContainer.class.getClassLoader());
		leftImageContainer=parcel.readParcelable(ImageContainer.class.getClassLoader());
		frontImageContainer=parcel.readParcelable(ImageContainer.class.getClassLoader());
		rightImageContainer=parcel.readParcelable(ImageContainer.class.getClassLoader());
		backImageContainer=parcel.readParcelable(ImageContainer.class.getClassLoader());
		bottomImageContainer=parcel.readParcelable(ImageContainer.class.getClassLoader());

		String startImageName = parcel.readString();
		// valueOf turns the stored name back into the enum constant and throws
		// IllegalArgumentException if the name matches no constant, for example after a constant
		// is renamed.
		startImage=startImageName == null ? null : PagePanoramaItemStartImage.valueOf(startImageName);

	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	/**
	 * Null, NONE and FRONT all resolve to frontImageContainer, and every other face returns its
	 * own container, so LEFT returns leftImageContainer. The result is null if that face was never
	 * set.
	 */
	public ImageContainer getStartImageContainer(){
		return (startImage == null ? frontImageContainer : (startImage.equals(PagePanoramaItemStartImage.BACK) ? backImageContainer: 
				(startImage.equals(PagePanoramaItemStartImage.FRONT) ? frontImageContainer: 
					(startImage.equals(PagePanoramaItemStartImage.TOP) ? topImageContainer: 
						(startImage.equals(PagePanoramaItemStartImage.BOTTOM) ? bottomImageContainer:
							(startImage.equals(PagePanoramaItemStartImage.LEFT) ? leftImageContainer: 
								(startImage.equals(PagePanoramaItemStartImage.RIGHT) ? rightImageContainer : frontImageContainer)))))));
	}

}
