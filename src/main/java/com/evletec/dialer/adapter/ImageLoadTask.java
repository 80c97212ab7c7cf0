/*
 * Loads a contact photo on a background thread and puts it into an ImageView on the UI thread.
 * doInBackground hands the contact to loadBitmap, which reads the photo, caches it in the owner's
 * photoCache by contact id and sets the contact's rank to 1 or 0. onPostExecute passes the result
 * to applyBitmap. The view is held weakly, so one that has been collected is skipped.
 */
package com.evletec.dialer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evletec.dialer.ContactsCache;
import com.evletec.dialer.model.ItemGroup;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask {
	final LogListAdapter owner;
	private Context context = null;
	private ItemGroup contact = null;
	private final WeakReference imageViewRef;

	public ImageLoadTask(LogListAdapter owner, ImageView imageView) {
		super();
		this.owner = owner;
	    this.context = imageView.getContext();
		imageViewRef = new WeakReference(imageView);
	}

	protected Bitmap loadBitmap(ItemGroup... params) {
		contact = params[0];

		Bitmap bitmap = null;
		if (contact != null) {
			bitmap = ContactsCache.loadContactPhoto(context, contact);
			
			if (bitmap != null) {
				// Caching stops at 100 entries; later photos are still returned, just not stored.
				if (owner.photoCache.size() < 100) {
					owner.photoCache.put(contact.getId(), bitmap);
				}
				contact.setRank(1);
			} else {
				contact.setRank(0);
			}
		}
		return bitmap;
	}
	
	protected void applyBitmap(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewRef != null && bitmap != null) {
			final ImageView imageView = (ImageView) imageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		return loadBitmap((ItemGroup) params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyBitmap((Bitmap) result);
	}
}
