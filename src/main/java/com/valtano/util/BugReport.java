package com.valtano.util;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

import com.valtano.base.AppEditor;

/**
 * The report the editor makes: of a status (an error the program met), or a support request when
 * the status is null.
 */
public class BugReport extends AbstractBugReport {
    protected final IStatus _status;

    /** A report of the status, or a support request when the status is null. */
    public BugReport(AppEditor editor, IStatus status) {
        super(editor);
        _status = status;
        if (status != null) {
            setMessage(status.getMessage());
        }
    }

    @Override
    protected void addCalculatedFields(Map<String, String> fields) {
        if (_status == null) {
            return;
        }
        fields.put("Severity", severityName(_status.getSeverity()));
        fields.put("Plug-in", _status.getPlugin());
        fields.put("Exception", Util.getExceptionString(_status.getException()));
    }

    private static String severityName(int severity) {
        switch (severity) {
            case IStatus.ERROR:
                return "error";
            case IStatus.WARNING:
                return "warning";
            case IStatus.INFO:
                return "info";
            case IStatus.CANCEL:
                return "cancel";
            default:
                return "ok";
        }
    }
}
