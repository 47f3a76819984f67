/*
 * Binds the shared ApplicationInformation list to list rows and lets each row's icon toggle that
 * app's selected flag. Rows reuse views through a ViewHolder, so every bind resets the image and
 * the click listener from the item's current state. A tap on an icon plays a close animation and,
 * when it ends, flips the flag, swaps between the app icon and a tick, and fades the icon back in.
 * It then shows or hides the clear-selection button depending on whether any app is still ticked.
 * Because the list is the one ActivityMain holds, flags flipped here feed its listings.
 */
package com.dalledor.appdragon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterApplicationList extends BaseAdapter {

	private Context _context;
	private int _rowResourceID;
	private PackageManager _pm;
	private Button _clearSelection;
	/**
	 * Not copied: ActivityMain and this adapter read and write the same list.
	 */
	private ArrayList<ApplicationInformation> _appList;
	LayoutInflater inflate;
	
	public AdapterApplicationList(Context context, int rowResourceID,ArrayList<ApplicationInformation> apps, Button clearSelection) {
		_context = context;
		_rowResourceID = rowResourceID;
		_appList = apps;
		_clearSelection = clearSelection;
		_pm = context.getPackageManager();
		inflate = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return _appList.size();
	}

	@Override
	public Object getItem(int loc) {
		return _appList.get(loc);
	}

	@Override
	public long getItemId(int loc) {
		// Returns the stored id field; the gather task never sets it, so every item it builds
		// reports 0.
		return _appList.get(loc).getApplicationID();
	}
	
	/**
	 * Checks all items to see if anything is selected
	 */
	public Boolean AreItemsChecked() {
	    // Stops at the first ticked item; an empty list returns false.
	    Boolean itemChecked = false;

	    
	    for (int i = 0; i < _appList.size(); i++) {
	    	if (_appList.get(i).getSelected()) {
	    		itemChecked = true;
	    		break;
	    	}
	    }
	    return itemChecked;
	}
	
	/**
	 * Application row
	 * ApplicationInformation.java
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy so the click listener made during this bind refers to this row's position.
		final int pos = position;
		final ApplicationInformation info = _appList.get(position);
		final ViewHolder holder;
		
		/**
		 * Initialize row
		 */

		if (convertView == null) {
			
			// Passes the parent with attachToRoot false, so the row gets the parent's layout
			// params while the ListView still attaches the row itself.
			convertView = inflate.inflate(_rowResourceID, parent, false);
			holder = new ViewHolder();
			holder.appName = (TextView) convertView.findViewById(R.id.TextViewAppName);
			holder.appNameSpace = (TextView) convertView.findViewById(R.id.TextViewAppNameSpace);
			holder.appVersion = (TextView) convertView.findViewById(R.id.TextViewAppVersion);
			holder.icon  = (ImageView) convertView.findViewById(R.id.ImageViewIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * Set icon, if item is selected, change icon to tick
		 */
		Drawable icon = null; 
		try {
			// If the lookup fails, for example because the package has been removed, icon stays
			// null and the row shows no image.
			icon = _pm.getApplicationIcon(_appList.get(position).getApplicationPackageName());
		}
		catch (Exception e){}
		
		// An image is set on every bind because a recycled row may still show the previous item's
		// tick or icon.
		if (_appList.get(pos).getSelected()) {
			holder.icon.setImageResource(R.drawable.ic_action_accept);
		}
		else {
			holder.icon.setImageDrawable(icon);
		}
		

		
		
		/**
		 * Set icon onclick handler
		 * If item is not selected then set image to tick
		 * If item is selected then set image back to app icon
		 * 
		 * Icons have nice animation between state changes
		 */
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				final ImageView clickedImage = (ImageView) view;
				final Animation fadeOut = AnimationUtils.loadAnimation(_context, R.animator.close_hor);
				// The listener is attached right after the animation starts; it still fires,
				// because the animation plays over later frames.
				clickedImage.startAnimation(fadeOut);
				
				fadeOut.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					
					
					// The selection flips only once the fade-out finishes, and the icon then fades
					// back in showing the new state.
					if (_appList.get(pos).getSelected() == false) {
						clickedImage.setImageResource(R.drawable.ic_action_accept);
						_appList.get(pos).setSelected(true);
					}
					else {
						Drawable icon = null; 
						try {
						icon = _pm.getApplicationIcon(_appList.get(pos).getApplicationPackageName());
						}
						catch (Exception e){}
						clickedImage.setImageDrawable(icon);
						_appList.get(pos).setSelected(false);	    					    						
					}
					
				
					
					Animation fadeIn = AnimationUtils.loadAnimation(_context, R.animator.open_hor);
    				clickedImage.startAnimation(fadeIn);
					
    				/**
 				     * Check whether to enable or disable "clear" menu button
 				     */
 				    if (AreItemsChecked()) {
						// The open animation plays only when the button was hidden, so ticking
						// more apps does not replay it.
						if (_clearSelection.getVisibility() == View.GONE) {
	  				    	Animation anim = AnimationUtils.loadAnimation(_context, R.animator.open_vert);
	  				    	_clearSelection.startAnimation(anim);
						}
	  				    _clearSelection.setVisibility(View.VISIBLE);
 				    }
 				    else {
						// A visible button is first collapsed and then set GONE in the end
						// listener; a button that is already hidden is simply kept GONE.
						if (_clearSelection.getVisibility() == View.VISIBLE) {
							final Animation anim = AnimationUtils.loadAnimation(_context, R.animator.close_vert);
		  				    _clearSelection.startAnimation(anim);
		  				    
		  				  anim.setAnimationListener(new Animation.AnimationListener(){

								@Override
								public void onAnimationStart(Animation animation) {
									
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									_clearSelection.setVisibility(View.GONE);

								}
		  				  });
		  				  
						}
						else {
							_clearSelection.setVisibility(View.GONE);
						}
 				    }
				}					
				});
			}
    	});
		
		/**
		 * Application name, package name, versioning info
		 */
		try {
			holder.appName.setText(info.getApplicationName());
		}
		catch (Exception e) {
			holder.appName.setText("ERROR: Application Name not found");
		}
		try {
			holder.appNameSpace.setText(info.getApplicationPackageName());
			
		}
		catch (Exception e) {
			holder.appNameSpace.setText("No package name found");
		}
		try {
			String versionText = info.getApplicationVersionName();
			// Version names are cut to at most 5 characters, so "1.2.3-beta" shows "1.2.3"; a null
			// name throws and leaves the field blank.
			versionText = versionText.substring(0, Math.min(versionText.length(), 5));
			holder.appVersion.setText(versionText);
			
		}
		catch (Exception e) {
			holder.appVersion.setText("");
		}
		return convertView;
	}
	/**
	 * Application row viewholder
	 */
	static class ViewHolder {
		TextView appName;
		TextView appNameSpace; 
		TextView appVersion;
		ImageView icon;	
	}	
}
