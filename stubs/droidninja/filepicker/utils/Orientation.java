/* Stand-in for the unserved droidninja file picker library: the picker screen orientation. */
package droidninja.filepicker.utils;

public enum Orientation {
    PORTRAIT_ONLY, LANDSCAPE_ONLY, UNSPECIFIED
}
