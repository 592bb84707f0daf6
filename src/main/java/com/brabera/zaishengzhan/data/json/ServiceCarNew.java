/*
 * Holds a name with selection and edit flags, and can be cloned.
 */
package com.brabera.zaishengzhan.data.json;

public class ServiceCarNew implements Cloneable{

	public boolean isSelectEdit;
	public boolean updataListView;

	public boolean isSelect;
	public String name;

	public ServiceCarNew clone(){
		try {  
			// Makes a shallow copy. CloneNotSupportedException cannot occur here because the class
			// implements Cloneable; it is rethrown unchecked only to satisfy the compiler.
			ServiceCarNew o = (ServiceCarNew) super.clone();  
	   		return o;  
	   	} catch (CloneNotSupportedException e) {  
	      		throw new RuntimeException(e);  
	   	}  
	}
}
