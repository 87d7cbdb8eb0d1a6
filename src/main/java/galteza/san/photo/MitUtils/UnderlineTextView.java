/*
 * A TextView whose constructor ORs the underline flag into its existing paint flags, so its text
 * is underlined and the other flags are kept.
 */
package galteza.san.photo.MitUtils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
