/* Stand-in for the unserved droidninja file picker library: builds the camera intent that writes the photo into a
   file handed over as a FileProvider content Uri, and remembers that file's path. */
package droidninja.filepicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import droidninja.filepicker.PickerManager;

public class ImageCaptureManager {

    private final Context context;
    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.context = context;
    }

    private File createImageFile() throws IOException {
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
            dir = new File(context.getFilesDir(), "Pictures");
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File image = new File(dir, name);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /** null when no camera app is present */
    public Intent dispatchTakePictureIntent(Context ctx) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(ctx.getPackageManager()) == null)
            return null;
        File photoFile = createImageFile();
        String authority = PickerManager.getInstance().getProviderAuthorities();
        if (authority == null)
            authority = ctx.getPackageName() + ".droidninja.filepicker.provider";
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(ctx, authority, photoFile);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }
}
