// Stand-in for the Firebase RemoteMessage: sender, data map and optional notification of a push message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A message with its data (null: none); a null title and body mean no notification part. */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data != null ? data : Collections.<String, String>emptyMap();
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    /** The sender. */
    public String getFrom() {
        return from;
    }

    /** The data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The title. */
        public String getTitle() {
            return title;
        }

        /** The body. */
        public String getBody() {
            return body;
        }
    }
}
