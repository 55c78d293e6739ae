/*
 * Holds the server-relative paths of the mobile endpoints, all built from one base path in the
 * static initializer. The paths are meant to be joined to a server's base URL, as
 * HeaderJsonRequest does. serverInfoUrl ends with an empty serverid parameter, so callers append
 * the server id.
 */
package de.dalnolor.mobilef.data.net;

import android.os.Build;

public final class Urls {
    public static final NonInstantiable instance;

    public static final class NonInstantiable {
        private NonInstantiable() {
        }

        public NonInstantiable(byte unused) {
            this();
        }
    }

    private static String baseUrl = "/fcpdb/user/mobile/";
    private static String projectsUrl = "/fcpdb/user/mobile/projects.php";
    private static String saveTokenUrl = "/fcpdb/user/mobile/save_token.php";
    public static final String serverInfoUrl;
    private static String setBtnStateUrl = "/fcpdb/user/mobile/set_btn_state.php";
    private static String setSwiStateUrl = "/fcpdb/user/mobile/set_swi_state.php";
    public static String pdfUrl = "/fcpdb/user/mobile/get_pdf.php";

    static {
        instance = new NonInstantiable((byte) 0);
        baseUrl = "/fcpdb/user/mobile/";
        projectsUrl = baseUrl + "projects.php";
        saveTokenUrl = baseUrl + "save_token.php";
        // With SDK level 30 this gives
        // "/fcpdb/user/mobile/server_info.php?os=android&osv=30&serverid=", ready for an id to be
        // appended.
        serverInfoUrl = baseUrl + "server_info.php?os=android&osv=" + Build.VERSION.SDK_INT + "&serverid=";
        setBtnStateUrl = baseUrl + "set_btn_state.php";
        setSwiStateUrl = baseUrl + "set_swi_state.php";
        pdfUrl = baseUrl + "get_pdf.php";
    }

    public static final String getProjectsUrl() {
        return projectsUrl;
    }

    public static final String getSaveTokenUrl() {
        return saveTokenUrl;
    }

    public static final String getServerInfoUrl() {
        return serverInfoUrl;
    }

    public static final String getSetBtnStateUrl() {
        return setBtnStateUrl;
    }

    public static final String getSetSwiStateUrl() {
        return setSwiStateUrl;
    }

    public static final String getPdfUrl() {
        return pdfUrl;
    }
}
