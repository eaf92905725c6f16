/*
 * Declares what a host activity must provide so fragments can reach shared background-work
 * fragments, dialogs and refresh callbacks without depending on the activity class.
 * FragmentCosList casts its activity to this type in onAttach and clears the reference in
 * onDetach, so calls through it are only valid while that fragment is attached. Methods ending in
 * Result take finished data, such as arrays or lists of model objects, that the host passes on to
 * the views that show it.
 */
package com.bridezo.apps.android.cosplanner;

import com.bridezo.apps.android.cosplanner.bgwork.CosImageLoaderFragment;
import com.bridezo.apps.android.cosplanner.bgwork.CosImageSaverFragment;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncCos;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncElement;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncEvent;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPhoto;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPhotoshoot;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPrize;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncProgress;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncReference;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncTask;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreDeleter;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreElements;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreLoader;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentMediaStoreLoaderSaver;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.objects.Cos;
import com.bridezo.apps.android.cosplanner.objects.Element;
import com.bridezo.apps.android.cosplanner.objects.Event;
import com.bridezo.apps.android.cosplanner.objects.Photoshoot;
import com.bridezo.apps.android.cosplanner.objects.Prize;
import com.bridezo.apps.android.cosplanner.objects.Task;

import java.util.List;

public interface InterfaceCommunicator
{
	/**
	 * Each getter hands out one of the host's worker fragments, so callers share those instances
	 * instead of creating their own.
	 */
	public FragmentAsyncCos getDataSourceCosAsync();
	public FragmentAsyncElement getDataSourceElementAsync();
	public FragmentAsyncEvent getDataSourceEventAsync();
	public FragmentAsyncPhoto getDataSourcePhotoAsync();
	public FragmentAsyncPhotoshoot getDataSourcePhotoshootAsync();
	public FragmentAsyncPrize getDataSourcePrizeAsync();
	public FragmentAsyncProgress getDataSourceProgressAsync();
	public FragmentAsyncReference getDataSourceReferenceAsync();
	public FragmentAsyncTask getDataSourceTaskAsync();
	public FragmentMediaStoreDeleter getFragmentMediaStoreDeleter();
	public FragmentMediaStoreElements getFragmentMediaStoreElements();
	public FragmentMediaStoreLoader getFragmentMediaStoreLoader();
	public FragmentMediaStoreLoaderSaver getFragmentMediaStoreLoaderSaver();
	
	public CosImageLoaderFragment getCosImageLoaderFragment();
	public CosImageSaverFragment getCosImageSaverFragment();
	
	public void showProgressDialog();
	public void closeProgressDialog();
	
	public void closeDialogFragmentCosImage();
	
	/**
	 * FragmentCosList uses this in two places: in single pane, a list tap resets its spinner
	 * first-launch flags; and the ad banner loads only when not in dual pane and the stored
	 * removeAds flag is false.
	 */
	public boolean isDualPane();
	
	public void setCurrentCosId(long cosId);
	
	public long getCurrentCosId();
	
	/**
	 * FragmentCosList passes the list adapter's getItemId for the tapped row.
	 */
	public void onCosSelected(long cosId);
	public void onCosSelectedResult(Cos data);
	
	public void refreshCosListAfterCreate();
	
	public void refreshCosListAfterUpdate();
	
	/**
	 * FragmentCosList has a method of the same shape that replaces its adapter's data and calls
	 * notifyDataSetChanged.
	 */
	public void refreshCosListResult(Cos[] data);
	
	public void refreshCosDetails(Cos cos);
	
	public void refreshPicture();
	
	public void reloadElementPicture();
	
	public void updatePictureGridMetrics();
	
	public void getNumberOfCosplaysResult(int number);
	
	public void startDialogEndCosResult(double avg);
	
	public void startDialogSummaryResult(Object[] summaryData);
	
	public void refreshPhotos();
	
	public void refreshPhotosResult(CPImage[] data);
	
	public void refreshReferences();
	
	public void refreshReferencesResult(CPImage[] data);
	
	public void refreshProgress();
	
	public void refreshProgressResult(CPImage[] data);
	
	public void refreshElements();
	
	public void refreshElementsResult(List<Element> data);
	
	public void refreshPhotoshootsResult(List<Photoshoot> data);
	
	public void refreshPrizesResult(List<Prize> data);
	
	public void refreshEventsResult(List<Event> data);
	
	public void refreshTasksResult(List<Task> data);
	
	public void clearCosListCache();
	
	/**
	 * FragmentCosList's removeAds looks up the banner in its own view, hides it and destroys it,
	 * so that view must already exist.
	 */
	public void removeAds();
}
