/*
 * Shows a preview of an edited image and a table of installed apps that accept a JPEG share, three
 * per row. The image path and preview size come from the launching intent or, after recreation,
 * from the saved state. setItems queries the package manager, drops this app's own packages and
 * orders the rest with preferred destinations first. A tap looks up the item through the view's
 * tag index in mSortedItems. Items labelled Facebook load a bitmap in the background and open the
 * Facebook share dialog. All other items get an ACTION_SEND intent limited to the chosen package.
 */
package com.caltefen.photoeditor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caltefen.photoeditor_core.Logs;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImageSharingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the image path, which is either a file path or a "content:" Uri string.
     */
    public static final String IMAGE_FULL_PATH = "imgpath";
    public static final int IMAGE_SHARING_RES_CODE = 23234;
    private String mImagePath;
    /**
     * Intent extra key for the preview size passed to Glide's override.
     */
    public static final String IMAGE_VIEW_SIZE = "imgsize";
    private int mImageSize;

    /**
     * Share targets in display order. View tags store indexes into this list, so it must not
     * change after the table is built.
     */
    private ArrayList<ListItem> mSortedItems;
    private static final String FACEBOOK_NAME = "Facebook";
    private static final String[] SHARING_DEST_APPS = {
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.viber.voip",
            "com.google.android.apps.plus",
            "com.google.android.apps.docs",
            "com.google.android.keep",
            "com.sharing_instagram_24dp.android",
            "com.dropbox.android",
            "com.twitter.android",
            "com.android.email",
            "com.google.android.gm",
            "com.skype.raider",
            "com.motorola.messaging",
    };
    /**
     * Set form of the preferred packages; onCreate adds the default SMS app to it before setItems
     * runs.
     */
    private HashSet<String> mSharingDestApps = new HashSet<>(Arrays.asList(SHARING_DEST_APPS));

    private void setItems() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        PackageManager pm = this.getPackageManager();
        // Only activities that accept ACTION_SEND with image/jpeg are returned.
        List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);
        final String fullPackageName = getPackageName();
        final String socialShortPacketName = "com.caltefen";
        // Keyed by package name, so when a package has several matching activities only the last
        // one found is kept.
        HashMap<String, ListItem>  th = new HashMap<>();
        for (ResolveInfo ri : appsList) {
            String str = ri.activityInfo.packageName;
            // Skips this app and any package containing "com.caltefen".
            if (str.equals(fullPackageName) || str.contains(socialShortPacketName)) {
                continue;
            }
            String name = ri.activityInfo.name;
            Log.d("APP", "Name: " + name + " Packege: LoadLabel: " +  ri.loadLabel(pm));
            String label = ri.loadLabel(pm).toString();
            Drawable icon = ri.loadIcon(pm);
            th.put(str,new ListItem(label, icon, str, name));
        }
        mSortedItems = new ArrayList<>();
        // Preferred destinations first, in the listed order, then all others
        for (String s: SHARING_DEST_APPS) {
            if (th.containsKey(s)) {
                // remove takes the entry out of the map, so later passes cannot add it a second
                // time.
                mSortedItems.add(th.remove(s));
            }
        }
        // Other preferred apps, such as the default SMS app, follow the listed ones.
        for (String s: mSharingDestApps) {
            // Listed packages were already removed, so this pass only adds extras such as the SMS
            // app, in HashSet order. A null SMS entry matches no key.
            if (th.containsKey(s)) {
                mSortedItems.add(th.remove(s));
            }
        }
        // The remaining apps follow in HashMap iteration order, which is unspecified.
        Collection<ListItem> values=th.values();
        mSortedItems.addAll(values);
    }


    /**
     * Reads a file from the app's private files directory with the given density. Returns null
     * when opening or decoding throws, because every Throwable is caught.
     */
    public Drawable loadImageFromFilesystem(String filename, int screen) {
        InputStream istr = null;
        Drawable drawable = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = screen;
        try {
            istr = openFileInput(filename);
            drawable = Drawable.createFromResourceStream(this.getResources(), null, istr, filename,options);
        }
        catch (Throwable t) {
        }
        finally {
            if (istr != null)
                try { istr.close();} catch (Throwable t) {}
        }
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // The tag is the list index set in onCreate, unboxed from Integer.
        final ListItem ri = mSortedItems.get((int) v.getTag());
        Logs.getInstance().photoShared(ri.name);
        // Matching uses the displayed label, so this path is taken only when the label is exactly
        // "Facebook".
        if (ri.name.equals(FACEBOOK_NAME)) {
            // Runs on the thread pool because the blocking Glide get() must stay off the main
            // thread.
            new LoadSharedImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // setPackage limits the intent to the chosen app's package and lets the system pick
            // the activity within it. From Q on the editor's result is a content Uri.
            Uri image = mImagePath.startsWith("content:") ? Uri.parse(mImagePath) : Uri.fromFile(new File(mImagePath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, image)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_TEXT ,getString(R.string.img_sharing_content_sign))
                    .setPackage(ri.context);
            startActivity(shareIntent);
        }
    }

    private class LoadSharedImage extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void ... params) {
            try {
                // submit().get() blocks until the bitmap is decoded or the load fails.
                Bitmap result = Glide.with(getApplicationContext()).asBitmap().load(mImagePath).submit().get();
                return result;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            } catch (ExecutionException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            // A null bitmap comes from an interrupted or failed load; nothing is shown then.
            if (result == null) {
                Log.e("ImageSharing", "Could not load image for sharing");
                return;
            }
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(result).build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
            ShareDialog.show(ImageSharingActivity.this, photoContent);
        }
    }

    /**
     * name is the app label shown and used for the Facebook check; context holds the package name
     * passed to setPackage; packageClassName is the activity class name.
     */
    class ListItem {
        public final String name;
        public final Drawable icon;
        public final String context;
        public final String packageClassName;
        public ListItem(String name, Drawable icon, String context, String packageClassName) {
            this.name = name;
            this.icon = icon;
            this.context = context;
            this.packageClassName = packageClassName;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Adapter over mSortedItems; each item's id is its position.
     */
    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSortedItems.size();
        }

        @Override
        public ListItem getItem(int i) {
            return mSortedItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageView out;
            // Inflates only when no recycled view is offered; otherwise the given view is reused
            // as an ImageView.
            if (view == null) {
                out =(ImageView) getLayoutInflater().inflate(R.layout.share_apps_grid_item, null, false);
            }
            else {
                out = (ImageView)view;

            }
            out.setImageDrawable(mSortedItems.get(i).icon);
            return out;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_sharing);
        Toolbar toolbar = findViewById(R.id.img_sharing_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(R.string.img_sharing_tb_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity(RESULT_OK);
                finish();
            }
        });
        ImageView mImageView = findViewById(R.id.sharing_img_view);
        // A fresh start reads the intent extras; recreation reads the "path" and "size" keys
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mImagePath = intent.getExtras().getString(IMAGE_FULL_PATH);
            mImageSize = getIntent().getExtras().getInt(IMAGE_VIEW_SIZE);
        }
        else {
            mImagePath = savedInstanceState.getString("path");
            mImageSize = savedInstanceState.getInt("size");
        }
        File path = new File(mImagePath);
        // Loads a content Uri or a File into a square of mImageSize. A placeholder shows while
        // loading, and a different drawable on error.
        Glide.with(this).asBitmap().load(mImagePath.startsWith("content:") ? Uri.parse(mImagePath) : path).apply(new RequestOptions().placeholder(R.drawable.empty_photo).error(R.drawable.fab_item_add).centerCrop().override(mImageSize)).into(mImageView);
        // Package of the default SMS app from secure settings; this may be null.
        final String defaultSMSApp = Settings.Secure.getString(getContentResolver(), "sms_default_application");
        mSharingDestApps.add(defaultSMSApp);
        // Must come after the SMS app is added, since setItems reads mSharingDestApps.
        setItems();
        TableLayout gridView =  findViewById(R.id.sharing_dests_grid);
        // Three sharing destinations per table row
        final int max_i = mSortedItems.size();
        // For example, with 7 items rows start at 0, 3 and 6, and the last row fills only its
        // first cell.
        for (int i = 0; i < max_i; i+=3) {
            TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.image_sharing_dests_row, null);
            if (i < max_i) {
                TextView view = row.findViewById(R.id.shar_dest_icon1);
                view.setCompoundDrawablesWithIntrinsicBounds(null, mSortedItems.get(i).icon, null, null);
                view.setText(mSortedItems.get(i).name);
                // The index stored here is read back in onClick to find the item.
                view.setTag(i);
                view.setOnClickListener(this);
            }
            if (i + 1 < max_i) {
                TextView view = (TextView) row.findViewById(R.id.shar_dest_icon2);
                view.setCompoundDrawablesWithIntrinsicBounds(null, mSortedItems.get(i + 1).icon, null, null);
                view.setTag(i + 1);
                view.setText(mSortedItems.get(i + 1).name);
                view.setOnClickListener(this);
            }
            if (i + 2 < max_i) {
                TextView view = (TextView) row.findViewById(R.id.shar_dest_icon3);
                view.setCompoundDrawablesWithIntrinsicBounds(null, mSortedItems.get(i + 2).icon, null, null);
                view.setTag(i + 2);
                view.setText(mSortedItems.get(i + 2).name);
                view.setOnClickListener(this);
            }
            gridView.addView(row);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate.
        outState.putString("path", mImagePath);
        outState.putInt("size", mImageSize);
        super.onSaveInstanceState(outState);
    }
}
