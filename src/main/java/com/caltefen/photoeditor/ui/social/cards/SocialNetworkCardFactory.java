/*
 * Process-wide holder of the supported social network cards, which SocialNetworksCardsAdapter
 * queries for the item count and each position's view type. getInstance returns null until
 * initInstance has run and again after freeInstance. The list starts with the header card alone.
 */
package com.caltefen.photoeditor.ui.social.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.facebook.CallbackManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SocialNetworkCardFactory {
    /**
     * View-type values that the cards adapter switches on when it creates and binds holders.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ONLY_OWN = 1;
    public static final int TYPE_PUBLIC = 2;

    private static  SocialNetworkCardFactory mInstance;
    private ArrayList<ISocialNetworkCard> mSupprtedNetworks = new ArrayList<>();
    private Map<Integer,ISocialNetworkCard> mCards = new HashMap<>();
    WeakReference<CallbackManager>   mCallbackManager;


    public interface ISocialNetworkCard   {
        Bitmap[] getFriendsPhotoList();
        Bitmap[] getOwnPhotoList();
        int      getCardType();
        int      getLogoResId();
        boolean  isLoggined();
        View     getLoginButton();
    }

    private SocialNetworkCardFactory()   {

        // The header is added first, so it sits at position 0.
        mSupprtedNetworks.add(new NetworksListHeader(mCallbackManager));
    }


    public static void freeInstance()    {
        mInstance = null;
    }

    public static SocialNetworkCardFactory getInstance()   {
        return mInstance;
    }

    /**
     * Each call replaces any earlier instance and wraps the callback manager in a weak reference.
     */
    public static void initInstance(Context context, CallbackManager callbackManager)    {
        mInstance = new SocialNetworkCardFactory();
        mInstance.mCallbackManager = new WeakReference<CallbackManager>(callbackManager);
    }

    ArrayList<ISocialNetworkCard> getSocialNetwoksCards()    {
        return null;
    }

    int getCardsCount()   {
        // The adapter's item count is the size of this list.
        return mSupprtedNetworks.size();
    }

    int getCardType(int pos)  {
        // pos must lie in 0 to size-1, or ArrayList throws IndexOutOfBoundsException.
        return mSupprtedNetworks.get(pos).getCardType();
    }
}
