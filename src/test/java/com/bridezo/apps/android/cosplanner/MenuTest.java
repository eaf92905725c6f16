package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.database.DAOCos;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.database.DAOTask;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.utils.iab.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class MenuTest extends CosplannerTestBase
{
	@After
	public void nothingOwned()
	{
		IabHelper.clearOwnedForTest();
	}

	/** J50: About opens from the menu and OK closes it. */
	@Test
	public void aboutOpensAndCloses()
	{
		startEmpty();
		menu(R.id.MainMenu_About);
		assertTrue(dialog(L1) instanceof DialogFragmentMenuAbout);
		click(inDialog(L1, R.id.FragmentMenuAbout_ButtonOk));
		assertNull(dialog(L1));
	}

	/** J56: the chosen currency is stored and the open element rows, then the list, format money with it. */
	@Test
	public void currencyFormatsListAndElements()
	{
		prefs().edit().putBoolean("keyFlagUpdateForVersion_2_0_0", true).putInt("globalSortType", 11).commit();
		long cosId = storeCos(1234);
		DAOElement dao = new DAOElement(RuntimeEnvironment.getApplication());
		dao.open();
		dao.createElement(new Element(0, cosId, 1, 50, "Wig", 0, 12.0, 0, 0, 0, "", false, false));
		dao.close();
		start();
		assertEquals("$1,234.00", rowText(R.id.FragmentCosList_ListView, R.id.CosListViewGeneralInfoText));
		openFirstCos();
		assertEquals("$12.00", rowText(R.id.FragmentCosDetails_Data_ListViewElements, R.id.RowElement_Cost));

		menu(R.id.MainMenu_Settings);
		Spinner currency = inDialog(L1, R.id.FragmentMenuSettings_SpinnerCurrency);
		assertTrue(String.valueOf(currency.getSelectedItem()).startsWith("USD"));
		currency.setSelection(position(currency, "JPY"));
		idle();
		assertEquals("JPY", prefs().getString("sharedPreferencesCurrencyKey", null));
		assertEquals("¥12", rowText(R.id.FragmentCosDetails_Data_ListViewElements, R.id.RowElement_Cost));
		click(inDialog(L1, R.id.FragmentMenuSettings_ButtonOk));

		activity.onBackPressed();
		idle();
		assertEquals("¥1,234", rowText(R.id.FragmentCosList_ListView, R.id.CosListViewGeneralInfoText));
	}

	/** J57: the chosen thumbnail size is stored and the open details grids take it. */
	@Test
	public void thumbSizeResizesGrids()
	{
		storeCos(0);
		start();
		openFirstCos();
		TabHost tabs = find(android.R.id.tabhost);
		click(tabs.getTabWidget().getChildTabViewAt(2));
		GridView references = find(R.id.FragmentCosDetails_Data_GridLayoutReferences);
		int before = references.getNumColumns();

		menu(R.id.MainMenu_Settings);
		Spinner size = inDialog(L1, R.id.FragmentMenuSettings_SpinnerThumbSize);
		assertEquals(1, size.getSelectedItemPosition());
		size.setSelection(2);
		idle();
		assertEquals(2, prefs().getInt("sharedPreferencesThumbSizeKey", -1));
		// 320 px wide: 3 normal (100 px) or 2 big (140 px) thumbnails
		assertEquals(3, before);
		assertEquals(2, references.getNumColumns());
	}

	/**
	 * J58-J60: the store shows both items unowned (revoking a stored extendLimits); buying ends unpaid, nothing
	 * changes: the ad stays and the 11th task still hits the free limit.
	 */
	@Test
	public void storeUnpaidChangesNothing()
	{
		prefs().edit().putBoolean("extendLimits", true).commit();
		long cosId = storeCos(0);
		storeTasks(cosId, 10);
		start();
		menu(R.id.MainMenu_Store);
		assertTrue(dialog(L1) instanceof DialogFragmentMenuStore);
		assertOwned(false);

		click(inDialog(L1, R.id.FragmentMenuStore_RemoveAds_Price));
		click(inDialog(L1, R.id.FragmentMenuStore_ExtendLimits_Price));
		assertOwned(false);
		assertEquals(View.VISIBLE, find(R.id.mainSmartphoneAdView).getVisibility());
		click(inDialog(L1, R.id.FragmentMenuStore_ButtonOk));

		openFirstCos();
		addTask();
		assertNull(dialog(L1));
		assertEquals(activity.getString(R.string.tasks_limit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** J58, J70: owned items are written, the list's ad goes away (and stays away on the next start) and the details take the larger limits. */
	@Test
	public void ownedItemsRemoveAdsAndExtendLimits()
	{
		long cosId = storeCos(0);
		storeTasks(cosId, 10);
		IabHelper.markOwnedForTest("remove_ads");
		IabHelper.markOwnedForTest("extend_limits");
		start();
		assertEquals(View.VISIBLE, find(R.id.mainSmartphoneAdView).getVisibility());
		menu(R.id.MainMenu_Store);
		assertOwned(true);
		assertEquals(View.GONE, find(R.id.mainSmartphoneAdView).getVisibility());
		click(inDialog(L1, R.id.FragmentMenuStore_ButtonOk));

		openFirstCos();
		addTask();
		assertTrue(dialog(L1) instanceof DialogFragmentTask);

		controller.pause().stop().destroy();
		start();
		assertEquals(View.GONE, find(R.id.mainSmartphoneAdView).getVisibility());
	}

	/** Dual pane: list and details side by side, the tablet ad shows and an owned remove_ads takes it away. */
	@Test
	@Config(qualifiers = "large-land")
	public void tabletShowsBothPanesAndItsAd()
	{
		storeCos(0);
		start();
		assertTrue(activity.isDualPane());
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.FrgCosList));
		openFirstCos();
		assertEquals("Ahri", this.<TextView>find(R.id.FragmentCosDetails_Data_TextViewName).getText().toString());
		View ad = find(R.id.mainTabletAdView);
		assertEquals(View.VISIBLE, ad.getVisibility());

		IabHelper.markOwnedForTest("remove_ads");
		menu(R.id.MainMenu_Store);
		assertEquals(View.GONE, ad.getVisibility());
		assertTrue(prefs().getBoolean("removeAds", false));
	}

	/** J61: Rate asks first, then opens the store page of this app. */
	@Test
	public void rateOpensMarket()
	{
		startEmpty();
		menu(R.id.MainMenu_Rate);
		AlertDialog rate = (AlertDialog) dialog(L1).getDialog();
		click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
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
		menu(R.id.MainMenu_Share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(activity.getString(R.string.main_menu_share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(activity.getExternalCacheDir(), "imagetoshare.jpg"), image);
		assertTrue(image.length() > 0);
	}

	/** J63: Contact offers the mail apps for a message to support with the subject filled in. */
	@Test
	public void contactMailsSupport()
	{
		startEmpty();
		menu(R.id.MainMenu_Contact);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals(activity.getString(R.string.main_menu_contact_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// The options menu (from the list's menu button or the action bar); the item is picked from the app's main_menu.
	private void menu(int id)
	{
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	private void startEmpty()
	{
		start();
		click(inDialog(L1, R.id.FragmentNoCosMessage_ButtonAccept));
	}

	private SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("LastStateValues", 0);
	}

	private long storeCos(double budget)
	{
		DAOCos dao = new DAOCos(RuntimeEnvironment.getApplication());
		dao.open();
		Cos cos = new Cos();
		cos.setName("Ahri");
		cos.setSeries("League");
		cos.setStatus(1);
		cos.setInitDate(1, 5, 2026);
		cos.setBudget(budget);
		long id = dao.createCos(cos).getId();
		dao.close();
		return id;
	}

	private void storeTasks(long cosId, int n)
	{
		DAOTask dao = new DAOTask(RuntimeEnvironment.getApplication());
		dao.open();
		for (int i = 0; i < n; i++)
			dao.createTask(new Task(0, cosId, "Task " + i, 0, null, i, ""));
		dao.close();
	}

	private void openFirstCos()
	{
		ListView list = find(R.id.FragmentCosList_ListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		idle();
	}

	private void addTask()
	{
		TabHost tabs = find(android.R.id.tabhost);
		click(tabs.getTabWidget().getChildTabViewAt(1));
		click(R.id.FragmentCosDetails_Data_ButtonAddTask);
	}

	/** The text of the view with the given id in the first list row that has one. */
	private String rowText(int listId, int viewId)
	{
		ListView list = find(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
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
		assertEquals(owned, prefs().getBoolean("removeAds", !owned));
		assertEquals(owned, prefs().getBoolean("extendLimits", !owned));
	}
}
