/*
 * Serializable so a camera contact can be put in an intent extra. getPassword returns
 * contactPassword, not userPassword.
 */
package com.landalia.data;

import java.io.Serializable;

public class Contact implements Serializable {
	public String contactId;
	public String contactPassword;
	public String userPassword;

	public String getContactId() {
		return contactId;
	}

	public String getPassword() {
		return contactPassword;
	}
}
