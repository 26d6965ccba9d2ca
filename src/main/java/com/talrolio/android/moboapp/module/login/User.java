/*
 * Plain holder of a user's id and name, marked Serializable.
 */
package com.talrolio.android.moboapp.module.login;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int userId;
	public String userName;
}
