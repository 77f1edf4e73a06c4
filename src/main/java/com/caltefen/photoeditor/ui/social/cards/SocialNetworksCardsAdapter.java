/*
 * RecyclerView adapter for the social networks list. It takes the item count and the view types
 * from the SocialNetworkCardFactory singleton and creates one holder class per card type: header,
 * own photos or public photos. Binding casts each holder to the class that matches its view type.
 * The factory must be initialized before the list asks for its count, because getItemCount and
 * getItemViewType call getInstance directly.
 */
package com.caltefen.photoeditor.ui.social.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.R;
import com.facebook.share.widget.LikeView;

public class SocialNetworksCardsAdapter extends RecyclerView.Adapter<SocialNetworksCardsAdapter.NetworkCardViewholder> {


    /**
     * Base holder with the shared logo field; each subclass looks up its own views.
     */
    abstract class NetworkCardViewholder extends RecyclerView.ViewHolder {

        ImageView logo;

        public NetworkCardViewholder(View v) {
            super(v);
        }
    }


    class NetworkCardHeader extends NetworkCardViewholder {

        LikeView likeView;

        public NetworkCardHeader(View v) {
            super(v);
            logo = v.findViewById(R.id.networks_header_ico);
            likeView = v.findViewById(R.id.app_facebook_like_btn);
            // The standard style with the auxiliary view inline places the like count beside the
            // button.
            likeView.setLikeViewStyle(LikeView.Style.STANDARD);
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);

        }
    }

    class NetworkCardOnlyOwnPhotos extends NetworkCardViewholder {

        TextView ownPhotoTitle;

        public NetworkCardOnlyOwnPhotos(View v) {
            super(v);
        }
    }

    /**
     * Extends the own-photos holder, so a public card carries both the own-photos and the
     * friends-photos title fields.
     */
    class NetworkCardOnlyPublicPhotos extends NetworkCardOnlyOwnPhotos {
        TextView friendsPhotoTitle;

        public NetworkCardOnlyPublicPhotos(View v) {
            super(v);
        }
    }

    @Override
    public NetworkCardViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        NetworkCardViewholder holder = null;
        View v = null;
        // A view type outside the three constants leaves holder and v null, and that null holder
        // is returned.
        switch (viewType) {
            case SocialNetworkCardFactory.TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_networks_header, parent, false);
                holder = new NetworkCardHeader(v);
                break;

            case SocialNetworkCardFactory.TYPE_ONLY_OWN:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_facebook_card, parent, false);
                holder = new NetworkCardOnlyOwnPhotos(v);
                break;

            case SocialNetworkCardFactory.TYPE_PUBLIC:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_public_photo_card, parent, false);
                holder = new NetworkCardOnlyPublicPhotos(v);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(NetworkCardViewholder holder, int position) {
        // The view type is asked of the factory again, so each cast below matches the holder
        // created for that type.
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case SocialNetworkCardFactory.TYPE_HEADER :
                NetworkCardHeader nh = (NetworkCardHeader)holder;
                break;

            case SocialNetworkCardFactory.TYPE_ONLY_OWN : {
                NetworkCardOnlyOwnPhotos noo = (NetworkCardOnlyOwnPhotos)holder;
                break;
            }

            case SocialNetworkCardFactory.TYPE_PUBLIC : {
                NetworkCardOnlyPublicPhotos po = (NetworkCardOnlyPublicPhotos)holder;
                break;
            }

        }

    }


    @Override
    public int getItemCount() {
        // getInstance is null before initInstance or after freeInstance, and this call then throws
        // NullPointerException.
        return SocialNetworkCardFactory.getInstance().getCardsCount();
    }

    @Override
    public int getItemViewType(int position) {
        return SocialNetworkCardFactory.getInstance().getCardType(position);
    }
}
