/*
 * A plain mutable holder with public fields. Only five of its String fields have setters; the rest
 * are assigned directly. Every String field starts at "" instead of null, and reset restores that
 * state for all of them.
 */
package de.dalnolor.mobilef.data.project;

/**
 * One event or log entry of a project, as Project.ProjectLoader reads it from projects.php.
 * Instances are reused through reset(), which returns the entry so it can be filled at once.
 */
public final class SessionState {
    public boolean enabled;
    public int attempts;
    public String sessionId = "";
    public String group = "";
    public int detector;
    public String text1 = "";
    public String text2 = "";
    public String text3 = "";
    public String message = "";
    public int state;
    public int sentCount;
    public long timestamp;
    public int interval;
    public int retries;
    public String pdfPath = "";
    public String pdfFile = "";
    public int viewGroup;
    public int oldState;

    /**
     * The setters store whatever they are given, including null, so a field can end up null
     * despite its "" default.
     */
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final void setText1(String text1) {
        this.text1 = text1;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    /**
     * Clears all eighteen fields to false, 0 or "". Any new field must also be cleared here, or a
     * reused entry keeps values from its previous use.
     */
    public final SessionState reset() {
        this.enabled = false;
        this.attempts = 0;
        this.sessionId = "";
        this.group = "";
        this.detector = 0;
        this.text1 = "";
        this.text2 = "";
        this.text3 = "";
        this.message = "";
        this.state = 0;
        this.sentCount = 0;
        this.timestamp = 0;
        this.interval = 0;
        this.retries = 0;
        this.pdfPath = "";
        this.pdfFile = "";
        this.viewGroup = 0;
        this.oldState = 0;
        return this;
    }
}
