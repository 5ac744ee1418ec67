/*
 * Receives DFP video ad milestones from DFPManager, each as a new map whose Action value is
 * Requested, Failed to load, Loaded, Started, Closed or Gratified respectively.
 */
package in.co.cc.nsdk.ad.dfp;

import java.util.HashMap;

public interface DFPVideoCallback {
	public void onDFPVideoRequestSend(HashMap<String, String> params); 
	public void onDFPVideoErrorReceived(HashMap<String, String> params);
	public void onDFPVideoLoaded(HashMap<String, String> params);
	public void onShowDFPVideo(HashMap<String, String> params);
	public void onDFPVideoClosed(HashMap<String, String> params);
	public void onDFPVideoRewarded(HashMap<String, String> params);
}
