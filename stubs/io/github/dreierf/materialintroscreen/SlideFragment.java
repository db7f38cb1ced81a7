// Stand-in for material-intro-screen: one intro slide (image, title, description on its colour), built in code.
package io.github.dreierf.materialintroscreen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one intro slide's views in code from its arguments: a padded, centred column on the
 * background colour, with an image at 200dp square when one is set, then a white 24sp title and a
 * white 16sp description. The library instead inflates its own slide layout. Permission checks
 * keep only the needed and possible permissions not yet granted.
 */
public class SlideFragment extends Fragment {

    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String IMAGE = "image";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String NEEDED_PERMISSIONS = "needed_permissions";
    static final String POSSIBLE_PERMISSIONS = "possible_permissions";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = requireArguments();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (24 * density);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(backgroundColor(context));

        if (args.getInt(IMAGE) != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(args.getInt(IMAGE));
            image.setAdjustViewBounds(true);
            root.addView(image, new LinearLayout.LayoutParams((int) (200 * density), (int) (200 * density)));
        }
        TextView title = new TextView(context);
        title.setText(args.getString(TITLE));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, padding, 0, padding / 2);
        root.addView(title);
        TextView description = new TextView(context);
        description.setText(args.getString(DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        root.addView(description);
        return root;
    }

    int backgroundColor(Context context) {
        return ContextCompat.getColor(context, requireArguments().getInt(BACKGROUND_COLOR));
    }

    int buttonsColor(Context context) {
        return ContextCompat.getColor(context, requireArguments().getInt(BUTTONS_COLOR));
    }

    boolean hasNeededPermissionsToGrant(Context context) {
        return !notGranted(context, requireArguments().getStringArray(NEEDED_PERMISSIONS)).isEmpty();
    }

    // The needed and the possible permissions that are not granted yet.
    String[] permissionsToAsk(Context context) {
        List<String> all = notGranted(context, requireArguments().getStringArray(NEEDED_PERMISSIONS));
        for (String permission : notGranted(context, requireArguments().getStringArray(POSSIBLE_PERMISSIONS))) {
            if (!all.contains(permission)) {
                all.add(permission);
            }
        }
        return all.toArray(new String[0]);
    }

    private static List<String> notGranted(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
        }
        return list;
    }
}
