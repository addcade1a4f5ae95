package com.landalia.data;

import java.io.Serializable;

/** A camera the user has added. */
public class Contact implements Serializable {
	public String contactId;
	/** The camera's password. */
	public String contactPassword;
	public String userPassword;

	public String getContactId() {
		return contactId;
	}

	public String getPassword() {
		return contactPassword;
	}
}
