/*
 * One message's text plus its custom key-value attributes, either of which may be null.
 */
package in.co.cc.nsdk.model.notification;

import java.util.HashMap;

public class RecievedNotificationMessage {
	public String mMsg;
	public HashMap<String, String> mCustomAttributes;
}
