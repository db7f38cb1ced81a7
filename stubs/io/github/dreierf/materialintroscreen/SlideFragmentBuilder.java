// Stand-in for material-intro-screen: collects one intro slide's colours, texts, image and permissions.
package io.github.dreierf.materialintroscreen;

import android.os.Bundle;

public class SlideFragmentBuilder {

    private final Bundle arguments = new Bundle();

    public SlideFragmentBuilder backgroundColor(int backgroundColor) {
        arguments.putInt(SlideFragment.BACKGROUND_COLOR, backgroundColor);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int buttonsColor) {
        arguments.putInt(SlideFragment.BUTTONS_COLOR, buttonsColor);
        return this;
    }

    public SlideFragmentBuilder image(int image) {
        arguments.putInt(SlideFragment.IMAGE, image);
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        arguments.putString(SlideFragment.TITLE, title);
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        arguments.putString(SlideFragment.DESCRIPTION, description);
        return this;
    }

    public SlideFragmentBuilder neededPermissions(String[] neededPermissions) {
        arguments.putStringArray(SlideFragment.NEEDED_PERMISSIONS, neededPermissions);
        return this;
    }

    public SlideFragmentBuilder possiblePermissions(String[] possiblePermissions) {
        arguments.putStringArray(SlideFragment.POSSIBLE_PERMISSIONS, possiblePermissions);
        return this;
    }

    public SlideFragment build() {
        SlideFragment fragment = new SlideFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
