/*
 * Orders ApplicationInformation items by application name using String.compareTo, which is
 * case-sensitive, so uppercase letters sort before lowercase ones; null items sort after non-null
 * ones.
 */
package com.dalledor.appdragon;

import java.util.Comparator;

/**
 * Sorts list by application name.
 */
class SortByApplicationName implements Comparator<ApplicationInformation> {
    @Override
    public int compare(ApplicationInformation object1, ApplicationInformation object2) {
        int i = 0;
        if ((object1 == null) && (object2 != null)) {
            i = 1;
        }
        else if ((object1 != null) && (object2 == null)) {
            i = -1;
        }
        else if ((object1 == null) && (object2 == null)) {
        	i=0;
        }
        else
        {
        	try {
	        	// If either name is null, the exception is dropped and the pair counts as equal,
	        	// returning 0.
	        	i = object1.getApplicationName().compareTo(object2.getApplicationName());
        	}
        	catch (Exception e) {
        		
        	}
        }
        return i;
    }

}
