package com.nokia.maps.common;

import java.util.Hashtable;

/**
 * Singleton class which is responsible for managing the application context. It
 * contains the token, appId, default language. <br>
 * Example of usage: <br>
 * <br>
 * ApplicationContext.getInstance().setToken("myToken") <br>
 * <br>
 */
public class ApplicationContext {

    /**
     * Created lazily by getInstance, so every caller shares the token, app ID, language and extra
     * data of one object.
     */
    private static ApplicationContext instance = null;
    private String token;
    private String appID;
    private String defaultLanguage;
    /**
     * Only putAdditionalData writes here, and it only stores strings, so the cast in
     * getAdditionalData holds. A null key or value makes Hashtable throw NullPointerException.
     */
    private Hashtable additionalData = new Hashtable();
    /**
     * False until setChina is called.
     */
    private boolean china = false;

    /**
     * Returns the token.
     * @return The token currently in use
     */
    final public String getToken() {
        return token;
    }

    /**
     * Sets the authentication token.
     * @param token An authentication token
     */
    final public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the app ID currently used.
     * @return The app ID
     */
    final public String getAppID() {
        return this.appID;
    }

    /**
     * Returns the default language.
     * @return The default language
     */
    final public String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Sets the default language.
     * @param defaultLanguage a language code
     */
    final public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Sets the application id.
     * @param appID An application ID
     */
    final public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * Gets additional application context data.
     * @param key key
     * @return value
     */
    final public String getAdditionalData(String key) {
        // Returns null for a key that was never put or was removed by clearAdditionalData.
        return (String) additionalData.get(key);
    }

    /**
     * Removes all additional application context data.
     */
    final public void clearAdditionalData() {
        additionalData.clear();
    }

    /**
     * Sets additional application context data.
     * @param key key
     * @param value value
     */
    final public void putAdditionalData(String key, String value) {
        additionalData.put(key, value);
    }

    /**
     * Returns the single instance of this class.
     * @return instance of this class
     */
    public static ApplicationContext getInstance() {
        // The first call builds the instance. Later calls return that same object.
        if (instance == null) {
            instance = new ApplicationContext();
        }

        return instance;
    }

    /**
     * Returns the China flag.
     * @return <code>true</code> if the China flag is set, <code>false</code> otherwise
     */
    public boolean isChina() {
        return china;
    }

    /**
     * Sets the China flag.
     * @param china the new value of the flag
     */
    public void setChina(boolean china) {
        this.china = china;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ApplicationContext() {
    }
}
