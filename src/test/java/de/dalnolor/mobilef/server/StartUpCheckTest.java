/*
 * Checks the start-up check with a server block holding slevel [0] and a server_name. It must set
 * the primary server's mode to 0 and its effective host to that name, and the list then shows the
 * name in brackets after the project name.
 */
package de.dalnolor.mobilef.server;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.server.ServerConfig;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StartUpCheckTest extends WithStandIn {
    @Test
    public void serverNameShowsAsHostAndLevelsSetMode() throws Exception {
        StandIn.edit(StandIn.state().put("server", new JSONObject().put("slevel", new JSONArray("[0]")).put("server_name", "Wache 7")));
        ServerConfig server = ServerConfig.getPrimaryServer();
        RecyclerView list = open().findViewById(R.id.list);
        // The check completes after open returns, so the test waits for the host to change.
        Loop.until(() -> server.getEffectiveHost().equals("Wache 7"));
        assertEquals(0, server.securityLevels.mode);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Halle Nord [Wache 7]", ((TextView) row.itemView.findViewById(R.id.text_project)).getText().toString());
    }
}
