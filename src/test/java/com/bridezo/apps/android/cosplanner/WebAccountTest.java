/*
 * Runs the web account features against CosplannerServer, started before each test and stopped
 * after it, by driving the hub, login, export, import and logout dialogs. Server answers arrive
 * asynchronously, so steps poll with waitFor, and image loads also need the main looper's clock
 * advanced. storeCosplay fills one cosplay with every kind of part and picture. assertImportedCopy
 * then checks that the second cosplay brought back by import matches it field by field and picture
 * by picture.
 */
package com.bridezo.apps.android.cosplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.database.DAOCos;
import com.bridezo.apps.android.cosplanner.database.DAOElement;
import com.bridezo.apps.android.cosplanner.database.DAOEvent;
import com.bridezo.apps.android.cosplanner.database.DAOPhoto;
import com.bridezo.apps.android.cosplanner.database.DAOPhotoshoot;
import com.bridezo.apps.android.cosplanner.database.DAOPrize;
import com.bridezo.apps.android.cosplanner.database.DAOProgress;
import com.bridezo.apps.android.cosplanner.database.DAOReference;
import com.bridezo.apps.android.cosplanner.database.DAOTask;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.objects.Task;
import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterCosListImport;
import com.bridezo.apps.android.cosplanner.objects.WebCos;
import com.bridezo.apps.android.cosplanner.utils.SessionData;
import com.bridezo.apps.android.cosplanner.utils.SingletonVolley;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import cosplannerserver.CosplannerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The web account (J51-J55) against the replacement server in stubs/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAccountTest extends CosplannerTestBase
{
	/**
	 * Tags of the generic alert, loading and message dialogs: awaitAlert and closeAlert use ALERT,
	 * the import waits for LOADING to go, and confirm answers MESSAGE.
	 */
	private static final String ALERT = "TagDialogFragmentGenericAlert";
	private static final String LOADING = "TagDialogFragmentGenericLoading";
	private static final String MESSAGE = "TagDialogFragmentGenericMessage";

	@Before
	public void startServer() throws Exception
	{
		// A fresh server per test keeps one test's sessions from carrying into the next;
		// hubGatesAndExpiredSession restarts it to drop a session.
		CosplannerServer.start();
	}

	@After
	public void stopServer()
	{
		CosplannerServer.stop();
	}

	/**
	 * J51-J55: log in from the hub, export a cosplay with all its parts and pictures, find it in the import
	 * list, import it back as a second cosplay that matches, and log out.
	 */
	@Test
	public void exportAndImportBackRoundTrip() throws Exception
	{
		// Status 1 is stored, and the imported copy must come back with the same status.
		long cosId = storeCosplay(1);
		start();
		openHub();
		// Before login the login row is visible; it must be gone once the server accepts the
		// login.
		assertEquals(View.VISIBLE, inDialog(L1, R.id.FragmentMenuImpExp_RowLogin).getVisibility());

		login("ana@mail.example", "cosplay123");
		// The login dialog closes when the server accepts the credentials, which waitFor polls
		// for.
		waitFor(() -> dialog(L2) == null);
		assertEquals(View.GONE, inDialog(L1, R.id.FragmentMenuImpExp_RowLogin).getVisibility());
		assertEquals("Ana Stitches", textInDialog(L1, R.id.FragmentMenuImpExp_ScreenName));
		assertEquals("@ana", textInDialog(L1, R.id.FragmentMenuImpExp_UserName));
		ImageView avatar = inDialog(L1, R.id.FragmentMenuImpExp_ProfileImage);
		// the image loader hands responses on after a short delay: let the main looper's clock run
		int placeholder = centre(BitmapFactory.decodeResource(app.getResources(), R.drawable.empty_user));
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return centre(((BitmapDrawable) avatar.getDrawable()).getBitmap()) != placeholder;
		});

		// J54 export, over https
		List<String> urls = new ArrayList<String>();
		// mRequestQueue is a private field of SingletonVolley, so reflection gets the queue and
		// attaches a listener that records each finished request's URL.
		Field queue = SingletonVolley.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		((RequestQueue) queue.get(SingletonVolley.getInstance(app))).addRequestFinishedListener(r -> urls.add(r.getUrl()));
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonExport));
		assertTrue(dialog(L2) instanceof DialogFragmentMenuExport);
		tapItem(inDialog(L2, R.id.FragmentMenuExport_ListView), 0);
		confirm(MESSAGE);
		assertEquals(app.getString(R.string.main_menu_export_success), awaitAlert());
		assertEquals(5, urls.stream().filter(u -> u.startsWith("https://") && u.contains("method=save")).count());
		closeAlert();
		// Back on the export dialog closes it, and idle() lets the dismissal run before the import
		// button is clicked.
		dialog(L2).getDialog().onBackPressed();
		idle();

		// J55 import
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonImport));
		assertTrue(dialog(L2) instanceof DialogFragmentMenuImport);
		ListView list = inDialog(L2, R.id.FragmentMenuImport_ListView);
		// The list fills from the server asynchronously, so the row is read only when there is one
		// row and the loading dialog is gone.
		waitFor(() -> list.getAdapter().getCount() == 1 && dialog(LOADING) == null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ahri", ((TextView) row.findViewById(R.id.CosListImport_Name)).getText().toString());
		assertEquals("League", ((TextView) row.findViewById(R.id.CosListImport_Series)).getText().toString());
		// a row reused before its picture arrives keeps the placeholder of its new cosplay, which has none
		ArrayAdapterCosListImport adapter = new ArrayAdapterCosListImport(activity);
		// The query suffix gives a URL different from the list's own picture URL.
		String url = ((WebCos) list.getAdapter().getItem(0)).getUrlImage() + "?reused";
		adapter.updateData(new ArrayList<WebCos>(List.of(new WebCos(8, "Vi", "League", 2, true, url),
				new WebCos(9, "Jinx", "League", 2, false, ""))));
		View reused = adapter.getView(1, adapter.getView(0, null, list), list);
		boolean[] loaded = {false};
		// Waiting for this request's bitmap gives the load started for row 0 time to arrive before
		// the reused view is checked.
		SingletonVolley.getInstance(app).getImageLoader().get(url, new ImageLoader.ImageListener()
		{
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
			{
				// An immediate response can carry a null bitmap, so only a non-null one counts as
				// loaded.
				loaded[0] |= response.getBitmap() != null;
			}

			public void onErrorResponse(VolleyError error)
			{
			}
		});
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return loaded[0];
		});
		ImageView picture = reused.findViewById(R.id.CosListImport_Image);
		// The reused view must still show the empty_character placeholder of its new cosplay, not
		// row 0's late picture.
		assertEquals(centre(BitmapFactory.decodeResource(app.getResources(), R.drawable.empty_character)),
				centre(((BitmapDrawable) picture.getDrawable()).getBitmap()));
		tapItem(inDialog(L2, R.id.FragmentMenuImport_ListView), 0);
		confirm(MESSAGE);
		assertEquals(app.getString(R.string.main_menu_import_success), awaitAlert());
		// The copy is found as the cosplay other than cosId, then checked field by field and
		// picture by picture.
		assertImportedCopy(cosId);
		// The main list now holds both the original and the copy.
		assertEquals(2, ((ListView) find(R.id.FragmentCosList_ListView)).getAdapter().getCount());
		closeAlert();
		dialog(L2).getDialog().onBackPressed();
		idle();

		// J53 logout
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonLogout));
		confirm(L2);
		// The logout answer arrives asynchronously; the login row showing again marks it done.
		waitFor(() -> inDialog(L1, R.id.FragmentMenuImpExp_RowLogin).getVisibility() == View.VISIBLE);
		assertFalse(SessionData.getInstance(app).isSessionActive());
	}

	/** J53: the server's answer to a logout that arrives after the app was closed still ends the session. */
	@Test
	public void logoutAnsweredAfterTheAppIsClosed() throws Exception
	{
		storeCos(1);
		start();
		openHub();
		login("ana@mail.example", "cosplay123");
		waitFor(() -> dialog(L2) == null);
		((DialogFragmentMenuImpExp) dialog(L1)).performLogout();
		controller.pause().stop().destroy();
		// The session must still end once the answer arrives with no activity left.
		waitFor(() -> !SessionData.getInstance(app).isSessionActive());
	}

	/**
	 * J52/J53: local validation, a wrong password (server's message, password cleared), the web app button, the
	 * code step, and a logout with the server unreachable.
	 */
	@Test
	public void loginChecksAndServerAnswers() throws Exception
	{
		start();
		// A fresh install with no cosplay shows the intro dialog first, so it is accepted before
		// the hub opens.
		click(inDialog(L1, R.id.FragmentNoCosMessage_ButtonAccept));
		openHub();
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonLogin));
		assertTrue(dialog(L2) instanceof DialogFragmentLogin);

		// The local checks: a malformed e-mail and a too short password each give a toast, and no
		// loading dialog afterwards means no request was sent.
		submitLogin("not-an-email", "cosplay123");
		assertEquals(app.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());
		submitLogin("ana@mail.example", "short");
		assertEquals(app.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
		assertNull(dialog(LOADING));

		submitLogin("ana@mail.example", "wrongpassword");
		// The alert shows the server's own message, and the password field must be cleared.
		assertEquals("Wrong e-mail or password", awaitAlert());
		assertEquals("", textInDialog(L2, R.id.FragmentLogin_Password));
		closeAlert();
		click(inDialog(L2, R.id.FragmentLogin_ButtonWebApp));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.planner.example", web.getDataString());

		// an account with a code: the first answer asks for it, the second login sends it
		assertEquals(View.GONE, inDialog(L2, R.id.FragmentLogin_RowCode).getVisibility());
		submitLogin("cleo@mail.example", "cosplay789");
		// The first login with this account gets login_code_info and reveals the code row; the
		// second login sends the typed code and succeeds.
		assertEquals(app.getString(R.string.login_code_info), awaitAlert());
		assertEquals(View.VISIBLE, inDialog(L2, R.id.FragmentLogin_RowCode).getVisibility());
		closeAlert();
		type(inDialog(L2, R.id.FragmentLogin_Code), "4321");
		submitLogin("cleo@mail.example", "cosplay789");
		waitFor(() -> dialog(L2) == null);
		assertEquals("Cleo Wigs", textInDialog(L1, R.id.FragmentMenuImpExp_ScreenName));

		// server unreachable: the logout fails with the network message and the session stays
		CosplannerServer.stop();
		// The server address property is replaced as well as the server being stopped, so the
		// logout request cannot connect.
		System.setProperty("cosplanner.server", "http://127.0.0.1:1");
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonLogout));
		confirm(L2);
		assertEquals(app.getString(R.string.error_network), awaitAlert());
		// After the network error the session stays active.
		assertTrue(SessionData.getInstance(app).isSessionActive());
	}

	/** J51/J54/J55 gates: export needs a session, import also premium; an expired session is dropped. */
	@Test
	public void hubGatesAndExpiredSession() throws Exception
	{
		storeCosplay(1);
		start();
		openHub();
		// The info button answers with info_desc.
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonInfo));
		assertEquals(app.getString(R.string.info_desc), awaitAlert());
		closeAlert();
		// Without a session the export is refused with error_session_desc, and no second dialog
		// opens.
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonExport));
		assertEquals(app.getString(R.string.error_session_desc), awaitAlert());
		closeAlert();
		assertNull(dialog(L2));

		login("ben@mail.example", "cosplay456");
		waitFor(() -> dialog(L2) == null);
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonImport));
		// This login is accepted, but the import is refused with error_premium_desc and no import
		// dialog opens.
		assertEquals(app.getString(R.string.error_premium_desc), awaitAlert());
		closeAlert();
		assertNull(dialog(L2));

		// the server forgets the session (restart): the export shows its message and the app logs out
		CosplannerServer.stop();
		CosplannerServer.start();
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonExport));
		tapItem(inDialog(L2, R.id.FragmentMenuExport_ListView), 0);
		confirm(MESSAGE);
		// The alert shows the server's own expiry message, and the app ends its session.
		assertEquals("Your session has expired, please log in again", awaitAlert());
		assertFalse(SessionData.getInstance(app).isSessionActive());
	}

	/** J54/J55: a planned cosplay is sent without its elements and comes back planned from today. */
	@Test
	public void plannedCosplayTravelsWithoutElements() throws Exception
	{
		// Status 0 is stored; the copy must come back with status 0, today's start date, no
		// elements and the one reference.
		long cosId = storeCosplay(0);
		start();
		openHub();
		login("ana@mail.example", "cosplay123");
		waitFor(() -> dialog(L2) == null);
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonExport));
		tapItem(inDialog(L2, R.id.FragmentMenuExport_ListView), 0);
		confirm(MESSAGE);
		assertEquals(app.getString(R.string.main_menu_export_success), awaitAlert());
		closeAlert();
		dialog(L2).getDialog().onBackPressed();
		idle();

		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonImport));
		ListView list = inDialog(L2, R.id.FragmentMenuImport_ListView);
		waitFor(() -> list.getAdapter().getCount() == 1 && dialog(LOADING) == null);
		tapItem(inDialog(L2, R.id.FragmentMenuImport_ListView), 0);
		confirm(MESSAGE);
		assertEquals(app.getString(R.string.main_menu_import_success), awaitAlert());
		Cos copy = otherCosplay(cosId);
		assertEquals(0, copy.getStatusForDB());
		// dayMonthYear formats today's date the same way getInitDateString does, so the two
		// strings compare directly.
		assertEquals(dayMonthYear(daysFromToday(0)), copy.getInitDateString());
		DAOElement daoElement = new DAOElement(app);
		daoElement.open();
		assertEquals(0, daoElement.getAllElements(copy.getId()).size());
		daoElement.close();
		DAOReference daoRef = new DAOReference(app);
		daoRef.open();
		assertEquals(1, daoRef.getAllReferences(copy.getId()).length);
		daoRef.close();

		// the server becomes unreachable: the failed import says so and leaves the dialog free to close
		closeAlert();
		// The base address is read and set again around the stop, so only the server's absence
		// makes the import fail.
		String base = System.getProperty("cosplanner.server");
		CosplannerServer.stop();
		System.setProperty("cosplanner.server", base);
		tapItem(inDialog(L2, R.id.FragmentMenuImport_ListView), 0);
		confirm(MESSAGE);
		assertEquals(app.getString(R.string.error_network), awaitAlert());
		closeAlert();
		// After the failed import, Back must still close the import dialog.
		dialog(L2).getDialog().onBackPressed();
		idle();
		assertNull(dialog(L2));
	}

	// ---- steps

	private void openHub()
	{
		openMenuItem(R.id.MainMenu_ImpExp);
		// The main menu's import/export item must open the hub dialog.
		assertTrue(dialog(L1) instanceof DialogFragmentMenuImpExp);
	}

	private void login(String email, String password)
	{
		// The login dialog opens from the hub before its fields are filled.
		click(inDialog(L1, R.id.FragmentMenuImpExp_ButtonLogin));
		submitLogin(email, password);
	}

	private void submitLogin(String email, String password)
	{
		type(inDialog(L2, R.id.FragmentLogin_Email), email);
		type(inDialog(L2, R.id.FragmentLogin_Password), password);
		// Both fields are typed before the login button is clicked, so each call sends the given
		// pair.
		click(inDialog(L2, R.id.FragmentLogin_ButtonLogin));
	}

	private String awaitAlert() throws InterruptedException
	{
		// Polls until the alert dialog exists, then returns its message text.
		waitFor(() -> dialog(ALERT) != null);
		return textInDialog(ALERT, R.id.FragmentGenericAlert_Message);
	}

	private void closeAlert()
	{
		click(inDialog(ALERT, R.id.FragmentGenericAlert_ButtonOk));
	}

	// ---- data

	/** An in-process cosplay with a cover, an element with a photo, one of each list and one of each picture kind. */
	private long storeCosplay(int status) throws Exception
	{
		// newCos takes status, start date, due date and budget, which assertImportedCopy checks on
		// the copy together with the notes.
		Cos cos = newCos(status, date(3, 2, 2025), date(20, 6, 2025), 150.5);
		cos.setNotes("Nine tails");
		long id = storeCos(cos).getId();
		// Cover file cosImg_<id>.jpg in the files dir, 60 by 40 red.
		storePicture(new File(app.getFilesDir(), "cosImg_" + id + ".jpg"), Color.RED, 60, 40);

		DAOElement daoElement = new DAOElement(app);
		daoElement.open();
		Element element = new Element();
		element.setFkCos(id);
		element.setName("Wig");
		element.setType(2);
		element.setPercent(40);
		element.setCost(25.5);
		element.setTimeHH(4);
		element.setTimeMM(30);
		element.setWeight(70);
		element.setOrder(1);
		element.setNotes("Heat resistant");
		element.setPriority(true);
		long elementId = daoElement.createElement(element);
		// The photo flag is set after the element is created; its picture file goes under
		// e_<cos>_<element>.jpg, sized 30 by 50.
		daoElement.setHasPhoto(elementId, true);
		daoElement.close();
		storePicture(new File(app.getDir("e_" + id, 0), "e_" + id + "_" + elementId + ".jpg"), Color.BLUE, 30, 50);

		DAOTask daoTask = new DAOTask(app);
		daoTask.open();
		Task task = new Task();
		task.setFkCos(id);
		task.setName("Style wig");
		task.setReady(true);
		task.setNotes("Use spray");
		task.setOrder(1);
		daoTask.createTask(task);
		daoTask.close();

		DAOEvent daoEvent = new DAOEvent(app);
		daoEvent.open();
		Event event = new Event();
		event.setFkCos(id);
		event.setName("ComicCon");
		event.setType(2);
		event.setPlace("Madrid");
		event.setDate(14, 3, 2025);
		event.setNotes("Day 1");
		daoEvent.createEvent(event);
		daoEvent.close();

		DAOPhotoshoot daoShoot = new DAOPhotoshoot(app);
		daoShoot.open();
		Photoshoot shoot = new Photoshoot();
		shoot.setFkCos(id);
		shoot.setCameko("Lens Lee");
		shoot.setType(1);
		shoot.setPlace("Park");
		shoot.setPhotos(12);
		shoot.setDate(15, 3, 2025);
		shoot.setNotes("Golden hour");
		daoShoot.createPhotoshoot(shoot);
		daoShoot.close();

		DAOPrize daoPrize = new DAOPrize(app);
		daoPrize.open();
		Prize prize = new Prize();
		prize.setFkCos(id);
		prize.setTitle("Best wig");
		prize.setPlace("Madrid");
		prize.setDate(16, 3, 2025);
		prize.setNotes("Gold");
		daoPrize.createPrize(prize);
		daoPrize.close();

		DAOReference daoRef = new DAOReference(app);
		daoRef.open();
		// Each picture row is created with the path storePicture returns, so the row points at the
		// file just written; references, progress and photos use private dirs r_, w_ and p_.
		daoRef.createReference(new CPImage(0, id, "", storePicture(new File(app.getDir("r_" + id, 0), "ref.jpg"), Color.GREEN, 40, 40).getPath(), 1, "Front"));
		daoRef.close();
		DAOProgress daoProgress = new DAOProgress(app);
		daoProgress.open();
		daoProgress.createProgress(new CPImage(0, id, "", storePicture(new File(app.getDir("w_" + id, 0), "wip.jpg"), Color.YELLOW, 20, 30).getPath(), 1, "Base"));
		daoProgress.close();
		DAOPhoto daoPhoto = new DAOPhoto(app);
		daoPhoto.open();
		daoPhoto.createPhoto(new CPImage(0, id, "", storePicture(new File(app.getDir("p_" + id, 0), "final.jpg"), Color.MAGENTA, 50, 20).getPath(), 1, "Stage"));
		daoPhoto.close();
		return id;
	}

	private static int centre(Bitmap b)
	{
		// Integer halves: a 60 by 40 bitmap is sampled at pixel (30, 20).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void assertPicture(String path, int color, int w, int h) throws Exception
	{
		// Size and colour are both checked, so a resized or recoloured copy fails.
		Bitmap b = readStoredPicture(new File(path));
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
		assertColor(color, b);
	}

	/** The one cosplay stored besides the given one. */
	private Cos otherCosplay(long oldId)
	{
		DAOCos daoCos = new DAOCos(app);
		daoCos.open();
		// Lists every cosplay; exactly two must exist, and the one whose id differs from oldId is
		// the copy.
		Cos[] all = daoCos.getAllCosByName(true, 0, "");
		assertEquals(2, all.length);
		Cos copy = daoCos.getCos(all[0].getId() == oldId ? all[1].getId() : all[0].getId());
		daoCos.close();
		return copy;
	}

	private void assertImportedCopy(long oldId) throws Exception
	{
		Cos copy = otherCosplay(oldId);
		long id = copy.getId();
		assertEquals("Ahri", copy.getName());
		assertEquals("League", copy.getSeries());
		assertEquals(1, copy.getStatusForDB());
		// The date strings have no leading zeros, matching the day, month and year values that
		// storeCosplay passed to date().
		assertEquals("3/2/2025", copy.getInitDateString());
		assertEquals("20/6/2025", copy.getDueDateString());
		assertEquals(150.5, copy.getBudget(), 0.001);
		assertEquals("Nine tails", copy.getNotes());
		assertPicture(new File(app.getFilesDir(), "cosImg_" + id + ".jpg").getPath(), Color.RED, 60, 40);

		DAOElement daoElement = new DAOElement(app);
		daoElement.open();
		List<Element> elements = daoElement.getAllElements(id);
		daoElement.close();
		assertEquals(1, elements.size());
		Element e = elements.get(0);
		assertEquals("Wig", e.getName());
		assertEquals(2, e.getType());
		assertEquals(40, e.getPercent());
		assertEquals(25.5, e.getCost(), 0.001);
		assertEquals(4, e.getTimeHH());
		assertEquals(30, e.getTimeMM());
		assertEquals(70, e.getWeight());
		assertEquals("Heat resistant", e.getNotes());
		assertTrue(e.isPriority());
		// The element keeps its photo flag, and its picture is found under the copy's new cosplay
		// and element ids.
		assertTrue(e.hasPhoto());
		assertPicture(new File(app.getDir("e_" + id, Context.MODE_PRIVATE), "e_" + id + "_" + e.getId() + ".jpg").getPath(),
				Color.BLUE, 30, 50);

		DAOTask daoTask = new DAOTask(app);
		daoTask.open();
		Task task = daoTask.getAllTasks(id).get(0);
		daoTask.close();
		assertEquals("Style wig", task.getName());
		assertTrue(task.isReady());
		assertEquals("Use spray", task.getNotes());

		DAOEvent daoEvent = new DAOEvent(app);
		daoEvent.open();
		Event event = daoEvent.getAllEvents(id).get(0);
		daoEvent.close();
		// Fields are joined with a bar, so a single assert shows every field that differs.
		assertEquals("ComicCon|2|Madrid|14/3/2025|Day 1", event.getName() + "|" + event.getType() + "|"
				+ event.getPlace() + "|" + event.getDate() + "|" + event.getNotes());

		DAOPhotoshoot daoShoot = new DAOPhotoshoot(app);
		daoShoot.open();
		Photoshoot shoot = daoShoot.getAllPhotoshoots(id).get(0);
		daoShoot.close();
		assertEquals("Lens Lee|1|Park|12|15/3/2025|Golden hour", shoot.getCameko() + "|" + shoot.getType() + "|"
				+ shoot.getPlace() + "|" + shoot.getPhotos() + "|" + shoot.getDate() + "|" + shoot.getNotes());

		DAOPrize daoPrize = new DAOPrize(app);
		daoPrize.open();
		Prize prize = daoPrize.getAllPrizes(id).get(0);
		daoPrize.close();
		assertEquals("Best wig|Madrid|16/3/2025|Gold", prize.getTitle() + "|" + prize.getPlace() + "|"
				+ prize.getDate() + "|" + prize.getNotes());

		DAOReference daoRef = new DAOReference(app);
		daoRef.open();
		CPImage[] refs = daoRef.getAllReferences(id);
		daoRef.close();
		DAOProgress daoProgress = new DAOProgress(app);
		daoProgress.open();
		CPImage[] wips = daoProgress.getAllProgress(id);
		daoProgress.close();
		DAOPhoto daoPhoto = new DAOPhoto(app);
		daoPhoto.open();
		CPImage[] photos = daoPhoto.getAllPhotos(id);
		daoPhoto.close();
		assertEquals(1, refs.length);
		assertEquals("Front", refs[0].getNotes());
		// Each picture row is checked by reading the file its path names, with the same size and
		// colour as stored.
		assertPicture(refs[0].getUrlImage(), Color.GREEN, 40, 40);
		assertEquals(1, wips.length);
		assertEquals("Base", wips[0].getNotes());
		assertPicture(wips[0].getUrlImage(), Color.YELLOW, 20, 30);
		assertEquals(1, photos.length);
		assertEquals("Stage", photos[0].getNotes());
		assertPicture(photos[0].getUrlImage(), Color.MAGENTA, 50, 20);
	}
}
