/* Stand-in for the unserved droidninja file picker library: collects the picker options and starts the picker
   (FilePickerActivity, forwarding to the system picker) for result 233, answering "SELECTED_PHOTOS" paths. */
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import droidninja.filepicker.utils.Orientation;

public class FilePickerBuilder {

    public static final int REQUEST_CODE_PHOTO = 233;

    private final Intent options = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    /** setMaxCount */
    public FilePickerBuilder c(int maxCount) {
        options.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    /** setSelectedFiles */
    public FilePickerBuilder a(ArrayList<String> selected) {
        options.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selected);
        return this;
    }

    /** setActivityTheme: the system picker uses its own theme */
    public FilePickerBuilder a(int theme) {
        return this;
    }

    /** enableVideoPicker */
    public FilePickerBuilder c(boolean enable) {
        options.putExtra(FilePickerActivity.EXTRA_VIDEOS, enable);
        return this;
    }

    /** enableCameraSupport: the system picker offers its own sources */
    public FilePickerBuilder a(boolean enable) {
        return this;
    }

    /** showFolderView */
    public FilePickerBuilder d(boolean enable) {
        return this;
    }

    /** showGifs */
    public FilePickerBuilder e(boolean enable) {
        return this;
    }

    /** enableImagePicker */
    public FilePickerBuilder b(boolean enable) {
        options.putExtra(FilePickerActivity.EXTRA_IMAGES, enable);
        return this;
    }

    /** setCameraPlaceholder */
    public FilePickerBuilder b(int drawable) {
        return this;
    }

    /** withOrientation */
    public FilePickerBuilder a(Orientation orientation) {
        return this;
    }

    /** pickPhoto */
    public void a(Fragment fragment) {
        Intent intent = new Intent(options);
        intent.setClass(fragment.getContext(), FilePickerActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
