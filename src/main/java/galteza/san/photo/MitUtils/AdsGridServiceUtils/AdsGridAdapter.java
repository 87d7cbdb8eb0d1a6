package galteza.san.photo.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Shows each app's name in the item layout, a TextView. */
public class AdsGridAdapter extends ArrayAdapter<AdData> {

    public AdsGridAdapter(Context context, int layout, List<AdData> apps) {
        super(context, layout, apps);
    }
}
