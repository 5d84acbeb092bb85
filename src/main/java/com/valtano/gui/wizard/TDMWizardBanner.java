/*
 * Holds a wizard banner's composite and image label, plus the image that is shown once the wizard
 * finishes.
 */
package com.valtano.gui.wizard;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TDMWizardBanner
{
	private Composite mainComposite;
	private Label imgLabel;
	private Image finishedImage;

	public TDMWizardBanner(Composite mainComposite, Label imgLabel, Image finishedImage)
	{
		this.mainComposite = mainComposite;
		this.imgLabel = imgLabel;
		this.finishedImage = finishedImage;
	}

	public Composite getMainComposite()
	{
		return mainComposite;
	}

	public Label getImgLabel()
	{
		return imgLabel;
	}

	/**
	 * Replaces whatever the label shows with the image given at construction.
	 */
	public void displayFinishedImage()
	{
		imgLabel.setImage(finishedImage);
	}
}
