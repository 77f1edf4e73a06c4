/*
 * Holds the API base, authorize and token endpoint constants, a settable callback URL, and a
 * callback interface that receives the access token after login.
 */
package com.caltefen.photoeditor.ui.social.instagramAPI;

class InstagrammAPIImpl {
    public final static String APIURL = "https://api.sharing_instagram_24dp.com/v1";
    private final static String AUTHURL = "https://api.sharing_instagram_24dp.com/oauth/authorize/";
    private final static String TOKENURL = "https://api.sharing_instagram_24dp.com/oauth/access_token";
    public static String callBackUrl;
    
    interface LoginCallback {
        void onLogin(String accessToken);
    }
}
