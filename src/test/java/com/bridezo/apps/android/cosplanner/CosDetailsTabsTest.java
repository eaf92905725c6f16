/*
 * Robolectric tests of the cosplay details screen. They cover which tabs each status shows, and
 * the add, edit, switch and delete dialogs for elements, tasks, events, photoshoots and prizes.
 * They also cover the validation toasts, the free and extended add limits, and task alarms through
 * to the reminder notification. Each test stores rows, opens the screen through helpers inherited
 * from CosplannerTestBase, works the dialogs and then reads the database back through DAOs. Every
 * DAO opened through dao is recorded in daos and closed by cleanUp after the test, so tests can
 * open DAOs without closing them.
 */
package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.database.DAOEvent;
import com.bridezo.apps.android.cosplanner.database.DAOPhotoshoot;
import com.bridezo.apps.android.cosplanner.database.DAOPrize;
import com.bridezo.apps.android.cosplanner.database.DAOTask;
import com.bridezo.apps.android.cosplanner.notifications.AlarmReceiver;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.utils.DialogSpinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CosDetailsTabsTest extends CosplannerTestBase
{
	/**
	 * Alarm dates use next year so they are in the future whenever the tests run; taskValidation
	 * uses two years earlier to get a date that is surely past.
	 */
	private final int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

	/**
	 * Filled only by dao; cleanUp closes each entry after the test.
	 */
	private final List<Object> daos = new ArrayList<Object>();

	/**
	 * The list holds DAOs of several classes as Object, so close is looked up and called by
	 * reflection; a DAO class without a public close would fail here.
	 */
	@After
	public void cleanUp() throws Exception
	{
		for (Object dao : daos)
			dao.getClass().getMethod("close").invoke(dao);
	}

	// ---- J20 tabs, J21-J24 elements, add limits ----

	/** J20: a planned cosplay shows only References, one in process tabs 0-4, a complete one all 8 (read-only elements). */
	@Test
	public void tabsFollowStatus()
	{
		// Statuses 0, 1 and 2 give a planned, an in-process and a complete cosplay, each opened in
		// turn below.
		long planned = storeCos(0).getId();
		long inProcess = storeCos(1).getId();
		long complete = storeCos(2).getId();
		// The in-process cosplay gets one event, so its Events tab, index 4, has a row to count.
		Event event = new Event(0, inProcess, "Expo", 1, "Hall", null, 0, "");
		event.setDate(3, 4, 2026);
		dao(DAOEvent.class).createEvent(event);
		// The complete cosplay gets a buy element, so its list starts with the purchased header at
		// row 0 and the element at row 1.
		storeElement(new Element(0, complete, 1, 50, "Boots", 100, 30.0, 0, 0, 0, "", false, false));
		start();

		openDetails(planned);
		// The first argument is the tab expected to be current and the rest are the visible ones:
		// here only tab 2 is shown, and it is selected.
		assertTabs(2, 2);
		assertEquals(View.VISIBLE, find(R.id.FragmentCosDetails_Data_ButtonStartCos).getVisibility());
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_ButtonEndCos).getVisibility());
		pressBack();

		openDetails(inProcess);
		assertTabs(0, 0, 1, 2, 3, 4);
		assertEquals(View.VISIBLE, find(R.id.FragmentCosDetails_Data_ButtonEndCos).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.FragmentCosDetails_Data_ButtonAddElement).getVisibility());
		openTab(4);
		assertEquals(1, list(R.id.FragmentCosDetails_Data_ListViewEvents).getCount());
		pressBack();

		openDetails(complete);
		assertTabs(0, 0, 1, 2, 3, 4, 5, 6, 7);
		assertEquals(View.VISIBLE, find(R.id.FragmentCosDetails_Data_ButtonModifyCos).getVisibility());
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_ButtonAddElement).getVisibility());
		assertEquals(app.getString(R.string.purchased_items), headerText(0));
		// Row 1 is the element and row 0 the header; the dialog it opens has a disabled name field
		// and no Save or Delete button.
		tapItem(list(R.id.FragmentCosDetails_Data_ListViewElements), 1);
		assertTrue(dialog(L1) instanceof DialogFragmentElementEdit);
		assertFalse(inDialog(L1, R.id.FragmentElementEdit_EditTextName).isEnabled());
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentElementEdit_ButtonSave).getVisibility());
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentElementEdit_ButtonDelete).getVisibility());
	}

	/** J21: Add → a name and Make → Save stores a make element, listed under the "to make" header. */
	@Test
	public void addElement()
	{
		long cos = openCos(1);
		click(R.id.FragmentCosDetails_Data_ButtonAddElement);
		assertTrue(dialog(L1) instanceof DialogFragmentElementNew);
		// A name of only spaces is refused with a toast and the dialog stays open; the padded name
		// typed next is stored trimmed as Wig.
		type(inDialog(L1, R.id.FragmentElementNew_NameEditText), "  ");
		click(inDialog(L1, R.id.FragmentElementNew_ButtonSave));
		assertEquals(app.getString(R.string.element_name_error), ShadowToast.getTextOfLatestToast());
		type(inDialog(L1, R.id.FragmentElementNew_NameEditText), " Wig ");
		click(inDialog(L1, R.id.FragmentElementNew_TypeRadio_Make));
		click(inDialog(L1, R.id.FragmentElementNew_ButtonSave));
		assertNull(dialog(L1));

		List<Element> stored = elements(cos);
		assertEquals(1, stored.size());
		assertEquals("Wig", stored.get(0).getName());
		// Type 2 is a make element; the list then has two rows, the to-make header and the
		// element.
		assertEquals(2, stored.get(0).getType());
		assertEquals(2, list(R.id.FragmentCosDetails_Data_ListViewElements).getCount());
		assertEquals(app.getString(R.string.items_to_make), headerText(0));
	}

	/** J22: a make element's hours, minutes (capped at 59), percent spinner and notes; a buy element's cost and Ready. */
	@Test
	public void editElement()
	{
		long cos = openCos(1);
		// Boots is a buy element (type 1) and Sword a make element (type 2). Both are stored after
		// openCos has already shown the screen, and the tab round trip comes before the taps that
		// find them in the list.
		storeElement(new Element(0, cos, 1, 50, "Boots", 0, 0.0, 0, 0, 0, "", false, false));
		storeElement(new Element(0, cos, 2, 50, "Sword", 0, 0.0, 0, 0, 0, "", false, false));
		openTab(1);
		openTab(0);

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewElements), 3); // buy header, Boots, make header, Sword
		assertEquals(app.getString(R.string.element_title_make), textInDialog(L1, R.id.FragmentElementEdit_Title));
		type(inDialog(L1, R.id.FragmentElementEdit_EditTextTimeHH), "3");
		// 75 minutes is over the cap: a toast appears and the field is set back to 59, which is
		// the value saved.
		type(inDialog(L1, R.id.FragmentElementEdit_EditTextTimeMM), "75");
		assertEquals(app.getString(R.string.element_minutes_error), ShadowToast.getTextOfLatestToast());
		assertEquals("59", textInDialog(L1, R.id.FragmentElementEdit_EditTextTimeMM));
		// Spinner position 7 is saved as 70 percent; the highlight checkbox clicked next saves the
		// element as a priority.
		this.<DialogSpinner>inDialog(L1, R.id.FragmentElementEdit_SpinnerPercent).setSelection(7);
		type(inDialog(L1, R.id.FragmentElementEdit_Notes), "sand it");
		click(inDialog(L1, R.id.FragmentElementEdit_CheckBoxHighlight));
		click(inDialog(L1, R.id.FragmentElementEdit_ButtonSave));
		assertNull(dialog(L1));
		// In the list getAllElements returns, index 0 is Boots and index 1 is Sword.
		Element sword = elements(cos).get(1);
		assertEquals(3, sword.getTimeHH());
		assertEquals(59, sword.getTimeMM());
		assertEquals(70, sword.getPercent());
		assertEquals("sand it", sword.getNotes());
		assertTrue(sword.isPriority());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewElements), 1);
		EditText cost = inDialog(L1, R.id.FragmentElementEdit_EditTextCost);
		// Eight digits and three decimals are both rejected and leave the field empty; 12,5 is
		// accepted with a comma as the decimal separator and saved as 12.5.
		type(cost, "12345678");
		assertEquals("", cost.getText().toString());
		type(cost, "12,555");
		assertEquals("", cost.getText().toString());
		type(cost, "12,5");
		// Ticking Ready on the buy element saves its percent as 100.
		click(inDialog(L1, R.id.FragmentElementEdit_CheckBoxReady));
		click(inDialog(L1, R.id.FragmentElementEdit_ButtonSave));
		Element boots = elements(cos).get(0);
		assertEquals(12.5, boots.getCost(), 0.001);
		assertEquals(100, boots.getPercent());
	}

	/** J23: Switch to make on a buy element, confirmed, turns it into a make element without cost; and back. */
	@Test
	public void switchBuyAndMake()
	{
		long cos = openCos(1);
		storeElement(new Element(0, cos, 1, 50, "Boots", 100, 20.0, 0, 0, 0, "", false, false));
		openTab(1);
		openTab(0);

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewElements), 1);
		// The switch asks for confirmation in a second dialog. Once confirmed, the edit dialog
		// closes and the element becomes type 2, with cost and percent reset from 20.0 and 100 to
		// zero.
		click(inDialog(L1, R.id.FragmentElementEdit_ButtonSwitchToMake));
		confirm(L2);
		assertNull(dialog(L1));
		Element e = elements(cos).get(0);
		assertEquals(2, e.getType());
		assertEquals(0.0, e.getCost(), 0);
		assertEquals(0, e.getPercent());
		assertEquals(app.getString(R.string.items_to_make), headerText(0));

		// Row 1 is still the element, now under the to-make header; switching back sets type 1
		// again.
		tapItem(list(R.id.FragmentCosDetails_Data_ListViewElements), 1);
		click(inDialog(L1, R.id.FragmentElementEdit_ButtonSwitchToBuy));
		confirm(L2);
		assertEquals(1, elements(cos).get(0).getType());
	}

	/** J24: Delete, confirmed, removes the element and the list falls back to its empty text. */
	@Test
	public void deleteElement()
	{
		long cos = openCos(1);
		storeElement(new Element(0, cos, 2, 50, "Sword", 0, 0.0, 0, 0, 0, "", false, false));
		openTab(1);
		openTab(0);

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewElements), 1);
		click(inDialog(L1, R.id.FragmentElementEdit_ButtonDelete));
		// The delete button shows a confirmation whose message dialogMessage reads.
		assertEquals(app.getString(R.string.element_delete_message), dialogMessage());
		confirm(L2);
		assertNull(dialog(L1));
		assertTrue(elements(cos).isEmpty());
		// A count of 0 also shows that no header row is left once the list is empty.
		assertEquals(0, list(R.id.FragmentCosDetails_Data_ListViewElements).getCount());
	}

	/** Add limits: free, 25 elements and 10 tasks get the limit dialogs; with extendLimits stored (bought), 25 elements pass and 50 tasks get the toast. */
	@Test
	public void addLimits()
	{
		// Status 1 with 25 elements and 50 tasks: the elements reach the free element limit, and
		// the tasks are past the free limit of 10 and at 50, where even extended limits stop
		// adding tasks.
		long cos = storeCos(1).getId();
		for (int i = 0; i < 25; i++)
			storeElement(new Element(0, cos, 1, 50, "e" + i, 0, 0.0, 0, 0, 0, "", false, false));
		DAOTask tasks = dao(DAOTask.class);
		for (int i = 0; i < 50; i++)
			tasks.createTask(new Task(0, cos, "t" + i, 0, null, 0, ""));
		// The rows are stored before start, so the screen opens with them already counted.
		start();
		openDetails(cos);

		click(R.id.FragmentCosDetails_Data_ButtonAddElement);
		// The limit shows an alert dialog instead of the new-element dialog.
		assertNull(dialog(L1));
		assertEquals(app.getString(R.string.elements_limit), latestAlertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		openTab(1);
		click(R.id.FragmentCosDetails_Data_ButtonAddTask);
		assertEquals(app.getString(R.string.tasks_limit), latestAlertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// extendLimits is written straight into the lastStateValues preferences; the very next
		// clicks already see it, without restarting the screen.
		lastStateValues().edit().putBoolean("extendLimits", true).commit();
		click(R.id.FragmentCosDetails_Data_ButtonAddTask);
		assertNull(dialog(L1));
		// With extended limits, 50 tasks still block adding, but through a toast rather than an
		// alert, while 25 elements now open the new-element dialog.
		assertEquals(app.getString(R.string.tasks_max_limit_text), ShadowToast.getTextOfLatestToast());
		openTab(0);
		click(R.id.FragmentCosDetails_Data_ButtonAddElement);
		assertTrue(dialog(L1) instanceof DialogFragmentElementNew);
	}

	// ---- J28-J30 tasks, J71 reminder ----

	/** J28 + J71: a task with an alarm is stored and armed; when the alarm fires, the notification opens the app on a dialog with it. */
	@Test
	public void addTaskWithAlarmAndGetReminder() throws Exception
	{
		long cos = openCos(1);
		openTab(1);
		click(R.id.FragmentCosDetails_Data_ButtonAddTask);
		assertTrue(dialog(L1) instanceof DialogFragmentTask);
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentTask_RowDone).getVisibility());
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentTask_ButtonDelete).getVisibility());
		type(inDialog(L1, R.id.FragmentTask_EditTextDescription), "Buy wig");
		click(inDialog(L1, R.id.FragmentTask_RowAlarm_CheckBoxAlarm));
		// Month 2 is March, since pickDateTime counts months from 0; the stored calendar is
		// checked for the same year, month and hour.
		pickDateTime(nextYear, 2, 15, 10, 30);
		click(inDialog(L1, R.id.FragmentTask_ButtonSave));
		assertNull(dialog(L1));

		List<Task> stored = tasks(cos);
		assertEquals(1, stored.size());
		Calendar when = stored.get(0).getDateCalendar();
		assertEquals(nextYear, when.get(Calendar.YEAR));
		assertEquals(2, when.get(Calendar.MONTH));
		assertEquals(10, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(1, list(R.id.FragmentCosDetails_Data_ListViewTasks).getCount());

		// The alarm armed on save fires at the task's stored time and targets AlarmReceiver.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		new AlarmReceiver().onReceive(app, fired); // what the system does when the alarm goes off
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		// Sending the notification's content intent starts ActivityCosplanner; that intent is then
		// used to build and set up the activity, and idle lets queued work run before the dialogs
		// are checked.
		posted.get(0).contentIntent.send();
		Intent open = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(ActivityCosplanner.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(ActivityCosplanner.class, open).setup();
		idle();
		// The reminder is an AlertDialog whose message is Ahri (League), a line break, then Buy
		// wig; any dialog that is showing with that message passes.
		boolean shown = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
			shown |= d.isShowing() && d instanceof AlertDialog
					&& "Ahri (League)\nBuy wig".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		assertTrue(shown);
	}

	/** J28 rules: description required, an alarm needs a date, and the date may not be past. */
	@Test
	public void taskValidation()
	{
		long cos = openCos(1);
		openTab(1);
		click(R.id.FragmentCosDetails_Data_ButtonAddTask);
		// Saving an empty form names the description first; with the alarm checked but no date
		// picked, the date error follows, and then a past date gives the alarm error.
		click(inDialog(L1, R.id.FragmentTask_ButtonSave));
		assertEquals(app.getString(R.string.task_name_error), ShadowToast.getTextOfLatestToast());
		type(inDialog(L1, R.id.FragmentTask_EditTextDescription), "Buy wig");
		click(inDialog(L1, R.id.FragmentTask_RowAlarm_CheckBoxAlarm));
		click(inDialog(L1, R.id.FragmentTask_ButtonSave));
		assertEquals(app.getString(R.string.task_date_error), ShadowToast.getTextOfLatestToast());
		pickDateTime(nextYear - 2, 0, 1, 9, 0);
		click(inDialog(L1, R.id.FragmentTask_ButtonSave));
		assertEquals(app.getString(R.string.task_alarm_error), ShadowToast.getTextOfLatestToast());
		// None of the three refused saves stored a task.
		assertTrue(tasks(cos).isEmpty());
	}

	/** J29 + J30: a task is marked done and given an alarm (armed); deleting it, confirmed, removes it and its alarm. */
	@Test
	public void editTaskThenDelete()
	{
		long cos = openCos(1);
		// Stored with no date; editing it shows the Done row that adding hides, and the alarm
		// click then gives the task a date in June of next year.
		dao(DAOTask.class).createTask(new Task(0, cos, "Sew cape", 0, null, 0, ""));
		openTab(1);
		tapItem(list(R.id.FragmentCosDetails_Data_ListViewTasks), 0);
		assertEquals(View.VISIBLE, inDialog(L1, R.id.FragmentTask_RowDone).getVisibility());
		assertEquals("Sew cape", textInDialog(L1, R.id.FragmentTask_EditTextDescription));
		click(inDialog(L1, R.id.FragmentTask_RowDone_CheckBoxDone));
		click(inDialog(L1, R.id.FragmentTask_RowAlarm_CheckBoxAlarm));
		pickDateTime(nextYear, 5, 1, 8, 0);
		click(inDialog(L1, R.id.FragmentTask_ButtonSave));
		Task task = tasks(cos).get(0);
		assertTrue(task.isReady());
		assertTrue(task.hasDate());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Saving with an alarm arms exactly one alarm; deleting the task below must cancel it too.
		assertEquals(1, alarms.getScheduledAlarms().size());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewTasks), 0);
		// Reopened, the dialog shows the alarm checked from the stored date.
		assertTrue(this.<CheckBox>inDialog(L1, R.id.FragmentTask_RowAlarm_CheckBoxAlarm).isChecked());
		click(inDialog(L1, R.id.FragmentTask_ButtonDelete));
		assertEquals(app.getString(R.string.task_delete_message), dialogMessage());
		confirm(L2);
		assertNull(dialog(L1));
		assertTrue(tasks(cos).isEmpty());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, list(R.id.FragmentCosDetails_Data_ListViewTasks).getCount());
	}

	// ---- J38-J43 events, photoshoots, prizes ----

	/** J38 + J39: an event is added (type, place, date), edited, then deleted. */
	@Test
	public void addEditDeleteEvent()
	{
		long cos = openCos(1);
		openTab(4);
		click(R.id.FragmentCosDetails_Data_ButtonAddEvent);
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentEvent_ButtonDelete).getVisibility());
		type(inDialog(L1, R.id.FragmentEvent_EditTextName), "Expo");
		// Spinner position 2 is stored as type 3; the edit dialog below maps type 3 back to
		// position 2.
		this.<DialogSpinner>inDialog(L1, R.id.FragmentEvent_SpinnerType).setSelection(2);
		type(inDialog(L1, R.id.FragmentEvent_EditTextPlace), "Hall 5");
		// date(14, 7, 2026) is stored as the text 14/7/2026, day first and without zero padding.
		pickDate(R.id.FragmentEvent_EditTextDate, date(14, 7, 2026));
		click(inDialog(L1, R.id.FragmentEvent_ButtonSave));
		List<Event> stored = dao(DAOEvent.class).getAllEvents(cos);
		assertEquals(1, stored.size());
		assertEquals(3, stored.get(0).getType());
		assertEquals("Hall 5", stored.get(0).getPlace());
		assertEquals("14/7/2026", stored.get(0).getDate());
		assertEquals(1, list(R.id.FragmentCosDetails_Data_ListViewEvents).getCount());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewEvents), 0);
		assertEquals("Expo", textInDialog(L1, R.id.FragmentEvent_EditTextName));
		assertEquals(2, this.<DialogSpinner>inDialog(L1, R.id.FragmentEvent_SpinnerType).getSelectedItemPosition());
		type(inDialog(L1, R.id.FragmentEvent_EditTextName), "Expo 2");
		click(inDialog(L1, R.id.FragmentEvent_ButtonSave));
		stored = dao(DAOEvent.class).getAllEvents(cos);
		assertEquals("Expo 2", stored.get(0).getName());
		// Editing only the name keeps the stored date.
		assertEquals("14/7/2026", stored.get(0).getDate());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewEvents), 0);
		click(inDialog(L1, R.id.FragmentEvent_ButtonDelete));
		confirm(L2);
		assertTrue(dao(DAOEvent.class).getAllEvents(cos).isEmpty());
		assertEquals(0, list(R.id.FragmentCosDetails_Data_ListViewEvents).getCount());
	}

	/** J40 + J41: a photoshoot is added (count, special photographer greeting), edited, then deleted. */
	@Test
	public void addEditDeletePhotoshoot()
	{
		// Photoshoots and prizes live on tabs 5 and 6, which only a complete cosplay shows, hence
		// status 2.
		long cos = openCos(2);
		openTab(5);
		click(R.id.FragmentCosDetails_Data_ButtonAddPhotoshoot);
		// The cameko field gets the special photographer string, which makes saving show its own
		// toast; spinner position 1 is stored as type 2.
		type(inDialog(L1, R.id.FragmentPhotoshoot_EditTextCameko), app.getString(R.string.special_photographer));
		this.<DialogSpinner>inDialog(L1, R.id.FragmentPhotoshoot_SpinnerType).setSelection(1);
		type(inDialog(L1, R.id.FragmentPhotoshoot_EditTextPlace), "Park");
		type(inDialog(L1, R.id.FragmentPhotoshoot_EditTextPhotos), "120");
		pickDate(R.id.FragmentPhotoshoot_EditTextDate, date(2, 9, 2026));
		click(inDialog(L1, R.id.FragmentPhotoshoot_ButtonSave));
		assertEquals(app.getString(R.string.special_photographer_text), ShadowToast.getTextOfLatestToast());
		List<Photoshoot> stored = dao(DAOPhotoshoot.class).getAllPhotoshoots(cos);
		assertEquals(1, stored.size());
		assertEquals(2, stored.get(0).getType());
		assertEquals(120, stored.get(0).getPhotos());
		assertEquals("2/9/2026", stored.get(0).getDate());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewPhotoshoots), 0);
		assertEquals("120", textInDialog(L1, R.id.FragmentPhotoshoot_EditTextPhotos));
		// Clearing the photo count saves it as 0 rather than refusing the form.
		type(inDialog(L1, R.id.FragmentPhotoshoot_EditTextPhotos), "");
		click(inDialog(L1, R.id.FragmentPhotoshoot_ButtonSave));
		assertEquals(0, dao(DAOPhotoshoot.class).getAllPhotoshoots(cos).get(0).getPhotos());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewPhotoshoots), 0);
		click(inDialog(L1, R.id.FragmentPhotoshoot_ButtonDelete));
		confirm(L2);
		assertTrue(dao(DAOPhotoshoot.class).getAllPhotoshoots(cos).isEmpty());
	}

	/** J42 + J43: a prize is added, edited, then deleted. */
	@Test
	public void addEditDeletePrize()
	{
		long cos = openCos(2);
		openTab(6);
		click(R.id.FragmentCosDetails_Data_ButtonAddPrize);
		type(inDialog(L1, R.id.FragmentPrize_EditTextName), "Best in show");
		type(inDialog(L1, R.id.FragmentPrize_EditTextPlace), "Expo");
		pickDate(R.id.FragmentPrize_EditTextDate, date(10, 10, 2026));
		click(inDialog(L1, R.id.FragmentPrize_ButtonSave));
		List<Prize> stored = dao(DAOPrize.class).getAllPrizes(cos);
		assertEquals(1, stored.size());
		assertEquals("Expo", stored.get(0).getPlace());
		assertEquals("10/10/2026", stored.get(0).getDate());
		assertEquals(1, list(R.id.FragmentCosDetails_Data_ListViewPrizes).getCount());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewPrizes), 0);
		// Only the notes change here, and the save stores them.
		type(inDialog(L1, R.id.FragmentPrize_EditTextNotes), "gold");
		click(inDialog(L1, R.id.FragmentPrize_ButtonSave));
		assertEquals("gold", dao(DAOPrize.class).getAllPrizes(cos).get(0).getNotes());

		tapItem(list(R.id.FragmentCosDetails_Data_ListViewPrizes), 0);
		click(inDialog(L1, R.id.FragmentPrize_ButtonDelete));
		confirm(L2);
		assertTrue(dao(DAOPrize.class).getAllPrizes(cos).isEmpty());
		assertEquals(0, list(R.id.FragmentCosDetails_Data_ListViewPrizes).getCount());
	}

	/** J38/J40/J42 rules: each form names the first missing field (name/cameko, place, date) and stores nothing. */
	@Test
	public void eventPhotoshootPrizeValidation()
	{
		long cos = openCos(2);
		openTab(4);
		click(R.id.FragmentCosDetails_Data_ButtonAddEvent);
		// In each form the save stops at the first empty field, in the order name or cameko,
		// place, date; each dialog is cancelled before the next tab opens.
		expectErrors(R.id.FragmentEvent_ButtonSave, R.id.FragmentEvent_EditTextName, R.id.FragmentEvent_EditTextPlace,
				R.string.event_name_error, R.string.event_place_error, R.string.event_date_error);
		click(inDialog(L1, R.id.FragmentEvent_ButtonCancel));
		openTab(5);
		click(R.id.FragmentCosDetails_Data_ButtonAddPhotoshoot);
		expectErrors(R.id.FragmentPhotoshoot_ButtonSave, R.id.FragmentPhotoshoot_EditTextCameko, R.id.FragmentPhotoshoot_EditTextPlace,
				R.string.photoshoot_cameko_error, R.string.photoshoot_place_error, R.string.photoshoot_date_error);
		click(inDialog(L1, R.id.FragmentPhotoshoot_ButtonCancel));
		openTab(6);
		click(R.id.FragmentCosDetails_Data_ButtonAddPrize);
		expectErrors(R.id.FragmentPrize_ButtonSave, R.id.FragmentPrize_EditTextName, R.id.FragmentPrize_EditTextPlace,
				R.string.prize_name_error, R.string.prize_place_error, R.string.prize_date_error);
		assertTrue(dao(DAOEvent.class).getAllEvents(cos).isEmpty());
		assertTrue(dao(DAOPhotoshoot.class).getAllPhotoshoots(cos).isEmpty());
		assertTrue(dao(DAOPrize.class).getAllPrizes(cos).isEmpty());
	}

	// ---- steps ----

	private void expectErrors(int save, int first, int place, int firstError, int placeError, int dateError)
	{
		// Three saves, filling one field after each: the toast moves from the first field to place
		// and finally to the date, which is never picked, so no save succeeds.
		click(inDialog(L1, save));
		assertEquals(app.getString(firstError), ShadowToast.getTextOfLatestToast());
		type(inDialog(L1, first), "x");
		click(inDialog(L1, save));
		assertEquals(app.getString(placeError), ShadowToast.getTextOfLatestToast());
		type(inDialog(L1, place), "y");
		click(inDialog(L1, save));
		assertEquals(app.getString(dateError), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks the visibility of all eight tab indicators against shown, naming the tab index in any
	 * failure, then checks the current tab.
	 */
	private void assertTabs(int current, int... shown)
	{
		TabWidget widget = tabHost().getTabWidget();
		for (int i = 0; i < 8; i++)
		{
			boolean expected = false;
			for (int s : shown)
				expected |= s == i;
			assertEquals("tab " + i, expected, widget.getChildTabViewAt(i).getVisibility() == View.VISIBLE);
		}
		assertEquals(current, tabHost().getCurrentTab());
	}

	private TabHost tabHost()
	{
		return find(android.R.id.tabhost);
	}

	private ListView list(int id)
	{
		return find(id);
	}

	/**
	 * Builds the adapter's row at pos and reads whichever header text it has, buy or make; pos
	 * must therefore be a header row.
	 */
	private String headerText(int pos)
	{
		ListView list = list(R.id.FragmentCosDetails_Data_ListViewElements);
		View row = list.getAdapter().getView(pos, null, list);
		TextView header = row.findViewById(R.id.FragmentCosDetails_Data_HeaderElementsBuy_Text);
		if (header == null)
			header = row.findViewById(R.id.FragmentCosDetails_Data_HeaderElementsMake_Text);
		return header.getText().toString();
	}

	private String dialogMessage()
	{
		// The confirmation's content is a TextView set as the AlertDialog's view, so the message
		// is read from that view.
		return ((TextView) shadowOf((AlertDialog) dialog(L2).getDialog()).getView()).getText().toString();
	}

	/** Opens the task's date field, sets date (month 0-11) and time and presses Set. */
	private void pickDateTime(int year, int month, int day, int hour, int minute)
	{
		// Tapping the date field opens an AlertDialog picker; the latest alert dialog is taken to
		// be that picker, and pressing Set must close it.
		click(inDialog(L1, R.id.FragmentTask_RowAlarm_EditTextDate));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.FragmentGenericDateTimePicker_Date)).updateDate(year, month, day);
		TimePicker time = (TimePicker) picker.findViewById(R.id.FragmentGenericDateTimePicker_Time);
		time.setHour(hour);
		time.setMinute(minute);
		click(picker.findViewById(R.id.FragmentGenericDateTimePicker_ButtonSet));
		assertFalse(picker.isShowing());
	}

	private List<Element> elements(long cos)
	{
		return dao(DAOElement.class).getAllElements(cos);
	}

	private List<Task> tasks(long cos)
	{
		return dao(DAOTask.class).getAllTasks(cos);
	}

	/** An open DAO of the given class (the app's helper keeps one shared connection). */
	private <T> T dao(Class<T> type)
	{
		try
		{
			// Needs a public constructor taking a Context and a public no-argument open; any
			// reflection failure becomes an AssertionError, so the test fails with the cause.
			T dao = type.getConstructor(Context.class).newInstance(app);
			type.getMethod("open").invoke(dao);
			daos.add(dao);
			return dao;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
