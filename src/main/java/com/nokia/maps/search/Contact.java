package com.nokia.maps.search;

/**
 * The <code>Contact</code> class represents a place's
 * contact information.
 * It contains phone, email,
 * contact url and fax number
 * 
 * @see SearchManager
 */
public class Contact {

	/**
	 * All four fields stay null until set. Neither the constructor nor the setters check the
	 * format, so any string, empty or null, is stored as given.
	 */
	private String phone;
	private String email;
	private String url;
	private String fax;

	/**
	 * Creates a new Contact.
	 */
	public Contact(){

	}

	/**
	 * Creates a new Contact.
	 *
	 * @param phone phone number
	 * @param email email contact
	 * @param url contact web address
	 * @param fax fax number
	 */
	public Contact(String phone, String email,
			String url, String fax){
		// Each argument is stored as passed, null included, so a caller can build a partly filled
		// contact.
		this.phone = phone;
		this.email = email;
		this.url = url;
		this.fax = fax;
	}

	/**
	 * Gets the phone number
	 * 
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Sets the phone number
	 * 
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Gets the email contact
	 * 
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Sets the email contact
	 * 
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Gets the contact web address
	 * 
	 * @return the contact url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the contact web address
	 * 
	 * @param url the contact url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Gets the contact fax number
	 * 
	 * @return the contact fax
	 */
	public String getFax() {
		return fax;
	}

	/**
	 * Sets the contact fax number
	 * 
	 * @param fax the contact fax
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}
}
