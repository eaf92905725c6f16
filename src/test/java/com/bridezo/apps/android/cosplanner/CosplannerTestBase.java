package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.database.DAOCos;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.utils.ImageResizer;
import com.bridezo.apps.android.cosplanner.utils.iab.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: the app is started as a user starts it, AsyncTasks run at once on the
 * main thread (so each step settles deterministically), and dialogs are found by the tags the app shows them under.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CosplannerTestBase
{
	/**
	 * Dialogs are shown under these tags: level 2 opens over level 1, as with the date picker.
	 */
	protected static final String L1 = "DialogFragmentLevel1";
	protected static final String L2 = "DialogFragmentLevel2";

	protected final Application app = RuntimeEnvironment.getApplication();
	protected ActivityController<ActivityCosplanner> controller;
	protected ActivityCosplanner activity;

	@Before
	public void runAsyncTasksInline()
	{
		// AsyncTasks run inside execute(), so their results are in place as soon as the step that
		// started them returns.
		ShadowPausedAsyncTask.overrideExecutor(new Executor()
		{
			@Override
			public void execute(Runnable command)
			{
				command.run();
			}
		});
	}

	@After
	public void restoreAsyncTasksAndOwnNothing()
	{
		// Resetting between tests keeps one test's executor and purchases from leaking into the
		// next.
		ShadowPausedAsyncTask.reset();
		IabHelper.clearOwnedForTest();
	}

	/** Opens ActivityCosplanner as the launcher does and lets its start-up work finish. */
	protected ActivityCosplanner start()
	{
		// setup() runs create, start and resume. idle() then runs whatever they posted.
		controller = Robolectric.buildActivity(ActivityCosplanner.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (for work on other threads, e.g. Volley), at most 30 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// The deadline is 30000 ms from now.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			idle();
			// The 20 ms pause gives the other threads time between polls.
			Thread.sleep(20);
		}
		// The last idle runs what the final state change posted.
		idle();
	}

	protected void click(View view)
	{
		view.performClick();
		idle();
	}

	protected void click(int id)
	{
		click(activity.findViewById(id));
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T find(int id)
	{
		return (T) activity.findViewById(id);
	}

	protected Fragment fragment(String tag)
	{
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The dialog shown under the tag, or null. */
	protected DialogFragment dialog(String tag)
	{
		Fragment fragment = fragment(tag);
		// A removed dialog fragment counts as closed, so this returns null.
		return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
	}

	/** A view of the dialog shown under the tag. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T inDialog(String tag, int id)
	{
		DialogFragment dialog = dialog(tag);
		// A dialog without a fragment view is searched in its window's decor view.
		View root = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
		return (T) root.findViewById(id);
	}

	/** The text of a view of the dialog shown under the tag. */
	protected String textInDialog(String tag, int id)
	{
		return this.<TextView>inDialog(tag, id).getText().toString();
	}

	protected static void type(TextView field, String text)
	{
		field.setText(text);
	}

	/** Presses the positive button of the AlertDialog shown under the tag (a confirmation). */
	protected void confirm(String tag)
	{
		click(((AlertDialog) dialog(tag).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The message of the last AlertDialog the app built itself (e.g. a limit notice). */
	protected static String latestAlertMessage()
	{
		// String.valueOf turns the CharSequence message into a String for assertEquals.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Taps the date field of the dialog on level 1, sets the date picker it opens on level 2 and presses OK. */
	protected void pickDate(int fieldId, Calendar date)
	{
		click(inDialog(L1, fieldId));
		DatePickerDialog picker = (DatePickerDialog) dialog(L2).getDialog();
		// Calendar months are 0-based, as updateDate expects.
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Picks the item of the app's options menu (R.menu.main_menu), as the action bar or the Menu button does. */
	protected void openMenuItem(int id)
	{
		// A fresh menu is built and inflated by the activity on each call, independent of any menu
		// on screen.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	/** Taps the item at the position of a list or grid. */
	protected static void tapItem(AdapterView<?> list, int position)
	{
		// Child indexes count from the first visible position, so the item must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps the cosplay's row in the list, which opens its details. */
	protected void openDetails(long cosId)
	{
		ListView list = find(R.id.FragmentCosList_ListView);
		for (int position = 0; position < list.getCount(); position++)
			if (list.getItemIdAtPosition(position) == cosId)
				tapItem(list, position);
		// Fails when no row has the id.
		assertEquals(cosId, activity.getCurrentCosId());
	}

	/** Stores "Ahri" with the status (see newCos), starts the app and opens its details; returns its id. */
	protected long openCos(int status)
	{
		long id = storeCos(status).getId();
		start();
		openDetails(id);
		return id;
	}

	/** Taps the tab of the details (0 elements ... 7 photos). */
	protected void openTab(int index)
	{
		click(this.<TabHost>find(android.R.id.tabhost).getTabWidget().getChildTabViewAt(index));
	}

	protected void pressBack()
	{
		activity.onBackPressed();
		idle();
	}

	/** The app is stopped while the activity it started runs; the result arrives between its restart and resume. */
	protected void deliverActivityResult(Intent started, int resultCode, Intent data)
	{
		// The order is pause, stop, restart, result, resume, so the result arrives before
		// onResume.
		controller.pause().stop();
		idle();
		controller.restart();
		shadowOf(activity).receiveResult(started, resultCode, data);
		controller.resume();
		idle();
	}

	/** The app's preferences file ("LastStateValues"). */
	protected SharedPreferences lastStateValues()
	{
		// Mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences("LastStateValues", 0);
	}

	// ---- set-up data, stored through the app's DAOs

	/** The day (month 1-12), as the app's objects take dates. */
	protected static Calendar date(int day, int month, int year)
	{
		Calendar date = Calendar.getInstance();
		// Calendar months are 0-based. The time of day stays the current time.
		date.set(year, month - 1, day);
		return date;
	}

	protected static Calendar daysFromToday(int days)
	{
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, days);
		return date;
	}

	/** The date as the app stores it: d/m/yyyy. */
	protected static String dayMonthYear(Calendar date)
	{
		// For example, 5 January 2026 becomes "5/1/2026".
		return date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
	}

	/** "Ahri" (League): status 0 planned, 1 in process, 2 complete (ended on its init date); due may be null. */
	protected static Cos newCos(int status, Calendar init, Calendar due, double budget)
	{
		Cos cos = new Cos();
		cos.setName("Ahri");
		cos.setSeries("League");
		cos.setStatus(status);
		cos.setInitDate(init.get(Calendar.DAY_OF_MONTH), init.get(Calendar.MONTH) + 1, init.get(Calendar.YEAR));
		if (due != null)
			cos.setDueDate(due.get(Calendar.DAY_OF_MONTH), due.get(Calendar.MONTH) + 1, due.get(Calendar.YEAR));
		// Status 2 needs an end date, and here it is the init date.
		if (status == 2)
			cos.setEndDate(init.get(Calendar.DAY_OF_MONTH), init.get(Calendar.MONTH) + 1, init.get(Calendar.YEAR));
		cos.setBudget(budget);
		return cos;
	}

	/** Stores the cosplay, which gets its id. */
	protected static Cos storeCos(Cos cos)
	{
		DAOCos dao = new DAOCos(RuntimeEnvironment.getApplication());
		dao.open();
		dao.createCos(cos);
		dao.close();
		return cos;
	}

	/** Stores "Ahri" with the status (see newCos), begun 1/5/2026, without due date or budget. */
	protected static Cos storeCos(int status)
	{
		return storeCos(newCos(status, date(1, 5, 2026), null, 0));
	}

	/** Stores the element; returns its id. */
	protected static long storeElement(Element element)
	{
		DAOElement dao = new DAOElement(RuntimeEnvironment.getApplication());
		dao.open();
		long id = dao.createElement(element);
		dao.close();
		return id;
	}

	/** Stores a picture as the app does: a JPEG of one colour inside an ObjectOutputStream. */
	protected static File storePicture(File file, int color, int width, int height) throws IOException
	{
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		// The picture is written as JPEG at quality 90.
		ImageResizer.writeStoredImage(picture, 90, file);
		return file;
	}

	/** Reads a picture the app stored: a JPEG inside an ObjectOutputStream. */
	protected static Bitmap readStoredPicture(File file) throws IOException
	{
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			// The JPEG is decoded straight from the object stream.
			return BitmapFactory.decodeStream(in);
		}
	}

	/** The centre of the picture has about the colour (JPEG shifts it a little). */
	protected static void assertColor(int color, Bitmap picture)
	{
		// Only the centre pixel is checked, and each channel may differ by less than 16.
		int px = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		assertTrue(Integer.toHexString(px), Math.abs(Color.red(px) - Color.red(color)) < 16
				&& Math.abs(Color.green(px) - Color.green(color)) < 16 && Math.abs(Color.blue(px) - Color.blue(color)) < 16);
	}
}
