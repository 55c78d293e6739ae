/*
 * Tests app rules against the local server: how an entered address reduces to a base URL, how
 * servers with the same host merge, and how project lists load, shrink and survive a bad entry. It
 * also covers building an area from corners, security levels and header encoding. loadProjects
 * runs the project loader on the primary server and waits for its callback, so tests that use it
 * first call StandIn.use to point that server at the local one.
 */
package de.dalnolor.mobilef.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import de.dalnolor.mobilef.data.codec.XorStringCodec;
import de.dalnolor.mobilef.data.project.Project;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The app's rules: addresses, project lists and areas, security levels, header encoding. */
public class RulesTest extends WithStandIn {
    private static String base(ServerConfig server, String url) {
        server.setUrl(url);
        return server.getBaseUrl();
    }

    @Test
    public void addressKeepsHostAndScheme() {
        ServerConfig server = ServerConfig.getFallbackServer();
        assertEquals("http://127.0.0.1:8080", base(server, "http://127.0.0.1:8080/x"));
        // Surrounding blanks and the path are dropped, and the scheme and host are lower-cased.
        assertEquals("https://alarm.example.org", base(server, " HTTPS://Alarm.Example.org/fcp/ "));
        // With no scheme, https is assumed, and everything from the backslash on is dropped.
        assertEquals("https://alarm.example.org", base(server, "alarm.example.org\\sub"));
        // This address gives an empty base URL and leaves the server without a host.
        assertEquals("", base(server, "a.io"));
        assertFalse(server.hasHost());
    }

    @Test
    public void equalHostsAreMerged() {
        ServerConfig primary = ServerConfig.getPrimaryServer();
        ServerConfig secondary = ServerConfig.getSecondaryServer();
        ServerConfig fallback = ServerConfig.getFallbackServer();
        primary.setUrl("http://alarm.example.org");
        secondary.setUrl("alarm.example.org/other");
        fallback.setUrl("http://backup.example.org");
        // After initialize, the secondary, which names the primary's host, loses its host, and the
        // primary's base URL comes out as https. The fallback, with a different host, keeps http.
        ServerConfig.Companion.initialize();
        assertEquals("https://alarm.example.org", primary.getBaseUrl());
        assertFalse(secondary.hasHost());
        assertEquals("http://backup.example.org", fallback.getBaseUrl());
    }

    private static Project loadWithCorners(String corners) throws Exception {
        JSONObject state = StandIn.state();
        state.getJSONArray("projects").getJSONObject(0).put("locationInfo", corners);
        StandIn.edit(state);
        return loadProjects().getItem(0);
    }

    private static ServerConfig.EntryList loadProjects() {
        AtomicBoolean done = new AtomicBoolean();
        Project.ProjectLoader.load(ServerConfig.getPrimaryServer(), (level, json, error) -> done.set(true));
        Loop.until(done::get);
        return ServerConfig.getPrimaryServer().projects;
    }

    @Test
    public void malformedProjectEntryLeavesTheOthers() throws Exception {
        StandIn.use();
        JSONObject state = StandIn.state();
        state.getJSONArray("projects").getJSONObject(0).put("bmzState", "broken");
        StandIn.edit(state);
        ServerConfig.EntryList projects = loadProjects();
        // A bmzState the loader cannot read drops only that project, so Lager West still loads.
        assertEquals(1, projects.size());
        assertEquals("Lager West", projects.get(0).name);
    }

    @Test
    public void reloadWithFewerEntriesListsOnlyThese() throws Exception {
        StandIn.use();
        assertEquals(6, loadProjects().getItem(0).events.size());
        JSONObject state = StandIn.state();
        JSONObject first = state.getJSONArray("projects").getJSONObject(0);
        first.put("events", new JSONArray()).put("logs", new JSONArray().put(first.getJSONArray("logs").get(0)));
        StandIn.edit(state);
        int seen = 0;
        // Counting by iteration checks what the list yields, not only its size. With the events
        // emptied and one log kept, the first project still yields one entry.
        for (Object event : loadProjects().getItem(0).events) {
            seen++;
        }
        assertEquals(1, seen);
        // With the project list cut to one entry that has no logs, that project has no events and
        // the list yields one project.
        StandIn.edit(state.put("projects", new JSONArray().put(first.put("logs", new JSONArray()))));
        ServerConfig.EntryList projects = loadProjects();
        assertTrue(projects.getItem(0).events.isEmpty());
        seen = 0;
        for (Project project : projects) {
            seen++;
        }
        assertEquals(1, seen);
    }

    @Test
    public void areaFromCornersOrNone() throws Exception {
        StandIn.use();
        // Corners are separated by '#', and latitude from longitude by 'x'. The centre is the
        // midpoint, (52.5200+52.5190)/2 = 52.5195 and (13.4040+13.4060)/2 = 13.4050, and the
        // radius is its distance to a corner.
        Project project = loadWithCorners("52.5200x13.4040#52.5200x13.4060#52.5190x13.4060#52.5190x13.4040");
        assertEquals(52.5195, project.location.getLatitude(), 1e-9);
        assertEquals(13.4050, project.location.getLongitude(), 1e-9);
        Location corner = new Location("corner");
        corner.setLatitude(52.52);
        corner.setLongitude(13.404);
        assertEquals(project.location.distanceTo(corner), project.radius, 0.01);
        assertTrue(project.locationActive);

        // A corner without a longitude disables the area, leaving no location and radius 0.
        project = loadWithCorners("52.5200x13.4040#52.5190");
        assertFalse(project.locationActive);
        assertNull(project.location);
        assertEquals(0f, project.radius, 0f);
    }

    @Test
    public void securityLevelsPickKnownHighestMode() {
        // 7 is not a known mode, so 0 is the highest known mode in [0, 7]. An empty list gives 1.
        assertEquals(1, XorStringCodec.CodecUtil.maxKnownMode(new ArrayList<>(Arrays.asList(0, 1))));
        assertEquals(0, XorStringCodec.CodecUtil.maxKnownMode(new ArrayList<>(Arrays.asList(0, 7))));
        assertEquals(1, XorStringCodec.CodecUtil.maxKnownMode(new ArrayList<>()));
        XorStringCodec codec = new XorStringCodec();
        // The out-of-range modes 5 and -2 fall back to the XOR mode, while 0 selects MODE_OFF.
        codec.setMode(5);
        assertEquals(XorStringCodec.getModeXor(), codec.mode);
        codec.setMode(-2);
        assertEquals(XorStringCodec.getModeXor(), codec.mode);
        codec.setMode(0);
        assertEquals(XorStringCodec.MODE_OFF, codec.mode);
    }

    @Test
    public void headerValuesEncodeAndDecodeBack() {
        XorStringCodec codec = new XorStringCodec();
        String plain = "Grüße 4711";
        // Non-ASCII text must survive the round trip. With MODE_OFF, encoding leaves it unchanged.
        assertNotEquals(plain, codec.encode(plain));
        assertEquals(plain, codec.decode(codec.encode(plain)));
        codec.setMode(XorStringCodec.MODE_OFF);
        assertEquals(plain, codec.encode(plain));
        assertEquals(0, XorStringCodec.CodecUtil.checksum(""));
        // The checksum of "A" is pinned to 100 ^ 'A', which is 100 ^ 65 = 37.
        assertEquals(100 ^ 'A', XorStringCodec.CodecUtil.checksum("A"));
    }
}
