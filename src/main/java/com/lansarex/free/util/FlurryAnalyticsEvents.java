/*
 * Holds fixed event-name strings as public static constants, so every caller passes one shared
 * spelling for each event; changing a value changes the string all callers send.
 */
package com.lansarex.free.util;

public class FlurryAnalyticsEvents {

    public static final String NAG_SCREEN_CLICKED = "Nag Screen clicked";

    public static final String ABOUT_CLICKED = "About clicked";

    public static final String TERMS_AND_CONDITIONS_CLICKED = "Terms and conditions clicked";

    public static final String CONTACT_US_CLICKED = "Contact us clicked";

    public static final String WRITE_REVIEW_LINK_CLICKED = "Write review link clicked";

    public static final String MORE_APPS_BANNER_CLICKED = "MoreApps banner clicked";

    public static final String UPGRADE_BUTTON_CLICKED = "Upgrade Button clicked";

    public static final String SOCIAL_SHARE = "Social share";

    /**
     * Unlike most values above, the workout and tab bar names are lowercase phrases, so any match
     * on these strings must use this exact casing.
     */
    public static final String STARTED_WORKOUT = "workout was started";

    public static final String FINISHED_WORKOUT = "workout was finished";

    public static final String TAB_BAR_BUTTON_CLICKED = "tab bar button clicked";

}
