/*
 * Shows a Facebook photo area that depends on login state. With no current access token it
 * inflates a start layout; otherwise it inflates a grid gallery whose column count comes from the
 * host MainActivity. Login outcomes reach this fragment's FacebookCallback methods through the
 * CallbackManager created in onCreate and fed from onActivityResult. A successful login stores the
 * new token globally, then detaches and reattaches the fragment so that onCreateView runs again
 * and picks the gallery layout.
 */
package com.caltefen.photoeditor.ui.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltefen.photoeditor.MainActivity;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.ui.social.gallery.FbPhotosAdapter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class SocialFragment extends Fragment implements FacebookCallback<LoginResult>{
    private static final String APPURL = "https://play.google.com/store/apps/details?id=com.caltefen.lovecollage";
    private static final int REQUEST_CODE = 0;
    /**
     * Bundle keys under which newInstance stores the preview size and the column span.
     */
    private static final String PREVIEW_SIZE = "prevsize";
    private static final String SPAN = "span";

    private FbPhotosAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;

    private AccessToken accessToken;
    private CallbackManager callbackManager;
    private static final String[] FACEBOOK_PERMISSIONS = new String[]{"user_friends,user_photos"};


    /**
     * Passes the values through the arguments bundle, which survives recreation of the fragment.
     */
    public static SocialFragment newInstance(int previewSize, int span) {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        args.putInt(PREVIEW_SIZE, previewSize);
        args.putInt(SPAN, span);
        fragment.setArguments(args);
        return fragment;
    }

    public SocialFragment() {
    }


    private void requestFBFriendsPhoto()  {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the CallbackManager, which delivers the login outcome to registered
        // callbacks; this needs onCreate to have run first.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        Log.d("facebook", "login cancel");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before any view or activity result can need it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // Read every time the view is built, so a detach and attach after login switches the
        // layout.
        accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) { //need login button
            view = inflater.inflate(R.layout.social_start_fragment, container, false);
        } else  {
            view = inflater.inflate(R.layout.fragment_gallery, container, false);

            mProgressBar = view.findViewById(R.id.loading_images_pb);
            mRecyclerView = view.findViewById(R.id.img_gallery_recycler_view);

            // The cast means this branch only works when the hosting activity is MainActivity.
            mLayoutManager = new GridLayoutManager(getActivity(), ((MainActivity)getActivity()).getSpan());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);

            requestFBFriendsPhoto();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(FacebookException e) {
        Log.d("facebook", "login error");
    }

    @Override
    public void onResume()  {
        super.onResume();
    }

    @Override
    public void onSuccess(LoginResult result) {
        // Assigns the field and makes the token the SDK-wide current one in a single statement, so
        // the next getCurrentAccessToken in onCreateView returns it.
        AccessToken.setCurrentAccessToken(accessToken = result.getAccessToken());
        // Detaching and then attaching rebuilds the view, which reruns onCreateView with the new
        // token.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        requestFBFriendsPhoto();
    }
}
