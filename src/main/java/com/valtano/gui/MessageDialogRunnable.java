/*
 * Shows a modal message dialog for an AppEditorImpl and hands the user's choice back through a
 * one-element boolean array, because a Runnable cannot return a value. The editor's makeButtons
 * supplies the button labels and its handleButtons turns the pressed index into the boolean. The
 * dialog replaces its message area: the text goes into a read-only Text inside a scrolled
 * composite, so long messages scroll and can be selected and copied, and the icon gets an
 * accessible name.
 */
package com.valtano.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class MessageDialogRunnable implements Runnable {
	private final int buttonsType;
	private final boolean showCopyBugReportToClipboardButton;
	private final String title;
	private final String message;
	private final int messageType;
	/**
	 * The caller owns this array and must give it at least one element; run writes only index 0,
	 * and the caller reads it after run returns.
	 */
	private final boolean[] result;
	private final String requestSupportMessage;
	final AppEditorImpl appEditor;
	MessageDialogRunnable(final AppEditorImpl appEditor,final int theType,final boolean showCopyButton,final String theTitle,final String theMessage,
			final int theMessageType,final boolean[] theResult,
			final String requestSupportMsg) {
		this.appEditor = appEditor;
		this.buttonsType = theType;
		this.showCopyBugReportToClipboardButton = showCopyButton;
		this.title = theTitle;
		this.message = theMessage;
		this.messageType = theMessageType;
		this.result = theResult;
		this.requestSupportMessage = requestSupportMsg;
	}
	@Override
	public void run() {
		String[] buttons = this.appEditor.makeButtons(this.buttonsType,this.showCopyBugReportToClipboardButton);
		// Index 0 makes the first label from makeButtons the default button.
		int defaultIndex = 0;
		MessageDialog md = this.appEditor.new ResizeMessageDialog(this.appEditor.getShell(),this.title,null,this.message,
				this.messageType,buttons,defaultIndex) {
			// Matches the dialog's icon against the four standard JFace images and returns the
			// localized word for that kind. Any other image gives null.
			final String getAccessibleMessageFor(final Image image) {
				if (image.equals(this.getErrorImage())) {
					return JFaceResources.getString("error"); //$NON-NLS-1$
				} else if (image.equals(this.getWarningImage())) {
					return JFaceResources.getString("warning"); //$NON-NLS-1$
				} else if (image.equals(this.getInfoImage())) {
					return JFaceResources.getString("info"); //$NON-NLS-1$
				} else if (image.equals(this.getQuestionImage())) {
					return JFaceResources.getString("question"); //$NON-NLS-1$
				}

				return null;
			}

			@Override
			protected Control createMessageArea(
					final Composite parent) {
				final Image image = this.getImage();
				if (image != null) {

					this.imageLabel = new Label(parent,SWT.NONE);
					// Giving the image the label's background colour makes its transparent pixels
					// blend with the label.
					image.setBackground(this.imageLabel.getBackground());
					this.imageLabel.setImage(image);

					this.imageLabel.getAccessible().addAccessibleListener(
							new AccessibleAdapter() {

								@Override
								public void getName(
										final AccessibleEvent e) {
									// On null the event's result is left untouched, so the
									// accessible name stays whatever it already was.
									final String accessibleMessage = getAccessibleMessageFor(image);
									if (accessibleMessage == null) {
										return;
									}
									e.result = accessibleMessage;
								}
							});

					// The icon is centred horizontally and kept at the top, so it stays beside the
					// first line when the message is long.
					GridDataFactory.fillDefaults().align(
							SWT.CENTER,SWT.BEGINNING).applyTo(
									this.imageLabel);
				}

				GuiUtils.ScrolledCompositeHelper sch = new GuiUtils.ScrolledCompositeHelper();
				// The message Text is created in sch._composite between this call and
				// setupScrolledCompositeAfter, so the two helper calls must bracket the content.
				GuiUtils.setupScrolledComposite(parent,sch);

				if (this.message != null) {
					// Message is a Text to be able to copy to clipboard
					final Text messageText = new Text(sch._composite,SWT.READ_ONLY
							| this.getMessageLabelStyle());
					messageText.setBackground(sch._composite.getBackground());
					messageText.setText(this.message);
					// The width hint is 300 horizontal dialog units converted to pixels, and -1
					// leaves the height at its default. The text grabs extra width but no extra
					// height.
					GridDataFactory.fillDefaults().align(SWT.FILL,
							SWT.BEGINNING).grab(
									true,false).hint(
											this.convertHorizontalDLUsToPixels(
													300),-1)
											.applyTo(messageText);
				}
				GuiUtils.setupScrolledCompositeAfter(parent,sch);

				// The scrolled composite, not the inner one, is returned as the message area, so
				// the dialog lays out the scrolling wrapper.
				return sch._scrolledComposite;
			}
		};
		// open blocks until the dialog closes and returns the code of the button that closed it.
		final int button = md.open();

		// handleButtons reads the pressed code in the context of the same button set, and it also
		// receives the support-request message.
		this.result[0] = this.appEditor.handleButtons(this.buttonsType,button,this.requestSupportMessage);
	}
}
