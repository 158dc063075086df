// Stand-in for the image library's view, written for this app from how its code calls it: an
// ImageView that shows its controller's request. See README.md.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2;

public class SimpleDraweeView extends ImageView {
    private a_2.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2.Controller getController() {
        return controller;
    }

    public void setController(a_2.Controller controller) {
        this.controller = controller;
        if (controller.request.uri != null) {
            setImageURI(controller.request.uri);
        } else {
            setImageResource(controller.request.resId);
        }
    }
}
