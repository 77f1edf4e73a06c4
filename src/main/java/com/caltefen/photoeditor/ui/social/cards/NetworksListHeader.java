/*
 * Header entry of the social networks list. Its TYPE_HEADER value makes the cards adapter build
 * the header holder with the logo icon and the Like button, and it always reports that it is not
 * logged in.
 */
package com.caltefen.photoeditor.ui.social.cards;

import android.graphics.Bitmap;
import android.view.View;

import com.caltefen.photoeditor.R;
import com.facebook.CallbackManager;
import com.facebook.share.widget.LikeView;

import java.lang.ref.WeakReference;

public class NetworksListHeader implements SocialNetworkCardFactory.ISocialNetworkCard {

    /**
     * Kept weakly, so the header does not keep the callback manager alive.
     */
    private WeakReference<CallbackManager>  mCallbackManager;
    private LikeView likeView;

    public NetworksListHeader(WeakReference<CallbackManager> callbackManager)  {
        mCallbackManager = callbackManager;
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
        return SocialNetworkCardFactory.TYPE_HEADER;
    }

    @Override
    public int getLogoResId() {
        return R.drawable.ic_launcher;
    }

    @Override
    public boolean isLoggined() {
        // A header has no login of its own, so this is fixed at false.
        return false;
    }

    @Override
    public View getLoginButton() {
        return null;
    }
}
