package jif.net;

/**
 * An AsyncCall bound to a session: run() works off the main loop; once it has queued itself with
 * addToClientSession, callFinish() runs on the main loop when the session updates.
 */
public abstract class ClientSessionAsyncCall implements AsyncCall {
	protected ClientSession session;

	protected boolean success;

	public ClientSessionAsyncCall(ClientSession session) {
		this.session = session;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void addToClientSession() {
		session.addAsyncCall(this);
	}
}
