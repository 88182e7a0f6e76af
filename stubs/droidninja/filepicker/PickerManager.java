/* Stand-in for the unserved droidninja file picker library: its settings singleton (PickerManager), here only the
   FileProvider authority used for camera photos. */
package droidninja.filepicker;

public class PickerManager {

    private static final PickerManager INSTANCE = new PickerManager();

    private String providerAuthorities;

    public static PickerManager getInstance() {
        return INSTANCE;
    }

    public void setProviderAuthorities(String authority) {
        providerAuthorities = authority;
    }

    public String getProviderAuthorities() {
        return providerAuthorities;
    }
}
