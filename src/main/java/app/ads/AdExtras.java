package app.ads;

import app.feature.ApiFeature;

public final class AdExtras {
    public static final ApiFeature ADDITIONAL_VIDEO_CSI_EXTRA = new ApiFeature("additional_video_csi", 1L);

    /**
     * Every feature constant declared above must also be listed here, or it is left out of EXTRAS.
     */
    public static final ApiFeature[] EXTRAS = new ApiFeature[]{ADDITIONAL_VIDEO_CSI_EXTRA};
}
