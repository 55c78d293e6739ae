package de.dalnolor.mobilef.data.project;

/**
 * One event or log entry of a project, as Project.ProjectLoader reads it from projects.php.
 * Instances are reused through reset(), which returns the entry so it can be filled at once.
 */
public final class SessionState {
    public boolean enabled;
    public int attempts;
    public String sessionId = "";
    public String projectName = "";
    public int stage;
    public String deviceName = "";
    public String payload = "";
    public String signature = "";
    public String message = "";
    public int version;
    public int sentCount;
    public long timestamp;
    public int errors;
    public int retries;
    public String serverUrl = "";
    public String label = "";
    public int priority;
    public int flags;

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final SessionState reset() {
        this.enabled = false;
        this.attempts = 0;
        this.sessionId = "";
        this.projectName = "";
        this.stage = 0;
        this.deviceName = "";
        this.payload = "";
        this.signature = "";
        this.message = "";
        this.version = 0;
        this.sentCount = 0;
        this.timestamp = 0;
        this.errors = 0;
        this.retries = 0;
        this.serverUrl = "";
        this.label = "";
        this.priority = 0;
        this.flags = 0;
        return this;
    }
}
