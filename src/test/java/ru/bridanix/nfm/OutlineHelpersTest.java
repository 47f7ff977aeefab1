/*
 * The two synthetic outline helper classes compile against the platform and forward their calls.
 */
package ru.bridanix.nfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import com.my.target.s3$$ExternalSyntheticApiModelOutline0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutlineHelpersTest
{
	@Test
	public void helpersForwardToThePlatform()
	{
		assertEquals("/data/file", s3$$ExternalSyntheticApiModelOutline0.m("/data/file").getFile());
		assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.m().build());
	}
}
