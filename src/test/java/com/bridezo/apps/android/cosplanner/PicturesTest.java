/*
 * Drives the app's picture features through Robolectric and checks the results on disk, in the DAO
 * rows and in the views. Each test fakes the gallery or the camera by answering the activity the
 * app starts for a result. image() makes a one-colour JPEG in a temporary folder, and its Uri is
 * handed back as the picked or shot file. Each test sets cosId before the reference, progress and
 * photo readers query by it. viewer() keeps the viewer's intent and controller in fields, so later
 * steps can recreate that activity or deliver its result back.
 */
package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.database.DAOPhoto;
import com.bridezo.apps.android.cosplanner.database.DAOProgress;
import com.bridezo.apps.android.cosplanner.database.DAOReference;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.objects.Element;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Pictures: stored as JPEGs inside an ObjectOutputStream, so they are decoded for real (native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends CosplannerTestBase
{
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so the files from image()
	 * and the empty non-picture file never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Id of the cosplay under test; references(), progress() and photos() read it when called, so
	 * a test must set it before using them.
	 */
	private long cosId;
	/**
	 * Intent started by the last viewer() call; thumbnailShowsNotesAfterViewerCloses delivers the
	 * viewer's result against it.
	 */
	private Intent viewerIntent;
	/**
	 * Controller of the viewer opened by viewer(), kept so a test can recreate the activity as a
	 * device turn would.
	 */
	private ActivityController<ActivityImageDetail> viewerController;

	/** J19: the cover is picked, turned a quarter and saved as cosImg_<id>.jpg; the header and the list show it. */
	@Test
	public void coverIsPickedRotatedAndSaved() throws Exception
	{
		// openCos returns the id of the cosplay it opens, and the cover file name checked below is
		// built from it.
		cosId = openCos(0);
		click(R.id.FragmentCosDetails_Data_ImageViewCharacter);
		assertTrue(dialog(L1) instanceof DialogFragmentCosImage);
		// Save stays hidden until a picture has been chosen; the cancelled pick in
		// failedPicksAndLimitStoreNothing relies on the same rule.
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCosImage_ButtonSave).getVisibility());
		click(inDialog(L1, R.id.FragmentCosImage_ButtonPick));
		// A 300 by 100 red picture: after one quarter turn its sides swap to 100 wide by 300 high,
		// which the next asserts check.
		answer(Intent.ACTION_PICK, new Intent().setData(image(300, 100, Color.RED)));
		ImageView view = inDialog(L1, R.id.FragmentCosImage_ImageView);
		assertEquals(300, bitmapOf(view).getWidth());
		click(inDialog(L1, R.id.FragmentCosImage_ButtonRotate));
		assertEquals(100, bitmapOf(view).getWidth());
		assertEquals(300, bitmapOf(view).getHeight());
		click(inDialog(L1, R.id.FragmentCosImage_ButtonSave));
		assertNull(dialog(L1));

		Bitmap saved = readStoredPicture(activity.getFileStreamPath("cosImg_" + cosId + ".jpg"));
		// The saved width must equal the ImageView's laid-out width, not one of the bitmap sizes
		// read above.
		assertEquals(view.getWidth(), saved.getWidth());
		assertColor(Color.RED, saved);
		// The header, the reopened dialog and the list row each read the saved cover back, so all
		// three must show red.
		assertColor(Color.RED, bitmapOf(find(R.id.FragmentCosDetails_Data_ImageViewCharacter)));
		click(R.id.FragmentCosDetails_Data_ImageViewCharacter);
		assertColor(Color.RED, bitmapOf((ImageView) inDialog(L1, R.id.FragmentCosImage_ImageView)));
		click(inDialog(L1, R.id.FragmentCosImage_ButtonCancel));
		// Back leaves the details for the list, and the list's first row is checked for the same
		// cover.
		pressBack();
		ListView list = find(R.id.FragmentCosList_ListView);
		assertColor(Color.RED, bitmapOf((ImageView) list.getChildAt(0).findViewById(R.id.CosListImage)));
	}

	/** J25-J27: an element's photo from the gallery, then the camera, lands in e_<cos>; it shows in the dialog and full screen, and is deleted. */
	@Test
	public void elementPhotoIsAttachedViewedAndDeleted() throws Exception
	{
		// The camera path has the media store scan the file the app named; registering
		// MediaStoreScanner under the MediaStore authority answers that call inside the test.
		Robolectric.setupContentProvider(MediaStoreScanner.class, MediaStore.AUTHORITY);
		cosId = storeCos(1).getId();
		// storeElement returns the row id, and that id forms the e_<cos>_<element>.jpg name
		// checked below.
		long elementId = storeElement(new Element(0, cosId, 1, 50, "Wig", 0, 0, 0, 0, 1, "", false, false));
		start();
		openDetails(cosId);
		ListView list = find(R.id.FragmentCosDetails_Data_ListViewElements);
		// Position 1 is the element's row; the item at this position is read back as an Element
		// further down.
		tapItem(list, 1);
		assertTrue(dialog(L1) instanceof DialogFragmentElementEdit);
		click(inDialog(L1, R.id.FragmentElementEdit_AddPicture));
		answer(Intent.ACTION_PICK, new Intent().setData(image(80, 60, Color.BLUE)));
		// The element picture lives in private dir e_<cos>. The gallery step and the camera step
		// both write this one file, so the second replaces the first.
		File file = new File(activity.getDir("e_" + cosId, 0), "e_" + cosId + "_" + elementId + ".jpg");
		assertEquals(80, readStoredPicture(file).getWidth());
		// The database row and the list adapter's item must both carry the photo flag.
		assertTrue(element(elementId).hasPhoto());
		assertTrue(((Element) list.getItemAtPosition(1)).hasPhoto());
		assertEquals(80, bitmapOf((ImageView) inDialog(L1, R.id.FragmentElementEdit_Picture)).getWidth());

		// With a camera registered, the add button opens the picker with a Camera button instead
		// of starting the gallery at once, as it did above.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		click(inDialog(L1, R.id.FragmentElementEdit_AddPicture));
		click(inDialog(L2, R.id.FragmentGenericImagePicker_ButtonCamera));
		takePicture(image(70, 50, Color.BLUE));
		// Width 70 instead of 80 shows the camera picture overwrote the gallery one in place, and
		// the dialog shows the new one.
		assertEquals(70, readStoredPicture(file).getWidth());
		assertEquals(70, bitmapOf((ImageView) inDialog(L1, R.id.FragmentElementEdit_Picture)).getWidth());

		click(inDialog(L1, R.id.FragmentElementEdit_Picture));
		// The viewer is started without a result request here, and its extra_type is 0; the
		// reference viewer in viewerShowsPicturesWithSwipe sends 1.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(0, viewer.getIntExtra("extra_type", -1));
		// Robolectric only records the started intent, so the viewer is built from it by hand;
		// idle() then runs queued work so the pager page exists before it is read.
		ActivityImageDetail detail = Robolectric.buildActivity(ActivityImageDetail.class, viewer).setup().get();
		idle();
		assertEquals("Wig", ((TextView) detail.findViewById(R.id.ImageDetailFragment_TopBar_Title)).getText().toString());
		// For an element picture the viewer hides its bottom bar.
		assertEquals(View.GONE, detail.findViewById(R.id.ImageDetailFragment_BottomBar).getVisibility());
		assertEquals(70, pageBitmap(detail).getWidth());

		// Delete asks through the dialog tagged fragment_reference_delete; once confirmed, both
		// the file and the row's photo flag must be gone.
		click(inDialog(L1, R.id.FragmentElementEdit_DeletePicture));
		confirm("fragment_reference_delete");
		assertFalse(file.exists());
		assertFalse(element(elementId).hasPhoto());
	}

	/** J31: a reference from the gallery is stored in r_<cos> with its row, and the grid shows its thumbnail. */
	@Test
	public void referenceFromGalleryIsStoredAndShown() throws Exception
	{
		cosId = openCos(0);
		click(R.id.FragmentCosDetails_Data_ButtonAddReference);
		answer(Intent.ACTION_PICK, new Intent().setData(image(120, 90, Color.GREEN)));
		// Read straight from DAOReference, so the stored row is checked and not only the grid.
		CPImage[] refs = references();
		assertEquals(1, refs.length);
		File file = new File(refs[0].getUrlImage());
		// The copy is kept in private dir r_<cos>, apart from the temporary source file.
		assertEquals(activity.getDir("r_" + cosId, 0), file.getParentFile());
		assertEquals(120, readStoredPicture(file).getWidth());
		// Once a reference exists the empty-state view is hidden.
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_EmptyReference).getVisibility());
		assertColor(Color.GREEN, thumb(R.id.FragmentCosDetails_Data_GridLayoutReferences, 0));
	}

	/** J32: with a camera, Add progress → Camera; the app reads the file it named in EXTRA_OUTPUT into w_<cos>; its notes go to its row. */
	@Test
	public void progressPictureFromCamera() throws Exception
	{
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Robolectric.setupContentProvider(MediaStoreScanner.class, MediaStore.AUTHORITY);
		cosId = openCos(1);
		openTab(3);
		click(R.id.FragmentCosDetails_Data_ButtonAddProgress);
		click(inDialog(L1, R.id.FragmentGenericImagePicker_ButtonCamera));
		// Choosing Camera closes the picker before the camera activity is answered.
		assertNull(dialog(L1));
		// takePicture copies the picture into the EXTRA_OUTPUT file and answers with no data, so
		// the app has to read the file it named itself.
		takePicture(image(64, 48, Color.RED));
		CPImage[] progress = progress();
		assertEquals(1, progress.length);
		assertEquals(activity.getDir("w_" + cosId, 0), new File(progress[0].getUrlImage()).getParentFile());
		assertEquals(64, readStoredPicture(new File(progress[0].getUrlImage())).getWidth());
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_EmptyProgress).getVisibility());
		// viewer() opens the first progress thumbnail; saveNotes writes through the notes dialog,
		// and progress() then rereads the row.
		saveNotes(viewer(R.id.FragmentCosDetails_Data_GridLayoutProgress, 0), "Seams");
		assertEquals("Seams", progress()[0].getNotes());
	}

	/** J33: with a camera, Add photo → My photos opens the gallery; the pick lands in p_<cos>; its notes go to its row. */
	@Test
	public void finalPhotoFromGalleryThroughPicker() throws Exception
	{
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		cosId = openCos(2);
		openTab(7);
		click(R.id.FragmentCosDetails_Data_ButtonAddPhoto);
		// The Camera button's presence means the picker is shown; My photos must lead to the same
		// ACTION_PICK that answer() asserts.
		click(inDialog(L1, R.id.FragmentGenericImagePicker_ButtonMyPhotos));
		answer(Intent.ACTION_PICK, new Intent().setData(image(50, 40, Color.BLUE)));
		CPImage[] photos = photos();
		assertEquals(1, photos.length);
		// Final photos go to private dir p_<cos>.
		assertEquals(activity.getDir("p_" + cosId, 0), new File(photos[0].getUrlImage()).getParentFile());
		assertEquals(View.GONE, find(R.id.FragmentCosDetails_Data_EmptyPhoto).getVisibility());
		saveNotes(viewer(R.id.FragmentCosDetails_Data_GridLayoutPhotos, 0), "Stage");
		assertEquals("Stage", photos()[0].getNotes());
	}

	/** J34: Delete toggles delete mode; a thumbnail tap asks: Cancel keeps the picture, Delete removes its file and row. */
	@Test
	public void deleteModeRemovesFileAndRow() throws Exception
	{
		cosId = openCos(0);
		// Two references fill positions 0 and 1; the one at position 1 is the one deleted.
		addReference(Color.RED);
		addReference(Color.BLUE);
		CPImage[] before = references();
		// The Delete button switches the grid into delete mode, so the next tap asks instead of
		// opening the viewer.
		click(R.id.FragmentCosDetails_Data_ButtonDeleteReference);
		tapItem(find(R.id.FragmentCosDetails_Data_GridLayoutReferences), 1);
		// BUTTON_NEGATIVE is the dialog's Cancel, after which both rows must still exist.
		click(((AlertDialog) dialog("fragment_reference_delete").getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, references().length);
		tapItem(find(R.id.FragmentCosDetails_Data_GridLayoutReferences), 1);
		confirm("fragment_reference_delete");
		CPImage[] after = references();
		assertEquals(1, after.length);
		// The surviving row must be the first one, and only the second one's file may be removed
		// from disk.
		assertEquals(before[0].getId(), after[0].getId());
		assertFalse(new File(before[1].getUrlImage()).exists());
		assertTrue(new File(before[0].getUrlImage()).exists());

		// saving an edit of the cosplay rebuilds the screen out of delete mode: a tap opens the picture again
		click(R.id.FragmentCosDetails_Data_ButtonEditCos);
		click(inDialog(L1, R.id.FragmentCos_ButtonSave));
		tapItem(find(R.id.FragmentCosDetails_Data_GridLayoutReferences), 0);
		assertNull(dialog("fragment_reference_delete"));
		assertEquals(ActivityImageDetail.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** J35: a thumbnail tap opens the viewer at that picture; swipe changes the counter, a tap hides the bars, Close ends it. */
	@Test
	public void viewerShowsPicturesWithSwipe() throws Exception
	{
		cosId = openCos(0);
		addReference(Color.RED);
		addReference(Color.BLUE);
		tapItem(find(R.id.FragmentCosDetails_Data_GridLayoutReferences), 1);
		// Tapping position 1 sends extra_image 1; extra_type is 1 here, where an element picture
		// sent 0.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.intent.getIntExtra("extra_type", -1));
		assertEquals(1, started.intent.getIntExtra("extra_image", -1));
		ActivityImageDetail detail = Robolectric.buildActivity(ActivityImageDetail.class, started.intent).setup().get();
		idle();
		TextView title = detail.findViewById(R.id.ImageDetailFragment_TopBar_Title);
		// The title counts pictures as position, the R.string.of text, then total: index 1 of two
		// pictures reads 2, of, 2.
		assertEquals("2 " + detail.getString(R.string.of) + " 2", title.getText().toString());
		assertColor(Color.BLUE, pageBitmap(detail));
		((android.support.v4.view.ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(0);
		idle();
		assertEquals("1 " + detail.getString(R.string.of) + " 2", title.getText().toString());
		// One tap on the page shown hides both bars.
		pageView(detail).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.ImageDetailFragment_TopBar).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ImageDetailFragment_BottomBar).getVisibility());
		click(detail.findViewById(R.id.ImageDetailFragment_TopBar_Close));
		// Close only has to finish the viewer, which isFinishing reports.
		assertTrue(detail.isFinishing());

		// opened without a start position, the viewer's buttons act on the first page
		started.intent.removeExtra("extra_image");
		// The same intent is reused; DialogFragmentImageNotes.imageId is a static field, so it
		// shows which picture the Comment button targeted.
		detail = Robolectric.buildActivity(ActivityImageDetail.class, started.intent).setup().get();
		idle();
		click(detail.findViewById(R.id.ImageDetailFragment_BottomBar_Comment));
		assertEquals(references()[0].getId(), DialogFragmentImageNotes.imageId);
	}

	/** J36: Share writes the picture as a public JPEG and offers it to ACTION_SEND; without storage it says so. */
	@Test
	public void shareOffersPublicJpeg() throws Exception
	{
		cosId = openCos(0);
		addReference(Color.RED);
		ActivityImageDetail detail = viewer(R.id.FragmentCosDetails_Data_GridLayoutReferences, 0);
		click(detail.findViewById(R.id.ImageDetailFragment_TopBar_Share));
		// Before any storage state is set, Share only shows share_card_error.
		assertEquals(detail.getString(R.string.share_card_error), ShadowToast.getTextOfLatestToast());

		// With storage mounted, Share can write its public JPEG.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(detail.findViewById(R.id.ImageDetailFragment_TopBar_Share));
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// The started activity is a chooser wrapping the ACTION_SEND intent under EXTRA_INTENT;
		// the shared file's path comes from EXTRA_STREAM and is decoded to check its colour.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertColor(Color.RED, BitmapFactory.decodeStream(new FileInputStream(shared)));

		// With the source picture deleted, the next Share cannot read it and must report
		// share_bitmap_error.
		new File(references()[0].getUrlImage()).delete();
		shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, null);
		click(detail.findViewById(R.id.ImageDetailFragment_TopBar_Share));
		assertEquals(detail.getString(R.string.share_bitmap_error), ShadowToast.getTextOfLatestToast());
	}

	/** J37: notes on a picture: blank is refused, Save stores them, Delete (confirmed) clears them. */
	@Test
	public void imageNotesAreSavedAndDeleted() throws Exception
	{
		cosId = openCos(0);
		addReference(Color.RED);
		ActivityImageDetail detail = viewer(R.id.FragmentCosDetails_Data_GridLayoutReferences, 0);
		// Saving an empty field shows image_notes_error and leaves the notes dialog open.
		click(notesDialog(detail).getView().findViewById(R.id.FragmentImageNotes_ButtonSave));
		assertEquals(detail.getString(R.string.image_notes_error), ShadowToast.getTextOfLatestToast());
		assertNotNull(detail.getSupportFragmentManager().findFragmentByTag(L1));
		click(detail.getSupportFragmentManager().findFragmentByTag(L1).getView().findViewById(R.id.FragmentImageNotes_ButtonCancel));
		// The typed text has spaces on both sides, and the stored notes must come back trimmed.
		saveNotes(detail, " Wig colour ");
		assertEquals("Wig colour", references()[0].getNotes());

		DialogFragmentImageNotes notes = notesDialog(detail);
		// Reopening the dialog shows the saved text in the field.
		assertEquals("Wig colour", ((TextView) notes.getView().findViewById(R.id.FragmentImageNotes_EditText)).getText().toString());
		click(notes.getView().findViewById(R.id.FragmentImageNotes_ButtonDelete));
		// the device turns while the confirmation is open
		viewerController.recreate();
		// recreate() replaces the activity, so the new instance is taken from the controller and
		// idled before its fragments are read.
		detail = viewerController.get();
		idle();
		// The confirmation survives the rebuild under its tag, and its positive button still
		// clears the notes and closes the notes dialog.
		DialogFragmentGenericMessage ask = (DialogFragmentGenericMessage) detail.getSupportFragmentManager().findFragmentByTag(L2);
		click(((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		// Deleted notes are stored as an empty string, not as null.
		assertEquals("", references()[0].getNotes());
		assertNull(detail.getSupportFragmentManager().findFragmentByTag(L1));
	}

	/** J37: notes saved in the viewer show as the thumbnail's comment icon once the viewer returns. */
	@Test
	public void thumbnailShowsNotesAfterViewerCloses() throws Exception
	{
		cosId = openCos(0);
		addReference(Color.RED);
		ActivityImageDetail detail = viewer(R.id.FragmentCosDetails_Data_GridLayoutReferences, 0);
		saveNotes(detail, "Wig");
		click(detail.findViewById(R.id.ImageDetailFragment_TopBar_Close));
		// Robolectric does not return a finished activity's result to its caller, so the test
		// delivers it against the kept viewer intent; even a cancel must refresh the grid.
		deliverActivityResult(viewerIntent, Activity.RESULT_CANCELED, null);
		AdapterView<?> grid = find(R.id.FragmentCosDetails_Data_GridLayoutReferences);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.Thumb_IconComments).getVisibility());
	}

	/** J19, J31: a cancelled pick or a file that is no picture stores nothing; past 10 references the add is refused unless extended. */
	@Test
	public void failedPicksAndLimitStoreNothing() throws Exception
	{
		cosId = openCos(0);
		click(R.id.FragmentCosDetails_Data_ButtonAddReference);
		// A cancelled gallery result must not create a reference.
		deliverActivityResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(R.id.FragmentCosDetails_Data_ButtonAddReference);
		// An empty file is offered as the picked picture; it cannot be decoded, so neither a row
		// nor a file in r_<cos> may appear.
		File text = tmp.newFile();
		new FileOutputStream(text).close();
		answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(text)));
		assertEquals(0, references().length);
		// The private dir is listed as well, so a copy left behind without its row would fail the
		// test.
		assertEquals(0, activity.getDir("r_" + cosId, 0).list().length);

		click(R.id.FragmentCosDetails_Data_ImageViewCharacter);
		click(inDialog(L1, R.id.FragmentCosImage_ButtonPick));
		deliverActivityResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled cover pick leaves Save hidden, and Cancel must leave no cosImg file behind.
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentCosImage_ButtonSave).getVisibility());
		click(inDialog(L1, R.id.FragmentCosImage_ButtonCancel));
		assertFalse(activity.getFileStreamPath("cosImg_" + cosId + ".jpg").exists());

		// Ten references reach the limit: the next add starts no activity and shows
		// references_limit instead.
		for (int i = 0; i < 10; i++)
			addReference(Color.RED);
		click(R.id.FragmentCosDetails_Data_ButtonAddReference);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(activity.getString(R.string.references_limit), latestAlertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// commit() writes extendLimits at once, so the very next add is taken and the count
		// reaches 11.
		lastStateValues().edit().putBoolean("extendLimits", true).commit();
		addReference(Color.RED);
		assertEquals(11, references().length);
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * The device's media store as far as a camera intent needs it: the platform has it scan the
	 * file:// EXTRA_OUTPUT (arg) and passes on the Uri it answers, here the file's own.
	 */
	public static class MediaStoreScanner extends ContentProvider
	{
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			// The answer is built from arg alone, and method and extras are ignored, so any call
			// gets back the file Uri of the path it passed.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate()
		{
			// true reports a successful start to the provider framework.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			return null;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/** A JPEG in one colour under the test's temp dir, as a gallery hands it. */
	private Uri image(int width, int height, int color) throws Exception
	{
		// drawColor fills every pixel before compression, so any pixel sampled after decoding
		// should be near the colour.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		// newFile() makes a distinct file on each call, so several pictures in one test never
		// overwrite each other.
		File file = tmp.newFile();
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 95 keeps a single flat colour close to the drawn one after decoding.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Acts as the camera: writes the picture to the file the app named in EXTRA_OUTPUT and returns no data. */
	private void takePicture(Uri picture) throws Exception
	{
		// Takes the pending started intent, and the next assert fails unless it is a camera
		// capture.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The path of EXTRA_OUTPUT is opened directly as a file, so this works only for a file
		// Uri.
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileInputStream in = new FileInputStream(picture.getPath());
		FileOutputStream out = new FileOutputStream(output.getPath());
		byte[] buffer = new byte[4096];
		// read returns -1 at end of file, which ends the copy loop.
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		out.close();
		// RESULT_OK with null data, as from a camera that wrote to EXTRA_OUTPUT, so the app must
		// find the picture by the path it gave.
		deliverActivityResult(started.intent, Activity.RESULT_OK, null);
	}

	/** Answers the last activity the app started for a result, which must be of the action. */
	private void answer(String action, Intent data)
	{
		// getNextStartedActivityForResult takes the intent off the shadow's queue, so each answer
		// uses up one started activity.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		deliverActivityResult(started.intent, Activity.RESULT_OK, data);
	}

	private void addReference(int color) throws Exception
	{
		click(R.id.FragmentCosDetails_Data_ButtonAddReference);
		// Each call makes a new 40 by 30 file, so repeated adds store separate pictures.
		answer(Intent.ACTION_PICK, new Intent().setData(image(40, 30, color)));
	}

	private Element element(long id)
	{
		// Each reader opens its own DAO and closes it before returning, so no connection stays
		// open between test steps.
		DAOElement dao = new DAOElement(activity);
		dao.open();
		Element e = dao.getElement(id);
		dao.close();
		return e;
	}

	private CPImage[] references()
	{
		DAOReference dao = new DAOReference(activity);
		dao.open();
		// Reads by the current cosId at call time, so it sees rows the app has just written.
		CPImage[] res = dao.getAllReferences(cosId);
		dao.close();
		return res;
	}

	private CPImage[] progress()
	{
		DAOProgress dao = new DAOProgress(activity);
		dao.open();
		CPImage[] res = dao.getAllProgress(cosId);
		dao.close();
		return res;
	}

	private CPImage[] photos()
	{
		DAOPhoto dao = new DAOPhoto(activity);
		dao.open();
		CPImage[] res = dao.getAllPhotos(cosId);
		dao.close();
		return res;
	}

	private Bitmap thumb(int gridId, int position)
	{
		AdapterView<?> grid = find(gridId);
		// getChildAt counts views inside the grid, so position is the index among laid-out
		// thumbnails.
		return bitmapOf((ImageView) grid.getChildAt(position).findViewById(R.id.Thumb_MainImage));
	}

	/** Opens the viewer the way a thumbnail tap does. */
	private ActivityImageDetail viewer(int gridId, int position)
	{
		tapItem(find(gridId), position);
		// The intent is kept for deliverActivityResult in a later step.
		viewerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// setup() takes the activity through create, start, resume and visible before its views
		// are read.
		viewerController = Robolectric.buildActivity(ActivityImageDetail.class, viewerIntent).setup();
		idle();
		return viewerController.get();
	}

	private DialogFragmentImageNotes notesDialog(ActivityImageDetail detail)
	{
		click(detail.findViewById(R.id.ImageDetailFragment_BottomBar_Comment));
		// The notes dialog is looked up in the viewer's own fragment manager, not the main
		// activity's.
		return (DialogFragmentImageNotes) detail.getSupportFragmentManager().findFragmentByTag(L1);
	}

	private void saveNotes(ActivityImageDetail detail, String text)
	{
		DialogFragmentImageNotes notes = notesDialog(detail);
		// type() fills the field before Save, so the stored text is what Save reads.
		type((TextView) notes.getView().findViewById(R.id.FragmentImageNotes_EditText), text);
		click(notes.getView().findViewById(R.id.FragmentImageNotes_ButtonSave));
	}

	private static ImageView pageView(ActivityImageDetail detail)
	{
		android.support.v4.view.ViewPager pager = detail.findViewById(R.id.pager);
		// The pager keeps neighbouring pages as children. The page shown is the one whose left
		// edge equals the scroll offset: with 300-wide pages on the second page, scrollX is 300
		// and the child at left 300 is picked.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			View page = pager.getChildAt(i);
			if (page.getLeft() - pager.getScrollX() == 0)
				return (ImageView) ((ViewGroup) page).getChildAt(0);
		}
		// No child lined up with the scroll offset means no page is shown, which fails the test.
		throw new AssertionError("no page shown");
	}

	private static Bitmap pageBitmap(ActivityImageDetail detail)
	{
		return bitmapOf(pageView(detail));
	}

	private static Bitmap bitmapOf(ImageView view)
	{
		Drawable d = view.getDrawable();
		// A TransitionDrawable fades from layer 0 to layer 1, so layer 1 is the picture that ends
		// up shown.
		if (d instanceof TransitionDrawable)
			d = ((TransitionDrawable) d).getDrawable(1);
		// Any other drawable type gives null.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
