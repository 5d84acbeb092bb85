/*
 * Builds a preference page with two combo boxes, one for logger content and one for logger
 * destination, whose choices come from a properties resource read through the editor's runtime.
 * createFieldEditors first loads that resource into _mapping, then turns numbered keys such as
 * content.1 and content.2 into option arrays, so getLogProps depends on loadLogProps having run.
 * On OK, the page stores its values and logging is set up again.
 */
package com.valtano.gui;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.LoggerSupport;
import com.valtano.util.Util;
import com.valtano.utillog.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Manages the logging preference dialog.
 */
public class LoggerPreferencePage extends FieldEditorPreferencePage
    implements
    IWorkbenchPreferencePage
{
    private final static Log _log = LoggerSupport.makeLogger();
    
    public static final String LOGPROPS_FILE = "logprops.txt";
    
    /**
     * Holds the loaded properties. It is null until loadLogProps runs.
     */
    protected java.util.Properties _mapping;

    public LoggerPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // The current editor is cast to GuiAppEditor, and the page writes into that editor's own
        // preference store.
        setPreferenceStore(
            ((GuiAppEditor)AppEditorHelper.getEditor()).getPreferenceStore());
    }

    @Override
    public void createFieldEditors() {
        
        // This must run before the getLogProps calls below, because they read _mapping.
        loadLogProps("logprops");
        
        addField(new ComboFieldEditor("com.valtano.logger.content",
            Messages.LoggerPreferencePage_LoggerContent, 
            convertToNameValue(getLogProps("content")),
            getFieldEditorParent()));
           
        addField(new ComboFieldEditor("com.valtano.logger.dest",
            Messages.LoggerPreferencePage_LoggerDestination, 
            convertToNameValue(getLogProps("dest")),
            getFieldEditorParent()));
    }
    
    public void loadLogProps(String path) {
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader == null)
            classLoader = ClassLoader.getSystemClassLoader();

        // With path "logprops" the resource name is "logprops/logprops.txt".
        String logName = path + "/" + LOGPROPS_FILE; //$NON-NLS-1$

        try {

            // The resource is resolved through the editor's runtime
            URL logFileUrl = AppEditorHelper.getEditor().getRuntime()
                .getResource(logName);
            _mapping = new Properties();
            InputStream is = logFileUrl.openStream();
            _mapping.load(is);
            is.close();
        }
        catch (IOException ioe) {
            // _mapping has already been replaced at this point, so after an IOException it may be
            // empty or only partly filled.
            Util.impossible("Resource for: " + logName, ioe); //$NON-NLS-1$
        }

    }
    
    /**
     * For example, {"a","b"} becomes {{"a","a"},{"b","b"}}.
     */
    protected String[][] convertToNameValue(String[] props) {
        // Each option uses the same string as label and stored value.
        String[][] retVal = new String[props.length][2];
        
        for (int i = 0; i < retVal.length; i++) {
            retVal[i][0] = props[i];
            retVal[i][1] = props[i];
        }
        
        return retVal;
    }
    
    protected String[] getLogProps(String type) {
        List props = new ArrayList();
        // Keys are tried as type.1, type.2 and so on, stopping at the first missing number. With
        // only dest.1 and dest.3 present, just dest.1 is returned, and no keys at all gives an
        // empty array.
        for (int i = 1; ; i++) {
            String prop = _mapping.getProperty(type + "." + i);  //$NON-NLS-1$            
            if (prop == null)
                break;
            props.add(prop);
        }
        
        String[] retVal = new String[props.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (String) props.get(i);    
        }
        return retVal;
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    public boolean performOk () {
        // The result of super.performOk is ignored, so the page always reports success.
        super.performOk();
        LoggerSupport.setupLogging(AppEditorHelper.getEditor());
        return true;
    }

}
