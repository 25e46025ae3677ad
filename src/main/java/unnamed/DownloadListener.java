/*
 * Receives a download's result as a success flag with bytes, plus progress counts.
 */
package unnamed;

public interface DownloadListener {

	public void onData(boolean success, byte[] data);
	
	public void setTotal(int total);
	
	public void setProgress(int num);
}
