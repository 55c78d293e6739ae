/*
 * Carries the outcome of a request as a boolean state, a numeric code, a message and a title, with
 * value equality and a readable toString. The masked constructor replaces selected arguments with
 * defaults before the null checks in the main constructor run, so callers may pass null for masked
 * fields.
 */
package de.dalnolor.mobilef.data.net;

import kotlin.jvm.internal.Intrinsics;

public final class AppError {
    /**
     * The listeners in this package set this to true for a failure and false for success.
     */
    public boolean state;
    private int code;
    public String message;
    private String title;

    public AppError(boolean state, int code, String message, String title) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.state = state;
        this.code = code;
        this.message = message;
        this.title = title;
    }

    public AppError(boolean state, int code, String message) {
        this(state, code, message, "");
    }

    /**
     * Bit 2 resets code to 0, bit 4 resets message to "" and bit 8 resets title to "". For
     * example, mask 14 (2+4+8) with a null message and title gives code 0 and two empty strings,
     * so the main constructor's null checks pass.
     */
    public AppError(boolean state, int code, String message, String title, int defaultsMask) {
        this(state, (defaultsMask & 2) != 0 ? 0 : code, (defaultsMask & 4) != 0 ? "" : message, (defaultsMask & 8) != 0 ? "" : title);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AppError) {
                AppError appError = (AppError) obj;
                if (this.state == appError.state) {
                    if ((this.code == appError.code) && Intrinsics.areEqual(this.message, appError.message) && Intrinsics.areEqual(this.title, appError.title)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int stateHash = this.state ? 1 : 0;
        if (stateHash != 0) {
            stateHash = 1;
        }
        // Standard 31-multiplier hash: for state true and code 5 this step gives (1*31+5)*31 =
        // 1116, before the message and title hashes are folded in.
        int partial = ((stateHash * 31) + this.code) * 31;
        String currentMessage = this.message;
        int hashCode = (partial + (currentMessage != null ? currentMessage.hashCode() : 0)) * 31;
        String currentTitle = this.title;
        return hashCode + (currentTitle != null ? currentTitle.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "AppError(state=" + this.state + ", code=" + this.code + ", message=" + this.message + ", title=" + this.title + ")";
    }
}
