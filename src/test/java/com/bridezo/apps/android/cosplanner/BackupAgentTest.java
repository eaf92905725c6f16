/*
 * Drives CosplannerBackupAgent the way the backup service would, using Robolectric's
 * BackupDataOutput and BackupDataInputBuilder against the test database from CosplannerTestBase.
 * storeCosWithChildren writes one cosplay with one element, event, photoshoot, prize and task.
 * backup runs onBackup with an old and a new state file and returns the entities the agent wrote.
 * Each test stores data before backing up and deletes the database before restoring, so whatever
 * the DAOs read afterwards can only come from the restored entity. The state files are empty files
 * made by state and opened read-write by open.
 */
package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.bridezo.apps.android.cosplanner.backup.CosplannerBackupAgent;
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
import org.robolectric.Robolectric;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/** J72: the Android backup agent, driven as the backup service drives it, through real BackupDataOutput/Input. */
public class BackupAgentTest extends CosplannerTestBase
{
	/**
	 * Built and created once per test-class instance; JUnit makes a new instance for each test, so
	 * the two tests never share an agent.
	 */
	private final CosplannerBackupAgent agent = Robolectric.buildBackupAgent(CosplannerBackupAgent.class).create().get();

	/** A backup taken on one device restores every cosplay with its elements, events, photoshoots, prizes and tasks. */
	@Test
	public void backupRestoresOnANewDevice() throws IOException
	{
		storeCosWithChildren();
		// An empty old-state file means there was no earlier backup, so the agent writes;
		// everything restored below comes from the single entity it produced.
		List<BackupDataEntity> entities = backup(state("empty"), state("after backup"));
		assertEquals(1, entities.size());

		// Dropping the database stands in for the new device: only the restore can bring the rows
		// back.
		app.deleteDatabase("DBCosplanner");
		// An entity of another key is skipped.
		File restored = state("after restore");
		// Version code 15 is passed as the backup's app version; the real entity comes after the
		// skipped one, so skipping must not stop the agent from reading on.
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("other", "x"))
				.addEntity(entities.get(0)).build(), 15, open(restored));
		// The new state file holds one byte after a restore; the other test shows it stays empty
		// when nothing is restored.
		assertEquals(1, restored.length());

		DAOCos daoCos = new DAOCos(app);
		daoCos.open();
		assertEquals(1, daoCos.getNumberOfCosplays());
		Cos cos = daoCos.getAllCosByName(true, 0, "")[0];
		daoCos.close();
		assertEquals("Ahri", cos.getName());
		assertEquals("League", cos.getSeries());
		assertEquals(1, cos.getStatusForDB());
		assertEquals(150.5, cos.getBudget(), 0);
		assertEquals("tails", cos.getNotes());

		DAOElement daoElement = new DAOElement(app);
		daoElement.open();
		Element element = daoElement.getAllElements(cos.getId()).get(0);
		daoElement.close();
		assertEquals("Wig", element.getName());
		assertEquals(12.5, element.getCost(), 0);
		assertEquals(40, element.getPercent());
		// Pictures are not backed up.
		assertFalse(element.hasPhoto());

		DAOEvent daoEvent = new DAOEvent(app);
		daoEvent.open();
		assertEquals("Expo", daoEvent.getAllEvents(cos.getId()).get(0).getName());
		daoEvent.close();
		DAOPhotoshoot daoShoot = new DAOPhotoshoot(app);
		daoShoot.open();
		assertEquals(30, daoShoot.getAllPhotoshoots(cos.getId()).get(0).getPhotos());
		daoShoot.close();
		DAOPrize daoPrize = new DAOPrize(app);
		daoPrize.open();
		assertEquals("Best in show", daoPrize.getAllPrizes(cos.getId()).get(0).getTitle());
		daoPrize.close();
		DAOTask daoTask = new DAOTask(app);
		daoTask.open();
		Task task = daoTask.getAllTasks(cos.getId()).get(0);
		daoTask.close();
		assertEquals("Sew", task.getName());
		// storeCosWithChildren set the task to 2026 at 18:30, so checking year and hour shows that
		// both the date and the time part survive.
		assertEquals(2026, task.getDateCalendar().get(Calendar.YEAR));
		assertEquals(18, task.getDateCalendar().get(Calendar.HOUR_OF_DAY));
	}

	/** Nothing is sent while the database is unchanged since the last backup; an older app version restores nothing. */
	@Test
	public void backupOnlyWhenChangedAndRestoreOnlyOnVersion15() throws IOException
	{
		storeCosWithChildren();
		File first = state("first");
		List<BackupDataEntity> entities = backup(state("empty"), first);
		// The new state written by the first backup becomes the old state here; with the database
		// untouched in between, the agent writes no entity.
		assertEquals(0, backup(first, state("second")).size());

		app.deleteDatabase("DBCosplanner");
		// The installed package now reports version code 14 while the restore input still says 15;
		// with that pairing the agent leaves the state file empty and restores no cosplay.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 14;
		File restored = state("after restore");
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entities.get(0)).build(), 15, open(restored));
		assertEquals(0, restored.length());
		DAOCos daoCos = new DAOCos(app);
		daoCos.open();
		assertEquals(0, daoCos.getNumberOfCosplays());
		daoCos.close();
	}

	/**
	 * Runs one backup pass: oldState tells the agent what was last sent, and newState is handed
	 * over for it to write.
	 */
	private List<BackupDataEntity> backup(File oldState, File newState) throws IOException
	{
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		agent.onBackup(open(oldState), out, open(newState));
		return shadowOf(out).getEntities();
	}

	private File state(String name) throws IOException
	{
		File file = new File(app.getCacheDir(), name);
		file.createNewFile();
		return file;
	}

	private static ParcelFileDescriptor open(File file) throws IOException
	{
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	private void storeCosWithChildren()
	{
		Cos cos = newCos(1, date(1, 5, 2026), null, 150.5);
		cos.setNotes("tails");
		long cosId = storeCos(cos).getId();

		storeElement(new Element(0, cosId, 1, 50, "Wig", 40, 12.5, 0, 0, 0, "", false, true));
		DAOEvent daoEvent = new DAOEvent(app);
		daoEvent.open();
		daoEvent.createEvent(new Event(0, cosId, "Expo", 1, "Madrid", "1/6/2026", 0, ""));
		daoEvent.close();
		DAOPhotoshoot daoShoot = new DAOPhotoshoot(app);
		daoShoot.open();
		daoShoot.createPhotoshoot(new Photoshoot(0, cosId, "Ana", 1, "Park", 30, "2/6/2026", 0, ""));
		daoShoot.close();
		DAOPrize daoPrize = new DAOPrize(app);
		daoPrize.open();
		daoPrize.createPrize(new Prize(0, cosId, "Best in show", "Expo", "1/6/2026", 0, ""));
		daoPrize.close();
		DAOTask daoTask = new DAOTask(app);
		daoTask.open();
		Task task = new Task(0, cosId, "Sew", 0, null, 0, "");
		// Year 2026 and hour 18 from this call are the values the restore test checks.
		task.setDate(20, 5, 2026, 18, 30);
		daoTask.createTask(task);
		daoTask.close();
	}
}
