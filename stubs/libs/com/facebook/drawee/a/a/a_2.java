// Stand-in for the image library's controller builder, written for this app from how its code
// calls it; it renders nothing itself. See README.md.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class a_2 {
    private a_2() {
    }

    /** The controller builder: a request, whether animations play, the controller it replaces. */
    public static final class a {
        private b_2.Request request;
        private boolean autoPlayAnimations;

        public static a b() {
            return new a();
        }

        public a a(b_2.Request request) {
            this.request = request;
            return this;
        }

        public a a(boolean autoPlayAnimations) {
            this.autoPlayAnimations = autoPlayAnimations;
            return this;
        }

        /** The old controller is only replaced: this stand-in keeps nothing of it. */
        public a a(Controller oldController) {
            return this;
        }

        public Controller c() {
            return new Controller(request, autoPlayAnimations);
        }
    }

    /** What a view shows: its image request. */
    public static final class Controller {
        public final b_2.Request request;
        public final boolean autoPlayAnimations;

        Controller(b_2.Request request, boolean autoPlayAnimations) {
            this.request = request;
            this.autoPlayAnimations = autoPlayAnimations;
        }
    }
}
