/*
 * Shows two account cards, one for Facebook and one for an Insta token account, and fills each
 * with either a sign-in control or a row of preview bitmaps once a session exists. onCreate sets
 * up the Facebook SDK, the callback manager and the cached access token. onCreateView adds
 * one-shot layout listeners that measure the logo height and the preview size, and
 * onActivityCreated then builds both cards from the current login state. Preview JSON parsing and
 * bitmap downloads run on AsyncTask's thread pool, and onPostExecute adds clickable ImageViews
 * that open the matching gallery activity. Login results come back through onActivityResult, and
 * MainActivity drives logout and login-state checks through the INetworksLogout methods.
 */
package com.caltefen.photoeditor.ui.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caltefen.photoeditor.MainActivity;
import com.caltefen.photoeditor.R;
import com.caltefen.photoeditor.ui.social.gallery.FacebookPhotoGallery;
import com.caltefen.photoeditor.ui.social.gallery.InstaPhotoGallery;
import com.caltefen.photoeditor.ui.social.gallery.PhotoDescription;
import com.caltefen.photoeditor.ui.social.instagramAPI.InstaLoginDialogActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MainActivity.INetworksLogout, so the host activity can sign out of either network and
 * ask whether each one is signed in.
 */
public class SocialNetworksFragment extends Fragment implements MainActivity.INetworksLogout
{
    /**
     * Request codes for activities started with startActivityForResult; onActivityResult chooses
     * its branch by these values.
     */
    public static final int FB_GALLERY_REQUEST_CODE = 0x3fc1;
    public static final int INSTA_GALLERY_REQUEST_CODE = 0x84a;
    public static final int INSTA_LOGIN_REQ_CODE = 0x48ca;
    /**
     * Bundle keys under which onSaveInstanceState stores the measured sizes and onCreate reads
     * them back.
     */
    static final String KEY_LOGOVIEW_SIZE = "logoviewsize";
    static final String KEY_PREVIEW_SIZE = "previewsize";
    /**
     * Number of previews in one row; the card width is divided by this to get mPreviewSize.
     */
    static final int PREVIEW_COUNT = 4;
    private static final String APPURL = "https://play.google.com/store/apps/details?id=com.caltefen.lovecollage";
    /**
     * Object id given to the like button, which treats it as a PAGE object.
     */
    private static final String FB_LIKEBTN_TARGET_URL = "1475128119451607";
    private static final int REQUEST_CODE = 0;
    /**
     * Request code passed to startResolutionForResult; onActivityResult only logs whether that
     * resolution returned RESULT_OK.
     */
    private static final int RESOLV_CONNECTING_REQUEST_CODE = 0x4d0;
    /**
     * Format string whose %1$s is filled with mInstaToken in requestInstaPhoto; count=4 asks the
     * endpoint for four recent items.
     */
    private static final String USER_PHOTO_REQUEST = "https://api.sharing_instagram_24dp.com/v1/users/self/media/recent/?access_token=%1$s&count=4";

    /**
     * Read permission requested by the login button; the albums and photos fields that
     * requestFBPhoto asks for depend on it.
     */
    private static final String[] FACEBOOK_PERMISSIONS = new String[]{"user_photos"};

    /**
     * Read from the SDK in onCreate and again on login success; initFacebookCard treats null as
     * signed out and shows the login button instead of the gallery.
     */
    private AccessToken accessToken;
    private CardView adView;
    /**
     * Pixel side of each square preview; 0 until the card's layout listener measures it or
     * onCreate restores it. The Facebook download loop fetches nothing while it is 0.
     */
    private int mPreviewSize;
    /**
     * Created in onCreate and fed every activity result, which is how the login button's result
     * reaches mFBListener.
     */
    private CallbackManager callbackManager;
    private LikeView mAppLikeButton;
    private LinearLayout mFacebookGall;
    private LoginButton mFbLogingButton;
    private LinearLayout mInstaGallery;
    private ImageView mInstaLoginBtn;
    /**
     * Height of the header in pixels, measured by its layout listener and used as the Glide
     * override size for the logo.
     */
    private int mLogoViewHeight;
    /**
     * Opens the Facebook gallery with span and image size taken from the host, which must be a
     * MainActivity for these casts to succeed.
     */
    private android.view.View.OnClickListener mFbOpenGalleryListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), FacebookPhotoGallery.class);
            intent.putExtra("spans", ((MainActivity) getActivity()).getSpan());
            intent.putExtra("imagesize", ((MainActivity) getActivity()).getImageSize());
            startActivityForResult(intent, FB_GALLERY_REQUEST_CODE);
        }
    };

    /**
     * On a failed Google API connection, starts the resolution flow the ConnectionResult provides;
     * its outcome arrives under RESOLV_CONNECTING_REQUEST_CODE.
     */
    private GoogleApiClient.OnConnectionFailedListener mGPConnectionFailedCallback = new GoogleApiClient.OnConnectionFailedListener()  {
        @Override
        public void onConnectionFailed(ConnectionResult result)
        {
            Log.e("GOOGLE PLUS", "Connection failed");

            try
            {
                // Throws SendIntentException when the resolution intent cannot be sent; the stack
                // trace is printed and nothing else happens.
                result.startResolutionForResult(getActivity(), RESOLV_CONNECTING_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * An empty string means signed out. It is set from SharedPreferences, from the login
     * activity's result or through setInstaToken.
     */
    private String mInstaToken = "";
    /**
     * The login dialog returns the token in the "instatoken" extra, which onActivityResult reads.
     */
    private android.view.View.OnClickListener mInstaLoginListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), InstaLoginDialogActivity.class);
            startActivityForResult(intent, INSTA_LOGIN_REQ_CODE);
        }
    };

    private android.view.View.OnClickListener mInstaOpenGalleryListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), InstaPhotoGallery.class);
            // The gallery activity gets the token so it can fetch the account's media itself.
            intent.putExtra("token", mInstaToken);
            startActivityForResult(intent, INSTA_GALLERY_REQUEST_CODE);
        }
    };


    /**
     * Login outcome of the Facebook login button; cancel and error are only logged, and success
     * replaces the button with the preview gallery.
     */
    private FacebookCallback<LoginResult> mFBListener = new FacebookCallback<LoginResult>()  {
        @Override public void onCancel()
        {
            Log.d("FACEBOOK LOGIN", "Canceled");
        }

        @Override public void onError(FacebookException e)
        {
            Log.e("FACEBOOK LOGIN", "Error: " + e);
        }

        @Override public void onSuccess(LoginResult result)
        {
            mFbLogingButton.setVisibility(View.GONE);
            // Takes the SDK's current token rather than reading it from the result, so the Graph
            // request below uses the session the SDK now holds.
            accessToken = AccessToken.getCurrentAccessToken();
            mFacebookGall.setVisibility(View.VISIBLE);
            requestFBPhoto(mFacebookGall);
        }
    };


    private void initFacebookAds(ViewGroup parent)
    {
    }

    /**
     * Wires the like button and the login button, then chooses between the login button and the
     * gallery by accessToken. The callback is registered in both branches, so a later logout
     * through faceBookLogout followed by a new login still reaches mFBListener.
     */
    private void initFacebookCard(View parent)
    {
        Log.d("SocialNetworksFragment", "initFacebookCard() start");
        mAppLikeButton = (LikeView) parent.findViewById(R.id.app_facebook_like_btn);
        mAppLikeButton.setObjectIdAndType(FB_LIKEBTN_TARGET_URL, LikeView.ObjectType.PAGE);
        mAppLikeButton.setLikeViewStyle(LikeView.Style.STANDARD);
        mAppLikeButton.setFragment(this);
        mAppLikeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        mFbLogingButton = (LoginButton) parent.findViewById(R.id.fb_loging_btn);
        mFacebookGall = (LinearLayout) parent.findViewById(R.id.fb_images_gallery_lo);
        // No session: style the login button for display. With a session: hide the button, show
        // the gallery and start loading the previews at once.
        if (accessToken == null) {
            resizeFBLoginButton();
            mFbLogingButton.setReadPermissions(Arrays.asList(FACEBOOK_PERMISSIONS));
            mFbLogingButton.setFragment(this);
            mFbLogingButton.registerCallback(callbackManager, mFBListener);
        } else {
            mFbLogingButton.setReadPermissions(Arrays.asList(FACEBOOK_PERMISSIONS));
            mFbLogingButton.setFragment(this);
            mFbLogingButton.registerCallback(callbackManager, mFBListener);
            mFbLogingButton.setVisibility(View.GONE);
            mFacebookGall.setVisibility(View.VISIBLE);
            requestFBPhoto(mFacebookGall);
        }
        Log.d("SocialNetworksFragment", "initFacebookCard() finish");
    }

    /**
     * Sets up the Insta card from the stored token: an empty token shows a sign-in image, and any
     * other token shows the gallery and starts loading the previews.
     */
    private void initInstagram(View parent)
    {
        Log.d("SocialNetworksFragment", "initInstagram() start");
        mInstaLoginBtn = (ImageView) parent.findViewById(R.id.insta_loging_btn);
        mInstaGallery = (LinearLayout) parent.findViewById(R.id.insta_images_gallery_lo);
        mInstaToken = loadInstaToken();
        // The sign-in image is scaled to 70 percent of the screen width; a display 1080 px wide
        // gives a 756 px override.
        if (mInstaToken.isEmpty())
        {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource only fills the size fields of options
            // and returns no pixel data.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.inst_signin, options);
            int imageSize = (int) (displaySize.x * 0.7f);
            Glide.with(getActivity()).asBitmap().load(R.drawable.inst_signin)
                 .apply(new RequestOptions().override(imageSize))
                 .into(mInstaLoginBtn);
            mInstaLoginBtn.setOnClickListener(mInstaLoginListener);
        } else
        {
            mInstaLoginBtn.setVisibility(View.GONE);
            mInstaGallery.setVisibility(View.VISIBLE);
            requestInstaPhoto(mInstaGallery);
        }
        Log.d("SocialNetworksFragment", "initInstagram() finish");
    }

    /**
     * Returns the stored token, or the default empty string when the fragment is detached from its
     * activity or no token has been saved.
     */
    private String loadInstaToken()
    {
        String token = "";

        if (getActivity() != null)
        {
            android.content.SharedPreferences sp = getActivity().getSharedPreferences("sharing_instagram_24dp", Activity.MODE_PRIVATE);
            token = sp.getString("token", "");
        }
        return token;
    }

    /**
     * Divides by the system display density and truncates; 300 px at density 2.0 gives 150, and so
     * does 301 px.
     */
    public static int pxToDp(int px)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }

    /**
     * Sends a Graph "me" request for albums and photos. Its completion callback hands the JSON to
     * an AsyncTask that parses it and downloads bitmaps off the main thread, and onPostExecute
     * then adds one clickable ImageView per bitmap to the gallery.
     */
    private void requestFBPhoto(LinearLayout gallery)
    {
        Log.d("SocialNetworksFragment", "requestFBPhoto() start");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()  {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response)
            {
                new AsyncTask<JSONObject, Void, ArrayList<Bitmap>>()
                {
                    @Override
                    protected ArrayList<Bitmap> doInBackground(JSONObject... params)
                    {
                        Log.d("SocialNetworksFragment", "requestFBPhoto() doInBackground() start");
                        ArrayList<PhotoDescription> urls = new ArrayList();
                        // A null JSON object yields a null result, which onPostExecute shows as
                        // "Images not found".
                        if (params[0] == null)
                        {
                            return null;
                        }
                        try
                        {
                            Log.d("JSON", params.toString());

                            // Expects albums.data[].photos.data[] with id, picture and an images
                            // array; if "albums" is missing a JSONException is thrown and the
                            // method returns null.
                            JSONArray albumsArr = params[0].getJSONObject("albums").getJSONArray("data");
                            // Stops once four photos have been gathered; albums without a "photos"
                            // key are skipped, and the inner break below ends an album early at
                            // the fourth photo.
                            for (int j = 0; j < albumsArr.length() && urls.size() != 4; j++)
                            {
                                JSONObject albumObj = albumsArr.getJSONObject(j);
                                if (albumObj.has("photos")) {
                                    JSONArray jsonimages = albumObj.getJSONObject("photos").getJSONArray("data");
                                    for (int i = 0; i < jsonimages.length(); i++)
                                    {
                                        JSONObject imageObj = jsonimages.getJSONObject(i);
                                        PhotoDescription photo = new PhotoDescription();
                                        photo.name = imageObj.getString("id");
                                        photo.thumbUrl = imageObj.getString("picture");
                                        // Url, width and height all come from the first entry of
                                        // the images array.
                                        photo.url = imageObj.getJSONArray("images").getJSONObject(0).getString("source");
                                        photo.width = imageObj.getJSONArray("images").getJSONObject(0).getInt("width");
                                        photo.height = imageObj.getJSONArray("images").getJSONObject(0).getInt("height");
                                        urls.add(photo);
                                        if (urls.size() == 4)
                                        {
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            return null;
                        }
                        ArrayList<Bitmap> photos = new ArrayList();
                        // mPreviewSize is checked on every pass, so if it is still 0 no bitmaps
                        // are fetched and an empty list, not null, is returned.
                        for (int i = 0; (i < urls.size()) && (mPreviewSize > 0); i++)
                        {
                            try
                            {
                                // submit().get() blocks this worker thread until the bitmap is
                                // loaded, resized to mPreviewSize and center-cropped. A failed
                                // load throws ExecutionException, which is printed and skips only
                                // that photo, so the list can hold fewer bitmaps than there are
                                // URLs.
                                Bitmap bitmap = Glide.with(getActivity())
                                                     .asBitmap()
                                                     .load(urls.get(i).url)
                                                     .apply(new RequestOptions()
                                                             .override(mPreviewSize)
                                                             .centerCrop()
                                                             .error(R.drawable.fab_item_add))
                                                     .submit()
                                                     .get();
                                photos.add(bitmap);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            } catch (ExecutionException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        Log.d("SocialNetworksFragment", "requestFBPhoto() doInBackground() finish");
                        return photos;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Bitmap> result)
                    {
                        Log.d("SocialNetworksFragment", "requestFBPhoto() onPostExecute() start");
                        // The progress bar lives inside the gallery layout and is hidden on both
                        // outcomes.
                        ProgressBar loadingProgress = (ProgressBar) gallery.findViewById(R.id.fb_loading_card_images);
                        loadingProgress.setVisibility(View.GONE);
                        // Only a null result, from missing data or a JSON error, shows the
                        // message; an empty list adds no views.
                        if (result == null)
                        {
                            TextView t = new TextView(getActivity());
                            t.setText("Images not found");
                            t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            t.setGravity(Gravity.CENTER);
                            gallery.addView(t);
                        }
                        else
                        {
                            for (int i = 0; i < result.size(); i++)
                            {
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setImageBitmap(result.get(i));
                                imageView.setClickable(true);
                                imageView.setOnClickListener(mFbOpenGalleryListener);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Index 3 is the fourth and last preview, so it gets no right
                                // margin and the row ends flush with the card; every other preview
                                // is followed by space_between_content.
                                params.setMargins(0, 0, (i == 3) ? 0 : (int) getActivity().getResources().getDimension(R.dimen.space_between_content), 0);
                                gallery.addView(imageView, params);
                            }
                        }
                        Log.d("SocialNetworksFragment", "requestFBPhoto() onPostExecute() finish");
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object);
            }
        });
        Bundle parameters = new Bundle();
        // Asks for up to four albums with up to four photos each; parsing stops at four photos in
        // total. With albums of 2 and 3 photos, it takes both from the first and two from the
        // second.
        parameters.putString("fields", "albums.limit(4){name, photos.limit(4){name, picture,images}}");
        request.setParameters(parameters);
        // Returns at once; the callback above runs when the response arrives.
        request.executeAsync();
    }

    /**
     * Fetches the account's recent media over HTTP, parses the JSON, downloads each image item as
     * a square preview and then fills the gallery, all inside one AsyncTask.
     */
    private void requestInstaPhoto(LinearLayout gallery)
    {
        Log.d("SocialNetworksFragment", "requestInstaPhoto() start");
       new AsyncTask<Void, Void, ArrayList<Bitmap>>() {
           @Override
           protected ArrayList<Bitmap> doInBackground(Void... params)
           {
               Log.d("SocialNetworksFragment", "requestInstaPhoto() doInBackground start");
               StringBuilder builder = new StringBuilder();
               HttpURLConnection urConn;
               try {
                   URL url = new URL(String.format(USER_PHOTO_REQUEST, mInstaToken));
                   urConn = (HttpURLConnection) url.openConnection();
                   try
                   {
                       // Only a 200 response is read. Any other status leaves the builder empty,
                       // so the JSON parse below fails and an empty list is returned.
                       if (urConn.getResponseCode() == 200)
                       {
                           BufferedReader in = new BufferedReader(new InputStreamReader(urConn.getInputStream()));
                           String line;
                           while ((line = in.readLine()) != null)
                           {
                               builder.append(line);
                           }
                       }
                   }
                   finally
                   {
                       // Disconnecting in finally releases the connection whether reading
                       // succeeded or threw.
                       urConn.disconnect();
                   }

               }
               catch (MalformedURLException e1)
               {
                   e1.printStackTrace();
               }
               catch (IOException e)
               {
                   e.printStackTrace();
               }
               ArrayList<Bitmap> photoList = new ArrayList();
               JSONObject object;
               try
               {
                   // An empty or non-JSON body throws JSONException here and skips straight to the
                   // empty-list return.
                   object = new JSONObject(builder.toString());
                   JSONArray array = object.getJSONArray("data");

                   for (int i = 0, size = array.length(); i < size; i++)
                   {
                       JSONObject obj = array.getJSONObject(i);
                       // Only items of type "image" are downloaded; other types are skipped
                       // without using a slot.
                       if (obj.getString("type").equals("image"))
                       {
                           String url = obj.getJSONObject("images").getJSONObject("standard_resolution").getString("url");
                           // Blocking load like the Facebook one, but the catch clauses sit
                           // outside the loop, so one failure ends the loop and keeps only the
                           // bitmaps already added.
                           Bitmap bitmap = Glide.with(getActivity())
                                                .asBitmap()
                                                .load(url)
                                                .apply(new RequestOptions()
                                                        .override(mPreviewSize)
                                                        .centerCrop()
                                                        .error(R.drawable.fab_item_add))
                                                .submit()
                                                .get();
                           photoList.add(bitmap);
                       }
                   }
               }
               catch (JSONException e)
               {
                   e.printStackTrace();
               }
               catch (InterruptedException e)
               {
                   e.printStackTrace();
               }
               catch (ExecutionException e)
               {
                   e.printStackTrace();
               }
               Log.d("SocialNetworksFragment", "requestInstaPhoto() doInBackground finish");
               return photoList;
           }

           @Override
           protected void onPostExecute(ArrayList<Bitmap> result)
           {
               Log.d("SocialNetworksFragment", "requestInstaPhoto() onPostExecute start");
               ProgressBar loadingProgress = (ProgressBar) gallery.findViewById(R.id.insta_loading_card_images);
               loadingProgress.setVisibility(View.GONE);
               // An empty list, from an HTTP or parse failure or from no image items, shows the
               // "Images not found" text.
               if (result.isEmpty())
               {
                   TextView t = new TextView(getActivity());
                   t.setText("Images not found");
                   t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                   t.setGravity(Gravity.CENTER);
                   gallery.addView(t);
               }
               else
               {
                   for (int i = 0; i < result.size(); i++)
                   {
                       ImageView imageView = new ImageView(getActivity());
                       imageView.setImageBitmap(result.get(i));
                       imageView.setClickable(true);
                       imageView.setOnClickListener(mInstaOpenGalleryListener);
                       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                       // Same spacing rule as the Facebook row: no right margin only on the fourth
                       // preview.
                       params.setMargins(0, 0, (i == 3) ? 0 : (int) getActivity().getResources().getDimension(R.dimen.space_between_content), 0);
                       gallery.addView(imageView, params);
                   }
               }
               Log.d("SocialNetworksFragment", "requestInstaPhoto() onPostExecute finish");
           }
       }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Enlarges the login button's icon and applies padding from dimension resources; a missing
     * resource is printed and leaves the button as it was.
     */
    private void resizeFBLoginButton()
    {
        try
        {
            Drawable fbIcon = AppCompatResources.getDrawable(getContext(), R.drawable.com_facebook_button_icon);
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            float k = 1.6f;
            // The icon is scaled by 1.6, so an icon 24 px wide becomes 38 px after truncation.
            // Bounds must be set here because setCompoundDrawables uses the drawable's own bounds.
            fbIcon.setBounds(0, 0, (int) (fbIcon.getIntrinsicWidth() * k), (int) (fbIcon.getIntrinsicHeight() * k));
            mFbLogingButton.setCompoundDrawables(fbIcon, null, null, null);
            mFbLogingButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.fb_margin_override_textpadding));
            mFbLogingButton.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
                    getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
                    getResources().getDimensionPixelSize(R.dimen.fb_margin_override_ri),
                    getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes mInstaToken synchronously with commit; after logout this stores the empty string,
     * which loadInstaToken and isInstaLoggedIn treat as signed out.
     */
    private void saveInstaToken()
    {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sharing_instagram_24dp", Context.MODE_PRIVATE).edit();
        editor.putString("token", mInstaToken).commit();
    }



    /**
     * Ends the SDK session, strips the previews and shows the login button again.
     */
    @Override
    public void faceBookLogout()
    {
        LoginManager.getInstance().logOut();
        // Keeps the gallery's first child and removes every view added after it.
        mFacebookGall.removeViews(1, mFacebookGall.getChildCount() - 1);
        mFacebookGall.setVisibility(View.GONE);
        mFbLogingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears and persists an empty token, removes the previews and re-runs initInstagram, which
     * sees the empty token and reloads the sign-in image with its click listener.
     */
    @Override
    public void instaLogout()
    {
        mInstaToken = "";
        saveInstaToken();
        mInstaGallery.removeViews(1, mInstaGallery.getChildCount() - 1);
        initInstagram(getView());
        mInstaLoginBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isFBLoggedIn()
    {
        // Asks the SDK directly instead of reading the cached accessToken field.
        return (AccessToken.getCurrentAccessToken() != null);
    }

    @Override
    public boolean isInstaLoggedIn()
    {
        // Reads SharedPreferences on each call instead of using mInstaToken.
        return !loadInstaToken().isEmpty();
    }

    /**
     * Both cards are built here, after onCreateView, so the fragment's views exist. Their preview
     * downloads use whatever mPreviewSize the card's layout listener has set so far.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initFacebookCard(getView());
        initInstagram(getView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to the Facebook callback manager first, so login results reach the SDK
        // before the branches below.
        if (callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == RESOLV_CONNECTING_REQUEST_CODE)
        {
            Log.i("Google Plus Sign In is", resultCode == Activity.RESULT_OK ? "Success" : "Failed");
        }
        else if (requestCode == INSTA_LOGIN_REQ_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // On RESULT_OK the intent and its "instatoken" extra are read with no null check.
                Bundle extras = data.getExtras();
                mInstaToken = extras.getString("instatoken");
                if (!mInstaToken.isEmpty())
                {
                    saveInstaToken();
                    mInstaLoginBtn.setVisibility(View.GONE);
                    // The gallery is looked up again from the current root view before it is made
                    // visible and filled.
                    mInstaGallery = (LinearLayout) getView().findViewById(R.id.insta_images_gallery_lo);
                    mInstaGallery.setVisibility(View.VISIBLE);
                    requestInstaPhoto(mInstaGallery);
                }
            }
        }
        else if ((requestCode != INSTA_GALLERY_REQUEST_CODE))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields and callbackManager across configuration changes;
        // savedInstanceState only matters when the fragment is created anew.
        setRetainInstance(true);
        Log.d("SocialNetworksFragment", "onCreate() start");
        // The SDK must be initialized before the callback manager and AccessToken are used below.
        if (!FacebookSdk.isInitialized())
        {
            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        accessToken = AccessToken.getCurrentAccessToken();
        // Restores the measured sizes so previews and the logo can load before a new layout pass
        // measures them.
        if (savedInstanceState != null)
        {
            mPreviewSize = savedInstanceState.getInt(KEY_PREVIEW_SIZE);
            mLogoViewHeight = savedInstanceState.getInt(KEY_LOGOVIEW_SIZE);
        }
        Log.d("SocialNetworksFragment", "onCreate() finish");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("SocialNetworksFragment", "onCreateView() start");
        // Inflated without a parent; the root is cast to NestedScrollView on return, so the
        // layout's root must be that type.
        View rootView = inflater.inflate(R.layout.fragment_social_networks_list, null);
        final ImageView ico = (ImageView) rootView.findViewById(R.id.networks_header_ico);
        final LinearLayout header = (LinearLayout) rootView.findViewById(R.id.networks_header_lo);
        ViewTreeObserver vto = header.getViewTreeObserver();
        if (vto.isAlive())
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout()
                {
                    // The listener removes itself on its first call so the measurement runs once;
                    // the older method name is used below JELLY_BEAN.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // A height of 0 keeps the previous value, for example one restored from the
                    // saved state.
                    if (header.getHeight() > 0)
                    {
                        mLogoViewHeight = header.getHeight();
                    }
                    // The logo is loaded only once a height is known, using it as the square
                    // override size.
                    if (mLogoViewHeight != 0)
                    {
                        Glide.with(getActivity())
                             .asBitmap()
                             .load(R.drawable.lc_logo)
                             .apply(new RequestOptions().placeholder(R.drawable.empty_photo)
                                                        .error(R.drawable.fab_item_add)
                                                        .override(mLogoViewHeight))
                             .into(ico);
                    }
                    Log.d("SocialNetworksFragment", "onCreateView() Header observer finish");
                }
            });
        }


        final CardView fbCardView = (CardView) rootView.findViewById(R.id.fb_cardview);
        ViewTreeObserver vTO = fbCardView.getViewTreeObserver();
        if (vTO.isAlive())
        {
            vTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout()
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        fbCardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    else
                    {
                        fbCardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Card width minus the spacing around the previews, shared among the previews of one row
                    int size = ((fbCardView.getWidth() - (getResources().getDimensionPixelSize(R.dimen.space_between_content) * 6)) / PREVIEW_COUNT);
                    // Only a positive result replaces the stored size. With a card 1080 px wide
                    // and 8 px spacing, (1080 - 48) / 4 gives 258 px per preview.
                    if (size > 0)
                    {
                        mPreviewSize = size;
                    }
                    Log.d("SocialNetworksFragment", "onCreateView() CardView observer finish");
                }
            });
        }
        Log.d("SocialNetworksFragment", "onCreateView() finish");
        return (NestedScrollView) rootView;
    }

    /**
     * This and the remaining lifecycle overrides only call the superclass.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stored under the keys that onCreate reads back when the fragment is recreated.
        outState.putInt(KEY_PREVIEW_SIZE, mPreviewSize);
        outState.putInt(KEY_LOGOVIEW_SIZE, mLogoViewHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
       super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Only sets the field; it neither saves the token nor updates the card.
     */
    public void setInstaToken(String token)
    {
        mInstaToken = token;
    }
}
