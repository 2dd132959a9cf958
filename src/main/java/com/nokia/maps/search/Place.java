package com.nokia.maps.search;

/**
 * The <code>Place</code> class represents a POI.
 * 
 * @see SearchManager
 * 
 */
public class Place {

	/**
	 * Every field here, the arrays included, is null until its setter runs. There is no
	 * empty-array default like Location's navigation positions, so callers must check each for
	 * null.
	 */
	private String pid;
	private String name;
	private String[] categories;
	private String[] suppliers;
	private Contact contact;
	private Location[] locations;
	
	/**
	 * Gets the POI's locations
	 * 
	 * @return the locations
	 */
	public Location[] getLocations() {
		// The setters and getters pass array references through, so a returned array is the same
		// object that was set.
		return locations;
	}

	/**
	 * Sets the POI's locations
	 * 
	 * @param locations the locations to set
	 */
	public void setLocations(Location[] locations) {
		this.locations = locations;
	}
	
	/**
	 * Gets the POI name
	 * 
	 * @return the name of the place
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the POI's name
	 * 
	 * @param name the name of the place to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets the POI's categories
	 * 
	 * @return the categories
	 */
	public String[] getCategories() {
		return categories;
	}

	/**
	 * Sets the POI's categories
	 * 
	 * @param categories the categories to set
	 */
	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	/**
	 * Gets the POI's suppliers
	 * 
	 * @return the suppliers
	 */
	public String[] getSuppliers() {
		return suppliers;
	}

	/**
	 * Sets the POI's suppliers
	 * 
	 * @param suppliers the suppliers to set
	 */
	public void setSuppliers(String[] suppliers) {
		this.suppliers = suppliers;
	}

	/**
	 * Sets the POI's contact
	 * 
	 * @param contact to set
	 */
	public void setContact(Contact contact) {
		this.contact = contact;
	}
	
	/**
	 * Gets the POI's contact
	 * @return contact
	 */	
	public Contact getContact(){
		return contact;
	}
	
	/**
	 * Gets the POI's ID
	 * 
	 * @return the POI's id
	 */
	public String getPid(){
		return pid;
	}
	
	/**
	 * Sets the POI's ID
	 * 
	 * @param pid the poi id to set
	 */
	public void setPid(String pid){
		this.pid = pid;
	}

}
