package com.google.android.gms.appinvite;

import android.content.Intent;

/**
 * Stand-in for Google's App Invites (the service can't be had here): IntentBuilder builds the
 * invite Intent that the app starts for a result.
 */
public class AppInviteInvitation {
    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_APP_INVITE);

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setGoogleAnalyticsTrackingId(String trackingId) {
            intent.putExtra("trackingId", trackingId);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
