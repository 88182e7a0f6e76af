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

    public FilePickerBuilder setMaxCount(int maxCount) {
        options.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selected) {
        options.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selected);
        return this;
    }

    /** the system picker uses its own theme */
    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        options.putExtra(FilePickerActivity.EXTRA_VIDEOS, enable);
        return this;
    }

    /** the system picker offers its own sources */
    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    /**
     * Ignored here, as are showGifs, setCameraPlaceholder and withOrientation; the library uses
     * them to set its picker screen's folder view, GIF listing, camera tile image and orientation.
     */
    public FilePickerBuilder showFolderView(boolean enable) {
        return this;
    }

    public FilePickerBuilder showGifs(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        options.putExtra(FilePickerActivity.EXTRA_IMAGES, enable);
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        return this;
    }

    public void pickPhoto(Fragment fragment) {
        Intent intent = new Intent(options);
        intent.setClass(fragment.getContext(), FilePickerActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
