/*
 * Looks up a string resource by its field name through reflection on R.string, using the context
 * the constructor stores statically; txt depends on that constructor having run.
 */
package com.galvitec.localization;

import android.content.Context;

import java.lang.reflect.Field;

public class Localization {
	private static Context con;

	public Localization(Context context){
		con = context;
	}
	
	public static String txt(String text){
		return con.getResources().getString(getResId(text, con, com.galvitec.plekos.R.string.class));
	}
	
	public static int getResId(String variableName, Context context,
			Class<?> c) {
		// When the field is missing or unreadable, the exception is printed and -1 is returned.
		int resId = -1;
		try {
			Field idField = c.getDeclaredField(variableName);			
			resId = idField.getInt(idField); 				
		} catch (Exception e) { e.printStackTrace();
		}
		return resId; 
	}

}
