/*
 * Shows a full-screen, swipeable pager of images picked by an image type: either one element image
 * given by file name, or the reference, progress or photo images loaded from the database for an
 * id. onCreate reads its settings from the launching Intent or, after re-creation, from the saved
 * Bundle. It then loads the CPImage array and wires up the pager adapter, the image fetcher and
 * the top and bottom bars. The array and currentPosition are shared state: the page listener moves
 * the position, and the comment, share and notes-saved handlers all index the array with it.
 * Sharing decodes the current image, writes it as a JPEG to the public Pictures folder, opens a
 * chooser, and deletes the file when the chooser returns.
 */
package com.bridezo.apps.android.cosplanner;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncPhotoNotes;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncProgressNotes;
import com.bridezo.apps.android.cosplanner.bgwork.FragmentAsyncReferenceNotes;
import com.bridezo.apps.android.cosplanner.database.DAOPhoto;
import com.bridezo.apps.android.cosplanner.database.DAOProgress;
import com.bridezo.apps.android.cosplanner.database.DAOReference;
import com.bridezo.apps.android.cosplanner.objects.CPImage;
import com.bridezo.apps.android.cosplanner.utils.ImageCache;
import com.bridezo.apps.android.cosplanner.utils.ImageGalleryFetcher;
import com.bridezo.apps.android.cosplanner.utils.TouchImageViewPager;
import com.bridezo.apps.android.cosplanner.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityImageDetail extends FragmentActivity implements View.OnClickListener, DialogFragmentImageNotes.ImageNotesInterface {
	
	/**
	 * Folder name handed to ImageCacheParams for the image cache that the fetcher uses.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Tag of the notes dialog; onCommentButtonPressed looks it up so that only one notes dialog is
	 * shown at a time.
	 */
	private static final String DIALOG_L1 = "DialogFragmentLevel1";
	/**
	 * Tags under which the three headless async fragments are added, so onCreate can find the same
	 * instances again after the activity is re-created.
	 */
	private static final String TAG_FRAGMENT_ASYNC_REFERENCE = "FragmentAsyncReference2";
	private static final String TAG_FRAGMENT_ASYNC_PROGRESS  = "FragmentAsyncProgress2";
	private static final String TAG_FRAGMENT_ASYNC_PHOTO     = "FragmentAsyncPhoto2";
	
	/**
	 * Intent extra keys read in onCreate; EXTRA_IMAGE carries the start page index, EXTRA_TYPE
	 * selects the image source (0 to 3) and EXTRA_COSID carries the id passed to the DAO queries.
	 */
	public static final String EXTRA_IMAGE   = "extra_image";
	public static final String EXTRA_TYPE    = "extra_type";
	public static final String EXTRA_COSID   = "extra_cos_id";
	public static final String EXTRA_TITLE   = "extra_title";
	public static final String EXTRA_ALLOW_COMMENTS  = "extra_allow_comments";
	public static final String EXTRA_FILENAME_ELEM   = "extra_filename_element_image";
	
	/*
	 * The followings are used when Activity is restarted after kill
	 */
	private FragmentAsyncReferenceNotes mDataSourceReferenceAsync;
	private FragmentAsyncProgressNotes  mDataSourceProgressAsync;
	private FragmentAsyncPhotoNotes     mDataSourcePhotoAsync;
	
	private ImageGalleryFetcher mImageFetcher;
	private ImagePagerAdapter mAdapter;
	private TouchImageViewPager mPager;
	/**
	 * Images backing the pager, one per page; its length is the adapter count and it is indexed by
	 * page position, so currentPosition must stay inside it.
	 */
	private CPImage[] imageProvider;
	
	private long cosId;
	private int imageType;
	/**
	 * Page that the comment, share and notes-saved actions act on; first set from the Intent or
	 * Bundle, then by the page change listener.
	 */
	private int currentPosition;
	private String customTitle;
	private Boolean allowComments;
	private String fileNameElementImage;
	
	/**
	 * Stops a second share from starting while one is running; it is set when the share button is
	 * pressed and cleared on every failure path or when the chooser result arrives.
	 */
	private Boolean shareIsLocked;
	/**
	 * Name of the JPEG written for the current share, kept so onActivityResult can find and delete
	 * that file.
	 */
	private String imageFileNameToShare;
	public static final int SHARE_PICTURE_RC = 10003;
	
	LinearLayout bottomBar;
	LinearLayout topBar;
	TextView title;
	
	TextView buttonShare;
	TextView buttonClose;
	TextView buttonComment;
	
	/*
	 * This is called when you press home button, an incoming call occurs or the screen
	 * is rotated (after this, onPause(), onStop() and onDestroy() is called).
	 * 
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in the re-creation branch of onCreate; the
		// image array is not saved but reloaded from its source.
		if (outState != null) {
			// We store the images variables
			outState.putLong("keyImageCosId", cosId);
			outState.putInt("keyImageImageType", imageType);
			outState.putString("keyImageCustomTitle", customTitle);
			outState.putBoolean("keyImageAllowComments", allowComments);
			outState.putString("keyFilenameElementImage", fileNameElementImage);
			outState.putInt("keyImageCurrentPosition", currentPosition);
		}
		super.onSaveInstanceState(outState);
	}
	
    @TargetApi(11)
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
                
        /*
         * Getting the fragments
         */
		FragmentManager fm = getSupportFragmentManager();
		mDataSourceReferenceAsync = (FragmentAsyncReferenceNotes) fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_REFERENCE);
		mDataSourceProgressAsync  = (FragmentAsyncProgressNotes)  fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_PROGRESS);
		mDataSourcePhotoAsync     = (FragmentAsyncPhotoNotes)     fm.findFragmentByTag(TAG_FRAGMENT_ASYNC_PHOTO);

		/*
		 * Creating Fragments for Async processing 
		 */
		if (savedInstanceState == null) {
			if (mDataSourceReferenceAsync == null) {
				mDataSourceReferenceAsync = new FragmentAsyncReferenceNotes();
				fm.beginTransaction().add(mDataSourceReferenceAsync, TAG_FRAGMENT_ASYNC_REFERENCE).commitAllowingStateLoss();
			}
			if (mDataSourceProgressAsync == null) {
				mDataSourceProgressAsync = new FragmentAsyncProgressNotes();
				fm.beginTransaction().add(mDataSourceProgressAsync, TAG_FRAGMENT_ASYNC_PROGRESS).commitAllowingStateLoss();
			}
			if (mDataSourcePhotoAsync == null) {
				mDataSourcePhotoAsync = new FragmentAsyncPhotoNotes();
				fm.beginTransaction().add(mDataSourcePhotoAsync, TAG_FRAGMENT_ASYNC_PHOTO).commitAllowingStateLoss();
			}
			
			/*
			 * Getting Intent extras
			 */
			cosId = getIntent().getLongExtra(EXTRA_COSID, (long)0);
			imageType = getIntent().getIntExtra(EXTRA_TYPE, -1);
	        if (getIntent().getStringExtra(EXTRA_TITLE) != null) {
	        	customTitle = getIntent().getStringExtra(EXTRA_TITLE);
	        } else {
	        	customTitle = "";
	        }
	        allowComments = getIntent().getBooleanExtra(EXTRA_ALLOW_COMMENTS, true);
	        if (getIntent().getStringExtra(EXTRA_FILENAME_ELEM) != null) {
	        	fileNameElementImage = getIntent().getStringExtra(EXTRA_FILENAME_ELEM);
	        } else {
	        	fileNameElementImage = "";
	        }
	        // -1 means no start position; the pager, title and comment button setup at the end of
	        // onCreate is then skipped, and the first page is taken as the current one.
	        currentPosition = getIntent().getIntExtra(EXTRA_IMAGE, -1);
		} else {
			// The Activity has been re-created, we get the variables back from Bundle
			cosId            = savedInstanceState.getLong("keyImageCosId");
			imageType        = savedInstanceState.getInt("keyImageImageType");
			customTitle      = savedInstanceState.getString("keyImageCustomTitle");
			// A missing key restores as false, whereas a missing Intent extra defaults to true.
			allowComments    = savedInstanceState.getBoolean("keyImageAllowComments", false);
			fileNameElementImage = savedInstanceState.getString("keyFilenameElementImage");
			currentPosition  = savedInstanceState.getInt("keyImageCurrentPosition");
		}

		/*
		 * Getting the imageProvider
		 */
		switch(imageType) {
			case 0:
				getImageProviderElementImage(fileNameElementImage);
				break;
			case 1:
				getImageProviderReferences(cosId);
				break;
			case 2:
				getImageProviderProgress(cosId);
				break;
			case 3:
				getImageProviderPhotos(cosId);
				break;
			default:
				// By default, we return an empty array
				imageProvider = new CPImage[0];
				break;
		}

        // Fetch screen height and width, to use as our max size when loading images as this
        // activity runs full screen
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;
        // The longer screen side bounds the decoded image size, so an image fits in either
        // orientation; on a 1080 by 1920 screen this is 1920.
        final int longest = (height > width ? height : width);
        
        shareIsLocked = false;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // Create fetcher, adapter, and pager
        mImageFetcher = new ImageGalleryFetcher(this, longest);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        mPager = (TouchImageViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps two pages on each side of the current one alive, so neighbouring images are
        // already loaded when the user swipes.
        mPager.setOffscreenPageLimit(2);

        // Set a listener to the pager to detect when user page leftwards or rightwards
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Runs on every swipe: it updates the title and comment icon for the new page, then
            // moves currentPosition so later button presses act on the shown image. The icon is
            // updated even when the bottom bar is hidden.
            @Override
            public void onPageSelected(int position) {
                // Set the title and the state of the comment button
            	setTitle(position, mAdapter.getCount());
            	setCommentsImage(!imageProvider[position].getNotes().isEmpty());
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Set up activity to go full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set up the TopBar and BottomBar
        title = (TextView) findViewById(R.id.ImageDetailFragment_TopBar_Title);
        topBar = (LinearLayout) findViewById(R.id.ImageDetailFragment_TopBar);
        bottomBar = (LinearLayout) findViewById(R.id.ImageDetailFragment_BottomBar);
        
        buttonShare = (TextView) findViewById(R.id.ImageDetailFragment_TopBar_Share);
        buttonClose = (TextView) findViewById(R.id.ImageDetailFragment_TopBar_Close);
        buttonComment = (TextView) findViewById(R.id.ImageDetailFragment_BottomBar_Comment);
        
        buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShareButtonPressed();
			}
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseButtonPressed();
			}
        });

        buttonComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCommentButtonPressed();
			}
        });
        
        // Set up pager first
        // Set the title, description and the state of buttons
        if (currentPosition != -1) {
        	mPager.setCurrentItem(currentPosition);
        	setTitle(currentPosition, mAdapter.getCount());
            // When comments are off, the bar is hidden here and toggleBars never shows it again.
            if(allowComments) {
                setCommentsImage(!imageProvider[currentPosition].getNotes().isEmpty());
            }
            else
            {
                // If comments are not allowed, we hide the bottom bar
                bottomBar.setVisibility(View.GONE);
            }
        } else {
        	// The pager then shows its first page, which the comment and share buttons act on.
        	currentPosition = mPager.getCurrentItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the fetcher's exit-early flag, which onPause sets, so the flag is set while
        // paused and cleared while resumed.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
    }

    /**
     * Returns the one fetcher created in onCreate; it is null before onCreate has run.
     */
    public ImageGalleryFetcher getImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void onClick(View v) {
    	toggleBars();
    }

	/**
	 * The top bar's current visibility decides the direction. The bottom bar only follows when
	 * comments are allowed, so a bottom bar hidden for no comments stays hidden.
	 */
	public void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            if (allowComments) {
            	bottomBar.setVisibility(View.GONE);
            }
        } else {
            topBar.setVisibility(View.VISIBLE);
            if (allowComments) {
            	bottomBar.setVisibility(View.VISIBLE);
            }
        }    	
	}
	
	/**
	 * With no custom title this shows a page counter built from the zero-based index: idx 0 with
	 * total 5 gives "1", the R.string.of text, then "5". A non-empty custom title replaces the
	 * counter on every page.
	 */
	public void setTitle(int idx, int total) {
	    if ("".equals(customTitle)) {
	    	title.setText((idx + 1) + " " + getResources().getString(R.string.of) + " " + total);
	    } else {
	        title.setText(customTitle);
	    }
	}

	/**
	 * The icon is set as the right-hand compound drawable; the full icon marks an image whose
	 * notes are non-empty.
	 */
	public void setCommentsImage(boolean hasComments) {
		if (hasComments) {
			buttonComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_comments_full, 0);
		} else {
			buttonComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_comments_empty, 0);
		}
	}

	/**
	 * Hands the image type, id and notes to the dialog through its static fields before showing
	 * it, so these must be set first. If a dialog with the same tag already exists, nothing is
	 * shown and the begun transaction is never committed. Edited notes come back through
	 * onNotesSaved.
	 */
	public void onCommentButtonPressed() {
        DialogFragmentImageNotes.imageType = imageType;
        DialogFragmentImageNotes.imageId = imageProvider[currentPosition].getId();
        DialogFragmentImageNotes.notes = imageProvider[currentPosition].getNotes();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment exist = getSupportFragmentManager().findFragmentByTag(DIALOG_L1);
		if (exist == null) {
			DialogFragmentImageNotes dialogImageNotes = new DialogFragmentImageNotes();
			dialogImageNotes.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			dialogImageNotes.show(ft, DIALOG_L1);
		}
	}

	public void onCloseButtonPressed() {
		finish();
	}

	/**
	 * Works on the image at currentPosition. Every branch that does not reach the chooser clears
	 * shareIsLocked itself; after startActivityForResult the lock stays until onActivityResult. A
	 * press while locked does nothing.
	 */
	public void onShareButtonPressed()
    {
        if(!shareIsLocked)
        {
        	shareIsLocked = true;
        	// Without writable external storage no file can be written, so the share_card_error
        	// toast is shown instead.
        	if (Utils.isExternalStorageWritable()) {
        		Intent share;
        		/*
        		 * Getting the name of the image file that will be shared
        		 */
                String filename = imageProvider[currentPosition].getUrlImage();
                Bitmap bitmapToShare;
                
                /*
                 * Getting the bitmap
                 */
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = false;
                o.inSampleSize = 1;
                
        		try {
        			// The file is read through an ObjectInputStream wrapper; if creating that
        			// wrapper throws, ois stays null and that null is what is passed to the
        			// decoder. A missing file makes bitmapToShare null, which leads to the
        			// share_bitmap_error toast below.
        			FileInputStream fis = new FileInputStream(filename);
					ObjectInputStream ois = null;
					try {
						ois = new ObjectInputStream(fis);
					} catch (StreamCorruptedException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
        			bitmapToShare = BitmapFactory.decodeStream(ois, null, o);
					try {
						if (ois != null) {
							ois.close();
						}
		    			fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		} catch (FileNotFoundException e) {
        			bitmapToShare = null;
        		}

                if (bitmapToShare != null) {
                		share = new Intent(Intent.ACTION_SEND);
                		share.setType("image/jpeg");
                        // Get access to the URI for the bitmap
                        try {
                        	/*
                        	 *  Creating the JPEG file in public directory
                        	 */
                        	String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());
                     		imageFileNameToShare =  timeStamp + ".jpg";
                     		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                     	    dir.mkdirs();
                     	    File file = new File(dir, imageFileNameToShare);
                     		OutputStream out = new FileOutputStream(file);
                     		// Quality 100 keeps the re-encoded JPEG as close to the decoded bitmap
                     		// as the format allows.
                     		bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 100, out);
                     		out.close();
                     		
                     		/*
                     		 * Scanning this new file in public directory
                     		 */
                     		scanFile(file.getAbsolutePath(), false);
                     		
                     		/*
                     		 * Getting the Uri from file object
                     		 */
                     		Uri uri = Uri.fromFile(file);                       
                            // Start a share activity
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // The request code lets onActivityResult recognise the chooser's
                            // return, unlock sharing and delete the file. The chooser gets an
                            // empty title.
                            startActivityForResult(Intent.createChooser(share,""), SHARE_PICTURE_RC);
                        }
                        catch(IOException ex) {
                        	// A write failure means no chooser is opened, so the lock is released
                        	// here.
                        	ex.printStackTrace();
                            shareIsLocked = false;
                        }                	
                    } else {
                    	shareIsLocked = false;
                    	Toast.makeText(ActivityImageDetail.this, getResources().getString(R.string.share_bitmap_error), Toast.LENGTH_SHORT).show();
                    }
        	} else {
        		shareIsLocked = false;
        		Toast.makeText(ActivityImageDetail.this, getResources().getString(R.string.share_card_error), Toast.LENGTH_LONG).show();
        	}
        }
    }
    
    /*
     * Scans the file to see it in MediaGalery
     */
    private void scanFile(String path, final boolean isDelete) {
        try {
            MediaScannerConnection.scanFile(this, new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Scanning for media using MediaScannerConnection.scanFile
                    if (isDelete) {
                        if (uri != null) {
                            getContentResolver().delete(uri, null, null);
                        }
                    }
                }
            });
        } catch(Exception e) {
 		   e.printStackTrace();
 	   }
    }
    
    /*
     * Called after sharing or not the picture
     *
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        // Runs for any result code, so cancelling the chooser also unlocks sharing and removes the
        // file.
        if(requestCode == SHARE_PICTURE_RC)
        {
        	shareIsLocked = false;
        	
        	// We delete the shared file
            if(imageFileNameToShare != null && imageFileNameToShare != "") {
       		   File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
       		   File file = new File(dir, imageFileNameToShare);
       		   scanFile(file.getAbsolutePath(), true);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
     * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter as there
     * could be a large number of items in the ViewPager and we don't want to retain them all in
     * memory at once but create/destroy them on the fly.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
        	// The page count is the image count; the empty array from an unknown type gives an
        	// empty pager.
        	return imageProvider.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets only the image's URL or path; the notes stay in
            // imageProvider.
            String filename = imageProvider[position].getUrlImage();
            return FragmentImageDetail.newInstance(filename);
        }
    }

    @Override
	public void onNotesSaved(String notes) {
    	// Updates the in-memory image at currentPosition, so the icon and the next opening of the
    	// dialog show the new notes without reloading from the database.
    	imageProvider[currentPosition].setNotes(notes);
    	setCommentsImage(!notes.isEmpty());
	}

    /**
     * Builds a one-image array with zero id, cos key and order and empty notes; the URL comes from
     * the fileNameElementImage field, which is the same value onCreate passes as filename.
     */
    public void getImageProviderElementImage(String filename) {
    	CPImage picture = new CPImage();
    	picture.setId(0);
    	picture.setFkCos(0);
    	picture.setUrlImage(fileNameElementImage);
    	picture.setOrder(0);
    	picture.setNotes("");
    	CPImage[] arrayPicture = {picture};
    	imageProvider = arrayPicture;
    }

    /**
     * Opens the DAO, replaces imageProvider with all references for fkCos and closes the DAO, all
     * on the calling thread; onCreate calls it before the adapter exists. The progress and photo
     * loaders below follow the same steps.
     */
    public void getImageProviderReferences(long fkCos) {
		DAOReference mDAO = new DAOReference(this);
		mDAO.open();
		imageProvider = mDAO.getAllReferences(fkCos);
		mDAO.close();
    }

    public void getImageProviderProgress(long fkCos) {
		DAOProgress mDAO = new DAOProgress(this);
		mDAO.open();
		imageProvider = mDAO.getAllProgress(fkCos);
		mDAO.close();
    }
    
    public void getImageProviderPhotos(long fkCos) {
		DAOPhoto mDAO = new DAOPhoto(this);
		mDAO.open();
		imageProvider = mDAO.getAllPhotos(fkCos);
		mDAO.close();
    }
    
    /*
     * Interface DataSource
     */
    @Override
    public FragmentAsyncReferenceNotes getDataSourceReferenceAsync() {
    	return mDataSourceReferenceAsync;
    }
    @Override
    public FragmentAsyncProgressNotes getDataSourceProgressAsync() {
    	return mDataSourceProgressAsync;
    }
    @Override
    public FragmentAsyncPhotoNotes getDataSourcePhotoAsync() {
    	return mDataSourcePhotoAsync;
    }
}
