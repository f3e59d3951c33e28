package org.strongswan;

public final class R {

    public static final class color {
        public static int notification_error = 0x7f060341;
        public static int notification_success = 0x7f060343;
        public static int notification_warning = 0x7f060344;
    }

    public static final class drawable {
        public static int ic_notification = 0x7f080194;
        public static int ic_notification_disconnect = 0x7f080195;
        public static int ic_notification_warning = 0x7f080197;
    }

    public static final class string {
        public static int state_connected = 0x7f120527;
        public static int state_connecting = 0x7f120528;
        public static int state_disabled = 0x7f120529;
        public static int state_disconnect = 0x7f12052a;
        public static int state_disconnecting = 0x7f12052c;
        public static int state_error = 0x7f12052d;
    }
}
