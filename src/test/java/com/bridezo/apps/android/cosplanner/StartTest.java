package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends CosplannerTestBase
{
	/** J08: a fresh install opens on the list with the "no cosplays yet" intro; Accept closes it. */
	@Test
	public void freshInstallShowsNoCosplayIntro()
	{
		start();
		assertNotNull(fragment("FlyerCosList"));
		// The intro appears only when no cosplay is stored.
		assertTrue(dialog(L1) instanceof DialogFragmentNoCosMessage);
		click(inDialog(L1, R.id.FragmentNoCosMessage_ButtonAccept));
		assertNull(dialog(L1));
	}

	/** J08: with a cosplay stored, no intro is shown. */
	@Test
	public void noIntroOnceACosplayExists()
	{
		// The cosplay is stored before start(), so the list starts with one entry and no intro
		// appears.
		storeCos(0);
		start();
		assertNull(dialog(L1));
	}
}
