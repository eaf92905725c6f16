/*
 * Robolectric tests that drive a cosplay through its whole life by pressing the app's own buttons
 * and dialogs: create, validate, edit, delete, start, end, reopen, write notes, read the summary
 * and share it. Each test stores its starting rows with the DAO classes or through the UI, then
 * starts the activity and acts on it with the base class's step helpers. It reads back the outcome
 * by opening a fresh DAO, and by checking toasts, view visibility, scheduled alarms and files on
 * disk. The private helpers at the end check refused saves, load stored cosplays and read a
 * summary field's colour.
 */
package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.database.DAOCos;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * The app, activity and controller fields and the step helpers are not declared here, so they come
 * from CosplannerTestBase; activity must be reassigned whenever the controller recreates it.
 */
public class CosLifecycleTest extends CosplannerTestBase
{
	/** J10: New → character, series, dates from the picker, budget "12,50" → stored in process, folders made, listed. */
	@Test
	public void createInProcessCos()
	{
		start();
		// With nothing stored, the start shows the no-cosplay message; accepting it comes before
		// the list's add button can be pressed.
		click(inDialog(L1, R.id.FragmentNoCosMessage_ButtonAccept));
		click(R.id.FragmentCosList_ButtonAddCos);
		// The new-cosplay title shows the dialog opened in create mode; editCos checks the edit
		// title for the same field.
		assertEquals(app.getString(R.string.cos_title_new), textInDialog(L1, R.id.FragmentCos_Title));
		// the device turns while the date picker is open: the picker, which has lost its field, closes
		click(inDialog(L1, R.id.FragmentCos_EditTextInitDate));
		// The picker must be present before the recreation, or the null check after it would prove
		// nothing.
		assertNotNull(dialog(L2));
		// recreate() builds a new activity instance; keeping the old reference would make later
		// clicks act on a destroyed one.
		activity = controller.recreate().get();
		idle();
		assertNull(dialog(L2));
		// The spaces around the name are typed on purpose: the stored name is checked below as the
		// trimmed "Ahri".
		type(inDialog(L1, R.id.FragmentCos_EditTextCharacter), " Ahri ");
		type(inDialog(L1, R.id.FragmentCos_EditTextSeries), "League");
		// Init three days back and due forty days ahead pass both date rules tested next: init not
		// after today, due not before it.
		Calendar init = daysFromToday(-3), due = daysFromToday(40);
		pickDate(R.id.FragmentCos_EditTextInitDate, init);
		pickDate(R.id.FragmentCos_EditTextDueDate, due);
		// A comma as decimal separator is accepted: "12,50" is stored as 12.5, as checked below.
		type(inDialog(L1, R.id.FragmentCos_EditTextBudget), "12,50");
		click(inDialog(L1, R.id.FragmentCos_ButtonSave));

		assertNull(dialog(L1));
		Cos[] all = allCos();
		assertEquals(1, all.length);
		Cos c = all[0];
		assertEquals("Ahri", c.getName());
		assertEquals("League", c.getSeries());
		assertTrue(c.isInProcess());
		assertEquals(dayMonthYear(init), c.getInitDateString());
		assertEquals(dayMonthYear(due), c.getDueDateString());
		assertEquals(12.5, c.getBudget(), 0.001);
		// Context.getDir prefixes "app_", so the cosplay's "e_", "r_", "p_" and "w_" folders
		// appear as app_e_<id> and so on under the data directory.
		for (String p : new String[] { "e_", "r_", "p_", "w_" })
			assertTrue(new File(app.getDataDir(), "app_" + p + c.getId()).isDirectory());
		ListView list = find(R.id.FragmentCosList_ListView);
		assertEquals(1, list.getAdapter().getCount());
	}

	/** J10 rules: errors come in the dialog's order; Planned skips the date checks and stores today, no due date, no budget. */
	@Test
	public void createValidatesInOrderAndPlannedSkipsDates()
	{
		start();
		click(inDialog(L1, R.id.FragmentNoCosMessage_ButtonAccept));
		click(R.id.FragmentCosList_ButtonAddCos);
		// Spaces alone count as an empty name, so the first save fails on the character check.
		type(inDialog(L1, R.id.FragmentCos_EditTextCharacter), "  ");
		saveShows(R.id.FragmentCos_ButtonSave, R.string.cos_character_error);
		type(inDialog(L1, R.id.FragmentCos_EditTextCharacter), "Ahri");
		saveShows(R.id.FragmentCos_ButtonSave, R.string.cos_series_error);
		type(inDialog(L1, R.id.FragmentCos_EditTextSeries), "League");
		// The errors arrive one at a time in the order character, series, empty date, future init
		// date, bad due date; each save stops at the first failure.
		saveShows(R.id.FragmentCos_ButtonSave, R.string.cos_date_empty_error);
		// An init date of tomorrow is refused; the next step shows today is accepted.
		pickDate(R.id.FragmentCos_EditTextInitDate, daysFromToday(1));
		saveShows(R.id.FragmentCos_ButtonSave, R.string.cos_date_error);
		pickDate(R.id.FragmentCos_EditTextInitDate, daysFromToday(0));
		// A due date of yesterday, before today's init date, is refused.
		pickDate(R.id.FragmentCos_EditTextDueDate, daysFromToday(-1));
		saveShows(R.id.FragmentCos_ButtonSave, R.string.cos_due_date_error);
		// Five refused saves left no row behind.
		assertEquals(0, allCos().length);

		// The budget of 5 is typed before switching to Planned; the stored budget is 0, so Planned
		// drops it.
		type(inDialog(L1, R.id.FragmentCos_EditTextBudget), "5");
		// Choosing Planned hides the init date row.
		click(inDialog(L1, R.id.FragmentCos_StatusRadio_Planned));
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCos_RowEditTextInitDate).getVisibility());
		// The due date field still holds yesterday, which was refused above, yet this save
		// succeeds.
		click(inDialog(L1, R.id.FragmentCos_ButtonSave));
		Cos c = allCos()[0];
		assertTrue(c.isPlanned());
		assertEquals(dayMonthYear(daysFromToday(0)), c.getInitDateString());
		// No due date is kept for a planned cosplay, even though one had been picked.
		assertFalse(c.hasDueDate());
		assertEquals(0.0, c.getBudget(), 0);
	}

	/** J11: Edit shows the stored fields; the changes are stored and the header shows them. */
	@Test
	public void editCos()
	{
		// Status 1 is the in-process status, as createInProcessCos shows.
		Cos c = storeCos(newCos(1, daysFromToday(-10), daysFromToday(20), 12.5));
		start();
		openDetails(c.getId());
		click(R.id.FragmentCosDetails_Data_ButtonEditCos);
		assertEquals(app.getString(R.string.cos_title_edit), textInDialog(L1, R.id.FragmentCos_Title));
		// In edit mode the status cannot be changed, and Delete becomes available.
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCos_RowStatusRadio).getVisibility());
		assertEquals(View.VISIBLE, inDialog(L1, R.id.FragmentCos_ButtonDelete).getVisibility());
		assertEquals("Ahri", textInDialog(L1, R.id.FragmentCos_EditTextCharacter));
		// The stored 12.5 comes back with two decimals and a point, "12.50", not as typed.
		assertEquals("12.50", textInDialog(L1, R.id.FragmentCos_EditTextBudget));
		type(inDialog(L1, R.id.FragmentCos_EditTextCharacter), "Ahri KDA");
		type(inDialog(L1, R.id.FragmentCos_EditTextBudget), "20");
		click(inDialog(L1, R.id.FragmentCos_ButtonSave));

		assertNull(dialog(L1));
		Cos s = storedCos(c.getId());
		assertEquals("Ahri KDA", s.getName());
		assertEquals(20.0, s.getBudget(), 0);
		// The dates were not touched in the dialog and must come back unchanged.
		assertEquals(c.getInitDateString(), s.getInitDateString());
		assertEquals(c.getDueDateString(), s.getDueDateString());
		// The details header is refreshed with the new name without reopening the cosplay.
		assertEquals("Ahri KDA", this.<TextView>find(R.id.FragmentCosDetails_Data_TextViewName).getText().toString());
	}

	/** J11: a completed cosplay, due long ago, is renamed; its hidden dates and budget stay as they were. */
	@Test
	public void editCompletedCos()
	{
		// Status 2 is completed; the due date lies 30 days in the past.
		Cos c = storeCos(newCos(2, daysFromToday(-60), daysFromToday(-30), 40));
		start();
		openDetails(c.getId());
		click(R.id.FragmentCosDetails_Data_ButtonEditCos);
		// For a completed cosplay the due date row is hidden, so its old past date never reaches
		// validation.
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCos_RowEditTextDueDate).getVisibility());
		type(inDialog(L1, R.id.FragmentCos_EditTextCharacter), "Ahri KDA");
		click(inDialog(L1, R.id.FragmentCos_ButtonSave));

		assertNull(dialog(L1));
		Cos s = storedCos(c.getId());
		assertEquals("Ahri KDA", s.getName());
		assertTrue(s.isComplete());
		// Neither the hidden due date nor the budget of 40 was lost by saving with them hidden.
		assertEquals(c.getDueDateString(), s.getDueDateString());
		assertEquals(40.0, s.getBudget(), 0);
	}

	/** J12: Edit → Delete → confirm removes the rows, the cover and folders, cancels task alarms and returns to the list. */
	@Test
	public void deleteCos() throws Exception
	{
		long id = storeCos(1).getId();
		storeElement(new Element(0, id, 1, 50, "Wig", 0, 20, 0, 0, 0, "", false, false));
		// An empty cover file under the files directory, named by the cosplay id; it must be gone
		// after the delete.
		new FileOutputStream(new File(app.getFilesDir(), "cosImg_" + id + ".jpg")).close();
		// A file is placed inside the element folder, so the delete must remove a folder that is
		// not empty.
		new FileOutputStream(new File(app.getDir("e_" + id, 0), "e_" + id + "_1.jpg")).close();
		start();
		openDetails(id);
		Task t = new Task(0, id, "Buy wig", 0, daysFromToday(5), 0, "");
		// The task is created through the activity's async task source; idle() lets it finish
		// before the alarm count.
		activity.getDataSourceTaskAsync().runCreateTask().execute(t);
		idle();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The task due in five days has exactly one alarm scheduled.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		click(R.id.FragmentCosDetails_Data_ButtonEditCos);
		click(inDialog(L1, R.id.FragmentCos_ButtonDelete));
		// Delete asks for confirmation in a second dialog; nothing is removed until it is
		// confirmed.
		confirm(L2);

		assertEquals(0, allCos().length);
		DAOTask dt = new DAOTask(app);
		dt.open();
		assertTrue(dt.getAllTasks(id).isEmpty());
		dt.close();
		DAOElement de = new DAOElement(app);
		de.open();
		assertTrue(de.getAllElements(id).isEmpty());
		de.close();
		// Deleting the cosplay also cancelled the task's alarm, not only its row.
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(new File(app.getFilesDir(), "cosImg_" + id + ".jpg").exists());
		assertFalse(new File(app.getDataDir(), "app_e_" + id).exists());
		// After the delete the details fragment is gone and the list is back; being empty, the
		// list shows the no-cosplay message again.
		assertNull(fragment("FlyerCosDetails"));
		assertNotNull(fragment("FlyerCosList"));
		assertTrue(dialog(L1) instanceof DialogFragmentNoCosMessage);
	}

	/** J12 and the tabs' work, left at once: tasks still queued when the app is closed run on an open database after it. */
	@Test
	public void workQueuedWhenTheAppIsLeftStillRuns() throws Exception
	{
		long keep = storeCos(1).getId();
		// gone is the cosplay deleted below; openCos also starts the activity, whose async sources
		// the queued work needs.
		long gone = openCos(1);
		final List<Runnable> queued = new ArrayList<Runnable>();
		// Each submitted Runnable is only recorded, so none of the work below starts until after
		// the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(new Executor()
		{
			@Override
			public void execute(Runnable command)
			{
				queued.add(command);
			}
		});
		// All the queued work is for keep, except the delete, which is for gone.
		activity.getDataSourceElementAsync().runCreateElement().execute(new Element(0, keep, 1, 50, "Wig", 0, 20, 0, 0, 0, "", false, false));
		activity.getDataSourceTaskAsync().runCreateTask().execute(new Task(0, keep, "Buy wig", 0, daysFromToday(5), 0, ""));
		activity.getDataSourceEventAsync().runRefreshEvents().execute(keep);
		activity.getDataSourcePhotoshootAsync().runRefreshPhotoshoots().execute(keep);
		activity.getDataSourcePrizeAsync().runRefreshPrizes().execute(keep);
		activity.getDataSourcePhotoAsync().runRefreshPhotos().execute(keep);
		activity.getDataSourceProgressAsync().runRefreshProgress().execute(keep);
		// The cover is laid out at 10×10 so it has a size to draw; the saved image is checked to
		// be non-empty below.
		android.widget.ImageView cover = new android.widget.ImageView(activity);
		cover.layout(0, 0, 10, 10);
		activity.getCosImageSaverFragment().runCosImageSaver(cover).execute(keep);
		activity.getDataSourceCosAsync().runDeleteCos().execute(gone);
		// The activity is paused, stopped and destroyed while every piece of work is still
		// waiting.
		controller.pause().stop().destroy();
		// The index loop reads size() on each pass, so work queued while another command runs is
		// also run; a for-each iterator would throw on such an addition.
		for (int i = 0; i < queued.size(); i++)
			queued.get(i).run();
		// Runs what the commands posted back to the main thread.
		idle();

		Cos[] left = allCos();
		// Only gone was deleted; keep and its element, its task alarm and its cover all survived
		// the destroyed activity.
		assertEquals(1, left.length);
		assertEquals(keep, left[0].getId());
		DAOElement de = new DAOElement(app);
		de.open();
		assertEquals(1, de.getAllElements(keep).size());
		de.close();
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertTrue(new File(app.getFilesDir(), "cosImg_" + keep + ".jpg").length() > 0);
	}

	/** J13: Start a planned cosplay: dates checked in order, then dates and budget ("30,5") stored, in process. */
	@Test
	public void startPlannedCos()
	{
		// Status 0 is planned; such a cosplay shows Start but not End.
		long id = openCos(0);
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_ButtonEndCos).getVisibility());
		click(R.id.FragmentCosDetails_Data_ButtonStartCos);
		saveShows(R.id.FragmentCosStart_ButtonOk, R.string.cos_date_empty_error);
		// An init date two days ahead is refused as a future date.
		pickDate(R.id.FragmentCosStart_EditTextInitDate, daysFromToday(2));
		saveShows(R.id.FragmentCosStart_ButtonOk, R.string.cos_date_error);
		Calendar init = daysFromToday(-2), due = daysFromToday(30);
		pickDate(R.id.FragmentCosStart_EditTextInitDate, init);
		// Yesterday is after the init date yet still refused, so the due check rejects a date
		// already past, not only one before init.
		pickDate(R.id.FragmentCosStart_EditTextDueDate, daysFromToday(-1));
		saveShows(R.id.FragmentCosStart_ButtonOk, R.string.cos_due_date_error);
		pickDate(R.id.FragmentCosStart_EditTextDueDate, due);
		// As at creation, "30,5" is read with a comma as the decimal point and stored as 30.5.
		type(inDialog(L1, R.id.FragmentCosStart_EditTextBudget), "30,5");
		click(inDialog(L1, R.id.FragmentCosStart_ButtonOk));

		assertNull(dialog(L1));
		Cos s = storedCos(id);
		assertTrue(s.isInProcess());
		assertEquals(dayMonthYear(init), s.getInitDateString());
		assertEquals(dayMonthYear(due), s.getDueDateString());
		assertEquals(30.5, s.getBudget(), 0);
		assertEquals(View.VISIBLE, find(R.id.FragmentCosDetails_Data_ButtonEndCos).getVisibility());
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_ButtonStartCos).getVisibility());
		// A successful start also opens a start message dialog under its own tag, which Accept
		// closes.
		assertTrue(fragment("fragment_cos_start_message") instanceof DialogFragmentCosStartMessage);
		click(((DialogFragmentCosStartMessage) fragment("fragment_cos_start_message")).getView()
				.findViewById(R.id.FragmentCosStartMessage_ButtonAccept));
		assertNull(dialog("fragment_cos_start_message"));

		// a lone point, which the budget field lets through as the start of ".5", is no budget
		long next = openCos(0);
		click(R.id.FragmentCosDetails_Data_ButtonStartCos);
		// Only the init date is picked here; the start is accepted without a due date.
		pickDate(R.id.FragmentCosStart_EditTextInitDate, init);
		type(inDialog(L1, R.id.FragmentCosStart_EditTextBudget), ".");
		click(inDialog(L1, R.id.FragmentCosStart_ButtonOk));
		assertTrue(storedCos(next).isInProcess());
		// A budget of "." is stored as 0 instead of being refused.
		assertEquals(0.0, storedCos(next).getBudget(), 0);
	}

	/** J14: End is refused below 100%; the end date may equal but not precede the init date; then complete. */
	@Test
	public void endCos()
	{
		Calendar init = daysFromToday(-10);
		// In process, started ten days ago, with no due date and no budget.
		Cos c = storeCos(newCos(1, init, null, 0));
		// A make element at 99%: the total is below 100%, so End must be refused.
		long elementId = storeElement(new Element(0, c.getId(), 2, 50, "Armor", 99, 0, 1, 0, 0, "", false, false));
		start();
		openDetails(c.getId());
		click(R.id.FragmentCosDetails_Data_ButtonEndCos);
		assertEquals(app.getString(R.string.end_cos_error), ShadowToast.getTextOfLatestToast());
		// The refusal is only a toast; the end dialog never opens.
		assertNull(dialog(L1));

		DAOElement de = new DAOElement(app);
		de.open();
		// The same element id is rewritten at 100%; the next press of End reads the new
		// percentage.
		de.updateElement(new Element(elementId, c.getId(), 2, 50, "Armor", 100, 0, 1, 0, 0, "", false, false));
		de.close();
		click(R.id.FragmentCosDetails_Data_ButtonEndCos);
		assertTrue(dialog(L1) instanceof DialogFragmentEndCos);
		DatePicker picker = inDialog(L1, R.id.FragmentEndCos_DatePicker);
		// One day before init, the end date is refused.
		Calendar before = daysFromToday(-11);
		picker.updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
		saveShows(R.id.FragmentEndCos_ButtonSave, R.string.end_cos_date_error);
		// An end date equal to the init date is accepted.
		picker.updateDate(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));
		click(inDialog(L1, R.id.FragmentEndCos_ButtonSave));

		assertNull(dialog(L1));
		Cos s = storedCos(c.getId());
		assertTrue(s.isComplete());
		assertEquals(dayMonthYear(init), s.getEndDateString());
		assertEquals(View.VISIBLE, find(R.id.FragmentCosDetails_Data_ButtonModifyCos).getVisibility());
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_ButtonEndCos).getVisibility());
		// Ending shows a message dialog under its own tag, and the details swap End for Modify.
		assertTrue(dialog("fragment_end_cos_message") instanceof DialogFragmentEndCosMessage);
	}

	/** J15: Modify → Ok puts a completed cosplay back in process without end date. */
	@Test
	public void reopenCompletedCos()
	{
		long id = openCos(2);
		click(R.id.FragmentCosDetails_Data_ButtonModifyCos);
		// Modify needs only Ok; no date or other field is asked for.
		click(inDialog(L1, R.id.FragmentCosModify_ButtonOk));

		assertNull(dialog(L1));
		Cos s = storedCos(id);
		assertTrue(s.isInProcess());
		// Reopening clears the end date, and End returns in place of Modify.
		assertFalse(s.hasEndDate());
		assertEquals(View.VISIBLE, find(R.id.FragmentCosDetails_Data_ButtonEndCos).getVisibility());
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_ButtonModifyCos).getVisibility());
	}

	/** J16: blank notes are refused; notes are stored trimmed, shown again, and deleted after confirming. */
	@Test
	public void writeAndDeleteNotes()
	{
		long id = openCos(0);
		click(R.id.FragmentCosDetails_Data_ButtonNotes);
		// Notes of spaces only are refused like empty ones.
		type(inDialog(L1, R.id.FragmentCosNotes_EditText), "   ");
		saveShows(R.id.FragmentCosNotes_ButtonSave, R.string.cos_notes_error);
		type(inDialog(L1, R.id.FragmentCosNotes_EditText), " buy the wig ");
		click(inDialog(L1, R.id.FragmentCosNotes_ButtonSave));
		assertNull(dialog(L1));
		assertEquals("buy the wig", storedCos(id).getNotes());

		click(R.id.FragmentCosDetails_Data_ButtonNotes);
		// The stored, trimmed notes fill the field when the dialog opens again.
		assertEquals("buy the wig", textInDialog(L1, R.id.FragmentCosNotes_EditText));
		click(inDialog(L1, R.id.FragmentCosNotes_ButtonDelete));
		confirm(L2);
		assertNull(dialog(L1));
		// Deleting notes leaves an empty string, not a missing value.
		assertEquals("", storedCos(id).getNotes());
	}

	/** J17: the summary of a cosplay in process: elapsed time, counts, progress, cost over budget in red, make time. */
	@Test
	public void summaryOfCosInProcess()
	{
		Cos c = storeCos(newCos(1, daysFromToday(-3), daysFromToday(8), 100));
		// Two buy elements, Wig at 100% costing 30 and Shoes at 0% costing 80, and two make
		// elements, Armor at 50% with 2 h 50 min and Cape at 100% with 1 h 20 min.
		storeElement(new Element(0, c.getId(), 1, 50, "Wig", 100, 30, 0, 0, 0, "", false, false));
		storeElement(new Element(0, c.getId(), 1, 50, "Shoes", 0, 80, 0, 0, 0, "", false, false));
		storeElement(new Element(0, c.getId(), 2, 50, "Armor", 50, 0, 2, 50, 0, "", false, false));
		storeElement(new Element(0, c.getId(), 2, 50, "Cape", 100, 0, 1, 20, 0, "", false, false));
		start();
		openDetails(c.getId());
		click(R.id.FragmentCosDetails_Data_ButtonSummary);

		assertTrue(dialog(L1) instanceof DialogFragmentCosSummary);
		assertEquals("Ahri", textInDialog(L1, R.id.FragmentCosSummary_NameText));
		assertEquals(app.getString(R.string.sum_status_uncomplete), textInDialog(L1, R.id.FragmentCosSummary_StatusText));
		// Elapsed time counts from init three days ago; remaining time runs to the due date eight
		// days ahead.
		assertEquals("3 days", textInDialog(L1, R.id.FragmentCosSummary_TimeElapsedText));
		assertEquals("8 days", textInDialog(L1, R.id.FragmentCosSummary_TimeRemainingText));
		assertEquals("1", textInDialog(L1, R.id.FragmentCosSummary_ElementsBuyTextComplete));
		assertEquals("1", textInDialog(L1, R.id.FragmentCosSummary_ElementsBuyTextUncomplete));
		assertEquals("2", textInDialog(L1, R.id.FragmentCosSummary_ElementsMakeTextTotal));
		assertEquals("4", textInDialog(L1, R.id.FragmentCosSummary_ElementsTotalTextRight));
		// Progress is the mean of the four percentages: (100+0+50+100)/4 = 62.5, shown as 62.5%
		// and as 62 on the integer bar.
		assertEquals(NumberFormat.getPercentInstance(Locale.getDefault()).format(0.625),
				textInDialog(L1, R.id.FragmentCosSummary_ProgressBar_Text));
		assertEquals(62, this.<ProgressBar>inDialog(L1, R.id.FragmentCosSummary_ProgressBar_Bar).getProgress());
		// Cost is 30 + 80 = 110; against a budget of 100 the difference is −10, drawn in red.
		assertEquals(NumberFormat.getCurrencyInstance().format(110.0), textInDialog(L1, R.id.FragmentCosSummary_CostText));
		assertEquals(NumberFormat.getCurrencyInstance().format(-10.0), textInDialog(L1, R.id.FragmentCosSummary_DifferenceText));
		assertEquals(Color.parseColor("#ff6431"), summaryColor(R.id.FragmentCosSummary_DifferenceText));
		// Make time adds up to 2 h 50 min + 1 h 20 min = 4 h 10 min.
		assertEquals("4 hours\n10 minutes", textInDialog(L1, R.id.FragmentCosSummary_TimeText));
		// The events section stays hidden for this cosplay; the completed summary below shows its
		// count.
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCosSummary_Events).getVisibility());
	}

	/** J17 rules: under a month the remaining time is green above 10 days, yellow for 6 to 10, red for 5 or fewer. */
	@Test
	public void summaryRemainingTimeColours()
	{
		Cos c = storeCos(newCos(1, daysFromToday(-3), daysFromToday(11), 0));
		start();
		openDetails(c.getId());
		// Each pair is days remaining and expected colour: 11 green, 10 yellow, 5 red.
		int[][] cases = { { 11, Color.parseColor("#7db84d") }, { 10, Color.parseColor("#ffdb31") }, { 5, Color.parseColor("#ff6431") } };
		for (int[] k : cases)
		{
			Calendar due = daysFromToday(k[0]);
			// Calendar.MONTH is zero-based, while setDueDate takes the month from 1, hence the +1.
			c.setDueDate(due.get(Calendar.DAY_OF_MONTH), due.get(Calendar.MONTH) + 1, due.get(Calendar.YEAR));
			DAOCos dao = new DAOCos(app);
			dao.open();
			// The new due date is stored before the summary opens, since the summary shows the
			// stored cosplay.
			dao.updateCos(c);
			dao.close();
			click(R.id.FragmentCosDetails_Data_ButtonSummary);
			assertEquals(k[0] + " days", textInDialog(L1, R.id.FragmentCosSummary_TimeRemainingText));
			assertEquals(k[1], summaryColor(R.id.FragmentCosSummary_TimeRemainingText));
			// The due date text takes the same colour as the remaining time.
			assertEquals(k[1], summaryColor(R.id.FragmentCosSummary_DueDateText));
			// Closing the summary lets the next round open a fresh dialog that reads the updated
			// date.
			click(inDialog(L1, R.id.FragmentCosSummary_ButtonClose));
		}
	}

	/** J17: a completed cosplay's summary shows the end date, elapsed years/months/days, totals and counts; no budget. */
	@Test
	public void summaryOfCompletedCos()
	{
		// date() takes day, month and year, so init is 1 January 2024.
		Cos c = storeCos(newCos(2, date(1, 1, 2024), null, 0));
		c.setEndDate(15, 3, 2025);
		DAOCos dao = new DAOCos(app);
		dao.open();
		// finalizeCos stores the end date set on the object just before.
		dao.finalizeCos(c);
		dao.close();
		long id = c.getId();
		storeElement(new Element(0, id, 1, 50, "Wig", 100, 30, 0, 0, 0, "", false, false));
		storeElement(new Element(0, id, 2, 50, "Armor", 100, 0, 2, 0, 0, "", false, false));
		DAOEvent dv = new DAOEvent(app);
		dv.open();
		dv.createEvent(new Event(0, id, "Con", 1, "Hall", "2/2/2025", 0, ""));
		dv.createEvent(new Event(0, id, "Con 2", 1, "Hall", "3/2/2025", 0, ""));
		dv.close();
		DAOPhotoshoot dp = new DAOPhotoshoot(app);
		dp.open();
		dp.createPhotoshoot(new Photoshoot(0, id, "Ann", 1, "Park", 40, "4/2/2025", 0, ""));
		dp.close();
		DAOPrize dz = new DAOPrize(app);
		dz.open();
		dz.createPrize(new Prize(0, id, "Best", "Hall", "2/2/2025", 0, ""));
		dz.close();
		start();
		openDetails(id);
		click(R.id.FragmentCosDetails_Data_ButtonSummary);

		assertEquals(app.getString(R.string.sum_status_complete), textInDialog(L1, R.id.FragmentCosSummary_StatusText));
		// From 1 Jan 2024 to 15 Mar 2025: one year to 1 Jan 2025, two months to 1 Mar, then 14
		// days.
		assertEquals("1 year\n2 months\n14 days", textInDialog(L1, R.id.FragmentCosSummary_TimeElapsedText));
		assertEquals(View.VISIBLE, inDialog(L1, R.id.FragmentCosSummary_EndDate).getVisibility());
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCosSummary_TimeRemaining).getVisibility());
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCosSummary_Progress).getVisibility());
		assertEquals("1", textInDialog(L1, R.id.FragmentCosSummary_ElementsBuyCompleteText));
		assertEquals("1", textInDialog(L1, R.id.FragmentCosSummary_ElementsMakeCompleteText));
		assertEquals("2", textInDialog(L1, R.id.FragmentCosSummary_ElementsTotalTextLeft));
		assertEquals("2", textInDialog(L1, R.id.FragmentCosSummary_EventsText));
		assertEquals("1", textInDialog(L1, R.id.FragmentCosSummary_PhotoshootsText));
		assertEquals("1", textInDialog(L1, R.id.FragmentCosSummary_PrizesText));
		// With a budget of 0 the summary shows the no-budget text, and the difference is 0 even
		// though the Wig cost 30.
		assertEquals(app.getString(R.string.sum_no_budget), textInDialog(L1, R.id.FragmentCosSummary_BudgetText));
		assertEquals(NumberFormat.getCurrencyInstance().format(0.0), textInDialog(L1, R.id.FragmentCosSummary_DifferenceText));
	}

	/** J18: without writable storage Share only warns; with it the summary goes as a JPEG through a chooser (ACTION_SEND). */
	@Test
	public void shareSummary()
	{
		openCos(1);
		click(R.id.FragmentCosDetails_Data_ButtonSummary);
		// With storage removed, Share only toasts an error and starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(inDialog(L1, R.id.FragmentCosSummary_ButtonShare));
		assertEquals(app.getString(R.string.share_card_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(inDialog(L1, R.id.FragmentCosSummary_ButtonShare));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.sum_share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The ACTION_SEND intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(app.getString(R.string.sum_share_text), send.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// A file URI to a JPEG in the public Pictures folder, written with content.
		assertEquals("file", uri.getScheme());
		File shared = new File(uri.getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), shared.getParentFile());
		assertTrue(shared.getName().endsWith(".jpg"));
		assertTrue(shared.length() > 0);

		// Back from the chooser, the file is scanned again so the media store can remove it.
		ShadowMediaScannerConnection.reset();
		deliverActivityResult(chooser, Activity.RESULT_OK, null);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shared.getAbsolutePath()));
	}

	// ---- steps ----

	/** Presses the L1 dialog's button; the dialog stays open and toasts the message. */
	private void saveShows(int buttonId, int messageId)
	{
		click(inDialog(L1, buttonId));
		assertEquals(app.getString(messageId), ShadowToast.getTextOfLatestToast());
		// The dialog is still open, so the save was refused and not merely answered with a toast.
		assertNotNull(dialog(L1));
	}

	/**
	 * Opens its own DAOCos for a single lookup and closes it before returning, so no connection
	 * stays open between test steps.
	 */
	private Cos storedCos(long id)
	{
		DAOCos dao = new DAOCos(app);
		dao.open();
		Cos c = dao.getCos(id);
		dao.close();
		return c;
	}

	private Cos[] allCos()
	{
		DAOCos dao = new DAOCos(app);
		dao.open();
		// The tests rely on this returning an empty array, not null, when nothing is stored; with
		// rows present it finds both planned and in-process cosplays.
		Cos[] all = dao.getAllCosByName(true, 0, "");
		dao.close();
		return all;
	}

	/**
	 * Returns the view's current text colour; the tests compare it with Color.parseColor values,
	 * which carry full alpha.
	 */
	private int summaryColor(int id)
	{
		return this.<TextView>inDialog(L1, id).getCurrentTextColor();
	}
}
