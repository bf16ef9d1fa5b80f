package eu.veltanix.xltp.ui.Services;

public interface IGUIMessage {
	enum ExitCommand { YES, NO, CANCEL }; 
	
	/**
	 * Logs the provided Exception and creates a window, containing a Message from it
	 * 
	 * @param source	exception to be reported
	 */
	void createAlertBoxFromException(Throwable source);

	/**
	 * Creates a window, containing a Message with OK and Cancel and waits until user selects an option
	 * 
	 * @param message	message to be displayed in the Message Box
	 */
	boolean createSyncConfirmBox(String message);

	/**
	 * Creates a window, containing a Message with Yes and No. Waits until user selects an option
	 * 
	 * @param message	message to be displayed in the Message Box
	 */
	boolean createSyncYesNoBox(String message);

	/**
	 * Creates a window, containing a Message with Yes, No, Cancel. Waits until user selects an option
	 * 
	 * @param message	message to be displayed in the Message Box
	 */
	ExitCommand createSyncYesNoCancelBox(String message);

	/**
	 * Creates a window, containing a Message  and returns immediately
	 * 
	 * @param message	message to be displayed in the Message Box
	 */
	void createAlertBox(String message);

	/**
	 * Creates a window, containing an Information Message 
	 * 
	 * @param	message	message to be displayed in the Message Box
	 */
	void createInfoBox(String message);

	/**
	 * Creates a window, containing an Information Message 
	 * 
	 * @param	message	message to be displayed in the Message Box
	 * @param	options	style bits of the Message Box
	 */
	void createInfoBox(String message, int options);

	/**
	 * Creates a window, containing an Information Message. Waits until user closes the window
	 * 
	 * @param	message	message to be displayed in the Message Box
	 * @param	options	style bits of the Message Box
	 */
	void createSyncInfoBox(String message, int options);

	/**
	 * Creates an error window, containing a Message with OK and waits until user closes the window
	 * 
	 * @param message	message to be displayed in the Message Box
	 */
	void createSyncAlertBox(String message);
}
