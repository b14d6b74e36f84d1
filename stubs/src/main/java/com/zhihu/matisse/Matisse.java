package com.zhihu.matisse;

import android.app.Activity;

import java.util.Set;

/** Stand-in for Matisse (a photo picker): the system picker takes its place, see SelectionCreator. */
public final class Matisse {
    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }
}
