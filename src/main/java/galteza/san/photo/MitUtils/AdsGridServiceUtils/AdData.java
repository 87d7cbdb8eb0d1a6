package galteza.san.photo.MitUtils.AdsGridServiceUtils;

/** One app promoted by the ad service. */
public class AdData {
    private final String app_name;
    private final String package_name;

    public AdData(String app_name, String package_name) {
        this.app_name = app_name;
        this.package_name = package_name;
    }

    /** The name that AdsGridAdapter shows. */
    @Override
    public String toString() {
        return app_name;
    }

    public String getPackage_name() {
        return package_name;
    }
}
