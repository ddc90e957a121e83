/*
 * Replacement for the TutoShowcase library, which no registry here serves, with only the members
 * the app calls: show() lays the given layout over the whole activity on a dimmed background,
 * just above the view given to on(), and a tap anywhere removes it.
 */
package com.github.florent37.tutoshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TutoShowcase {

    private final Activity activity;
    private final FrameLayout overlay;
    private View content;
    private int targetId = View.NO_ID;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB0000000);
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(int layoutId) {
        content = LayoutInflater.from(activity).inflate(layoutId, overlay, false);
        overlay.addView(content);
        return this;
    }

    public TutoShowcase on(int viewId) {
        targetId = viewId;
        return this;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decor.removeView(overlay);
            }
        });
        overlay.post(new Runnable() {
            @Override
            public void run() {
                View target = activity.findViewById(targetId);
                if (target != null && content != null) {
                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    content.setX(location[0]);
                    content.setY(Math.max(0, location[1] - content.getHeight()));
                }
            }
        });
    }
}
