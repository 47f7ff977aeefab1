/*
 * Static helpers, each forwarding one platform call: reading root window insets from an ad unit
 * layout, building file-system exceptions from a message, and setting an audio focus request on a
 * video player view.
 */
package com.my.target;

import android.view.WindowInsets;

import com.unity3d.services.ads.adunit.AdUnitRelativeLayout;
import com.unity3d.services.ads.video.VideoPlayerView;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;

public final /* synthetic */ class s3$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ WindowInsets m(AdUnitRelativeLayout obj) {
        return obj.getRootWindowInsets();
    }

    public static /* synthetic */ FileSystemException m(String str) {
        return new FileSystemException(str);
    }

    /**
     * Named m_4 because m(String) already takes the same single String parameter.
     */
    public static /* synthetic */ FileSystemLoopException m_4(String str) {
        return new FileSystemLoopException(str);
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m(VideoPlayerView obj, int i) {
        obj.setAudioFocusRequest(i);
    }

    public static /* synthetic */ void m$1() {
    }
}
