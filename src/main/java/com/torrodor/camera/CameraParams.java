/*
 * Turns the open camera's supported sizes into fixed-slot lists and passes them between components
 * as a Parcelable. Both lists are sorted by area, largest first. The picture slots take the first,
 * middle and last entries, and each video slot takes the first size whose height falls in its
 * band. The parcel holds the front flag, then the picture list, then the video list, and the
 * creator reads them back in that same order.
 */
package com.torrodor.camera;

import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.camera.model.PictureSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The sizes of the open camera, handed to the settings screens. Picture sizes sit at fixed places
 * high, medium, low; video sizes at highest (above 1080P), high (1080P), medium (720P), low
 * (480P). A place the camera has no size for holds null.
 */
public class CameraParams implements Parcelable {
    private final boolean frontCamera;
    private final List<PictureSize> pictureSizes;
    private final List<PictureSize> videoSizes;

    private CameraParams(boolean frontCamera, List<PictureSize> pictureSizes, List<PictureSize> videoSizes) {
        this.frontCamera = frontCamera;
        this.pictureSizes = pictureSizes;
        this.videoSizes = videoSizes;
    }

    public static CameraParams from(Camera.Parameters parameters, boolean frontCamera) {
        List<PictureSize> pictures = sorted(parameters.getSupportedPictureSizes());
        int n = pictures.size();
        List<PictureSize> pictureSizes = new ArrayList<PictureSize>();
        // With n sizes sorted largest first, n 1 fills only high, n 2 fills high and low, and n 3
        // or more also fills medium; e.g. n 5 takes indexes 0, 2 and 4.
        pictureSizes.add(n > 0 ? pictures.get(0) : null);
        pictureSizes.add(n > 2 ? pictures.get(n / 2) : null);
        pictureSizes.add(n > 1 ? pictures.get(n - 1) : null);
        // A camera without its own video sizes records at its preview sizes.
        List<Camera.Size> video = parameters.getSupportedVideoSizes();
        List<PictureSize> videos = sorted(video != null ? video : parameters.getSupportedPreviewSizes());
        // Slot i takes heights above limits[i + 1] and up to limits[i]; the last slot has no lower
        // bound, so it takes any height at or below 480.
        int[] limits = {Integer.MAX_VALUE, 1080, 720, 480};
        List<PictureSize> videoSizes = new ArrayList<PictureSize>();
        for (int i = 0; i < limits.length; i++) {
            PictureSize found = null;
            for (PictureSize size : videos) {
                // Because the list runs largest first, the first match is the biggest size in the
                // band; e.g. heights 1440, 1080 and 720 fill highest, high and medium, and low
                // stays null.
                if (size.getHeight() <= limits[i] && (i == 3 || size.getHeight() > limits[i + 1])) {
                    found = size;
                    break;
                }
            }
            videoSizes.add(found);
        }
        return new CameraParams(frontCamera, pictureSizes, videoSizes);
    }

    // Largest first.
    private static List<PictureSize> sorted(List<Camera.Size> sizes) {
        List<PictureSize> list = new ArrayList<PictureSize>();
        for (Camera.Size size : sizes) {
            list.add(new PictureSize(size.width, size.height));
        }
        Collections.sort(list, new Comparator<PictureSize>() {
            public int compare(PictureSize a, PictureSize b) {
                return b.getWidth() * b.getHeight() - a.getWidth() * a.getHeight();
            }
        });
        return list;
    }

    public boolean isFrontCamera() {
        return this.frontCamera;
    }

    public List<PictureSize> getPictureSizes() {
        return this.pictureSizes;
    }

    /**
     * Face tracking records at 720P at most, or 480P with software face detection; the places
     * above are null then.
     */
    public List<PictureSize> getVideoSizes(boolean faceTracking, boolean softwareDetection) {
        List<PictureSize> sizes = new ArrayList<PictureSize>(this.videoSizes);
        // Without face tracking no slot is cleared; hardware tracking clears highest and high (top
        // 2), and software detection also clears medium (top 3). The copy leaves the stored list
        // unchanged.
        int top = !faceTracking ? 0 : softwareDetection ? 3 : 2;
        for (int i = 0; i < top; i++) {
            sizes.set(i, null);
        }
        return sizes;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.frontCamera ? 1 : 0);
        writeSizes(parcel, this.pictureSizes);
        writeSizes(parcel, this.videoSizes);
    }

    // A null place is written as 0x0.
    private static void writeSizes(Parcel parcel, List<PictureSize> sizes) {
        // The count comes first so readSizes knows how many width and height pairs follow.
        parcel.writeInt(sizes.size());
        for (PictureSize size : sizes) {
            parcel.writeInt(size == null ? 0 : size.getWidth());
            parcel.writeInt(size == null ? 0 : size.getHeight());
        }
    }

    private static List<PictureSize> readSizes(Parcel parcel) {
        List<PictureSize> sizes = new ArrayList<PictureSize>();
        for (int n = parcel.readInt(); n > 0; n--) {
            int width = parcel.readInt();
            int height = parcel.readInt();
            // A zero width marks a null slot written by writeSizes, so slot positions survive the
            // round trip.
            sizes.add(width == 0 ? null : new PictureSize(width, height));
        }
        return sizes;
    }

    public static final Parcelable.Creator<CameraParams> CREATOR = new Parcelable.Creator<CameraParams>() {
        public CameraParams createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first readSizes call takes the
            // picture list and the second the video list, matching writeToParcel.
            return new CameraParams(parcel.readInt() == 1, readSizes(parcel), readSizes(parcel));
        }

        public CameraParams[] newArray(int size) {
            return new CameraParams[size];
        }
    };
}
