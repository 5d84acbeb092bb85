/*
 * A preference page with a wrapping intro label and editors for a proxy host string and an integer
 * proxy port. The values are stored under the keys "proxyHost" and "proxyPort" in the editor's
 * preference store, which is set in the constructor so the field editors load and save against it.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.LoggerSupport;
import com.valtano.utillog.Log;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class InternetPreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
    
    private static final Log _log = LoggerSupport.makeLogger();    

	public InternetPreferencePage() {
		// GRID style arranges each field editor's label and control in columns of one grid.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(((GuiAppEditor)AppEditorHelper.getEditor()).getPreferenceStore());
	}
	
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
	    Label l = new Label(getFieldEditorParent(), SWT.WRAP);
	    l.setText(Messages.InternetPreferencePage_Internet);
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        // The label gets a width hint of 60 average characters, so wrapped text has a width to
        // wrap against, and it spans three columns.
        gd.widthHint = convertWidthInCharsToPixels(60);
        gd.horizontalAlignment = GridData.FILL;
        l.setLayoutData(gd);
        
	    addField(
	        new StringFieldEditor("proxyHost", Messages.InternetPreferencePage_ProxyHost,
	                getFieldEditorParent()));     	
	    // IntegerFieldEditor accepts only integer text, so a non-numeric port makes the page
	    // invalid.
	    addField(
	        new IntegerFieldEditor("proxyPort", Messages.InternetPreferencePage_ProxyPort,
	                getFieldEditorParent()));     	
	}

	/**
	 * Nothing to initialize; the store is already set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
	
}
