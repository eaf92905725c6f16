package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.utils.iab.IabHelper;

import org.junit.Test;

import java.io.File;
import java.util.Locale;

public class MenuTest extends CosplannerTestBase
{
	/** J50: About opens from the menu and OK closes it. */
	@Test
	public void aboutOpensAndCloses()
	{
		startEmpty();
		openMenuItem(R.id.MainMenu_About);
		assertTrue(dialog(L1) instanceof DialogFragmentMenuAbout);
		click(inDialog(L1, R.id.FragmentMenuAbout_ButtonOk));
		assertNull(dialog(L1));
	}

	/** J56: the chosen currency is stored and the open element rows, then the list, format money with it. */
	@Test
	public void currencyFormatsListAndElements()
	{
		// Stored before start: the update flag set, and sort type 11 (position 10, budget), so the
		// row shows the budget.
		lastStateValues().edit().putBoolean("keyFlagUpdateForVersion_2_0_0", true).putInt("globalSortType", 11).commit();
		long cosId = storeCos(newCos(1, date(1, 5, 2026), null, 1234)).getId();
		storeElement(new Element(0, cosId, 1, 50, "Wig", 0, 12.0, 0, 0, 0, "", false, false));
		start();
		// The default currency formats 1234 as "$1,234.00".
		assertEquals("$1,234.00", rowText(R.id.FragmentCosList_ListView, R.id.CosListViewGeneralInfoText));
		openDetails(cosId);
		assertEquals("$12.00", rowText(R.id.FragmentCosDetails_Data_ListViewElements, R.id.RowElement_Cost));

		openMenuItem(R.id.MainMenu_Settings);
		Spinner currency = inDialog(L1, R.id.FragmentMenuSettings_SpinnerCurrency);
		assertTrue(String.valueOf(currency.getSelectedItem()).startsWith("USD"));
		// Choosing an item stores it and reformats the open element rows straight away, before OK.
		currency.setSelection(position(currency, "JPY"));
		idle();
		assertEquals("JPY", lastStateValues().getString("sharedPreferencesCurrencyKey", null));
		// Yen is shown without decimals.
		assertEquals("¥12", rowText(R.id.FragmentCosDetails_Data_ListViewElements, R.id.RowElement_Cost));
		click(inDialog(L1, R.id.FragmentMenuSettings_ButtonOk));

		pressBack();
		// The list takes the new currency once it is back on screen.
		assertEquals("¥1,234", rowText(R.id.FragmentCosList_ListView, R.id.CosListViewGeneralInfoText));

		// with no currency stored, a device language without a country preselects the first currency
		lastStateValues().edit().remove("sharedPreferencesCurrencyKey").commit();
		Locale device = Locale.getDefault();
		// Locale.ENGLISH has no country, so no currency can be derived from it.
		Locale.setDefault(Locale.ENGLISH);
		try
		{
			openMenuItem(R.id.MainMenu_Settings);
			assertEquals(0, ((Spinner) inDialog(L1, R.id.FragmentMenuSettings_SpinnerCurrency)).getSelectedItemPosition());
		}
		finally
		{
			// Restoring the locale in finally keeps later tests on the device locale.
			Locale.setDefault(device);
		}
	}

	/** J57: the chosen thumbnail size is stored and the open details grids take it. */
	@Test
	public void thumbSizeResizesGrids()
	{
		openCos(0);
		// Tab 2 is the one holding the references grid.
		openTab(2);
		GridView references = find(R.id.FragmentCosDetails_Data_GridLayoutReferences);
		int before = references.getNumColumns();

		openMenuItem(R.id.MainMenu_Settings);
		Spinner size = inDialog(L1, R.id.FragmentMenuSettings_SpinnerThumbSize);
		// The default thumbnail size is position 1.
		assertEquals(1, size.getSelectedItemPosition());
		size.setSelection(2);
		idle();
		assertEquals(2, lastStateValues().getInt("sharedPreferencesThumbSizeKey", -1));
		// 320 px wide: 3 normal (100 px) or 2 big (140 px) thumbnails
		assertEquals(3, before);
		assertEquals(2, references.getNumColumns());
	}

	/** J58-J60: the store shows both items unowned (revoking a stored extendLimits); buying ends unpaid, nothing changes. */
	@Test
	public void storeUnpaidChangesNothing()
	{
		// Stored as owned before start, so the store must write it back as false.
		lastStateValues().edit().putBoolean("extendLimits", true).commit();
		startEmpty();
		openMenuItem(R.id.MainMenu_Store);
		assertTrue(dialog(L1) instanceof DialogFragmentMenuStore);
		assertOwned(false);

		click(inDialog(L1, R.id.FragmentMenuStore_RemoveAds_Price));
		click(inDialog(L1, R.id.FragmentMenuStore_ExtendLimits_Price));
		assertOwned(false);
		// The phone ad stays because nothing was bought.
		assertEquals(View.VISIBLE, find(R.id.mainSmartphoneAdView).getVisibility());
	}

	/** J58, J70: owned items are written and the list's ad goes away, and stays away on the next start. */
	@Test
	public void ownedItemsAreStoredAndRemoveAds()
	{
		IabHelper.markOwnedForTest("remove_ads");
		IabHelper.markOwnedForTest("extend_limits");
		startEmpty();
		// The ad stays at start. It goes only when the store reports the purchase.
		assertEquals(View.VISIBLE, find(R.id.mainSmartphoneAdView).getVisibility());
		openMenuItem(R.id.MainMenu_Store);
		assertOwned(true);
		assertEquals(View.GONE, find(R.id.mainSmartphoneAdView).getVisibility());
		click(inDialog(L1, R.id.FragmentMenuStore_ButtonOk));

		// The next start must hide the ad from the stored flag alone.
		controller.pause().stop().destroy();
		start();
		assertEquals(View.GONE, find(R.id.mainSmartphoneAdView).getVisibility());
	}

	/** J58: owned "remove ads" found while a cosplay's details cover the list (phone): the list drops its ad on return. */
	@Test
	public void storeOverDetailsRemovesAdsOnReturn()
	{
		IabHelper.markOwnedForTest("remove_ads");
		// On a phone the details cover the list, whose ad can only change on return.
		openCos(0);
		openMenuItem(R.id.MainMenu_Store);
		assertTrue(lastStateValues().getBoolean("removeAds", false));
		click(inDialog(L1, R.id.FragmentMenuStore_ButtonOk));
		pressBack();
		assertEquals(View.GONE, find(R.id.mainSmartphoneAdView).getVisibility());
	}

	/** J61: Rate asks first, then opens the store page of this app. */
	@Test
	public void rateOpensMarket()
	{
		startEmpty();
		openMenuItem(R.id.MainMenu_Rate);
		confirm(L1);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());
		assertNull(dialog(L1));
	}

	/** J62: Share sends the app's picture, written to the external cache, with the share text. */
	@Test
	public void shareSendsImage()
	{
		startEmpty();
		openMenuItem(R.id.MainMenu_Share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(activity.getString(R.string.main_menu_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		// The file is read back through the path of the stream URI.
		File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(activity.getExternalCacheDir(), "imagetoshare.jpg"), image);
		assertTrue(image.length() > 0);
	}

	/** J63: Contact offers the mail apps for a message to support with the subject filled in. */
	@Test
	public void contactMailsSupport()
	{
		startEmpty();
		openMenuItem(R.id.MainMenu_Contact);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals(activity.getString(R.string.main_menu_contact_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private void startEmpty()
	{
		start();
		// With no cosplays the app opens a message on level 1, which is accepted here.
		click(inDialog(L1, R.id.FragmentNoCosMessage_ButtonAccept));
	}

	/** The text of the view with the given id in the first list row that has one. */
	private String rowText(int listId, int viewId)
	{
		ListView list = find(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Passing a null convertView builds each row fresh, so rows off screen are checked
			// too. The result is null when no row has the view.
			View row = list.getAdapter().getView(i, null, list);
			TextView text = row.findViewById(viewId);
			if (text != null)
				return text.getText().toString();
		}
		return null;
	}

	private static int position(Spinner spinner, String code)
	{
		for (int i = 0; i < spinner.getCount(); i++)
			if (String.valueOf(spinner.getItemAtPosition(i)).startsWith(code + " "))
				return i;
		throw new AssertionError(code);
	}

	private void assertOwned(boolean owned)
	{
		int buy = owned ? View.GONE : View.VISIBLE;
		int ready = owned ? View.VISIBLE : View.GONE;
		assertEquals(buy, inDialog(L1, R.id.FragmentMenuStore_RemoveAds_Price).getVisibility());
		assertEquals(ready, inDialog(L1, R.id.FragmentMenuStore_RemoveAds_Ready).getVisibility());
		assertEquals(buy, inDialog(L1, R.id.FragmentMenuStore_ExtendLimits_Price).getVisibility());
		assertEquals(ready, inDialog(L1, R.id.FragmentMenuStore_ExtendLimits_Ready).getVisibility());
		// The default is the opposite of the expected value, so the key must really be written.
		assertEquals(owned, lastStateValues().getBoolean("removeAds", !owned));
		assertEquals(owned, lastStateValues().getBoolean("extendLimits", !owned));
	}
}
