/*
 * Deletes, on a background thread, the stored files of the cosplay whose id is passed to execute.
 * These are its main image cosImg_<id>.jpg, the private directories holding element, reference,
 * photo and progress images, and the temporary reference and photo directories. Each directory is
 * removed by a recursive delete.
 */
package com.bridezo.apps.android.cosplanner.bgwork;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Borrar la imagen guardada a la hora de eliminar un cosplay y las provisionales.
 *
 */
public class CosImageDeleter extends AsyncTask<Long, Void, Void>{
	
	private static final String ELEMENT_PREFIX = "e_";
    private static final String REFERENCE_PREFIX = "r_";
    private static final String PHOTO_PREFIX = "p_";
    private static final String PROGRESS_PREFIX = "w_";
	private long cosId = 0;
	private Context mContext;
	
	public CosImageDeleter(Context context) {
		mContext = context;
	}
	
	@Override
	protected Void doInBackground(Long... params) {
		// Only the first argument is used, and it must be a non-null Long because it is unboxed
		// here.
		cosId = params[0];
		
		deleteImageCos(cosId);
		
		/** STORED IMAGES */
		File dirElems = mContext.getDir(ELEMENT_PREFIX+cosId, Context.MODE_PRIVATE);
		File dirRefs = mContext.getDir(REFERENCE_PREFIX+cosId, Context.MODE_PRIVATE);
		File dirPhotos = mContext.getDir(PHOTO_PREFIX+cosId, Context.MODE_PRIVATE);
		File dirProgress = mContext.getDir(PROGRESS_PREFIX+cosId, Context.MODE_PRIVATE);
		
		// getDir creates any missing directory, so each one exists when it is deleted; for id 7
		// the names are e_7, r_7, p_7 and w_7, followed by r_7_t and p_7_t below.
		deleteDirectory(dirElems);
		deleteDirectory(dirRefs);
		deleteDirectory(dirPhotos);
		deleteDirectory(dirProgress);
		
		/** TEMPORARY IMAGES */
		File dirRefsT = mContext.getDir(REFERENCE_PREFIX+cosId+"_t", Context.MODE_PRIVATE);
		File dirPhotosT = mContext.getDir(PHOTO_PREFIX+cosId+"_t", Context.MODE_PRIVATE);
		
		deleteDirectory(dirRefsT);
		deleteDirectory(dirPhotosT);
		return null;
	}
	
	private void deleteImageCos(long id){
		String filename = "cosImg_"+id+".jpg";
		mContext.deleteFile(filename);
	}
	
	/**
	 * Delete folders
	 */
	public boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      File[] files = path.listFiles();
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }else{
	           files[i].delete();
	         }
	      }
	    }
	    // Contents are removed first because a directory can only be deleted once it is empty;
	    // only the result for path itself is returned.
	    return( path.delete() );
	  }
	
}
