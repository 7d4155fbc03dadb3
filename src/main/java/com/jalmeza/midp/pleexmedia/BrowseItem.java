/*
 * Wraps one file list entry together with a downscaled thumbnail that is decoded only when first
 * asked for. The thumbnail is held through a SoftReference, so the system may reclaim it under
 * memory pressure and getImage then decodes it again. A checked flag is kept for selection.
 */
package com.jalmeza.midp.pleexmedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class BrowseItem {

    private static final int RESIZE_FACTOR = 16;
    private SoftReference<Drawable> image = null;
    private BrowseForm.FilesListElement elem = null;

 	private boolean checked=false;
    
    public BrowseItem(BrowseForm.FilesListElement elem) {
        this.elem = elem;
    }

    /**
     * Returns null when decoding failed or the file is not an image.
     */
    public synchronized Drawable getImage() {
        fetchImage();
        return image == null ? null : image.get();
    }

    public synchronized void setImage(Drawable image) {
        // A null argument clears and drops the current reference; a non-null one replaces it.
        if (this.image != null && image == null) {
            this.image.clear();
            this.image = null;
        }
        if (image != null) {
            this.image = new SoftReference<Drawable>(image);
        }
    }

    public String getText() {
        return elem.fileName;
    }
    
    /**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * @param checked the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	
	public String getPath() {
		
		return elem.getFullPath();
	}

	private void fetchImage() {
		try {
			if(image == null || image.get() == null) 
			{
				// decode a downscaled thumbnail
				BitmapFactory.Options bfop = new BitmapFactory.Options();
				// Keeps every 16th pixel per side, e.g. a 1600x1200 photo decodes to 100x75.
				bfop.inSampleSize = RESIZE_FACTOR;
		        Bitmap bitmap = BitmapFactory.decodeFile(elem.getFullPath(), bfop);
		        // decodeFile returns null for unreadable or non-image files; image stays unset, so
		        // the next call tries again.
		        if (bitmap != null) {
					setImage(new BitmapDrawable(bitmap));			    	
				}
			}
		} catch (final Exception e) {
	        e.printStackTrace();
		}
    }
}
