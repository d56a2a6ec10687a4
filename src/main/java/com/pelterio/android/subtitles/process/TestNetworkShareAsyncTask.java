/*
 * Tests one network share on a background thread through the video network manager and reports the
 * outcome to a listener. The storeTheNetworkShare flag chooses the callback: the storage variant
 * also carries the share given at construction, alongside the tested one. When the test throws
 * SmbConnectionException, its error message Integer is kept and passed with a false status. The
 * final status, error and shares stay readable on the task after it finishes.
 */
package com.pelterio.android.subtitles.process;

import android.os.AsyncTask;

import com.pelterio.android.subtitles.exception.SmbConnectionException;
import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.network.NetworkShare;

public class TestNetworkShareAsyncTask extends
		AsyncTask<NetworkShare, Void, Boolean> {

	public interface TestNetworkShareListener {
		void onTestNetworkShareCompleted(NetworkShare folder, Boolean status,
				Integer errorMessage);

		void onTestNetworkShareWithStorageCompleted(
				NetworkShare previousNetworkShare, NetworkShare newNetworkShare, Boolean status,
				Integer errorMessage);
	}

	private TestNetworkShareListener listener;
	/**
	 * Chooses the callback in onPostExecute; it is unboxed there, so it must not be null.
	 */
	private final Boolean storeTheNetworkShare;
	private final NetworkShare previousFolder;
	private Boolean status;
	private NetworkShare currentFolder;
	/**
	 * Null unless the test threw SmbConnectionException.
	 */
	private Integer errorMessage;
	private final AndroidManager manager;

	private static final TestNetworkShareListener dummyListener = new TestNetworkShareListener() {
		public void onTestNetworkShareCompleted(NetworkShare folder,
				Boolean status, Integer errorMessage) {
		}

		public void onTestNetworkShareWithStorageCompleted(
				NetworkShare previousFolder, NetworkShare folder, Boolean status,
				Integer errorMessage) {
		}
	};

	public TestNetworkShareAsyncTask(TestNetworkShareListener listener,
			NetworkShare previousNetworkShare,
			Boolean storeTheNetworkShare) {
		this.listener = listener;
		previousFolder = previousNetworkShare;
		this.storeTheNetworkShare = storeTheNetworkShare;
		manager = AndroidManager.getInstance();
	}

	@Override
	protected Boolean doInBackground(NetworkShare... folders) {
		// Stays false when the call does not pass exactly one share, when the task is cancelled,
		// or when the test throws.
		Boolean status = false;
		// With zero or several shares, currentFolder stays null and the listener receives a null
		// share with status false.
		if ((folders != null) && (folders.length == 1)) {
			currentFolder = folders[0];
			if (!isCancelled()) {
				try {
					status = manager.getVideoNetworkManager()
							.testNetworkShare(currentFolder);
				} catch (SmbConnectionException e) {
					manager
							.getLogger()
							.error(
									"The test connection to the share folder "
											+ currentFolder + " was a failure",
									e);
					// Only SmbConnectionException is caught here; the status returned stays false.
					errorMessage = e.getErrorMessage();
				}
			}
		}
		return status;
	}

	@Override
	protected void onProgressUpdate(Void... currentProgress) {
	}

	@Override
	protected void onPostExecute(Boolean newStatus) {
		// The status is stored before the cancellation check, so getFinalStatus holds the result
		// even when no callback fires.
		status = newStatus;
		if (!isCancelled()) {
			if (storeTheNetworkShare) {
				listener.onTestNetworkShareWithStorageCompleted(
						previousFolder, currentFolder, status, errorMessage);
			} else {
				listener.onTestNetworkShareCompleted(currentFolder, status,
						errorMessage);
			}
		}
	}

	public TestNetworkShareListener getListener() {
		return listener;
	}

	public void setListener(TestNetworkShareListener listener) {
		this.listener = listener;
	}

	/**
	 * A no-op listener lets onPostExecute run with no screen attached.
	 */
	public void removeListener() {
		listener = dummyListener;
	}

	public Boolean getFinalStatus() {
		return status;
	}

	public Integer getErrorMessage() {
		return errorMessage;
	}

	public Boolean getStoreTheNetworkShare() {
		return storeTheNetworkShare;
	}

	public NetworkShare getPreviousNetworkShare() {
		return previousFolder;
	}

	public NetworkShare getNetworkShare() {
		return currentFolder;
	}
}
