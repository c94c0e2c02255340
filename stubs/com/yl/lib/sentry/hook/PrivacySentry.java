// Stand-in for PrivacySentry (a privacy-hook library not served by Maven Central): records that the
// privacy policy was shown and that visitor mode was closed.
package com.yl.lib.sentry.hook;

public class PrivacySentry {

    public static final class Privacy {

        public static final Privacy INSTANCE = new Privacy();

        private volatile boolean privacyShown;
        private volatile boolean visitorModel = true;

        public void updatePrivacyShow() {
            privacyShown = true;
        }

        public void closeVisitorModel() {
            visitorModel = false;
        }

        public boolean hasShowPrivacy() {
            return privacyShown;
        }

        public boolean inVisitorModel() {
            return visitorModel;
        }
    }
}
