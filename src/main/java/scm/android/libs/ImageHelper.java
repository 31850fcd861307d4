/*
 * Keeps the images of a sample both as files in one folder and as an in-memory path list.
 * setFilePath picks the folder and must run before any call that builds a path from it; it falls
 * back to the app's internal files folder when external storage is not mounted. Files are named
 * "<sampleId>__<millis>-<n>.png". getImagePaths reloads the list from such names, the save methods
 * write files and add their paths, and submitImages turns the listed files into Base64 text.
 * getImagesDisplay draws the list as a horizontal thumbnail strip. In the strip a tap opens a
 * preview, and a confirmed long press deletes the image and redraws the strip.
 */
package scm.android.libs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

import scm.android.activity.ImagePreviewActivity;
import scm.android.activity.R;
import scm.android.utilities.Common;
import scm.android.utilities.Helper;
import scm.android.utilities.SCMApplication;

/**
 * Views below are inflated with a null parent, so lint's warning about that is suppressed.
 */
@SuppressLint("InflateParams")
public class ImageHelper {

    /**
     * Folder set by setFilePath. It is null until then, so methods that build a path from it throw
     * if called first.
     */
    private File imageFilePath;
    private Context context;
    private ImageLoader loader;
    /**
     * Paths of the current images in the order they were added. Saving, deleting, display and
     * upload all share it, and setImagePaths replaces it as a whole.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    public interface IImageRemove {
        public void deleteImage(String path);
    }

    private IImageRemove mImageRemove;

    /**
     * When true, getImagesDisplay leaves thumbnails without the long-press delete.
     */
    public boolean isSubmitted;

    public void setSubmitted(boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }

    public File getImageFilePath() {
        return imageFilePath;
    }

    /**
     * Paths added after setImagePaths received a non-empty list; deleteImages removes just these.
     * It is null until then, and nothing is tracked while it is null.
     */
    private ArrayList<String> cloneImagePath;

    /**
     * Receives the path list whenever a thumbnail is tapped, before the preview activity starts.
     */
    SCMApplication mApplication;

    /**
     * Both casts fail with ClassCastException unless the context is an Activity whose application
     * is an SCMApplication.
     */
    public ImageHelper(Context context) {
        this.context = context;
        mApplication = ((SCMApplication) ((Activity) context).getApplication());
        loader = new ImageLoader(context);
    }

    /**
     * Rebuilds imagePaths from the folder, keeping files whose name up to the last "__" equals
     * sampleId: "/d/S12__1700-0.png" gives "S12" and is kept for sampleId "S12". The list is
     * cleared first, so an unset or unlistable folder gives an empty list, and any other error
     * stops the scan with the paths found so far. Order follows listFiles, which File does not
     * define.
     */
    public ArrayList<String> getImagePaths(String sampleId) {
        try {
            imagePaths.clear();
            File[] listFiles = imageFilePath.listFiles();
            for (File file : listFiles) {
                String filePath = file.getAbsolutePath();
                int lastIndex = filePath.lastIndexOf('/');
                int imageNameIndex = filePath.lastIndexOf("__");

                if (imageNameIndex != -1) {
                    if (filePath.substring(lastIndex + 1, imageNameIndex)
                            .equals(sampleId))
                        imagePaths.add(filePath);
                }
            }
        } catch (Exception e) {
        }
        return imagePaths;
    }

    /**
     * Shows text in the custom toast layout; Helper.displayToast does the actual display.
     */
    public void showToast(String text) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast, null);
        TextView toastText = (TextView) layout.findViewById(R.id.text);
        Helper.displayToast(text, toastText, layout, context);
    }

    /**
     * Only names the file; the path joins imagePaths later, when setImagePath is called with it. A
     * listed path that does not end in "-<integer>.<extension>" makes parseInt throw.
     */
    public String getImagePath(String sampleId) {
        // The suffix is one past the highest number in the list, so a number freed by a delete is
        // not given again. With images 0 and 2 at 1700 ms, the name is "S12__1700-3.png".
        int next = 0;
        for (String path : imagePaths)
            next = Math.max(next, Integer.parseInt(path.substring(path.lastIndexOf('-') + 1, path.lastIndexOf('.'))) + 1);
        return imageFilePath.getAbsolutePath() + "/" + sampleId + "__"
                + System.currentTimeMillis() + "-" + next + ".png";
    }

    public IImageRemove getmImageRemove() {
        return mImageRemove;
    }

    public void setmImageRemove(IImageRemove mImageRemove) {
        this.mImageRemove = mImageRemove;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * The given list is used as is, not copied. Tracking of later additions starts afresh only for
     * a non-empty list. With an empty one, any earlier cloneImagePath is kept as it was.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
        if (this.imagePaths.size() > 0)
            cloneImagePath = new ArrayList<String>();
    }

    private boolean isSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Decodes the file at path with the display's width and height as target size, writes the
     * result back over the same path, then records the path. A decode or write IOException is
     * printed, and the path is still added.
     */
    public void setImagePath(String path) {
        try {
            Display mDisplay = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            int width = mDisplay.getWidth();
            int height = mDisplay.getHeight();

            Bitmap rotatedBitmap = Common.decodeSampledBitmapFromResource(
                    path, width, height);
            saveToFilePath(rotatedBitmap, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        addPath(path);
    }

    /**
     * False while no folder has been set.
     */
    private boolean isFileExists() {
        return imageFilePath != null ? imageFilePath.exists() : false;
    }

    /**
     * The list entry is removed only if the file existed, so a path whose file is already gone
     * stays listed.
     */
    public void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            imagePaths.remove(path);
        }
    }

    /**
     * Without mounted external storage, only the last path segment is kept, under the internal
     * files folder: "/x/Images" becomes "<filesDir>/Images". mkdir makes only that last level, so
     * its parent must already exist.
     */
    public void setFilePath(String filePath) {
        Helper.createFolder();
        if (!isSDCard()) {
            String[] str = filePath.split("/");
            imageFilePath = new File(context.getFilesDir(),
                    str[str.length - 1]);
        } else
            imageFilePath = new File(filePath);

        if (!isFileExists())
            imageFilePath.mkdir();
    }

    /**
     * The suffix is the current list size, so with two listed images the name ends "-2.png".
     * Quality is 90, and a failure to close is ignored. A missing folder makes FileOutputStream
     * throw before anything is recorded.
     */
    public void saveToFile(Bitmap bitmap, String sampleId)
            throws FileNotFoundException {
        String path = imageFilePath.getAbsolutePath() + "/" + sampleId + "__"
                + System.currentTimeMillis() + "-" + imagePaths.size() + ".png";
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        try {
            out.close();
        } catch (IOException e) {
        }
        addPath(path);
    }

    /**
     * Overwrites path and leaves imagePaths alone; callers record the path themselves, as
     * setImagePath does.
     */
    public void saveToFilePath(Bitmap bitmap, String path)
            throws FileNotFoundException {

        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        try {
            out.close();
        } catch (IOException e) {

        }

    }

    /**
     * Creates the folder if it is missing. A write error is swallowed, but the stream is still
     * closed and the path is recorded anyway. Only opening or closing the file throws.
     */
    public void saveToFile(byte[] data, String sampleId) throws IOException {
        if (!isFileExists())
            imageFilePath.mkdir();
        String path = imageFilePath.getAbsolutePath() + "/" + sampleId + "__"
                + System.currentTimeMillis() + "-" + imagePaths.size() + ".png";
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } catch (Exception e) {

        } finally {
            out.close();
        }
        addPath(path);
    }

    /**
     * Keeps cloneImagePath in step, so deleteImages can later undo this addition.
     */
    private void addPath(String path) {
        imagePaths.add(path);
        if (cloneImagePath != null)
            cloneImagePath.add(path);
    }

    /**
     * Uses the same naming as saveToFile but creates no file and records no path.
     */
    public Uri getUri(String sampleId) {
        String path = imageFilePath.getAbsolutePath() + "/" + sampleId + "__"
                + System.currentTimeMillis() + "-" + imagePaths.size() + ".png";
        File file = new File(path);
        return Uri.fromFile(file);
    }

    /**
     * Nothing is drawn while the folder does not exist; otherwise ImageLoader loads path into the
     * view.
     */
    public void displayImage(ImageView imageView, String path) {
        if (isFileExists())
            loader.DisplayImage(path, imageView);
    }

    /**
     * Any error opening or reading, such as a missing file, gives null. The close in finally then
     * fails on the null stream, and that failure is caught.
     */
    private byte[] getBytesFromPath(String path) {
        FileInputStream inputStream = null;
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try {
            inputStream = new FileInputStream(file);
            inputStream.read(bytes);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (Exception ee) {
            }
        }
        return bytes;
    }

    public JSONArray submitImages() throws NullPointerException {
        // Returns one NO_WRAP Base64 string per readable path, in list order, or null if the
        // folder is missing.
        if (isFileExists()) {
            ArrayList<String> imagesString = new ArrayList<String>(
                    imagePaths.size());
            for (String path : imagePaths) {
                // A recorded image whose file is gone or can't be read is left out.
                byte[] bytes = getBytesFromPath(path);
                if (bytes != null)
                    imagesString.add(Base64.encodeToString(bytes,
                            Base64.NO_WRAP));
            }
            return new JSONArray(imagesString);
        }
        return null;
    }

    /**
     * Builds, but does not show, a confirmation dialog for the image whose path is img's tag. YES
     * deletes the file and its list entry, and redraws the strip if img's fourth ancestor,
     * expected to be the container holding the strip, is a LinearLayout. It then tells
     * mImageRemove the path. NO only cancels.
     */
    public Dialog getDialog(final ImageView img) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setTitle(context.getResources().getString(R.string.app_name))
                .setMessage(
                        context.getResources().getString(
                                R.string.msg_titleConfirmImageDeletion))
                .setCancelable(false)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String path = (String) img.getTag();
                                deleteFile(path);
                                ViewGroup mainLayout = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) img
                                        .getParent()).getParent()).getParent())
                                        .getParent();
                                if (mainLayout instanceof LinearLayout)
                                    invalidate((LinearLayout) mainLayout);
                                if (mImageRemove != null)
                                    mImageRemove.deleteImage(path);

                                dialog.dismiss();
                            }
                        });
        return alertDialogBuilder.create();
    }

    /**
     * Builds one images_griddisplay item per listed path, in list order, with each ImageView
     * tagged with its path. The items go in a LinearLayout inside a HorizontalScrollView. The list
     * is read once here, so later changes show only after invalidate.
     */
    public View getImagesDisplay() {
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout layout = new LinearLayout(context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (String path : imagePaths) {

            View v = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.images_griddisplay, null);
            ImageView img = (ImageView) v.findViewById(R.id.imageview);

            img.setTag(path);
            // A tap hands the whole current list to the application and opens ImagePreviewActivity
            // with this image's path as the "path" extra.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApplication
                            .setSampleImagesArrayList(getImagePaths());
                    Intent i = new Intent(context,
                            ImagePreviewActivity.class);
                    i.putExtra("path", v.getTag().toString());
                    context.startActivity(i);
                }
            });
            // A long press runs the same confirm-and-delete flow as getDialog, but shows the
            // dialog at once and consumes the event.
            img.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            context);
                    alertDialogBuilder
                            .setTitle(
                                    context.getResources().getString(
                                            R.string.app_name))
                            .setMessage(
                                    context.getResources().getString(
                                            R.string.msg_titleConfirmImageDeletion))
                            .setCancelable(false)
                            .setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .setPositiveButton("YES",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            String path = (String) img.getTag();
                                            deleteFile(path);
                                            ViewGroup mainLayout = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) img
                                                    .getParent()).getParent())
                                                    .getParent()).getParent();
                                            if (mainLayout instanceof LinearLayout)
                                                invalidate((LinearLayout) mainLayout);
                                            if (mImageRemove != null)
                                                mImageRemove.deleteImage(path);

                                            dialog.dismiss();
                                        }
                                    });
                    Dialog dialog = alertDialogBuilder.create();
                    dialog.show();
                    return true;
                }
            });
            // Removes the listener just set, so submitted images cannot be deleted from the strip.
            if (isSubmitted)
                img.setOnLongClickListener(null);
            displayImage(img, path);
            layout.addView(v);
        }
        scroll.addView(layout);
        return scroll;
    }

    /**
     * Replaces all of layout's children with a single newly built strip, which reads imagePaths as
     * it is now.
     */
    public void invalidate(LinearLayout layout) {
        layout.removeAllViews();
        layout.addView(getImagesDisplay());
    }

    /**
     * Undoes additions made since setImagePaths. With [a] set and b, c added afterwards, b and c
     * are deleted from disk and list, leaving [a]. The tracked list is then emptied, so a second
     * call removes nothing more.
     */
    public void deleteImages() {
        if (cloneImagePath != null) {
            for (String path : cloneImagePath) {
                File file = new File(path);
                if (file.exists())
                    file.delete();
                imagePaths.remove(path);
            }
            cloneImagePath.clear();
        }
    }

    /**
     * The list is emptied even for paths whose file was already missing.
     */
    public void deleteAllImages() {
        for (String path : imagePaths) {
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
        imagePaths.clear();
    }

    /**
     * Deletes subfolders depth first, then files, then path itself, and returns only whether path
     * itself was deleted. If listFiles gives null, as for a plain file, it returns true without
     * deleting anything. A path that does not exist returns false.
     */
    public boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0, n = files.length; i < n; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Only forgets the paths; the files stay on disk.
     */
    public void clear() {
        imagePaths.clear();
    }

    /**
     * Falls back to the URI's own path when the resolver returns no cursor, no row or no DATA
     * column. Otherwise it reads the DATA column of the first row.
     */
    public static String getRealPathFromURI(Uri contentURI, Context context) {
        Cursor cursor = context.getContentResolver().query(contentURI, null,
                null, null, null);
        String result = "";
        if (cursor == null)
            result = contentURI.getPath();
        else {
            int idx = cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentURI.getPath();
            cursor.close();
        }
        return result;
    }

    public static boolean copyFile(File current_location,
                                File destination_location) {
        try {
            // A missing source does nothing. Any copy error is swallowed; both streams are
            // closed either way. Returns whether the copy was made.
            if (current_location.exists()) {
                try (InputStream in = new FileInputStream(current_location);
                     OutputStream out = new FileOutputStream(destination_location)) {
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies 1024 bytes at a time until read returns -1.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
