/*
 * Ad network that never shows ads. Both key resources are 0, it reports itself unavailable, and
 * every interstitial, banner and ad-view call returns false without touching the activity or its
 * views.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// Ad network stub that shows no ads
public final class NoAdPlacement extends AdNetwork
{
	@Override
    protected final int getProviderKeyRes()
	{
		// 0 is not a valid Android resource ID, so no key can be looked up from it.
		return 0;
	}

	@Override
    protected final int getBannerKeyRes()
	{
		return 0;
	}

	@Override
    public final boolean showInterstitial(final Activity activity)
	{
		return false;
	}

	@Override
    public final boolean loadBanner(final Activity activity, final ViewGroup container, final AdConfig config)
	{
		return false;
	}

    @Override
    protected final boolean isAvailable()
    {
        return false;
    }

    @Override
    protected final boolean addAdView(final Activity activity, final View view)
    {
        return false;
    }
}
