/*
 * Callback interface that receives only whether an operation succeeded or failed.
 */
package unnamed;

public interface ResultListener {
	public void onResult(boolean success);
}
