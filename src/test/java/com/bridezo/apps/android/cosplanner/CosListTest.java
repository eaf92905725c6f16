package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.database.DAOEvent;
import com.bridezo.apps.android.cosplanner.database.DAOPhotoshoot;
import com.bridezo.apps.android.cosplanner.database.DAOPrize;
import com.bridezo.apps.android.cosplanner.database.DAOTask;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.utils.iab.IabHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.File;
import java.util.Calendar;

// A tall phone, so that every row of the list is on screen.
@Config(qualifiers = "h640dp")
public class CosListTest extends CosplannerTestBase
{
	/**
	 * Per sort spinner position: the ascending order (initials of the rows), the descending order
	 * when it is not simply reversed (missing dates stay last), then pairs of row name and the
	 * figure its panel shows ("*" marks the highlighted date).
	 */
	private static final String[][] SORTS = {
		{ "AMZ", null, "Ahri", "75%" },
		{ "ZAM", null, "Zelda", "67%" },
		{ "MZA", null, "Mulan", "60%" },
		{ "ZMA", null, "Zelda", "50% 100%", "Mulan", "100% 20%" },
		{ "MAZ", null, "Zelda", "Pending: 2\nReady: 1\nTotal: 3", "Mulan", "Pending: 0\nReady: 0\nTotal: 0" },
		{ "AZM", null, "Ahri", "*1/31/20 3/1/21" },
		{ "AMZ", "AMZ", "Ahri", "1/31/20 *3/1/21" },
		{ "AZM", "ZAM", "Ahri", "2/10/21", "Mulan", "" },
		{ "MZA", null, "Ahri", "1 year\n1 month\n1 day", "Zelda", "10 days" },
		{ "AZM", "ZAM", "Ahri", "0 days", "Zelda", "20 days", "Mulan", "--" },
		{ "ZMA", null, "Ahri", "$100.00", "Zelda", "No budget" },
		{ "ZAM", null, "Mulan", "$80.00", "Zelda", "$20.00" },
		{ "ZAM", null, "Ahri", "1 hour\n30 minutes", "Zelda", "0 hours\n45 minutes" },
		{ "MAZ", null, "Ahri", "1 event", "Zelda", "3 events" },
		{ "ZMA", null, "Ahri", "2 photoshoots\n15 photos", "Mulan", "1 photoshoot\n3 photos" },
		{ "MAZ", null, "Ahri", "1 prize", "Zelda", "2 prizes" },
	};

	/** J04, J05: each of the 16 sorts orders the rows by its figure both ways, and the row shows that figure. */
	@Test
	public void sortSpinnerOrdersByEachFigureBothWays()
	{
		// The rows must be stored before start(), because the list is filled when the activity
		// starts.
		seed();
		start();
		// The ascending pass runs first because the list opens on order type position 0. Position
		// 1 is then kept for the whole descending pass.
		for (boolean ascending : new boolean[] { true, false })
		{
			if (!ascending)
				select(R.id.FragmentCosList_SpinnerOrderType, 1);
			for (int pos = 0; pos < SORTS.length; pos++)
			{
				select(R.id.FragmentCosList_SpinnerSortType, pos);
				String[] exp = SORTS[pos];
				// When there is no explicit descending order, the ascending one is reversed, so
				// "MZA" becomes "AZM".
				String order = ascending ? exp[0] : exp[1] != null ? exp[1] : new StringBuilder(exp[0]).reverse().toString();
				assertEquals("sort " + (pos + 1) + (ascending ? " asc" : " desc"), order, initials());
				// Row name and expected figure pairs start at index 2 and come two at a time.
				for (int i = 2; i < exp.length; i += 2)
					assertEquals("sort " + (pos + 1) + " " + exp[i], exp[i + 1], shown(row(exp[i])));
			}
		}
	}

	/** J01, J06: the list opens sorted by percent; a row tap opens that cosplay's details, Back returns to the list. */
	@Test
	public void browseAndOpenDetails() throws Exception
	{
		long[] ids = seed();
		// The cover is Zelda's (ids[1]) and is stored before start. Its 40 px width tells it apart
		// from the 48 px placeholder.
		storePicture(new File(app.getFilesDir(), "cosImg_" + ids[1] + ".jpg"), Color.RED, 40, 20);
		start();
		// "MZA" is the ascending order SORTS gives for sort position 2.
		assertEquals("MZA", initials());
		assertEquals("Breath", ((TextView) row("Zelda").findViewById(R.id.CosListSeries)).getText().toString());
		assertFalse(find(R.id.FragmentCosList_TextViewEmpty).isShown());
		// Zelda's stored cover, the placeholder (48 px) for the others
		assertEquals(40, ((ImageView) row("Zelda").findViewById(R.id.CosListImage)).getDrawable().getIntrinsicWidth());
		assertEquals(48, ((ImageView) row("Ahri").findViewById(R.id.CosListImage)).getDrawable().getIntrinsicWidth());

		openDetails(ids[1]);
		assertEquals(ids[1], ((FragmentCosDetails) fragment("FlyerCosDetails")).getCos().getId());
		assertEquals("Zelda", ((TextView) find(R.id.FragmentCosDetails_Data_TextViewName)).getText().toString());

		pressBack();
		// 0 means no cosplay is open any more.
		assertEquals(0, activity.getCurrentCosId());
		assertEquals("MZA", initials());
	}

	/** J02: the search runs on the keyboard's search key only, on the trimmed name, ignoring case. */
	@Test
	public void searchByNameOnSearchKey()
	{
		seed();
		start();
		EditText search = find(R.id.FragmentCosList_EditTextSearch);
		click(search);
		ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		assertTrue(keyboard.isSoftInputVisible());
		// type() only sets the text and sends no key, so the list must stay unfiltered until the
		// search action.
		type(search, "  mUL ");
		idle();
		assertEquals("MZA", initials());
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("M", initials());
		// Running the search hides the keyboard that the tap on the field showed.
		assertFalse(keyboard.isSoftInputVisible());

		// Series are not searched: "ea" is only in League and Breath.
		type(search, "ea");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// No rows gives an empty string, and the empty-list text is shown instead.
		assertEquals("", initials());
		assertTrue(find(R.id.FragmentCosList_TextViewEmpty).isShown());
	}

	/** J03 (with J04, J05 kept): each status filter; planned rows show no panel; the choices survive a restart. */
	@Test
	public void filterByStatusAndKeepChoices()
	{
		seed();
		// Bulma is planned (status 0), begun today, with no due date and no budget.
		cos("Bulma", "Dragon", 0, 0, daysFromToday(0), null);
		start();
		assertEquals("BMZA", initials());
		assertEquals("", shown(row("Bulma")));
		// Indexed by filter position: 0 all, 1 planned (B), 2 in process (MZ), 3 complete (A).
		String[] byFilter = { "BMZA", "B", "MZ", "A" };
		// The loop ends on 2, so "in process" is the filter that must survive the restart.
		for (int pos : new int[] { 1, 2, 3, 0, 2 })
		{
			select(R.id.FragmentCosList_SpinnerFilterStatus, pos);
			assertEquals("filter " + pos, byFilter[pos], initials());
		}
		// Sort position 10 ascends as "ZMA". Descending gives "AMZ", which the in-process filter
		// cuts to "MZ".
		select(R.id.FragmentCosList_SpinnerSortType, 10);
		select(R.id.FragmentCosList_SpinnerOrderType, 1);
		assertEquals("MZ", initials());

		// The choices are written while the activity stops, so they are read before destroy().
		controller.pause().stop();
		SharedPreferences lsv = lastStateValues();
		assertEquals(2, lsv.getInt("globalStatusFilter", -1));
		// The sort type is stored as position + 1, so position 10 is stored as 11.
		assertEquals(11, lsv.getInt("globalSortType", -1));
		// Descending order is stored as false, so a default of true shows the key was written.
		assertFalse(lsv.getBoolean("globalOrderType", true));
		controller.destroy();

		// A new activity has to restore all three spinners from the stored values.
		start();
		assertEquals(2, ((Spinner) find(R.id.FragmentCosList_SpinnerFilterStatus)).getSelectedItemPosition());
		assertEquals(10, ((Spinner) find(R.id.FragmentCosList_SpinnerSortType)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) find(R.id.FragmentCosList_SpinnerOrderType)).getSelectedItemPosition());
		assertEquals("MZ", initials());
	}

	/** J07: the on-screen Menu button opens the app's options menu. */
	@Test
	public void menuButtonOpensOptionsMenu()
	{
		start();
		// The options menu opens in a window of its own, so it shows up as one more view root.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		click(R.id.FragmentCosList_ButtonMenu);
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		assertEquals(windows + 1, names.length);
		StringBuilder titles = new StringBuilder();
		// The newest root is the menu, and its visible titles are read in order, each followed by
		// '|'.
		texts(WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]), titles);
		assertEquals("About|Import / Export|Settings|Store|Rate|Share|Contact|", titles.toString());
	}

	/**
	 * J06, J58, J70 on a tablet: details open beside the list; the banner is the activity's, not the list's, and
	 * an owned remove_ads takes it away.
	 */
	@Test
	@Config(qualifiers = "large-land")
	public void tabletShowsDetailsBesideListAndItsAd()
	{
		long[] ids = seed();
		start();
		openDetails(ids[1]);
		assertEquals("Zelda", ((TextView) find(R.id.FragmentCosDetails_Data_TextViewName)).getText().toString());
		assertEquals("MZA", initials());
		assertTrue(find(R.id.mainTabletAdView).isShown());
		assertEquals(View.GONE, find(R.id.mainSmartphoneAdView).getVisibility());

		// The item is marked owned before the store opens, so the store's query finds it.
		IabHelper.markOwnedForTest("remove_ads");
		openMenuItem(R.id.MainMenu_Store);
		assertEquals(View.GONE, find(R.id.mainTabletAdView).getVisibility());
		assertTrue(lastStateValues().getBoolean("removeAds", false));
	}

	private void select(int spinner, int position)
	{
		((Spinner) find(spinner)).setSelection(position);
		// Idling lets the spinner's selection listener run and the list refill before anything is
		// read.
		idle();
	}

	/** The first letters of the names the list shows, top to bottom. */
	private String initials()
	{
		// Only rows laid out as children count, which is why the class asks for a tall screen.
		ListView list = find(R.id.FragmentCosList_ListView);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			s.append(((TextView) list.getChildAt(i).findViewById(R.id.CosListName)).getText().charAt(0));
		return s.toString();
	}

	private View row(String name)
	{
		ListView list = find(R.id.FragmentCosList_ListView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.CosListName)).getText().toString().equals(name))
				return list.getChildAt(i);
		// A missing row fails the test instead of returning null.
		throw new AssertionError("no row " + name);
	}

	/** The figure of the row's visible panel. */
	private static String shown(View row)
	{
		// The panels are tried in this order and the first visible one wins. A row with none gives
		// "".
		if (row.findViewById(R.id.CosListViewPercent).getVisibility() == View.VISIBLE)
			return text(row, R.id.CosListViewPercentTotalPercent);
		if (row.findViewById(R.id.CosListViewBrokenPercent).getVisibility() == View.VISIBLE)
			return text(row, R.id.CosListViewBrokenPercentBuy) + " " + text(row, R.id.CosListViewBrokenPercentMake);
		if (row.findViewById(R.id.CosListViewDates).getVisibility() == View.VISIBLE)
			return text(row, R.id.CosListViewDatesInit) + " " + text(row, R.id.CosListViewDatesEnd);
		if (row.findViewById(R.id.CosListViewGeneralInfo).getVisibility() == View.VISIBLE)
			return text(row, R.id.CosListViewGeneralInfoText);
		return "";
	}

	private static String text(View row, int id)
	{
		TextView view = (TextView) row.findViewById(id);
		// Only the two date views can be marked, and only when drawn in white.
		boolean highlighted = (id == R.id.CosListViewDatesInit || id == R.id.CosListViewDatesEnd)
				&& view.getCurrentTextColor() == Color.WHITE;
		return (highlighted ? "*" : "") + view.getText();
	}

	private static void texts(View view, StringBuilder out)
	{
		// Hidden TextViews are skipped, and the walk is depth first, so titles come in screen
		// order.
		if (view instanceof TextView && view.isShown())
			out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** Stores a cosplay of the name and series with the status, budget and dates (due may be null). */
	private static long cos(String name, String series, int status, double budget, Calendar init, Calendar due)
	{
		Cos cos = newCos(status, init, due, budget);
		cos.setName(name);
		cos.setSeries(series);
		// The id is set on the object when it is stored.
		return storeCos(cos).getId();
	}

	/**
	 * Three cosplays whose figures put them in a different order for most sorts:
	 * Ahri (complete), Zelda and Mulan (in process; Mulan without due date).
	 */
	private long[] seed()
	{
		// Ahri is complete, begun 31/1/2020, due 10/2/2021, budget 100.
		Cos ahri = newCos(2, date(31, 1, 2020), date(10, 2, 2021), 100);
		// This replaces the end date newCos set (the init date), giving the "3/1/21" shown in the
		// date sort.
		ahri.setEndDate(1, 3, 2021);
		long a = storeCos(ahri).getId();
		// Dates relative to today keep the day counts fixed: 10 days since start, 20 days to go.
		long z = cos("Zelda", "Breath", 1, 0, daysFromToday(-10), daysFromToday(20));
		// With no due date, Mulan shows "--" for days left and an empty end date.
		long m = cos("Mulan", "Tang", 1, 50, daysFromToday(-2), null);

		// type 1 buy, 2 make: (type, name, percent, cost, hours, minutes)
		storeElement(new Element(0, a, 1, 0, "Wig", 100, 50, 0, 0, 0, "", false, false));
		storeElement(new Element(0, a, 2, 0, "Dress", 50, 0, 1, 30, 0, "", false, false));
		storeElement(new Element(0, z, 1, 0, "Sword", 100, 20, 0, 0, 0, "", false, false));
		storeElement(new Element(0, z, 1, 0, "Boots", 0, 0, 0, 0, 0, "", false, false));
		storeElement(new Element(0, z, 2, 0, "Shield", 100, 0, 0, 45, 0, "", false, false));
		storeElement(new Element(0, m, 1, 0, "Fan", 100, 80, 0, 0, 0, "", false, false));
		storeElement(new Element(0, m, 2, 0, "Armor", 20, 0, 2, 0, 0, "", false, false));

		DAOTask dt = new DAOTask(app);
		dt.open();
		// Task status 1 counts as ready and 0 as pending, so Zelda shows 2 pending, 1 ready, 3 in
		// total.
		for (int status : new int[] { 1, 1 })
			dt.createTask(new Task(0, a, "t", status, null, 0, ""));
		for (int status : new int[] { 1, 0, 0 })
			dt.createTask(new Task(0, z, "t", status, null, 0, ""));
		dt.close();

		DAOEvent dv = new DAOEvent(app);
		dv.open();
		for (long id : new long[] { a, z, z, z })
			dv.createEvent(new Event(0, id, "Con", 1, "Hall", "1/5/2021", 0, ""));
		dv.close();

		DAOPhotoshoot dp = new DAOPhotoshoot(app);
		dp.open();
		// Photo counts add up per cosplay: Ahri 10+5 = 15 in 2 shoots, Mulan 3 in 1.
		dp.createPhotoshoot(new Photoshoot(0, a, "Ann", 1, "Park", 10, "2/5/2021", 0, ""));
		dp.createPhotoshoot(new Photoshoot(0, a, "Bob", 1, "Park", 5, "3/5/2021", 0, ""));
		dp.createPhotoshoot(new Photoshoot(0, m, "Cid", 1, "Park", 3, "4/5/2021", 0, ""));
		dp.close();

		DAOPrize dz = new DAOPrize(app);
		dz.open();
		for (long id : new long[] { a, z, z })
			dz.createPrize(new Prize(0, id, "Best", "Con", "1/5/2021", 0, ""));
		dz.close();
		return new long[] { a, z, m };
	}
}
