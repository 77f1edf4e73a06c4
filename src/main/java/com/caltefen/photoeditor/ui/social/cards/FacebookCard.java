/*
 * Represents Facebook as a card in the social networks list. It is typed as own-photos-only and
 * uses the Facebook button icon as its logo. Login state is taken from the current access token
 * captured at construction. The class also receives login callbacks through FacebookCallback.
 */
package com.caltefen.photoeditor.ui.social.cards;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.caltefen.photoeditor.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;

public class FacebookCard implements SocialNetworkCardFactory.ISocialNetworkCard, FacebookCallback<LoginResult> {

    private AccessToken mAccessToken;
    private static final String[] FACEBOOK_PERMISSIONS = new String[]{"user_friends,user_photos"};
    /**
     * Held weakly, so the card does not keep the callback manager or its owner alive.
     */
    private WeakReference<CallbackManager> mCallbackManager;
    private Fragment mHostFragment;

    public FacebookCard(WeakReference<CallbackManager> callbackManager)  {
        mCallbackManager = callbackManager;
        // The token is read only here, so isLoggined reflects the state when the card was created,
        // not any later login.
        mAccessToken = AccessToken.getCurrentAccessToken();
    }

    @Override
    public Bitmap[] getFriendsPhotoList() {
        return null;
    }



    @Override
    public Bitmap[] getOwnPhotoList() {
        return null;
    }

    @Override
    public int getCardType() {
        // Makes SocialNetworksCardsAdapter inflate the Facebook card layout and the own-photos
        // holder for this entry.
        return SocialNetworkCardFactory.TYPE_ONLY_OWN;
    }

    @Override
    public int getLogoResId() {
        return R.drawable.com_facebook_button_icon;
    }

    @Override
    public boolean isLoggined() {
        return mAccessToken != null;
    }

    @Override
    public View getLoginButton() {
        return null;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }
}
