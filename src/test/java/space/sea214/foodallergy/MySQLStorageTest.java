/*
 * Runs the plug-in with its MySQL storage against a live database and reads rows over JDBC to
 * compare with the in-memory lists. Each test drops the allergies table first, so the plug-in must
 * create it and no rows carry over. The query's row order is not fixed, so both sides are sorted
 * before comparing.
 */
package space.sea214.foodallergy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plug-in with use-mysql: true, against the MariaDB server on localhost (root, no password, database test). */
class MySQLStorageTest extends PluginHarness {
    static final String URL = "jdbc:mysql://localhost:3306/test";

    @BeforeEach
    void dropTable() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "root", "")) {
            connection.createStatement().execute("DROP TABLE IF EXISTS allergies");
        }
    }

    void startOnMySQL(Object... settings) throws Exception {
        // These pairs are written before start's own, so startOnMySQL("mysql.port", 1) keeps
        // use-mysql on and changes only the port.
        configure("use-mysql", true, "mysql.database", "test", "antihistamine", true);
        start(settings);
    }

    /**
     * Builds one FOOD:level string for each row stored under the player's UUID in its text form.
     */
    List<String> rows(String name) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             PreparedStatement stmt = connection.prepareStatement("SELECT food, level FROM allergies WHERE player_uuid = ?")) {
            stmt.setString(1, server.player(name).getUniqueId().toString());
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                rows.add(rs.getString("food") + ":" + rs.getInt("level"));
            }
        }
        return rows;
    }

    static List<String> sorted(List<String> list) {
        return list.stream().sorted().toList();
    }

    @Test
    void startCreatesTheTableAndSavedRowsAreLoadedAfterARestart() throws Exception {
        startOnMySQL();
        server.handle("join Alice");
        assertEquals(sorted(held("Alice")), sorted(rows("Alice")));
        give("Alice", "APPLE:2");
        // After the restart Alice holds only APPLE:2, so the save from give replaced her five
        // joined rows rather than adding to them.
        restart();
        assertEquals(List.of("APPLE:2"), held("Alice"));
        server.handle("eat Alice APPLE");
        assertEquals(List.of("POISON for 200 ticks at amplifier 1"), alice.effects);
    }

    @Test
    void antihistamineSavesThroughMySQL() throws Exception {
        startOnMySQL();
        give("Alice", "APPLE:3", "BREAD:1");
        server.handle("eat Alice APPLE antihistamine");
        assertEquals(List.of("APPLE:0", "BREAD:0"), sorted(rows("Alice")));
        // Connector/J counts the statements still open on the plug-in's connection; 0 means the
        // save left none of its statements open.
        assertEquals(0, plugin.getMySQLConnection().unwrap(com.mysql.cj.jdbc.JdbcConnection.class).getActiveStatementCount());
    }

    @Test
    void autoRefreshGivesEveryStoredPlayerNewRows() throws Exception {
        startOnMySQL("auto-refresh", true, "refresh-interval", 1);
        give("Alice", "APPLE:0");
        give("Bob", "BREAD:0");
        // With refresh-interval 1, tick 1200 brings the first refresh.
        ticks(1200);
        for (String name : List.of("Alice", "Bob")) {
            assertNewRandomList(rows(name), 5);
            assertEquals(sorted(held(name)), sorted(rows(name)));
        }
    }

    @Test
    void aConnectionThatFailsIsLoggedAndDisablesThePlugin() throws Exception {
        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger("FoodAllergy");
        // The filter returns true from add, so records are logged as well as kept. It is cleared
        // in finally because loggers are shared by name across tests.
        logger.setFilter(record -> logged.add(record.getMessage()));
        try {
            // The test expects the connection to port 1 to fail.
            startOnMySQL("mysql.port", 1);
        } finally {
            logger.setFilter(null);
        }
        assertFalse(plugin.isEnabled());
        assertTrue(logged.contains("Failed to connect to MySQL. Check your configuration."), logged.toString());
    }
}
