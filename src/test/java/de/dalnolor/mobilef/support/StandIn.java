package de.dalnolor.mobilef.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import android.preference.PreferenceManager;

import de.dalnolor.mobilef.data.prefs.PreferenceStore;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs stubs/server on a free loopback port with a copy of its data file. */
public final class StandIn {
    public static File data;
    public static int port;
    private static Process process;

    private StandIn() {
    }

    public static String start() throws Exception {
        data = File.createTempFile("stand-in", ".json");
        Files.copy(new File("stubs/server/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        process = new ProcessBuilder("python3", "stubs/server/server.py", "0", data.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String first = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        port = Integer.parseInt(first.substring("PORT ".length()));
        return url();
    }

    /**
     * Points the running app at the stand-in as a user does: once the start-up check of the
     * default address has failed (its toast), the main server setting is stored and applied as
     * leaving the settings screen applies it.
     */
    public static void use() {
        Loop.until(() -> ShadowToast.getTextOfLatestToast() != null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("mainServer", url()).commit();
        PreferenceStore.PreferenceSync.loadPreferences();
    }

    public static String url() {
        return "http://127.0.0.1:" + port;
    }

    public static void stop() {
        if (process != null) {
            process.destroy();
        }
        data.delete();
    }

    public static JSONObject state() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    public static void edit(JSONObject state) throws Exception {
        Files.write(data.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
    }
}
