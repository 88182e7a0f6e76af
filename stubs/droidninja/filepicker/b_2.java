/* Stand-in for the unserved droidninja file picker library: its settings singleton (PickerManager), here only the
   FileProvider authority used for camera photos. */
package droidninja.filepicker;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private String providerAuthorities;

    public static b_2 t() {
        return INSTANCE;
    }

    /** setProviderAuthorities */
    public void a(String authority) {
        providerAuthorities = authority;
    }

    /** getProviderAuthorities */
    public String b() {
        return providerAuthorities;
    }
}
