/*
 * Stand-in for Unity Ads' video player view: an empty VideoView; its called methods are Android's.
 */
package com.unity3d.services.ads.video;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView
{
	public VideoPlayerView(Context context)
	{
		super(context);
	}
}
