/*
 * In-app review: the real manager fails without the Play Store; the library's fake manager lets a
 * flow run to its end.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ReviewProviderTest extends AppTestCase
{
	@Test
	public void aFailedRequestReportsItsMessage()
	{
		_activity.getReviewProvider().launchReviewFlow();
		assertNotNull(waitFor("onReviewFlowFailure").get(0)._args[0]);
		assertTrue(natives("onReviewFlowComplete").isEmpty());
	}

	@Test
	public void completionIsReportedWhenTheFlowEnds()
	{
		ReviewProviderBase review = _activity.getReviewProvider();
		ReflectionHelpers.setField(review, "_reviewManager", new FakeReviewManager(_activity));
		review.launchReviewFlow();
		assertEquals(1, waitFor("onReviewFlowComplete").size());
		assertTrue(natives("onReviewFlowFailure").isEmpty());
	}
}
