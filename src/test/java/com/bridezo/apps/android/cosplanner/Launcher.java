/*
 * Starts the app's main activity once under Robolectric with native graphics, after starting a
 * local server and printing what its start returns. Prints each non-empty text on the screen and
 * in any dialog shown under the two level tags, then draws the screen with those dialogs centred
 * on it into one bitmap and saves it as a PNG.
 */
package com.bridezo.apps.android.cosplanner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cosplannerserver.CosplannerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the app as a user does on a fresh install, prints what the screen shows and saves a
 * screenshot to target/launcher.png. Run with: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		System.out.println("Replacement web server: " + CosplannerServer.start());
		ActivityCosplanner activity = Robolectric.buildActivity(ActivityCosplanner.class).setup().get();
		// Runs start-up work posted to the main looper, so the screen read below shows its result.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle());
		printTexts(screen);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		for (String tag : new String[] {"DialogFragmentLevel1", "DialogFragmentLevel2"})
		{
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
			// A dialog has its own window outside the activity's decor view, so it is printed and
			// drawn separately; a fragment without a dialog is skipped.
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null)
			{
				View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
				System.out.println("== dialog " + fragment.getTag());
				printTexts(dialog);
				canvas.save();
				// Centres the dialog: a 320 px screen and a 280 px dialog give an x offset of 20;
				// save and restore keep one dialog's offset from shifting the next.
				canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
				dialog.draw(canvas);
				canvas.restore();
			}
		}
		// Creates the folder so the stream can open on a fresh checkout.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/launcher.png"))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launcher.png");
	}

	private static void printTexts(View view)
	{
		// A hidden or gone view ends the walk of its whole subtree, so texts of its children are
		// not printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
