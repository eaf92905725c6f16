/*
 * Backs up the app's SQLite database to the Android backup service and restores it from there. On
 * backup, the database file's modification time is compared with the long kept in the old state
 * file; when they differ or no state can be read, every cosplay and its elements, events,
 * photoshoots, prizes and tasks is written as one JSON document, gzip-compressed, under a single
 * entity key. On restore, that entity is unzipped and parsed, and each cosplay is inserted with
 * its child rows. The readers take values by position, so the field order in each write method
 * must match the order in its read method.
 */
package com.bridezo.apps.android.cosplanner.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;

import com.bridezo.apps.android.cosplanner.database.CosplannerSQLiteHelper;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Agent registered with the backup framework; onBackup and onRestore are the only entry points,
 * and every other method is reached from them.
 */
public class CosplannerBackupAgent extends BackupAgent {

	// key used in the dataset to identify the app's data
	private static final String COSPLANNER_DATABASE_BACKUP_KEY =
			"keyCosplannerDatabaseBackup";
	
	/**
	 * Helper created together with the agent; generateBackup and restoreBackup each open the
	 * database through it and close it again before returning.
	 */
	private CosplannerSQLiteHelper dbHelper =
			new CosplannerSQLiteHelper(this);
	
	/**
	 * Shared by the helper methods only as the current stream; a new writer or reader is assigned
	 * on each backup or restore call.
	 */
	private JsonWriter writer;
	private JsonReader reader;
	
	/**
	 * Holds the database opened by the current generateBackup or restoreBackup call, which closes
	 * it once the JSON has been written or read.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Decides whether to back up by comparing stored and current modification times, then records
	 * the current time as the new state. Example: if the old state holds 1000 and the file now
	 * reports 2000, a backup is generated; if both are 2000, nothing is sent.
	 */
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		// The time of the last backup
		long stateModified = 0;
		// Database
		long fileModified = 0;
		
		// A description of the backup file set that we managed on last backup (i.e. its modification time)
		FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
		// The old state is expected to be one 8-byte long, the database modification time saved by
		// the previous onBackup.
		DataInputStream in = new DataInputStream(instream);
		
		// Get the Cosplanner Database file
		String inFileName = getDatabasePath("DBCosplanner").getPath();
		// The file itself is never read here; only its lastModified value is used for change
		// detection.
		File dbFile = new File(inFileName);
		if(dbFile != null)
		{
			// Retrieve the modified time of the Database
			try
			{
				// An empty or shorter-than-8-byte state file makes readLong throw EOFException,
				// which is an IOException and so leads to the catch below and a full backup.
				stateModified = in.readLong();

				fileModified = dbFile.lastModified();
				
				in.close();

				// if the state file is different then we need to back up
				if (stateModified != fileModified)
				{
					// Any difference counts, including a file time older than the stored one.
					generateBackup(data);
				}
			}
			catch(IOException e)
			{
				// we get here if there is no state file. The file can't exist yet, so back it up.
				generateBackup(data);
			}
			
			// The new state is written after either branch, so the next onBackup compares against
			// the time seen now even if no backup data was sent.
			FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
			DataOutputStream out = new DataOutputStream(outstream);
			
			long modified = dbFile.lastModified();
			
			// lastModified is read again rather than reusing fileModified, because fileModified
			// stays 0 when the catch path ran.
			out.writeLong(modified);
			
			out.close();
		}
	}

	/**
	 * Rebuilds database rows from the backup entity, gated on the installed version code; rows are
	 * inserted next to any already present, and nothing is deleted first.
	 */
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {


		// Stays 0 when the package lookup throws NameNotFoundException, which fails the version
		// check below so no restore takes place.
		int installedVersionCode = 0;
		
		try
		{
			String packageName = getPackageName();
			
			PackageInfo installedPackageInfo = getPackageManager()
					.getPackageInfo(packageName, 0);

			installedVersionCode = installedPackageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {}
		
		// Restore only when the installed app version is 15 or later
		if(installedVersionCode >= 15)
		{
			// Reading records
			while (data.readNextHeader())
			{
				// Each header must be followed by either readEntityData or skipEntityData before
				// readNextHeader is called again.
				String key = data.getKey();
				
				// get the size of the record
				int dataSize = data.getDataSize();
   
				// if this is the backed up file then restore it
				if(COSPLANNER_DATABASE_BACKUP_KEY.equals(key))
				{
					// The whole entity is read into memory at once, sized by the header; the gzip
					// stream needs the complete buffer.
					byte[] dataBuf = new byte[dataSize];
					data.readEntityData(dataBuf, 0, dataSize);
   	            
					ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
					// Keys other than the database key are skipped, so unrelated entities in the
					// data set do no harm.
					restoreBackup(baStream);
				}
				else data.skipEntityData();
			}
			
			// The state written here is a single byte, not a long, so the next onBackup's readLong
			// hits end of file and goes to its catch path, producing a full backup.
			FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
			DataOutputStream out = new DataOutputStream(outstream);
			
			// Reset the Database modified date, so newly installed backup will generate
			// without problem
			out.writeBoolean(true);
			
			out.close();			
		}			
	}
	
	
	
	/**
	 * Serialize database contents into json format and compact into gzip buffer, for storing into
	 * the backup data set
	 * 
	 * @param data Output stream for the backup data set
	 */
	private void generateBackup(BackupDataOutput data)
	{
		// The JSON writer feeds UTF-8 text into a gzip stream over an in-memory buffer; the
		// finished bytes become one entity under the database key.
		try
		{
			ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(bufStream);
			// The same charset is named when reading in restoreBackup, so text survives the round
			// trip.
			writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));

			database = dbHelper.getWritableDatabase();
			
			// Backup contents
			writeBackup(writer, database);
			
			database.close();
			
			// writeBackup closes the writer, which also closes and finishes the gzip stream; only
			// after that does toByteArray return complete compressed data including the gzip
			// trailer.
			byte[] buffer = bufStream.toByteArray();
   	         int len = buffer.length;
   	         // The header length must equal the byte count passed to writeEntityData, so both use
   	         // the same len.
   	         data.writeEntityHeader(COSPLANNER_DATABASE_BACKUP_KEY, len);
   	         data.writeEntityData(buffer, len);
		}
		catch(IOException e)
		{
		}
	}
	
	/**
	 * Produces the top-level shape {"cosplays":[...]}, which readBackup expects with exactly one
	 * key.
	 */
	private void writeBackup(JsonWriter writer, SQLiteDatabase db) throws IOException
	{
		writer.beginObject();
		
		writer.name("cosplays");
		writeCosplays(writer, db);
		
		writer.endObject();
		
		// Closing here cascades down to the gzip stream, so nothing further can be written with
		// this writer.
		writer.close();		
	}
	
	/**
	 * Writes one JSON object per CP_COS row, each with scalar fields followed by five nested
	 * arrays built from child tables.
	 */
	private void writeCosplays(JsonWriter writer, SQLiteDatabase db) throws IOException
	{
		writer.beginArray();
		
		// Get all cosplay records
		Cursor cosplaysCursor = db.query("CP_COS", null, null, null, null, null, null);
		// An empty table skips the loop, leaving an empty array, which restores as no rows.
		if(cosplaysCursor.moveToFirst())
		{
			while(!cosplaysCursor.isAfterLast())
			{
				writer.beginObject();

				writer.name("name").value(cosplaysCursor.getString(cosplaysCursor.getColumnIndex("NAME")));
				writer.name("series").value(cosplaysCursor.getString(cosplaysCursor.getColumnIndex("SERIES")));
				writer.name("initdate").value(cosplaysCursor.getString(cosplaysCursor.getColumnIndex("INIT_DATE")));

				String tmpEndDate = cosplaysCursor.getString(cosplaysCursor.getColumnIndex("END_DATE"));
				// NULL columns are written as empty strings, and readCosplay turns empty strings
				// back into NULL, so "" and NULL restore to the same value.
				writer.name("enddate").value((tmpEndDate==null ? "" : tmpEndDate));

				writer.name("complete").value(cosplaysCursor.getString(cosplaysCursor.getColumnIndex("COMPLETE")));

				String tmpNotes = cosplaysCursor.getString(cosplaysCursor.getColumnIndex("NOTES"));
				writer.name("notes").value((tmpNotes==null ? "" : tmpNotes));

				writer.name("createdat").value(cosplaysCursor.getString(cosplaysCursor.getColumnIndex("CREATED_AT")));
				// Budget is written as a JSON number and read back with nextDouble.
				writer.name("budget").value(cosplaysCursor.getDouble(cosplaysCursor.getColumnIndex("BUDGET")));

				String tmpDueDate = cosplaysCursor.getString(cosplaysCursor.getColumnIndex("DUE_DATE"));
				writer.name("duedate").value((tmpDueDate==null ? "" : tmpDueDate));

				// Backup Elements
				writer.name("elements");
				// The row id is used only to find child rows; it is not written, and restore links
				// children to the id assigned by the new insert.
				writeElements(writer, db, cosplaysCursor.getLong(cosplaysCursor.getColumnIndex("_id")));

				// Backup Events
				writer.name("events");
				writeEvents(writer, db, cosplaysCursor.getLong(cosplaysCursor.getColumnIndex("_id")));

				// Backup Photoshoots
				writer.name("photoshoots");
				writePhotoshoots(writer, db, cosplaysCursor.getLong(cosplaysCursor.getColumnIndex("_id")));
				
				// Backup Prizes
				writer.name("prizes");
				writePrizes(writer, db, cosplaysCursor.getLong(cosplaysCursor.getColumnIndex("_id")));
				
				// Backup Tasks
				writer.name("tasks");
				writeTasks(writer, db, cosplaysCursor.getLong(cosplaysCursor.getColumnIndex("_id")));
				
				writer.endObject();

				cosplaysCursor.moveToNext();
			}
		}
		cosplaysCursor.close();
		writer.endArray();
	}
	
	/**
	 * Writes the elements belonging to one cosplay, selected by FK_COS; the ten fields appear in
	 * the exact order readElement consumes them.
	 */
	private void writeElements(JsonWriter writer, SQLiteDatabase db, Long cosplayId) throws IOException
	{
		writer.beginArray();
		
		// Get all element records from specified cosplay id
		Cursor elementsCursor = db.query("CP_ELEMENT", null, "FK_COS = " + cosplayId, null, null, null, null);
		// No matching rows still yields an empty array, keeping the parent object's structure
		// intact.
		if(elementsCursor.moveToFirst())
		{
			while(!elementsCursor.isAfterLast())
			{
				writer.beginObject();

				writer.name("type").value(elementsCursor.getInt(elementsCursor.getColumnIndex("TYPE")));
				writer.name("name").value(elementsCursor.getString(elementsCursor.getColumnIndex("NAME")));
				writer.name("percent").value(elementsCursor.getInt(elementsCursor.getColumnIndex("PERCENT")));
				writer.name("cost").value(elementsCursor.getDouble(elementsCursor.getColumnIndex("COST")));
				writer.name("timehh").value(elementsCursor.getInt(elementsCursor.getColumnIndex("TIME_HH")));
				writer.name("timemm").value(elementsCursor.getInt(elementsCursor.getColumnIndex("TIME_MM")));
				writer.name("order").value(elementsCursor.getInt(elementsCursor.getColumnIndex("DISP_ORDER")));

				String tmpElementNotes = elementsCursor.getString(elementsCursor.getColumnIndex("NOTES"));
				writer.name("notes").value((tmpElementNotes==null ? "" : tmpElementNotes));
				writer.name("priority").value(elementsCursor.getInt(elementsCursor.getColumnIndex("PRIORITY")));

				// The photo flag is written as the constant 0, so restored elements get HAS_PHOTO
				// 0 whatever the source row held.
				writer.name("hasphoto").value(0L);

				writer.endObject();

				elementsCursor.moveToNext();
			}
		}
		elementsCursor.close();
		writer.endArray();
	}
	
	/**
	 * Event rows for one cosplay, with six fields in the order readEvent reads them.
	 */
	private void writeEvents(JsonWriter writer, SQLiteDatabase db, Long cosplayId) throws IOException
	{
		writer.beginArray();
		
		// Get all event records from specified cosplay id
		Cursor eventsCursor = db.query("CP_EVENT", null, "FK_COS = " + cosplayId, null, null, null, null);
		if(eventsCursor.moveToFirst())
		{
			while(!eventsCursor.isAfterLast())
			{
				writer.beginObject();

				writer.name("name").value(eventsCursor.getString(eventsCursor.getColumnIndex("NAME")));
				writer.name("type").value(eventsCursor.getInt(eventsCursor.getColumnIndex("TYPE")));
				writer.name("place").value(eventsCursor.getString(eventsCursor.getColumnIndex("PLACE")));
				writer.name("date").value(eventsCursor.getString(eventsCursor.getColumnIndex("DATE")));
				writer.name("order").value(eventsCursor.getInt(eventsCursor.getColumnIndex("DISP_ORDER")));

				String tmpEventNotes = eventsCursor.getString(eventsCursor.getColumnIndex("NOTES"));
				writer.name("notes").value((tmpEventNotes==null ? "" : tmpEventNotes));

				writer.endObject();

				eventsCursor.moveToNext();
			}
		}
		eventsCursor.close();
		writer.endArray();
	}
	
	/**
	 * Photoshoot rows for one cosplay; the seven-field order must match readPhotoshoot.
	 */
	private void writePhotoshoots(JsonWriter writer, SQLiteDatabase db, Long cosplayId) throws IOException
	{
		writer.beginArray();
		
		// Get all photoshoot records from specified cosplay id
		Cursor photoshootsCursor = db.query("CP_PHOTOSHOOT", null, "FK_COS = " + cosplayId, null, null, null, null);
		if(photoshootsCursor.moveToFirst())
		{
			while(!photoshootsCursor.isAfterLast())
			{
				writer.beginObject();

				writer.name("cameko").value(photoshootsCursor.getString(photoshootsCursor.getColumnIndex("CAMEKO")));
				writer.name("type").value(photoshootsCursor.getInt(photoshootsCursor.getColumnIndex("TYPE")));
				writer.name("place").value(photoshootsCursor.getString(photoshootsCursor.getColumnIndex("PLACE")));
				writer.name("photos").value(photoshootsCursor.getInt(photoshootsCursor.getColumnIndex("PHOTOS")));
				writer.name("date").value(photoshootsCursor.getString(photoshootsCursor.getColumnIndex("DATE")));
				writer.name("order").value(photoshootsCursor.getInt(photoshootsCursor.getColumnIndex("DISP_ORDER")));

				String tmpPhotoshootNotes = photoshootsCursor.getString(photoshootsCursor.getColumnIndex("NOTES"));
				writer.name("notes").value((tmpPhotoshootNotes == null ? "" : tmpPhotoshootNotes));

				writer.endObject();

				photoshootsCursor.moveToNext();
			}
		}
		photoshootsCursor.close();
		writer.endArray();		
	}
	
	/**
	 * Prize rows for one cosplay; the five-field order must match readPrize.
	 */
	private void writePrizes(JsonWriter writer, SQLiteDatabase db, Long cosplayId) throws IOException
	{
		writer.beginArray();
		
		// Get all prize records from specified cosplay id
		Cursor prizesCursor = db.query("CP_PRIZE", null, "FK_COS = " + cosplayId, null, null, null, null);
		if(prizesCursor.moveToFirst())
		{
			while(!prizesCursor.isAfterLast())
			{
				writer.beginObject();

				writer.name("title").value(prizesCursor.getString(prizesCursor.getColumnIndex("TITLE")));
				writer.name("event").value(prizesCursor.getString(prizesCursor.getColumnIndex("EVENT")));
				writer.name("date").value(prizesCursor.getString(prizesCursor.getColumnIndex("DATE")));
				writer.name("order").value(prizesCursor.getInt(prizesCursor.getColumnIndex("DISP_ORDER")));

				String tmpPrizeNotes = prizesCursor.getString(prizesCursor.getColumnIndex("NOTES"));
				writer.name("notes").value((tmpPrizeNotes==null ? "" : tmpPrizeNotes));

				writer.endObject();

				prizesCursor.moveToNext();
			}			
		}
		prizesCursor.close();
		writer.endArray();
	}
	
	/**
	 * Task rows for one cosplay; the six-field order must match readTask.
	 */
	private void writeTasks(JsonWriter writer, SQLiteDatabase db, Long cosplayId) throws IOException
	{
		writer.beginArray();
		
		// Get all task records from specified cosplay id
		Cursor tasksCursor = db.query("CP_TASK", null, "FK_COS = " + cosplayId, null, null, null, null);
		if(tasksCursor.moveToFirst())
		{
			while(!tasksCursor.isAfterLast())
			{
				writer.beginObject();

				writer.name("name").value(tasksCursor.getString(tasksCursor.getColumnIndex("NAME")));
				writer.name("status").value(tasksCursor.getInt(tasksCursor.getColumnIndex("STATUS")));

				String tmpTaskDate = tasksCursor.getString(tasksCursor.getColumnIndex("DATE"));
				// Date, time and notes may be NULL and are written as empty strings, which
				// readTask maps back to NULL.
				writer.name("date").value((tmpTaskDate==null ? "" : tmpTaskDate));

				String tmpTaskTime = tasksCursor.getString(tasksCursor.getColumnIndex("TIME"));
				writer.name("time").value((tmpTaskTime==null ? "" : tmpTaskTime));

				writer.name("order").value(tasksCursor.getInt(tasksCursor.getColumnIndex("DISP_ORDER")));

				String tmpTaskNotes = tasksCursor.getString(tasksCursor.getColumnIndex("NOTES"));
				writer.name("notes").value((tmpTaskNotes==null ? "" : tmpTaskNotes));

				writer.endObject();

				tasksCursor.moveToNext();
			}			
		}
		tasksCursor.close();
		writer.endArray();
	}

	/**
	 * Deserialize backup data and restore database contents
	 * 
	 * @param baStream gzip-compressed json backup data
	 */
	private void restoreBackup(ByteArrayInputStream baStream)
	{
		// Mirror of generateBackup: unzips, parses as UTF-8 JSON, and inserts rows through a
		// writable database that is closed afterwards.
		try
		{
			GZIPInputStream in = new GZIPInputStream(baStream);
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			
			database = dbHelper.getWritableDatabase();
			
			// Read the backup data
			readBackup(reader, database);
			
			database.close();
		}
		catch(IOException e)
		{
		}
	}
	
	/**
	 * Consumes the single "cosplays" key without checking its name, then reads the array.
	 */
	private void readBackup(JsonReader reader, SQLiteDatabase writableDb) throws IOException 
	{
	    reader.beginObject();
	    
	    // Cosplays array
	    reader.nextName();
	    readCosplaysArray(reader, writableDb);
	    
	    reader.endObject();
	}
	
	/**
	 * Reads array entries until hasNext is false; each cosplay is handled in its own transaction.
	 */
	private void readCosplaysArray(JsonReader reader, SQLiteDatabase writableDb) throws IOException
	{
		reader.beginArray();
		while(reader.hasNext()) readCosplay(reader, writableDb);
		reader.endArray();
	}
	
	/**
	 * Reads the nine scalar fields in the order writeCosplays wrote them, inserts the cosplay,
	 * then the five child arrays. The child reads open nested transactions inside this one, so an
	 * exception in any of them rolls back the whole cosplay with its children.
	 */
	private void readCosplay(JsonReader reader, SQLiteDatabase writableDb) throws IOException
	{
		writableDb.beginTransaction();
		try
		{
			reader.beginObject();
			// Field names are skipped, not checked; a reordered or extra field would put a value
			// in the wrong column or make a typed read throw.
			reader.nextName();
			String cosName = reader.nextString();
			reader.nextName();
			String cosSeries = reader.nextString();
			reader.nextName();
			String cosInitDate = reader.nextString();
			reader.nextName();
			String cosEndDate = reader.nextString();
			reader.nextName();
			String cosComplete = reader.nextString();
			reader.nextName();
			String cosNotes = reader.nextString();
			reader.nextName();
			String cosCreatedAt = reader.nextString();
			reader.nextName();
			double cosBudget = reader.nextDouble();
			reader.nextName();
			String cosDueDate = reader.nextString();
			
			ContentValues values = new ContentValues();
			
			values.put("NAME", cosName);
			values.put("SERIES", cosSeries);
			values.put("INIT_DATE", cosInitDate);
			// Empty strings become SQL NULL for the optional columns, undoing the null-to-empty
			// mapping used when writing.
			if(cosEndDate.isEmpty()) values.putNull("END_DATE");
			else values.put("END_DATE", cosEndDate);
			values.put("COMPLETE", cosComplete);
			if(cosNotes.isEmpty()) values.putNull("NOTES");
			else values.put("NOTES", cosNotes);
			values.put("CREATED_AT", cosCreatedAt);
			values.put("BUDGET", cosBudget);
			if(cosDueDate.isEmpty()) values.putNull("DUE_DATE");
			else values.put("DUE_DATE", cosDueDate);
			
			// The new row id becomes the FK_COS for every child row read below.
			long cosplayId = writableDb.insert("CP_COS", null, values);
			
			// Read elements
			reader.nextName();
			readElementsArray(reader, writableDb, cosplayId);
			
			// Read Events
			reader.nextName();
			readEventsArray(reader, writableDb, cosplayId);
			
			// Read Photoshoots
			reader.nextName();
			readPhotoshootsArray(reader, writableDb, cosplayId);
			
			// Read Prizes
			reader.nextName();
			readPrizesArray(reader, writableDb, cosplayId);
			
			// Read Tasks
			reader.nextName();
			readTasksArray(reader, writableDb, cosplayId);
			// Marks the outer transaction; its commit happens in endTransaction in the finally
			// block.
			writableDb.setTransactionSuccessful();
			reader.endObject();
		}
		finally
		{
			writableDb.endTransaction();
		}
	}
	
	private void readElementsArray(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		reader.beginArray();
		while(reader.hasNext()) readElement(reader, writableDb, cosId);
		reader.endArray();
	}
	
	/**
	 * Reads one element object positionally and inserts it under the new cosplay id, inside a
	 * transaction nested in readCosplay's.
	 */
	private void readElement(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		writableDb.beginTransaction();
		
		try
		{
			reader.beginObject();
			reader.nextName();
			int elemType = reader.nextInt();
			reader.nextName();
			String elemName = reader.nextString();
			reader.nextName();
			int elemPercent = reader.nextInt();
			reader.nextName();
			double elemCost = reader.nextDouble();
			reader.nextName();
			int elemTimeHH = reader.nextInt();
			reader.nextName();
			int elemTimeMM = reader.nextInt();
			reader.nextName();
			int elemOrder = reader.nextInt();
			reader.nextName();
			String elemNotes = reader.nextString();
			reader.nextName();
			int elemPriority = reader.nextInt();
			reader.nextName();
			// Reads the constant written by writeElements, so this is 0 for backups made by this
			// code.
			int elemHasPhoto = reader.nextInt();
			
			ContentValues values = new ContentValues();
			values.put("FK_COS", cosId);
			values.put("TYPE", elemType);
			values.put("NAME", elemName);
			values.put("PERCENT", elemPercent);
			values.put("COST", elemCost);
			values.put("TIME_HH", elemTimeHH);
			values.put("TIME_MM", elemTimeMM);
			values.put("DISP_ORDER", elemOrder);
			if(elemNotes.isEmpty()) values.putNull("NOTES");
			else values.put("NOTES", elemNotes);
			values.put("PRIORITY", elemPriority);
			values.put("HAS_PHOTO", elemHasPhoto);
			
			// The insert result is not checked; a failed insert still lets the transaction be
			// marked successful.
			writableDb.insert("CP_ELEMENT", null, values);
			
			writableDb.setTransactionSuccessful();
			
			reader.endObject();
			
		}
		finally
		{
			writableDb.endTransaction();
		}
		
	}
	
	private void readEventsArray(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		reader.beginArray();
		while(reader.hasNext()) readEvent(reader, writableDb, cosId);
		reader.endArray();
	}
	
	/**
	 * Reads one event positionally, turning empty notes into NULL, inside a nested transaction.
	 */
	private void readEvent(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		writableDb.beginTransaction();
		
		try
		{
			reader.beginObject();
			
			reader.nextName();
			String eventName = reader.nextString();
			reader.nextName();
			int eventType = reader.nextInt();
			reader.nextName();
			String eventPlace = reader.nextString();
			reader.nextName();
			String eventDate = reader.nextString();
			reader.nextName();
			int eventOrder = reader.nextInt();
			reader.nextName();
			String eventNotes = reader.nextString();
			
			ContentValues values = new ContentValues();
			values.put("FK_COS", cosId);
			values.put("NAME", eventName);
			values.put("TYPE", eventType);
			values.put("PLACE", eventPlace);
			values.put("DATE", eventDate);
			values.put("DISP_ORDER", eventOrder);
			if(eventNotes.isEmpty()) values.putNull("NOTES");
			else values.put("NOTES", eventNotes);
			
			writableDb.insert("CP_EVENT", null, values);
			
			writableDb.setTransactionSuccessful();
			
			reader.endObject();
		}
		finally
		{
			writableDb.endTransaction();
		}
	}
	
	private void readPhotoshootsArray(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		reader.beginArray();
		
		while(reader.hasNext()) readPhotoshoot(reader, writableDb, cosId);
		
		reader.endArray();
	}
	
	/**
	 * Reads one photoshoot positionally; the photo count is taken as an int.
	 */
	private void readPhotoshoot(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		writableDb.beginTransaction();
		
		try
		{
			reader.beginObject();
			
			reader.nextName();
			String photoCameko = reader.nextString();
			reader.nextName();
			int photoType = reader.nextInt();
			reader.nextName();
			String photoPlace = reader.nextString();
			reader.nextName();
			int photoPhotos = reader.nextInt();
			reader.nextName();
			String photoDate = reader.nextString();
			reader.nextName();
			int photoOrder = reader.nextInt();
			reader.nextName();
			String photoNotes = reader.nextString();
			
			ContentValues values = new ContentValues();
			values.put("FK_COS", cosId);
			values.put("CAMEKO", photoCameko);
			values.put("TYPE", photoType);
			values.put("PLACE", photoPlace);
			values.put("PHOTOS", photoPhotos);
			values.put("DATE", photoDate);
			values.put("DISP_ORDER", photoOrder);
			if(photoNotes.isEmpty()) values.putNull("NOTES");
			else values.put("NOTES", photoNotes);
			
			writableDb.insert("CP_PHOTOSHOOT", null, values);
			
			writableDb.setTransactionSuccessful();
			
			reader.endObject();
		}
		finally
		{
			writableDb.endTransaction();
		}
	}
	
	private void readPrizesArray(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		reader.beginArray();
		
		while(reader.hasNext()) readPrize(reader, writableDb, cosId);
		
		reader.endArray();
	}
	
	/**
	 * Reads one prize positionally; title, event and date are stored as given, even when empty.
	 */
	private void readPrize(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		writableDb.beginTransaction();
		
		try
		{
			reader.beginObject();
			
			reader.nextName();
			String prizeTitle = reader.nextString();
			reader.nextName();
			String prizeEvent = reader.nextString();
			reader.nextName();
			String prizeDate = reader.nextString();
			reader.nextName();
			int prizeOrder = reader.nextInt();
			reader.nextName();
			String prizeNotes = reader.nextString();
			
			ContentValues values = new ContentValues();
			values.put("FK_COS", cosId);
			values.put("TITLE", prizeTitle);
			values.put("EVENT", prizeEvent);
			values.put("DATE", prizeDate);
			values.put("DISP_ORDER", prizeOrder);
			if(prizeNotes.isEmpty()) values.putNull("NOTES");
			else values.put("NOTES", prizeNotes);
			
			writableDb.insert("CP_PRIZE", null, values);
			
			writableDb.setTransactionSuccessful();
			
			reader.endObject();
		}
		finally
		{
			writableDb.endTransaction();
		}
	}
	
	private void readTasksArray(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		reader.beginArray();
		
		while(reader.hasNext()) readTask(reader, writableDb, cosId);
		
		reader.endArray();
	}
	
	/**
	 * Reads one task positionally; date, time and notes become NULL when empty.
	 */
	private void readTask(JsonReader reader, SQLiteDatabase writableDb, long cosId) throws IOException
	{
		writableDb.beginTransaction();
		
		try
		{
			reader.beginObject();
			
			reader.nextName();
			String taskName = reader.nextString();
			reader.nextName();
			int taskStatus = reader.nextInt();
			reader.nextName();
			String taskDate = reader.nextString();
			reader.nextName();
			String taskTime = reader.nextString();
			reader.nextName();
			int taskOrder = reader.nextInt();
			reader.nextName();
			String taskNotes = reader.nextString();
			
			ContentValues values = new ContentValues();
			values.put("FK_COS", cosId);
			values.put("NAME", taskName);
			values.put("STATUS", taskStatus);
			// Empty date and time map to NULL, matching the empty strings writeTasks substituted
			// for NULL columns.
			if(taskDate.isEmpty()) values.putNull("DATE");
			else values.put("DATE", taskDate);
			if(taskTime.isEmpty()) values.putNull("TIME");
			else values.put("TIME", taskTime);
			values.put("DISP_ORDER", taskOrder);
			if(taskNotes.isEmpty()) values.putNull("NOTES");
			else values.put("NOTES", taskNotes);
			
			writableDb.insert("CP_TASK", null, values);
			
			writableDb.setTransactionSuccessful();
			
			reader.endObject();
		}
		finally
		{
			writableDb.endTransaction();
		}
	}
}
