/*
 * Stand-in for Unity Ads' ad unit layout: an empty RelativeLayout; its called methods are Android's.
 */
package com.unity3d.services.ads.adunit;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdUnitRelativeLayout extends RelativeLayout
{
	public AdUnitRelativeLayout(Context context)
	{
		super(context);
	}
}
