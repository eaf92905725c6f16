package com.bridezo.apps.android.cosplanner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the app's tests: the app is started as a user starts it, AsyncTasks run at once on the
 * main thread (so each step settles deterministically), and dialogs are found by the tags the app shows them under.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CosplannerTestBase
{
	protected static final String L1 = "DialogFragmentLevel1";
	protected static final String L2 = "DialogFragmentLevel2";

	protected ActivityController<ActivityCosplanner> controller;
	protected ActivityCosplanner activity;

	@Before
	public void runAsyncTasksInline()
	{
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
	public void restoreAsyncTasks()
	{
		ShadowPausedAsyncTask.reset();
	}

	/** Opens ActivityCosplanner as the launcher does and lets its start-up work finish. */
	protected ActivityCosplanner start()
	{
		controller = Robolectric.buildActivity(ActivityCosplanner.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (for work on other threads, e.g. Volley), at most 15 s. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			idle();
			Thread.sleep(20);
		}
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
		return fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : null;
	}

	/** A view of the dialog shown under the tag. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T inDialog(String tag, int id)
	{
		DialogFragment dialog = dialog(tag);
		View root = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
		return (T) root.findViewById(id);
	}

	protected static void type(TextView field, String text)
	{
		field.setText(text);
	}
}
