package com.valtano.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtano.base.AppEditor;

/**
 * A report for the support server: what the user enters (e-mail, subject, text), the message it
 * was made for, and the fields calculated from the running program (product, version, Java, OS).
 * submit() sends it by HTTP POST to the support server, whose address is the system property
 * com.valtano.support.url, through the proxy of the Internet preference page when one is set.
 */
public abstract class AbstractBugReport {
    private static final Logger _log = LoggerFactory.getLogger(AbstractBugReport.class);

    public static final String URL_PROPERTY = "com.valtano.support.url";
    public static final String DEFAULT_URL = "http://localhost:8765/support";

    protected final AppEditor _editor;

    protected String _message;
    protected String _customerEmail;
    protected String _description;
    protected String _whatHappened;
    protected boolean _forceNewBug;

    /** The calculated fields by name, in the order shown; null until calcFields. */
    protected Map<String, String> _calculated;

    protected AbstractBugReport(AppEditor editor) {
        _editor = editor;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public void setCustomerEmail(String email) {
        _customerEmail = email;
    }

    /** The subject; when none is set the first line of the message stands for it. */
    public void setDescription(String description) {
        _description = description;
    }

    public void setWhatHappened(String whatHappened) {
        _whatHappened = whatHappened;
    }

    /** Asks the server to open a new issue instead of adding to an existing one. */
    public void setForceNewBug(boolean forceNewBug) {
        _forceNewBug = forceNewBug;
    }

    /** Works out the calculated fields, unless they are there already. */
    public void calcFields() {
        if (_calculated != null) {
            return;
        }
        _calculated = new LinkedHashMap<>();
        _calculated.put("Product", _editor.getCapabilities().getDescription());
        _calculated.put("Version", _editor.getVersion());
        _calculated.put("Java", System.getProperty("java.version") + " ("
            + System.getProperty("java.vendor") + ")");
        _calculated.put("OS", System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " " + System.getProperty("os.arch"));
        addCalculatedFields(_calculated);
    }

    /** Hook for subclasses to add their own calculated fields. */
    protected void addCalculatedFields(Map<String, String> fields) {
    }

    /** Forgets the calculated fields, so the next calcFields works them out again. */
    public void resetCalculatedFields() {
        _calculated = null;
    }

    protected String getSubject() {
        if (_description != null) {
            return _description;
        }
        if (_message == null || _message.isBlank()) {
            return null;
        }
        return _message.strip().lines().findFirst().get();
    }

    /** All the fields that are sent, by name, in order. */
    protected Map<String, String> getFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Subject", getSubject());
        fields.put("E-mail", _customerEmail);
        if (_calculated != null) {
            fields.putAll(_calculated);
        }
        fields.put("New issue", String.valueOf(_forceNewBug));
        fields.put("What happened", _whatHappened);
        fields.put("Message", _message);
        return fields;
    }

    /** The report as it is sent: one "name: value" line per field; the calculated fields after calcFields. */
    public String getInfoToShow() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> f : getFields().entrySet()) {
            if (f.getValue() == null || f.getValue().isEmpty()) {
                continue;
            }
            sb.append(f.getKey()).append(':');
            sb.append(f.getValue().indexOf('\n') >= 0 ? "\n" : " ");
            sb.append(f.getValue().strip()).append('\n');
        }
        return sb.toString();
    }

    /** The whole report, calculated fields included. */
    @Override
    public String toString() {
        calcFields();
        return getInfoToShow();
    }

    /**
     * Sends the report to the support server and gives back the server's answer.
     * 
     * @throws BugReportSubmitException when the server cannot be reached or does not accept it
     */
    public String submit() throws BugReportSubmitException {
        calcFields();
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        int[] code = new int[1];
        BugReportSubmitException failure;
        try {
            String answer = Util.postForm(url, Util.getInternetProxy(_editor.getPluginId()), getFields(), code);
            if (code[0] == HttpURLConnection.HTTP_OK) {
                return answer;
            }
            failure = new BugReportSubmitException(NLS.bind(Messages.AbstractBugReport_ServerAnswered,
                new Object[] { url, code[0], answer }), null);
        }
        catch (IOException e) {
            failure = new BugReportSubmitException(NLS.bind(Messages.AbstractBugReport_CannotSend, url, e), e);
        }
        _log.warn(failure.getMessage());
        throw failure;
    }
}
