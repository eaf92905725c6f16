package com.bridezo.apps.android.cosplanner.bgwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bridezo.apps.android.cosplanner.InterfaceCommunicator;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

/**
 * Guardar la imagen principal del cosplay.
 *
 */
public class CosImageSaverFragment extends Fragment {
	
	private Context mContext;
	private InterfaceCommunicator mCommunicator;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext=activity;
        // The host activity must implement InterfaceCommunicator, or this cast throws.
        mCommunicator = (InterfaceCommunicator)activity;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation; onAttach and onDetach swap the context and
        // communicator.
        setRetainInstance(true);
    }
	
	@Override
    public void onDetach() {
        super.onDetach();
        // Both are cleared on detach so the fragment does not hold on to the old activity.
        mContext=null;
        mCommunicator = null;
    }
	
	public CosImageSaver runCosImageSaver(ImageView imageView){
		return new CosImageSaver(imageView);
	}
	
    public class CosImageSaver extends AsyncTask<Long, Void, Void>{

        private long cosId = 0;
        /**
         * A weak reference, so a pending task does not keep the view and its activity alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        /** Taken when the task is built, so the save still has a context if the fragment detaches. */
        private final Context context;
        private Bitmap bmap;

        public CosImageSaver(ImageView imageView){
            imageViewReference = new WeakReference<ImageView>(imageView);
            context = mContext;
        }

        @Override
        protected void onPreExecute() {
        	ImageView imageView = imageViewReference.get();
        	if (imageView != null) {
		    	// The drawing cache is enabled so that the view's current rendering can be
		    	// captured as a Bitmap, here on the UI thread that owns the view.
		    	imageView.setDrawingCacheEnabled(true);
			    imageView.setWillNotCacheDrawing(false);
			    imageView.setWillNotDraw(false);
			    imageView.buildDrawingCache();
			    bmap = imageView.getDrawingCache();
        	}
        }

        @Override
        protected Void doInBackground(Long... params) {
        	cosId = params[0];
        	
            try {
		        // The same name that CosImageDeleter removes.
		        String filename = "cosImg_"+cosId+".jpg";
		        FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		        ObjectOutputStream oos = new ObjectOutputStream(out);
	        	
		    	// Quality 100 is the highest JPEG setting. The bytes go through
		    	// ObjectOutputStream, so the file carries its stream header before the JPEG data.
		    	bmap.compress(Bitmap.CompressFormat.JPEG, 100, oos);
		        
		        oos.close();
		        out.close();
            } catch (Exception e) {
				e.printStackTrace();
			}
			return null;
        }

        @Override
        protected void onPostExecute(Void v){
        	// The activity may have gone while the task ran (the fragment is then detached).
        	if (mCommunicator == null) return;
            // Closed on the UI thread, whether or not the save failed.
            mCommunicator.closeDialogFragmentCosImage();
        	// Runs on the UI thread once the file is written, so the picture and the list pick up
        	// the new image.
        	mCommunicator.refreshPicture();
        	mCommunicator.clearCosListCache();
        	mCommunicator.refreshCosListAfterUpdate();
        }
        
    }

}
