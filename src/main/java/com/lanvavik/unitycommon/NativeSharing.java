/*
 * Lets a Unity activity share an image, text and subject through the system chooser, and save
 * images into the shared pictures collection, reporting results through a CallbackListener. The
 * caller runs init and setListener first, then post, which starts this class as its own activity
 * with the values as extras. onCreate reads them, and createShareIntent wraps an ACTION_SEND
 * intent in a chooser whose IntentSender targets SharingBroadcast. That receiver writes the chosen
 * package into the static selectAppPackageName, which onActivityResult passes to PostCallback
 * before finishing. Saving goes from saveImageToGallery with a path, to saveImage, to
 * saveImageToGallery with a resolver, which inserts a MediaStore row, writes the bitmap and leaves
 * a URI or error text in saveToGalleryReturnMessage for the callback.
 */
package com.lanvavik.unitycommon;

import util.text.StringLookup;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class NativeSharing extends Activity {
    /**
     * Extra keys that onCreate reads back; post writes the message and subject under these.
     */
    public static final String EMAIL_SUBJECT = "emailSubject";
    public static final String IMAGE_PATH = "imagePath";
    public static final String MESSAGE = "message";

    /**
     * Request code for the chooser; onActivityResult acts only on this value, and setResult also
     * receives it as the result code.
     */
    public static final int REQUEST_CODE = 10001;

    /**
     * Set by init and used as the context by post, createShareIntent and the path-based save;
     * calling those before init leaves it null.
     */
    private static Activity unityActivity;
    private static boolean _enableLogs;
    private static CallbackListener unityListener;
    /**
     * Per-instance text handed to SavedToPhotoGalleryCallback: the inserted URI on success, or the
     * exception message on failure.
     */
    private String saveToGalleryReturnMessage;

    /**
     * Provider authority cached across calls by setAuthority; it stays null until a matching
     * provider is found, so the lookup repeats on each share until then.
     */
    private static String authority;

    /**
     * Written by SharingBroadcast when the user picks a target and read in onActivityResult; it
     * keeps the last choice until overwritten.
     */
    public static String selectAppPackageName = "";

    /**
     * Initializes this class with the Unity activity and enabling or disabling the logs.
     *
     * @param activity   The Unity activity.
     * @param enableLogs If true, it will enable the logs for messages passed to the native Android layer.
     */
    public static void init(Activity activity, boolean enableLogs) {
        unityActivity = activity;
        _enableLogs = enableLogs;
    }

    /**
     * PostCallback receives the package picked in the chooser; SavedToPhotoGalleryCallback
     * receives the save result with either the content URI or an error message.
     */
    public interface CallbackListener {
        public void PostCallback(boolean success, String resolveInfoPkgName);

        public void SavedToPhotoGalleryCallback(boolean success, String returnMessage);
    }

    public static void setListener(CallbackListener listener) {
        unityListener = listener;
    }

    /**
     * This allows you to log a message.
     *
     * @param msg The message.
     */
    public static void log(String msg) {
        // Logging stays off until init passes true, because the static flag defaults to false.
        if (_enableLogs == true) {
            Log.d("NativeSharing", msg);
        }
    }

    /**
     * This method posts a message, image and subject using the activity system.
     *
     * @param imagePath    The image path.
     * @param message      The message of the post.
     * @param emailSubject The message subject.
     */
    public static void post(String imagePath, String message, String emailSubject) {
        // Build intent for starting activity
        Intent intent = new Intent(unityActivity, NativeSharing.class);
        // Each extra is added only when non-null and non-empty, so onCreate reads null for any
        // value left out.
        if (imagePath != null && imagePath.length() > 0) {
            intent.putExtra(StringLookup.get(1331), imagePath);
        }

        if (message != null && message.length() > 0) {
            intent.putExtra(MESSAGE, message);
        }

        if (emailSubject != null && emailSubject.length() > 0) {
            intent.putExtra(EMAIL_SUBJECT, emailSubject);
        }

        // Start the NativeSharing activity
        unityActivity.startActivity(intent);

    }

    private static void setAuthority(Context context) {
        // Scans only this app's declared providers for one of class UnitySSContentProvider with a
        // non-empty authority, and keeps the first match; a failed lookup is logged and leaves
        // authority null.
        if (authority == null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] providerInfoArray = info.providers;
                if (providerInfoArray != null) {
                    for (ProviderInfo providerInfo : providerInfoArray) {
                        if (providerInfo.name.equals(UnitySSContentProvider.class.getName()) &&
                                providerInfo.packageName.equals(context.getPackageName()) && providerInfo.authority.length() > 0) {
                            authority = providerInfo.authority;
                            NativeSharing.log("found authority " + authority);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                NativeSharing.log(StringLookup.get(1425) + e);
            }
        }
    }

    private void createShareIntent(String imagePath, String message, String emailSubject) {
        // Cache the unity current activity
        Activity activity = unityActivity;
        // Build intent for starting activity
        Intent intent = new Intent(Intent.ACTION_SEND);

        // uri stays null unless the file exists, which later skips the per-package permission
        // grants.
        Uri uri = null;
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            setAuthority(activity);

            // A null imagePath makes the File constructor throw NullPointerException; the catch
            // below absorbs it, and the intent goes out with no stream and no type.
            File file = new File(imagePath);
            if (file.exists()) {
                uri = UnitySSContentProvider.getUriForFile(activity, authority, file);

                String mimeType = "*/*";
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (extension != null) {
                    String mimeTypeResolved = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    if (mimeTypeResolved != null) {
                        mimeType = mimeTypeResolved;
                    }
                }

                NativeSharing.log("mimeType " + mimeType);

                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (emailSubject != null && emailSubject.length() > 0) {
            intent.putExtra(StringLookup.get(773), emailSubject);
        }
        if (message != null && message.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(StringLookup.get(335), message);
        }

        // setFlags replaces the flag set rather than adding to it; because only the read grant was
        // added above, that flag stays as it was.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser fires this broadcast with the chosen component, so SharingBroadcast can
        // record the package.
        Intent broadcast = new Intent(activity, SharingBroadcast.class);

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;

        // From Android 12 a PendingIntent must state its mutability. It is mutable so that the
        // chooser can fill in the chosen component for SharingBroadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(activity, 0, broadcast, pendingIntentFlags);
        // Sets this activity's result, with REQUEST_CODE as the result code and the send intent as
        // the data.
        NativeSharing.this.setResult(REQUEST_CODE, intent);
        Intent shareIntent = Intent.createChooser(intent, "", pendingIntent.getIntentSender());

        // Grants read and write on the content URI to every package that resolves shareIntent; a
        // failure is logged, and the chooser still starts.
        if (uri != null) {
            try {
                int flags = PackageManager.MATCH_DEFAULT_ONLY;

                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, flags);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    NativeSharing.log("resolveInfo:" + packageName);
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception e) {
                NativeSharing.log("Couldn't call grantUriPermission:" + e);
            }
        }
        // The outcome comes back to onActivityResult under REQUEST_CODE.
        startActivityForResult(shareIntent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + StringLookup.get(1046) + resultCode + " " + selectAppPackageName);
        // Both branches report true with the last recorded package; other request codes are
        // ignored and do not finish the activity.
        switch (requestCode) {
            case REQUEST_CODE:
                if (unityListener != null) {

                     if (resultCode == Activity.RESULT_OK) {
                         unityListener.PostCallback(true, selectAppPackageName);
                     } else {
                         unityListener.PostCallback(true, selectAppPackageName);
                     }
                }
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeSharing.log(StringLookup.get(565));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras nothing is shared and the activity is not finished.
        if (extras != null) {
            // Extract data
            String imagePath = extras.getString(IMAGE_PATH);
            String message = extras.getString(MESSAGE);
            String emailSubject = extras.getString(EMAIL_SUBJECT);

            createShareIntent(imagePath, message, emailSubject);
        }
    }

    //save image helper
    public boolean saveImage(ContentResolver resolver, String imgPath, String title, String description, String customFolder) throws FileNotFoundException
    {
        // The stream is opened only so that a missing or unreadable path fails with
        // FileNotFoundException before decoding; it is never read, and it is closed in finally.
        FileInputStream source = new FileInputStream(imgPath);
        boolean res = false;
        try {
            // decodeFile loads the whole image into memory; the bitmap is recycled once
            // saveImageToGallery has written it.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            res = saveImageToGallery( resolver, bitmap, title, description, customFolder, imgPath );
            bitmap.recycle();
        }
        finally
        {
            try {
                source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            return res;
    }

    /**
     * Runs the save against unityActivity's resolver and reports to the listener; an exception
     * from saveImage reports false with its message instead of propagating.
     */
    public void saveImageToGallery(String imgPath, String title, String description, String customFolder) {
        try {
            ContentResolver resolver = unityActivity.getContentResolver();
            boolean result = saveImage( resolver, imgPath, title, description, customFolder );

            log("saveImageToGallery " + result );
            if ( unityListener != null ) unityListener.SavedToPhotoGalleryCallback( result, saveToGalleryReturnMessage );
        } catch ( Exception e ) {
            e.printStackTrace();

            if ( unityListener != null ) unityListener.SavedToPhotoGalleryCallback( false, e.getMessage() );
        }
    }


    /**
     * Saves a bitmap to the shared "Pictures" folder through the MediaStore.
     *
     * From API level 29 the folder is stored as a relative path, below that the full file path is stored.
     * @param cr               The content resolver.
     * @param source           The bitmap to save.
     * @param title            The image title, also used as the file name.
     * @param description      The image description.
     * @param customFolderName Optional subfolder below the pictures folder.
     * @param srcFilePath      The source file, whose extension sets the MIME type and the format.
     * @return true if the image was inserted.
     */
    public boolean saveImageToGallery(ContentResolver cr, Bitmap source, String title,
                                      String description, String customFolderName, String srcFilePath) {
        // Always copy the image to the "Pictures" folder
        String _imageDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        // From Q on, the folder is relative to the volume and goes into RELATIVE_PATH; below Q,
        // the absolute public pictures path is stored in DATA.
        if ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
            _imageDirPath = "Pictures";
        }
        log("save to public folder " + _imageDirPath);
        log("save to custom folder " + customFolderName);

        // Example: a source named photo.webp gives webp, which maps to image/webp, so it is saved
        // as title.jpg typed image/jpeg; PHOTO.PNG lowercases to png and keeps image/png.
        String srcExt = MimeTypeMap.getFileExtensionFromUrl( Uri.fromFile(new File(srcFilePath)).toString() ).toLowerCase();
        // The MIME type is derived only from the source file's extension. PNG and JPEG keep their
        // type; any other or unknown extension is saved, named and typed as JPEG.
        String srcMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension( srcExt );
        boolean keepsType = "image/png".equals(srcMime) || "image/jpeg".equals(srcMime);
        String resolvedExt = keepsType ? srcExt : "jpg";
        String mime = keepsType ? srcMime : "image/jpeg";
        log( StringLookup.get(819) + mime );

        if ( (customFolderName != null) && ( !customFolderName.isEmpty()) ) {
            _imageDirPath = _imageDirPath + File.separator + customFolderName;
        }
        // Example from Q on: customFolderName Shots, title img and extension png give
        // RELATIVE_PATH Pictures/Shots and the logged path Pictures/Shots/img.png.
        String relativePath = _imageDirPath + File.separator + title + "." + resolvedExt;

        log("path " + relativePath);
        // DATE_ADDED and DATE_MODIFIED take seconds, so milliseconds are divided by 1000; the
        // looked-up key put just before them receives raw milliseconds.
        long current = System.currentTimeMillis()/1000;

        ContentValues values = new ContentValues();
        if (title != null) {
            values.put(StringLookup.get(1277), title);
        }
        if (description != null) {
            values.put(MediaStore.Images.Media.DESCRIPTION, description);
        }

        values.put( MediaStore.Images.ImageColumns.MIME_TYPE, mime);
        Long _current_millis = System.currentTimeMillis();
        values.put( StringLookup.get(273), _current_millis);
        values.put( MediaStore.MediaColumns.DATE_ADDED, current);
        values.put( MediaStore.MediaColumns.DATE_MODIFIED, current);

        if ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, _imageDirPath );
        } else {
            // mkdir creates only the last level, so a custom folder is made only if its parent
            // pictures folder exists; its result is not checked.
            File _imageDir = new File(_imageDirPath);
            if(!_imageDir.exists()){
                _imageDir.mkdir();
            }
            values.put(MediaStore.Images.Media.DATA, relativePath);
        }

        Uri url = null;
        String stringUrl = null;

        try {
            // The row is inserted first and then filled through its output stream; a null bitmap
            // or any exception deletes the row again so no empty entry remains, and an exception's
            // message becomes the return text.
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if ( source != null) {
                OutputStream imageOut = cr.openOutputStream(url);
                    try {
                        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                        // Only "png" is written as PNG. Every other extension is re-encoded as
                        // JPEG at quality 100.
                        if ( !"png".equals(resolvedExt)) {
                            compressFormat = Bitmap.CompressFormat.JPEG;
                        }
                        source.compress(compressFormat, 100, imageOut);

                    } finally {
                        imageOut.close();
                    }

            } else {
                cr.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
            saveToGalleryReturnMessage = e.getMessage();
        }




        // Success means the row survived: its URI string becomes the return message, and the
        // method returns true.
        if (url != null) {
            stringUrl = url.toString();
            saveToGalleryReturnMessage = stringUrl;
        }

        return stringUrl != null;
    }


    /**
     * Scales source by width and height over its own size; for example, a 400x200 bitmap with
     * width 100 and height 50 gives scale 0.25 on both axes and a 100x50 thumbnail. It then
     * inserts a Thumbnails row tied to id and kind and writes the thumbnail as JPEG at quality
     * 100. Returns the scaled bitmap, or null if the row's stream cannot be opened or written.
     */
    private final Bitmap storeThumbnail(
            ContentResolver cr,
            Bitmap source,
            long id,
            float width,
            float height,
            int kind) {

        // Create the miniature and insert it into the database
        Matrix matrix = new Matrix();
        float scaleX = width / source.getWidth();
        float scaleY = height / source.getHeight();
        matrix.setScale(scaleX, scaleY);
        Bitmap miniThumb = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);

        ContentValues values = new ContentValues(4);
        values.put(StringLookup.get(435),kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID,(int)id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT,miniThumb.getHeight());
        values.put(StringLookup.get(1465),miniThumb.getWidth());
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

        try {
            OutputStream thumbOut = cr.openOutputStream(url);
            miniThumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return miniThumb;
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        }
    }
}
