/*
 * Defines the additional_video_csi feature at version 1 and a one-element array that holds it.
 */
package app.ads;

import com.google.android.gms.common.Feature;

public final class AdExtras {
    public static final Feature ADDITIONAL_VIDEO_CSI_EXTRA = new Feature("additional_video_csi", 1L);

    public static final Feature[] EXTRAS = new Feature[]{ADDITIONAL_VIDEO_CSI_EXTRA};
}
