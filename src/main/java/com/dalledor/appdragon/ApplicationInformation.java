/*
 * Holds one installed app's label, package name, version name and code, an id, and the selected
 * flag that the list adapter toggles and ActivityMain reads. The gather task fills it through the
 * no-argument constructor and the setters.
 */
package com.dalledor.appdragon;

public class ApplicationInformation {
	private String _applicationName;
	private String _applicationPackageName;
	private String _applicationVersionName;
	private int _applicationVersionCode;

	private int _applicationID;
	/**
	 * A boxed Boolean that the no-argument constructor leaves null, so it must be set before
	 * callers such as AreItemsChecked unbox it; the gather task sets it to false.
	 */
	private Boolean _selected;
	
	public ApplicationInformation(String applicationName, String applicationPackageName, int applicationID, Boolean selected) {
		_applicationName = applicationName;
    	_applicationPackageName = applicationPackageName;
    	_applicationID  = applicationID;
    	_selected = selected;
    	setApplicationID(applicationID);
	}
	public ApplicationInformation() {
	}
	public Boolean getSelected() {
		return _selected;
	}
	public void setSelected(Boolean selected) {
		_selected = selected;
	}
	
	public void setApplicationID(int _applicationID) {
		this._applicationID = _applicationID;
	}
	public int getApplicationID() {
		return _applicationID;
	}

	public void setApplicationName(String _applicationName) {
		this._applicationName = _applicationName;
	}
	public String getApplicationName() {
		return _applicationName;
	}
	
	public void setApplicationPackageName(String _applicationPackageName) {
		this._applicationPackageName = _applicationPackageName;
	}
	public String getApplicationPackageName() {
		return _applicationPackageName;
	}	
	
	public void setApplicationVersionCode(int versionCode) {
		this._applicationVersionCode = versionCode;
	}
	public int getApplicationVersionCode() {
		return _applicationVersionCode;
	}		
	
	public void setApplicationVersionName(String _applicationVersionName) {
		this._applicationVersionName = _applicationVersionName;
	}
	public String getApplicationVersionName() {
		return _applicationVersionName;
	}			
}
