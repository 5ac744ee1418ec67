/*
 * Plain holder; count is set independently and need not match the size of msgs.
 */
package in.co.cc.nsdk.model.notification;

import java.util.ArrayList;

/**
 * The notifications list of the server: how many there are and the messages sent.
 */
public class NotificationModel {
	public int count;
	public ArrayList<RecievedNotificationMessage> msgs;
}
