// Stand-in for the image library's controller builder, written for this app from how its code
// calls it; it renders nothing itself. See README.md.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class a_2 {
    private a_2() {
    }

    /** The controller builder: the request to show, and the controller it replaces. */
    public static final class a {
        private b_2.Request request;

        public static a b() {
            return new a();
        }

        public a a(b_2.Request request) {
            this.request = request;
            return this;
        }

        /** Whether animations play: this stand-in shows still images only. */
        public a a(boolean autoPlayAnimations) {
            return this;
        }

        /** The old controller is only replaced: this stand-in keeps nothing of it. */
        public a a(Controller oldController) {
            return this;
        }

        public Controller c() {
            return new Controller(request);
        }
    }

    /** What a view shows: its image request. */
    public static final class Controller {
        public final b_2.Request request;

        Controller(b_2.Request request) {
            this.request = request;
        }
    }
}
