/*
 * Describes one image that can come from an app resource id, a local file or a remote URL, and
 * turns it into bitmaps or ImageView content. The static factories fill in the source: a resource
 * id alone, a local file alone, or a local path resolved against a catalog or library plus a
 * remote URL built from the library's remote base. Image getters choose the source in a fixed
 * order: resource id, then the local file if it exists on disk, else the remote path through the
 * application singleton. Resized copies are written as PNG files next to the local file, with the
 * size encoded in the name, and are reused when present and non-empty.
 */
package com.zenmeren.cointeractiveviewer.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.cointeractiveviewer.model.interactivecatalog.InteractiveCatalog;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.parser.common.CatalogParserUtils;
import com.zenmeren.cointeractiveviewer.utils.BitmapHelper;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.ParcelableUtils;
import com.zenmeren.commons.utils.URLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ImageContainer implements Parcelable {

    /**
     * Absolute path on disk; also the base of the names of the resized copies written beside it.
     */
    private String localPath;
    private String remotePath;
    private Integer width;
    private Integer height;
    private Integer resourceId;

    /**
     * Filled lazily by getSize from the file header, or restored from a parcel, so an unparcelled
     * container keeps its measured size without rereading the file.
     */
    private Size size;

    /**
     * Only stored, exposed and parcelled here; no drawing code in this class reads it.
     */
    private boolean fillContainer;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /**
     * ImageContainer's width, taken from the original image.
     */
    public Integer getWidth() {
        // Delegates through getSize, so the first call reads the image header from localPath.
        return getOriginalImageWidth();
    }

    /**
     * ImageContainer's height, taken from the original image.
     */
    public Integer getHeight() {
        return getOriginalImageHeight();
    }

    /**
     * Original image's width.
     */
    public Integer getOriginalImageWidth() {
        return getSize().getWidth();
    }

    /**
     * Original image's height.
     */
    public Integer getOriginalImageHeight() {
        return getSize().getHeight();
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Measures the local file once with inJustDecodeBounds, which fills outWidth and outHeight
     * from the header without allocating pixels. The result is cached in size for every later
     * width or height query.
     */
    public Size getSize() {
        if (size == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            size = new Size(imageWidth, imageHeight);
        }
        return size;
    }

    public File getFile() {
        return new File(getLocalPath());
    }

    public boolean isFillContainer() {
        return fillContainer;
    }

    public void setFillContainer(boolean fillContainer) {
        this.fillContainer = fillContainer;
    }

    /**
     * Returns image, with original width.
     */
    public Bitmap getImage() {
        Bitmap result;
        // Source priority is resource id, then an existing local file, then the remote path, so a
        // missing local file falls through to the URL loader.
        if (resourceId != null) {
            result = BitmapFactory.decodeResource(COInteractiveViewerApplication.getInstance().getResources(), resourceId);
        } else if (localFileExists()) {
            result = COInteractiveViewerApplication.getInstance().getImageWithContentsOfFile(new File(localPath));
        } else {
            result = COInteractiveViewerApplication.getInstance().getImageForUrl(remotePath);
        }

        return result;
    }

    /**
     * Same source priority as getImage. For a file or URL, the region in source pixels is passed
     * as x, y, width and height to the application's part loaders.
     */
    public Bitmap getImagePart(int x, int y, int width, int height) {
        Bitmap result;
        if (resourceId != null) {
            result = BitmapFactory.decodeResource(COInteractiveViewerApplication.getInstance().getResources(), resourceId);
        } else if (localFileExists()) {
            result = COInteractiveViewerApplication.getInstance().getImagePartWithContentsOfFile(new File(localPath), x, y, width,height);
        } else {
            result = COInteractiveViewerApplication.getInstance().getImagePartForUrl(remotePath, x, y, width,height);
        }

        return result;
    }

    /**
     * Unpacks the rectangle into x, y, width and height, in that order.
     */
    public Bitmap getImagePart(Rectangle rectangle) {
        return getImagePart(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    /**
     * Returns image, with a custom size. If desired size is different than
     * original one image is saved to a file using next path:
     * <p/>
     * {path to original image}_{width}_{height}_v4.{original extension}
     * <p/>
     * An example for an image with path /sdcard/android/resource.png and desired size of 100x200:
     * <p/>
     * /sdcard/android/resource.png_100_200_v4.png
     */
    public Bitmap getImageWithSize(Integer width, Integer height) {
        return getImageWithSize(width, height, false);
    }

    /**
     * Returns the decoded image unchanged when any of the four dimensions is null or the requested
     * size equals the measured one. Otherwise it resizes through the file cache. For example, a
     * 400x300 image asked for 200x150 goes to getResizedBitmap, while one asked for 400x300 is
     * returned as decoded.
     */
    public Bitmap getImageWithSize(Integer width, Integer height, boolean forceAlpha) {
        Bitmap image = getImage();

        if (image == null) {
            return null;
        }

        Integer originalImageWidth = getOriginalImageWidth();
        Integer originalImageHeight = getOriginalImageHeight();

        // equals compares the Integer values, so boxed sizes above the small-integer cache still
        // match.
        if (originalImageWidth != null && originalImageHeight != null && width != null && height != null && (!width.equals(originalImageWidth) || !height.equals(originalImageHeight))) {
            return getResizedBitmap(image, width, height, true, forceAlpha);
        } else {
            return image;
        }
    }

    /**
     * Same decision as getImageWithSize, but the resized bitmap is neither read from nor written
     * to the file cache.
     */
    public Bitmap getImageWithSizeWithoutSave(Integer width, Integer height, boolean forceAlpha) {
        Bitmap image = getImage();

        if (image == null) {
            return null;
        }

        Integer originalImageWidth = getOriginalImageWidth();
        Integer originalImageHeight = getOriginalImageHeight();

        if (originalImageWidth != null && originalImageHeight != null && width != null && height != null && (!width.equals(originalImageWidth) || !height.equals(originalImageHeight))) {
            return getResizedBitmap(image, width, height, false, forceAlpha);
        } else {
            return image;
        }
    }

    /**
     * With useFileCache, a non-empty file at the size-encoded path is decoded and returned instead
     * of scaling bm. Otherwise bm is scaled by separate x and y factors, so the aspect ratio
     * follows the requested size. For example, 400x300 to 200x100 gives factors of 0.5 and about
     * 0.333.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, boolean useFileCache, boolean forceAlpha) {
        String pathChanged = getResizeFilePath(newWidth, newHeight);
        File changedFile = new File(pathChanged);
        Bitmap resizedBitmap;
        if (useFileCache && changedFile.exists() && changedFile.length() > 0) {
            LogUtils.d(String.format("Retrieved image  %s", pathChanged));
            resizedBitmap = COInteractiveViewerApplication.getInstance().getImageWithContentsOfFile(new File(pathChanged));
        } else {
            int width = bm.getWidth();
            int height = bm.getHeight();
            // Float division is needed because integer division would truncate every shrinking
            // factor to 0.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            // setHasAlpha only marks the bitmap as carrying alpha; it leaves the pixel values
            // unchanged.
            if (forceAlpha) {
                resizedBitmap.setHasAlpha(true);
            }

            // The cache file keeps the original extension in its name but always holds PNG data,
            // and PNG ignores the quality argument. If the write fails, the stack trace is printed
            // and the in-memory bitmap is still returned.
            if (useFileCache) {
                try {
                    FileOutputStream out = new FileOutputStream(changedFile);
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return resizedBitmap;
    }

    /**
     * A path starting with "http" is taken as a full URL, and no local path is set. Otherwise the
     * local path is resolved by CatalogParserUtils against the catalog. When the library has a
     * remote path, the URL becomes {base of that path}/{catalog id}/{relativePath}. For example,
     * base B, catalog c1 and images/a.png give B/c1/images/a.png.
     */
    public static ImageContainer getImageWithRelativePathInInteractiveCatalog(String relativePath, InteractiveCatalog catalog) {
        ImageContainer imageContainer = new ImageContainer();
        if (relativePath.startsWith("http")) {
            imageContainer.setRemotePath(relativePath);
        } else {

            Library library = catalog.getLibraryCatalog().getLibrary();
            String localPath = CatalogParserUtils.processPathInCatalog(relativePath, catalog);

            imageContainer.setLocalPath(localPath);
            if (library.getLibraryLoadInfo().getRemotePath() != null) {
                String baseRemotePath = String.format("%s/%s", URLUtils.getBaseUrl(library.getLibraryLoadInfo().getRemotePath()), catalog.getLibraryCatalog().getCatalogId());
                String remotePath = String.format("%s/%s", baseRemotePath, relativePath);
                imageContainer.setRemotePath(remotePath);
            }
        }
        return imageContainer;
    }

    /**
     * Works like the catalog variant, but the local path is resolved against the library and the
     * URL leaves out the catalog id: {base}/{relativePath}.
     */
    public static ImageContainer getImageWithRelativePathInLibrary(String relativePath, Library library) {
        ImageContainer imageContainer = new ImageContainer();
        if (relativePath.startsWith("http")) {
            imageContainer.setRemotePath(relativePath);
        } else {

            String localPath = CatalogParserUtils.processResourcePathInLibrary(relativePath, library);

            imageContainer.setLocalPath(localPath);
            if (library.getLibraryLoadInfo().getRemotePath() != null) {
                String baseRemotePath = URLUtils.getBaseUrl(library.getLibraryLoadInfo().getRemotePath());
                String remotePath = String.format("%s/%s", baseRemotePath, relativePath);
                imageContainer.setRemotePath(remotePath);
            }
        }
        return imageContainer;
    }

    /**
     * Builds a container holding only the file's absolute path.
     */
    public static ImageContainer imageWithLocalFile(File localFile) {
        ImageContainer imageContainer = new ImageContainer();
        imageContainer.setLocalPath(localFile.getAbsolutePath());
        return imageContainer;
    }

    /**
     * Builds a container holding only a resource id, which takes precedence over any path when a
     * source is chosen.
     */
    public static ImageContainer getImageWithResourceId(int resId) {
        ImageContainer imageContainer = new ImageContainer();
        imageContainer.setResourceId(resId);
        return imageContainer;
    }

    /**
     * Shared by all instances: maps an ImageView id to the localPath last drawn into it, so
     * drawing can skip an identical redraw when useCache is on.
     */
    private static HashMap<Integer, String> imageViewsHash = new HashMap<Integer, String>();

    /**
     * Rebuilds a container by reading its fields in the same order writeToParcel wrote them.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {

        @Override
        public ImageContainer createFromParcel(Parcel in) {
            ImageContainer libraryLoadInfo = new ImageContainer();
            libraryLoadInfo.readFromParcel(in);
            return libraryLoadInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new ImageContainer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly. resourceId and useCache are not
        // written, so they come back as null and false.
        dest.writeString(localPath);
        dest.writeString(remotePath);
        ParcelableUtils.encodeInteger(dest, width);
        ParcelableUtils.encodeInteger(dest, height);
        ParcelableUtils.encodeBoolean(dest, fillContainer);
        // size is null if getSize was never called; writeParcelable records the null, and
        // readParcelable returns null for it.
        dest.writeParcelable(size, flags);
    }

    protected void readFromParcel(Parcel in) {
        localPath = in.readString();
        remotePath = in.readString();
        width = ParcelableUtils.decodeInteger(in);
        height = ParcelableUtils.decodeInteger(in);
        fillContainer = ParcelableUtils.decodeBoolean(in);
        // Size's class loader is passed so the stored Size can be instantiated when the parcel is
        // read.
        size = (Size) in.readParcelable(Size.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Pixel threshold: an image whose width and height are both below this is drawn as is, without
     * writing a scaled copy.
     */
    private static final Integer MIN_SIZE_RESCALE = 1000;

    /**
     * Uses the view's measured size, which is 0x0 before layout. That case falls to the unscaled
     * branch of the private overload.
     */
    public void drawImageScaledForImageView(ImageView imageView, boolean useImageLoader) {
        Size imageViewSize = new Size(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        drawImageScaledForImageView(imageView, imageViewSize, useImageLoader);
    }

    public void drawImageScaledForImageViewWithPlaceholder(ImageView imageView, boolean useImageLoader, ImageContainer placeholder) {
        Size imageViewSize = new Size(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        drawImageScaledForImageView(imageView, imageViewSize, useImageLoader, placeholder);
    }

    public void drawImageScaledForImageView(ImageView imageView, Size size, boolean useImageLoader) {
        drawImageScaledForImageView(imageView, size, useImageLoader, null);
    }

    /**
     * Draws into imageView along one of these paths: the resource id; a cached fitted file named
     * {localPath}_{w}_{h}_fit_v4.{ext}; the original, local or remote, when it is small or already
     * smaller than the target; or a freshly scaled copy that is written to the fit file and then
     * shown. A zero target dimension skips scaling entirely.
     */
    private void drawImageScaledForImageView(ImageView imageView, Size size, boolean useImageLoader, ImageContainer placeholder) {
        // With useCache on, a view that already shows a drawable for this same localPath is left
        // alone. Otherwise the view id is recorded before drawing.
        if (useCache) {
            if ((imageView.getDrawable() != null) && localPath.equals(imageViewsHash.get(imageView.getId()))) {
                return;
            } else {
                imageViewsHash.put(imageView.getId(), localPath);
            }
        }
        if (resourceId != null) {
            imageView.setImageResource(resourceId);
        } else if ((size.getWidth() != 0) && (size.getHeight() != 0)) {
            String pathChanged = null;
            if (localFileExists()) {
                // The fit-file path is built only when the local file exists, so remote-only
                // images never get a cached fitted copy.
                pathChanged = String.format("%s_%d_%d_fit_v4.%s", getLocalPath(), size.getWidth(), size.getHeight(), FileUtils.getExtension(getLocalPath()));
            }
            File changedFile = null;
            if (pathChanged != null) {
                changedFile = new File(pathChanged);
            }
            if ((changedFile != null) && changedFile.exists() && (changedFile.length() > 0)) {
                if (useImageLoader) {
                    COInteractiveViewerApplication.getInstance().getImageLoader().displayImage("file://" + pathChanged, imageView);
                } else {
                    imageView.setImageBitmap(COInteractiveViewerApplication.getInstance().getImageWithContentsOfFile(new File(pathChanged)));
                }

            } else {
                Size databaseSize = getSize();
                if (databaseSize != null) {
                    // Each zoom is the source size divided by the target size on that axis, and
                    // the larger one fits the whole image inside the target. For example,
                    // 2000x1000 into 500x500 gives 4 and 2, so maxZoom is 4.
                    float zoom1 = ((float) databaseSize.getWidth()) / ((float) size.getWidth());
                    float zoom2 = ((float) databaseSize.getHeight()) / ((float) size.getHeight());
                    float maxZoom = Math.max(zoom1, zoom2);
                    // The image is drawn unscaled if both sides are under 1000 or if it is smaller
                    // than the target on both axes (maxZoom below 1).
                    if (((databaseSize.getWidth() < MIN_SIZE_RESCALE) && (databaseSize.getHeight() < MIN_SIZE_RESCALE)) || (maxZoom < 1)) {

                        if (!localFileExists()) {
                            // The placeholder is shown first only when it exists locally and the
                            // remote URL has no local copy yet. The real image then replaces it,
                            // asynchronously when the loader is used.
                            if ((placeholder != null) && placeholder.localFileExists() && !COInteractiveViewerApplication.getInstance().existsLocalFileForUrl(remotePath)) {
                                imageView.setImageBitmap(COInteractiveViewerApplication.getInstance().getImageWithContentsOfFile(new File(placeholder.getLocalPath())));
                            }
                            if (useImageLoader) {
                                COInteractiveViewerApplication.getInstance().getImageLoader().displayImage(remotePath, imageView);
                            } else {
                                imageView.setImageBitmap(COInteractiveViewerApplication.getInstance().getImageForUrl(remotePath));
                            }

                        } else {
                            if (useImageLoader) {
                                COInteractiveViewerApplication.getInstance().getImageLoader().displayImage(getPathWithProtocol(), imageView);
                            } else {
                                imageView.setImageBitmap(COInteractiveViewerApplication.getInstance().getImageWithContentsOfFile(new File(localPath)));
                            }
                        }
                    } else {
                        // Continuing the example, 2000/4 = 500 and 1000/4 = 250, so the copy is
                        // 500x250: it fits inside 500x500 and keeps the aspect ratio.
                        int targetImageWidth = Math.round(databaseSize.getWidth() / maxZoom);
                        int targetImageHeight = Math.round(databaseSize.getHeight() / maxZoom);
                        Bitmap bitmapToWrite = getImage();
                        bitmapToWrite = BitmapHelper.scaleToFill(bitmapToWrite, targetImageWidth, targetImageHeight);
                        // Parent directories are created before writing. A failed write is only
                        // printed, and the scaled bitmap is still shown.
                        if (!changedFile.getParentFile().exists()) {
                            changedFile.getParentFile().mkdirs();
                        }
                        try {
                            FileOutputStream out = new FileOutputStream(changedFile);
                            bitmapToWrite.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LogUtils.d(String.format("Write image with size %dx%d to %s", targetImageWidth, targetImageHeight, pathChanged));
                        imageView.setImageBitmap(bitmapToWrite);

                    }
                }
            }
        } else {
            // With an unknown target size (a zero dimension), this makes the same local-or-remote
            // choice as the small-image case, without scaling.
            if (!localFileExists()) {
                if ((placeholder != null) && placeholder.localFileExists() && !COInteractiveViewerApplication.getInstance().existsLocalFileForUrl(remotePath)) {
                    imageView.setImageBitmap(COInteractiveViewerApplication.getInstance().getImageWithContentsOfFile(new File(placeholder.getLocalPath())));
                }
                if (useImageLoader) {
                    COInteractiveViewerApplication.getInstance().getImageLoader().displayImage(remotePath, imageView);
                } else {
                    imageView.setImageBitmap(COInteractiveViewerApplication.getInstance().getImageForUrl(remotePath));
                }
            } else {
                if (useImageLoader) {
                    COInteractiveViewerApplication.getInstance().getImageLoader().displayImage(getPathWithProtocol(), imageView);
                } else {
                    imageView.setImageBitmap(COInteractiveViewerApplication.getInstance().getImageWithContentsOfFile(new File(localPath)));
                }
            }
        }
    }

    public String getPathWithProtocol() {
        return "file://" + localPath;
    }

    /**
     * This name lacks the _fit part used by drawImageScaledForImageView, so the resize cache and
     * the fit cache never share a file.
     */
    private String getResizeFilePath(int newWidth, int newHeight) {
        return String.format("%s_%d_%d_v4.%s", getLocalPath(), newWidth, newHeight, FileUtils.getExtension(getLocalPath()));
    }

    /**
     * Off by default. When on, drawing checks the shared imageViewsHash to skip redundant draws.
     */
    private boolean useCache;

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * A null localPath counts as missing, which sends getters and drawing to the remote path.
     */
    private boolean localFileExists() {
        return localPath == null ? false : new File(localPath).exists();
    }

}
