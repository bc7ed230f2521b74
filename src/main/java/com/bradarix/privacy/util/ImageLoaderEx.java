/*
 * Lazily created singleton that decodes an image file from a path straight into an ImageView.
 */
package com.bradarix.privacy.util;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageLoaderEx {
	private static ImageLoaderEx mImageLoader=null;
	
	private ImageLoaderEx(){
		
	}
	
	public static ImageLoaderEx getInstance() {
		if(mImageLoader==null){
			mImageLoader=new ImageLoaderEx();
		}
		return mImageLoader;
	}
	
	public void displayFromSDCard(String url,ImageView img){
		// If decodeFile cannot read the path, it returns null and the view is cleared.
		img.setImageBitmap(BitmapFactory.decodeFile(url));
	}
	

}
